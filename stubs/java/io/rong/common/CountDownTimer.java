// Stand-in for RongCloud IMLib's io.rong.common.CountDownTimer: counts down on the main looper, ticking every interval.
package io.rong.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private final long millisInFuture, countdownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private boolean cancelled;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized CountDownTimer start() {
        cancelled = false;
        handler.removeCallbacksAndMessages(null);
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(this::step);
        return this;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }

    private synchronized void step() {
        if (cancelled) return;
        long left = stopTimeInFuture - SystemClock.elapsedRealtime();
        if (left <= 0) {
            onFinish();
            return;
        }
        onTick(left);
        handler.postDelayed(this::step, Math.min(left, countdownInterval));
    }
}
