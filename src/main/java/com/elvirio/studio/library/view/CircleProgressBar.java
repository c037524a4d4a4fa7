/*
 * Ring-shaped progress bar that draws its own track and arc. setProgress and the optional looping
 * animator both write a private progress field and request a redraw; onDraw turns that field into
 * a sweep angle starting at the top. Each time the sweep passes 350 degrees, the ring is drawn
 * full once and the two colors swap, so on the next lap the track color grows over the filled
 * ring. Sizes and colors start from dp and color defaults and can be overridden by XML attributes;
 * the radius is then refit to the measured size.
 */
package com.elvirio.studio.library.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.elvirio.studio.library.R;

public class CircleProgressBar extends ProgressBar {
    private Paint mPaint;
    /**
     * 半径
     */
    private int mRadius;
    /**
     * 圆环bar的宽度
     */
    private int mReachedHeight;
    /**
     * Stroke width of the track; the larger of the two stroke widths is kept in mMaxStrokeWidth
     * for layout.
     */
    private int mUnReachedHeight;
    /**
     * 圆形颜色
     */
    private int mReachedColor, mUnReachedColor;

    /**
     * Bounds of the arc in the translated canvas, rebuilt on each measure from mRadius.
     */
    private RectF mArcRectF;
    /**
     * Shadows the base class progress: only this field is drawn, while getMax() still comes from
     * ProgressBar.
     */
    private int progress;
    /**
     * Which lap is being drawn: false draws the reached arc over the unreached track, true the
     * reverse. It flips on each completed lap.
     */
    private boolean isConvert = false;
    private int mMaxStrokeWidth;
    /**
     * Sweep drawn last; 360 marks that the current full lap has already been drawn, so the flip
     * happens only once per lap.
     */
    private int lastSweepAngle;
    private ValueAnimator animator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultAttrs(context);
        initCustomAttrs(context, attrs);
        // Computed after both init steps so that stroke widths set in XML are included.
        mMaxStrokeWidth = Math.max(mReachedHeight, mUnReachedHeight);
    }

    private void initDefaultAttrs(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mRadius = dp2px(context, 16);
        mReachedHeight = dp2px(context, 2);
        mUnReachedHeight = dp2px(context, 1);
        mReachedColor = Color.parseColor("#70A800");
        mUnReachedColor = Color.parseColor("#CCCCCC");
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // Only attributes actually set in XML are visited, so unset ones keep the defaults from
        // initDefaultAttrs.
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            initAttr(attr, ta);
        }
        ta.recycle();
    }

    /**
     * Called once for each XML attribute that is set; a subclass may override it to read more
     * attributes of the same styleable.
     */
    protected void initAttr(int attr, TypedArray ta) {
        if (attr == R.styleable.CircleProgressBar_circle_pb_radius) {
            mRadius = ta.getDimensionPixelOffset(attr, mRadius);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedColor) {
            mReachedColor = ta.getColor(attr, mReachedColor);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedHeight) {
            mReachedHeight = ta.getDimensionPixelOffset(attr, mReachedHeight);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedColor) {
            mUnReachedColor = ta.getColor(attr, mUnReachedColor);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedHeight) {
            mUnReachedHeight = ta.getDimensionPixelOffset(attr, mUnReachedHeight);
        }
    }

    private int dp2px(Context context, float dpValue) {
        // The result is truncated; for example, 16 dp at density 3 gives 48 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired size is the ring diameter plus the widest stroke and the horizontal padding,
        // used for both axes; the smaller resolved side wins, so the view is always square. With
        // radius 48, stroke 6 and no padding, that is 102.
        int width = mRadius * 2 + mMaxStrokeWidth + getPaddingLeft() + getPaddingRight();
        int resultWidth = resolveSize(width, widthMeasureSpec);
        int resultHeight = resolveSize(width, heightMeasureSpec);

        int realWidth = Math.min(resultWidth, resultHeight);

        // The radius is recomputed from the final size, so a tight parent shrinks the ring: at 80
        // px with a 6 px stroke and no padding it becomes 37.
        mRadius = (realWidth - getPaddingLeft() - getPaddingRight() - mMaxStrokeWidth) / 2;
        if (mArcRectF == null) {
            mArcRectF = new RectF();
        }
        mArcRectF.set(0, 0, mRadius * 2, mRadius * 2);
        setMeasuredDimension(realWidth, realWidth);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        onDrawCircle(canvas);
    }

    private void onDrawCircle(Canvas canvas) {
        canvas.save();
        // Shifts by half the widest stroke so that a stroke centred on the circle's edge is not
        // clipped at the top and left.
        canvas.translate(getPaddingLeft() + mMaxStrokeWidth / 2, getPaddingTop() + mMaxStrokeWidth / 2);
        if (!isConvert) {
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            // Example with max 100: progress 50 gives a 180-degree sweep, and progress 98 gives
            // 352, which counts as a finished lap.
            int sweepAngle = (int) (progress * 1f / getMax() * 360);
            if (sweepAngle > 350) {
                // The full ring and the color swap happen only once; later frames in this range
                // draw only the full circle until the sweep drops to 350 or less.
                if (lastSweepAngle != 360) {
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint);
                    lastSweepAngle = 360;
                    isConvert = !isConvert;
                }
            } else {
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }
        } else {
            // Swapped lap: the circle is filled with the reached color and the unreached arc grows
            // over it, with the same once-per-lap swap rule.
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            int sweepAngle = (int) (progress * 1f / getMax() * 360);
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint);
                    lastSweepAngle = 360;
                    isConvert = !isConvert;
                }
            } else {
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }
        }
        canvas.restore();
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets this be called off the UI thread; the base class progress is not
        // updated here.
        super.postInvalidate();
    }

    /**
     * 开启ProgressBar 自动增长动画
     * It repeats while the view is attached: detaching cancels it, attaching again restarts it.
     */
    public void startProgressAnimator() {
        // Each call builds a new looping animator from 0 to 100 over 2 s and replaces the
        // reference used on attach and detach.
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(2000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int oldValue;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values from 99 up are treated as 100, and repeated values are skipped, so the
                // view is redrawn only when the integer changes.
                int s = Integer.parseInt(animation.getAnimatedValue().toString());
                if (s != oldValue) {
                    s = s > 98 ? 100 : s;
                    progress = s;
                    oldValue = s;
                    postInvalidate();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation after a reattach, since detaching cancels it; a bar that never
        // started the animator has none and stays static.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
