// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): a dialog of up to three linked option wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private NumberPicker wheel1, wheel2, wheel3;

    private OptionsPickerView(Builder b) {
        // Title size and submit color are fixed here; the real Builder lets both be set.
        super(b.context, b.title, 18, 0xFF057DFF, b.dividerColor, b.outSideCancelable);
        listener = b.listener;
        textColorCenter = b.textColorCenter;
        contentTextSize = b.contentTextSize;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheels.removeAllViews();
        wheel1 = addWheel(null);
        wheel2 = items2 != null ? addWheel(null) : null;
        wheel3 = items3 != null ? addWheel(null) : null;
        NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refill(picker == wheel1);
            }
        };
        wheel1.setOnValueChangedListener(relink);
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener(relink);
        }
        setValues(wheel1, texts(items1));
        refill(true);
    }

    private void refill(boolean fromFirst) {
        int o1 = wheel1.getValue();
        if (wheel2 != null && fromFirst) {
            setValues(wheel2, texts(o1 < items2.size() ? items2.get(o1) : null));
            wheel2.setValue(0);
        }
        if (wheel3 != null) {
            int o2 = wheel2.getValue();
            List<List<T>> sub = o1 < items3.size() ? items3.get(o1) : null;
            setValues(wheel3, texts(sub != null && o2 < sub.size() ? sub.get(o2) : null));
            wheel3.setValue(0);
        }
    }

    private String[] texts(List<T> items) {
        int n = items == null ? 0 : items.size();
        String[] out = new String[n];
        for (int i = 0; i < n; i++) {
            Object o = items.get(i);
            out[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        return out;
    }

    @Override
    void onSubmit() {
        if (listener != null && wheel1 != null) {
            // Passes null as the view, where the real picker passes the clicked submit button.
            listener.onOptionsSelect(wheel1.getValue(), wheel2 != null ? wheel2.getValue() : 0,
                    wheel3 != null ? wheel3.getValue() : 0, null);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int dividerColor = 0xFFD5D5D5;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
