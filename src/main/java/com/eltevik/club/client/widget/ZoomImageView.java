/*
 * A zoomable image view that supports pinch zoom, double-tap zoom in and back out, and dragging
 * once zoomed in. All three gestures act on one shared Matrix. Each change goes through
 * applyMatrix, which re-centres or clamps the mapped image before handing the matrix to the view.
 * fitImage resets that matrix to the fitted, centred state whenever a drawable is set or the view
 * size changes. Zoom is kept between fitScale and MAX_ZOOM times fitScale.
 */
package com.eltevik.club.client.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片：双指缩放、双击放大/还原、放大后拖动
 */
public class ZoomImageView extends ImageView {
    /**
     * Expressed as a multiple of fitScale, not an absolute scale, so the zoom limit follows the
     * fitted size of each image.
     */
    private static final float MAX_ZOOM = 4f;
    /**
     * A double tap targets twice the fitted scale, also relative to fitScale.
     */
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * The only transform used for drawing. Only uniform scales and translations are posted to it,
     * so its x scale is the whole zoom level.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues, so reading the scale allocates nothing.
     */
    private final float[] values = new float[9];
    /**
     * Scale at which the whole image fits the view. It is the lower bound for zooming and the
     * level a double tap returns to.
     */
    private float fitScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scale type the view would ignore setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event. Applying it incrementally,
                // with zoomBy clamping, keeps the zoom within range.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = currentScale();
                // The 0.99 tolerance absorbs float rounding. With fitScale 0.5 the target is 1.0:
                // a scale of 0.995 counts as zoomed and returns to 0.5, while 0.6 zooms to 1.0.
                float target = scale < fitScale * DOUBLE_TAP_ZOOM * 0.99f ? fitScale * DOUBLE_TAP_ZOOM : fitScale;
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector reports the distance as previous minus current, so negating it
                // moves the image with the finger.
                matrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable discards any zoom and starts again from the fitted view.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The real size is known only after layout, and fitImage skips a zero width or height, so
        // fitting is retried here.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image there is nothing to zoom, so the default handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Scroll and double tap are suppressed during a pinch, so a two-finger move does not also
        // pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // The view consumes every event so the detectors receive the rest of each gesture.
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // scaleDetector is still null while the superclass constructor runs, so calls made then
        // are skipped. A drawable without an intrinsic size cannot be fitted.
        if (scaleDetector == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // For a 1080x1920 view and an 800x600 image, min(1.35, 3.2) gives 1.35. The image becomes
        // 1080x810, is offset 555 pixels down and is centred.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float px, float py) {
        float scale = currentScale();
        // Clamps the result to the allowed range. With fitScale 1.35, scale 5.0 and factor 1.2,
        // the target 6.0 is cut to 5.4, so the matrix is scaled by 1.08.
        float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
        // Scaling about the focus point keeps the spot under the fingers or the tap in place.
        matrix.postScale(target / scale, target / scale, px, py);
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable bounds through the matrix to get where the image currently sits in
        // view coordinates.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = 0, dy = 0;
        // An image narrower than the view is centred. A wider one is shifted only enough to close
        // a gap at either edge. In a 1080-wide view, a 2000-wide image with left at 100 gets dx of
        // -100.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        // The vertical axis follows the same rules as the horizontal one.
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
