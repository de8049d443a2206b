/*
 * Called by NumberLimitWatcher when a typed number goes above its maximum, with the message to
 * show.
 */
package app.publish.media;

/**
 * 最大值事件监听
 *
 */
public interface MaxExceededListener {

    void onMaxExceeded(String content);
}
