package app.publish.media;

/**
 * 提及监听
 *
 */
public interface MentionListener {

    /**
     * 输入或点击@
     */
    void onMentionUser();

    /**
     * 输入或点击#
     */
    void onMentionTopic();
}
