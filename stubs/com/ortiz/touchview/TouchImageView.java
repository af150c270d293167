// Stand-in for TouchImageView (com.ortiz.touchview), which no registry here serves: an image view
// that a pinch zooms between 1 and the zoom that setMaxZoom sets; resetZoom goes back to 1.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private float maxZoom = 3f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    /** The zoom is the view's scale, kept between 1 and the maximum. */
    public void setZoom(float scale) {
        float zoom = Math.max(1f, Math.min(maxZoom, scale));
        setScaleX(zoom);
        setScaleY(zoom);
    }

    public void resetZoom() {
        setZoom(1f);
    }
}
