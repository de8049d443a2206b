/*
 * Fragment base that inflates getLayoutId without attaching it to the container, then runs
 * initView, initData and initListeners once the view exists. Toasts are skipped while the fragment
 * has no context, and events are forwarded only when the host is a BaseActivity.
 */
package com.pelvabex.cloud.mobile.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.ToastUtils;

public abstract class BaseFragment extends Fragment {
    /**
     * Simple class name of the runtime subclass, computed for each instance at construction.
     */
    public final String tag = getClass().getSimpleName();

    public boolean dispatchEventToActivity(Integer event) {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).dispatchEvent(event);
        }
        // With a host that is not a BaseActivity, or with no host, the event counts as unhandled.
        return false;
    }

    public void showToast(String text) {
        if (getContext() == null) {
            return;
        }
        ToastUtils.show(getContext(), text);
    }

    public void showLongToast(String text) {
        if (getContext() == null) {
            return;
        }
        ToastUtils.showLong(getContext(), text);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        // Listeners are bound last, so they see views and data that are already set up.
        initListeners();
    }

    public abstract void initView(View view);

    public void initData() {
    }

    public void initListeners() {
    }

    @LayoutRes
    public abstract int getLayoutId();
}
