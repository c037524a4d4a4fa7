/*
 * A radio button that draws its text together with its left compound drawable, or else its right
 * one, as one block centred across its width.
 */
package com.elvirio.studio.pay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HorizontalRadioButton extends RadioButton {

    public HorizontalRadioButton(Context context) {
        super(context);
    }

    public HorizontalRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(getTopCanvas(canvas));
    }

    /**
     * Adds the text width, the drawable width and the drawable padding, sets the right padding to
     * the leftover width, then shifts the canvas by half of it. With width 300, text 100, drawable
     * 40 and padding 10, content is 150, right padding 150 and shift 75. Wider content makes both
     * values negative.
     */
    private Canvas getTopCanvas(Canvas canvas) {
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return canvas;
        }
        Drawable compoundDrawable = drawables[0];
        // The left drawable takes precedence; the right one is measured only when there is no left
        // one.
        if (compoundDrawable == null) {
            compoundDrawable = drawables[2];
        }
        // With neither drawable the text alone is centred.
        float compoundDrawableWidth = compoundDrawable == null ? 0 : compoundDrawable.getIntrinsicWidth();
        final float textWidth = super.getPaint().measureText(super.getText().toString());
        final float contentWidth = textWidth + compoundDrawableWidth + super.getCompoundDrawablePadding();
        super.setPadding(0, 0, (int) (super.getWidth() - contentWidth), 0);
        canvas.translate((super.getWidth() - contentWidth) / 2, 0);
        return canvas;
    }
}
