/*
 * Reports a tap as fast when the same id was tapped less than INTERVAL ms before, recording each
 * call whether fast or not.
 */
package app.ui;

/**
 * 防重复点击：同一个 id 在 500ms 内再次点击视为快速点击
 */
public class ClickFilter {
    public static final long INTERVAL = 500;

    public int lastId;
    public long lastTime;

    public boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        // With taps on one id at 0 and 300 ms, the second is fast; a different id in between
        // resets it.
        boolean fast = viewId == lastId && now - lastTime < INTERVAL;
        lastId = viewId;
        lastTime = now;
        return fast;
    }
}
