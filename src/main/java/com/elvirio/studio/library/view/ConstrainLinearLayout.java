/*
 * LinearLayout that lays out its children in a square whose side is the width it is given.
 */
package com.elvirio.studio.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ConstrainLinearLayout extends LinearLayout {

    public ConstrainLinearLayout(Context context) {
        super(context);
    }

    public ConstrainLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstrainLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 以宽度为边长测量成正方形
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
        // The width spec is reused as the height spec, so children are measured as if the height
        // equals the width; for example, given 300 px of width and any height, the layout ends up
        // 300 by 300.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
