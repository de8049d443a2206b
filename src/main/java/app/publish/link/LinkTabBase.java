/*
 * Shared base for the link search tabs. It holds the hosting activity weakly, the paging state and
 * a cached item decoration. Subclasses supply the adapter, the decoration and the search type.
 * reloadFirstPage and loadNextPage pass that type, the page index and a fixed page size of 10 to
 * the view model. toLinkJson turns a BusinessList into the JSON string that the tabs broadcast.
 */
package app.publish.link;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.entity.LinkEntity;
import com.pelvabex.cloud.mobile.viewmodel.PublishSearchViewModel;

import java.lang.ref.WeakReference;

/**
 * 链接列表支持
 *
 */
public abstract class LinkTabBase {
    /**
     * 上下文
     */
    public WeakReference<Activity> activityRef;
    /**
     * 页面大小
     */
    public final int pageSize = 10;
    /**
     * 页码索引
     */
    public int pageIndex = 1;
    /**
     * 是否已打开
     */
    public boolean isOpened = false;
    /**
     * 间距
     */
    public RecyclerView.ItemDecoration itemDecoration;

    /**
     * Returns null until setActivity is called, and after the activity has been garbage-collected.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public abstract RecyclerView.ItemDecoration getItemDecoration(Context context);

    public abstract BaseAdapter getAdapter();

    public abstract int getSearchType();

    /**
     * 加载下一页
     *
     * @param viewModel 视图模型
     * @param search    搜索关键字
     */
    public void loadNextPage(PublishSearchViewModel viewModel, String search) {
        if (viewModel == null) {
            return;
        }
        // 递增加载下一页
        pageIndex = pageIndex + 1;
        viewModel.loadBusinessLists(getSearchType(), pageIndex, pageSize, search);
    }

    public void reloadFirstPage(PublishSearchViewModel viewModel, String search) {
        if (viewModel == null) {
            return;
        }
        pageIndex = 1;
        viewModel.loadBusinessLists(getSearchType(), pageIndex, pageSize, search);
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 业务对象转换为json
     */
    public String toLinkJson(BusinessList item) {
        // Maps idCode to bizId, type to bizType and name to content; item must be non-null.
        LinkEntity entity = new LinkEntity();
        entity.bizId = item.idCode;
        entity.bizType = item.type;
        entity.content = item.name;
        return new Gson().toJson(entity);
    }
}
