/*
 * Base for the publish search pages: it builds a search box, debounces typing and hands the
 * keyword to the subclass's onSearch on a background handler thread. Each text change stores the
 * keyword and restarts a 500 ms timer, so only the last edit in a burst triggers a search.
 * initData starts that thread and fetches the activity-scoped PublishSearchViewModel, so
 * subclasses call super.initData before using viewModel. bindAdapter records the list adapter and
 * puts the search box in its header, and onDestroy stops the thread.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.util.view.EmptyView;
import com.pelvabex.cloud.mobile.viewmodel.PublishSearchViewModel;

import app.ui.outline.RoundOutlineProvider;

public abstract class BaseSearchFragment extends BaseFragment implements Handler.Callback {
    private static final int MESSAGE_TYPE_SEARCH = 0;
    private static final int SEARCH_DELAY_MILLIS = 500;
    public final int initialIndex = 0;
    public final int pageSize = 10;
    /**
     * Holds the last requested page. FriendCircleFragment resets it to initialIndex and
     * pre-increments it before each request, so a search starts at page 1 and each further load
     * asks for the next page.
     */
    public int pageIndex = 1;
    public PublishSearchViewModel viewModel;
    public BaseAdapter<?> adapter;
    public Handler handler;

    /**
     * The text watcher writes this on the main thread, and the handler thread reads it when the
     * delayed search fires.
     */
    public String keyword;

    public String getKeyword() {
        return keyword;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only MESSAGE_TYPE_SEARCH is handled here; returning false for any other message leaves
        // it to the Handler's own handling.
        switch (msg.what) {
            case MESSAGE_TYPE_SEARCH:
                // 开始搜索
                onSearch(keyword);
                return true;
        }
        return false;
    }

    /**
     * 开启处理搜索请求的线程
     */
    public final void startSearchThread() {
        HandlerThread handlerThread = new HandlerThread("publish_search");
        handlerThread.start();
        // The handler is bound to the new thread's looper, so handleMessage and therefore onSearch
        // run off the main thread.
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * 子类实现搜索动作
     */
    public void onSearch(String keyword) {
    }

    /**
     * 子类设置搜索框提示文字
     */
    public abstract int getHintRes();

    /**
     * 子类设置搜索字符限制
     */
    public int getMaxLength() {
        // 0 means no limit, because createSearchEditText adds a LengthFilter only for positive
        // values.
        return 0;
    }

    /**
     * 初始化数据监听
     */
    @SuppressLint("FragmentLiveDataObserve")
    @Override
    public void initData() {
        // Without an activity, neither the search thread nor the view model is set up.
        if (getActivity() == null) return;
        startSearchThread();
        if (viewModel == null) {
            viewModel = new ViewModelProvider(getActivity()).get(PublishSearchViewModel.class);
            // 请求错误信息
            viewModel.getFailureLiveData().observe(this, failure -> {
                // Failures are dropped while the fragment is not visible. Otherwise the first
                // failure installs the empty view on a bound adapter that has none, and later
                // failures, or any failure with no adapter bound, show the error message as a
                // toast.
                if (!isVisible()) return;
                if (adapter != null && adapter.getEmptyView() == null) {
                    adapter.setEmptyView(createEmptyView());
                } else {
                    showToast(failure.errMsg);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Queued searches are dropped and the looper quits, which ends the search thread.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * 创建空页面
     */
    public View createEmptyView() {
        EmptyView emptyView = new EmptyView(getContext());
        emptyView.setEmptyView(getString(R.string.search_not_content));
        return emptyView;
    }

    /**
     * 设置Adapter，并把搜索框添加到Adapter
     */
    public <A extends BaseAdapter<?>> A bindAdapter(A adapter) {
        // A null adapter is returned as is and leaves the stored adapter unchanged.
        if (adapter == null) return null;
        this.adapter = adapter;
        EditText searchEditText = createSearchEditText();
        // createSearchEditText returns null when there is no activity, and then no header is
        // added.
        if (searchEditText != null) {
            adapter.addHeaderView(searchEditText);
        }
        return adapter;
    }

    /**
     * 创建搜索框
     */
    public EditText createSearchEditText() {
        if (getActivity() == null) return null;
        EditText editText = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.search_edittext, null);
        // A hint resource of 0 keeps whatever hint the inflated layout has.
        if (getHintRes() != 0) {
            editText.setHint(getHintRes());
        }
        if (getMaxLength() > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())});
        }

        editText.setOutlineProvider(new RoundOutlineProvider());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // Removing the pending message before posting a new one makes this a debounce.
                // With edits at 0, 200 and 400 ms, only the message posted at 400 ms survives, and
                // it runs onSearch at 900 ms.
                handler.removeMessages(MESSAGE_TYPE_SEARCH);
                handler.sendEmptyMessageDelayed(MESSAGE_TYPE_SEARCH, SEARCH_DELAY_MILLIS);
            }
        });
        return editText;
    }
}
