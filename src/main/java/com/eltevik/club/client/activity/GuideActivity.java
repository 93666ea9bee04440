/*
 * Runs the first-launch guide: three image pages in a ViewPager, a row of dots, and an indicator
 * that slides across the dots as the user swipes. onCreate writes default preferences, builds one
 * page and one dot per image, and measures the dot spacing once after layout. The scroll callback
 * uses that spacing to place the indicator, and the start button appears only on the last page.
 * startMain records that the guide was shown and opens the login or main screen.
 */
package com.eltevik.club.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;

import java.util.ArrayList;

/**
 * 文 件 名:  GuideActivity
 * 描    述:  [向导界面]
 */
public class GuideActivity extends Activity {

    private ViewPager viewPager = null;
    private LinearLayout llGuide = null;
    private ImageView ivPoint = null;
    private ImageView ivStart = null;
    /**
     * One page and one dot are built for each entry; its length sets the page count and which page
     * is last.
     */
    private int[] mImages = {R.drawable.ic_guide1, R.drawable.ic_guide2, R.drawable.ic_guide3};
    private ArrayList<ImageView> mImageViewList = null;
    /**
     * Pixel distance between adjacent dots; it stays 0 until layout, so early scroll events leave
     * the indicator at the start.
     */
    private int mPointWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The defaults are written every time the guide is created, overwriting any earlier
        // values.
        initDefef();

        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        llGuide = (LinearLayout) findViewById(R.id.ll_guide);
        ivPoint = (ImageView) findViewById(R.id.iv_point);
        ivStart = (ImageView) findViewById(R.id.iv_start);
        mImageViewList = new ArrayList<ImageView>();
        // 初始化引导页的三个页面
        for (int i = 0; i < mImages.length; i++) {
            ImageView temp = new ImageView(this);
            temp.setBackgroundResource(mImages[i]);
            mImageViewList.add(temp);

            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every dot except the first gets a 30px left margin, which spaces the dots evenly.
            if (i > 0) {
                params.leftMargin = 30;
            }
            point.setLayoutParams(params);
            point.setImageResource(R.drawable.shape_circle_default);
            llGuide.addView(point);
        }

        // Dot positions exist only after layout, so the spacing is measured in a global layout
        // listener.
        ivPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The removal method differs by API level; removing the listener on its first call
                // makes the measurement run once.
                if (Build.VERSION.SDK_INT < 16) {
                    ivPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ivPoint.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Spacing is the distance between the left edges of the first two dots, so at
                // least two images are needed.
                mPointWidth = llGuide.getChildAt(1).getLeft() - llGuide.getChildAt(0).getLeft();
            }
        });

        viewPager.setAdapter(new GuideAdapter());
        // 设置页面滚动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 页面滚动了过程中的回调
             */
            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
                System.out.println("当前位置:" + position + ",移动百分比:" + offset);
                // Indicator offset = spacing × (position + offset); for example, spacing 50,
                // position 1 and offset 0.4 give 70.
                int leftMargin = (int) (mPointWidth * offset + mPointWidth * position);

                // 要改变的位移距离
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPoint
                    .getLayoutParams();
                // This cast requires the indicator's parent to be a RelativeLayout.
                params.leftMargin = leftMargin;
                // 重新生效
                ivPoint.setLayoutParams(params);
            }

            /**
             * 页面被选中的回调
             */
            @Override
            public void onPageSelected(int position) {
                // With three images, only page index 2 shows the start button.
                if (position == mImages.length - 1) {
                    // 最后一个页面显示开始体验的按钮
                    ivStart.setVisibility(View.VISIBLE);
                } else {
                    // 其他页面都隐藏开始体验的按钮
                    ivStart.setVisibility(View.GONE);
                }

            }

            /**
             * 页面滚动状态变化时的回调
             */
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 
     * <初始化默认参数>
     */
    private void initDefef() {
        // 消息提醒
        PrefUtil.putBoolean("msg_alert", true, this);
        // 离线保存进度
        PrefUtil.putBoolean("save_progress", true, this);
    }

    // 开始体验监听
    public void startMain(View view) {
        // 标记引导页已显示过
        PrefUtil.putBoolean("is_guide", true, this);
        

        // Login state picks the next screen; in both cases the guide then finishes so that Back
        // does not return to it.
        if (!PubUtil.isLogin(this)) {
            // 未登录
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // 已登录
            startActivity(new Intent(this, MainActivity.class));
        }

        // 关闭当前页面
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 초기 화면 전용 아답터
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count follows the image array.
            return mImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position reuses its prebuilt ImageView; destroyItem removes it from the
            // container so it can be added again later.
            ImageView view = mImageViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, which is why isViewFromObject
            // compares them directly.
            container.removeView((View) object);
        }

    }

}
