// Stand-in for JPush's JPushMessage: the outcome of an alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    private final String alias;

    public JPushMessage(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
