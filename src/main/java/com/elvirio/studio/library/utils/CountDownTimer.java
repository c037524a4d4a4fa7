/*
 * Implements a restartable countdown driven by a Handler that reposts one message every interval,
 * timed with SystemClock.elapsedRealtime so that time asleep still counts. start records the start
 * time and sends the first message immediately. Each message then either calls onFinish or calls
 * onTick and schedules the next. refreshStart changes the remaining time while keeping the
 * original start, and cancel stops further messages. Subclasses implement onFinish and may
 * override onTick, whose base version records the latest remaining time that refreshStart relies
 * on.
 */
package com.elvirio.studio.library.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private static final int MSG = 1;

    private long mMillisInFuture;//总时间
    private long mCountdownInterval;//倒计间隔
    private long millisUntilFinished;
    private long mStopTimeInFuture;
    private long realtime;
    private boolean mCancelled = false;

    private long consumeTime = 0;

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 通过该方法设置倒计间隔
     *
     * @param countDownInterval
     */
    public final void setCountdownInterval(long countDownInterval) {
        mCountdownInterval = countDownInterval;
    }

    /**
     * 可以动态设置倒计时的时间
     *
     * @param millisInFuture
     */
    public final void setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    public long getMillisInFuture() {
        return mMillisInFuture;
    }

    /**
     * 取消倒计时
     */
    public final void cancel() {

        mHandler.removeMessages(MSG);
        mCancelled = true;

    }

    /**
     * 开始
     */
    public final synchronized CountDownTimer start() {

        // A zero or negative duration calls onFinish synchronously and sends no message.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        realtime = SystemClock.elapsedRealtime();
        mStopTimeInFuture = realtime + mMillisInFuture;

        mHandler.sendMessage(mHandler.obtainMessage(MSG));

        mCancelled = false;

        return this;

    }

    /**
     * Example: a 60000 ms countdown whose last tick recorded 40000 left has consumeTime 20000, so
     * refreshStart(30000) sets the total to 50000, and the handler then sees 30000 remaining. If
     * an override of onTick skips super, millisUntilFinished stays 0 and the whole old total
     * counts as consumed.
     */
    public final synchronized CountDownTimer refreshStart(long millisLeft) {

        if (millisLeft <= 0) {
            onFinish();
            return this;
        }
        this.cancel();
        consumeTime = mMillisInFuture - millisUntilFinished;
        // This equals the realtime saved by start, which the handler still measures elapsed time
        // from.
        long startTime = mStopTimeInFuture - mMillisInFuture;

        mMillisInFuture = millisLeft+consumeTime;
        mStopTimeInFuture = mMillisInFuture +startTime;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));

        mCancelled = false;

        return this;

    }

    public void onTick(long millisUntilFinished,long millisInFuture) {
        this.millisUntilFinished = millisUntilFinished;
        this.mMillisInFuture = millisInFuture;
    }
    /**
     * 完成
     */
    public abstract void onFinish();

    /**
     * Created without a Looper, so it binds to the Looper of the thread that constructs the timer;
     * that thread must have one, and every callback runs on it.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                long millisElapsed = SystemClock.elapsedRealtime() - realtime;

                // Once the elapsed time reaches the total, onFinish runs and nothing is
                // rescheduled, which ends the loop.
                if (millisElapsed >= mMillisInFuture) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(mMillisInFuture - millisElapsed, mMillisInFuture);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval
                    // to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    // A cancel made during onTick sets this flag, which stops the next message
                    // from being posted.
                    if (!mCancelled) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };
}
