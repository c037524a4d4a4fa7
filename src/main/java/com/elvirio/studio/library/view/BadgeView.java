/*
 * Draws a red oval badge with white centred text, sized to wrap its content at the top-end of a
 * FrameLayout. It starts hidden (GONE) until a caller shows it. setTargetView wraps the target in
 * a new frame so the badge can overlap it, and setBadgeGravity moves the badge within that frame.
 */
package com.elvirio.studio.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: a red dot over a corner of its target view; it starts hidden.
 */
public class BadgeView extends TextView {

    private boolean showNum = true;

    public BadgeView(Context context) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setVisibility(View.GONE);
    }

    public void setBadgeGravity(int gravity) {
        // The cast depends on the FrameLayout.LayoutParams set in the constructor. Setting the
        // params again makes the new gravity take effect in layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    /**
     * Puts the target and this badge together in a frame where the target was.
     */
    public void setTargetView(View target) {
        ViewParent parent = target.getParent();
        // A target that is not attached to a ViewGroup is left as it is, and the badge is not
        // placed.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The index is kept so the frame takes the target's slot and the order of its siblings
        // stays the same.
        int index = group.indexOfChild(target);
        // The target has to leave its old parent before the frame can add it, because a view can
        // have only one parent.
        group.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        // The frame takes the target's old params so the parent lays it out as it laid out the
        // target. The badge is added after the target, so it draws on top of it.
        frame.setLayoutParams(target.getLayoutParams());
        target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frame.addView(target);
        frame.addView(this);
        group.addView(frame, index);
    }
}
