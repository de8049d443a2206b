/*
 * Holds two ClickFilters, one for ordinary events and one for cancel events, so the two kinds are
 * debounced separately.
 */
package app.ui;

/**
 * BaseActivity 的事件拦截：返回 true 表示吞掉这次事件(点击或提示)，不再走默认处理。
 * 同一事件在短时间内重复触发时拦截，防止连点打开多个页面或重复弹出提示。
 */
public class PageHelper {
    public ClickFilter eventFilter = new ClickFilter();
    public ClickFilter cancelFilter = new ClickFilter();

    public boolean handleEvent(Integer event) {
        return eventFilter != null && event != null && eventFilter.isFastClick(event);
    }

    public boolean handleCancelEvent(Integer event) {
        return cancelFilter != null && event != null && cancelFilter.isFastClick(event);
    }

    /**
     * After release both handlers return false, letting every event through.
     */
    public void release() {
        eventFilter = null;
        cancelFilter = null;
    }
}
