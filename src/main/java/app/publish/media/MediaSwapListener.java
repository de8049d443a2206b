package app.publish.media;

/**
 * 拖动交换监听器
 *
 */
public interface MediaSwapListener {

    /**
     * 是否允许交换
     */
    boolean canSwap();

    /**
     * 交换事件
     * @param indexFrom 来源索引
     * @param indexTo 目标索引
     */
    void onSwap(int indexFrom, int indexTo);
}
