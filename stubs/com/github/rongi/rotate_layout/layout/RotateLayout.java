// Stand-in for RotateLayout (com.github.rongi.rotate_layout), which no registry here serves: the
// layout that holds the big map. The app sets no angle, so it lays out its children unrotated.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotateLayout extends FrameLayout {
    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
