package app.publish.media;

/**
 * 状态监听
 *
 */
public interface SearchStateListener {

    /**
     * 开始请求
     */
    void onLoadStart();

    /**
     * 结束加载
     */
    void onLoadEnd();
}
