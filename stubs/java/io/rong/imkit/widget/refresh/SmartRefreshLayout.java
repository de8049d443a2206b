// Stand-in for IMKit's bundled SmartRefreshLayout: a plain container that keeps its refresh/load-more switches (no IM data to refresh).
package io.rong.imkit.widget.refresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Pulling never refreshes or loads more here, unlike the real layout; the switches are only
 * stored.
 */
public class SmartRefreshLayout extends FrameLayout {
    private boolean enableRefresh = true, enableLoadMore = true;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableNestedScroll(boolean enabled) {
        setNestedScrollingEnabled(enabled);
        return this;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }
}
