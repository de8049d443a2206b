/*
 * Hosts one search mode chosen by the "search_title" extra, an Integer string resource id. That id
 * serves both as the page title and to pick which BaseSearchFragment fills
 * search_fragment_container. initExtra creates the PublishSearchViewModel and starts location only
 * in publish_address mode. The location callbacks then set the view model's loading state. A
 * missing or unknown mode yields no fragment and finishes the activity.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseLocationActivity;
import com.pelvabex.cloud.mobile.viewmodel.PublishSearchViewModel;

import app.ui.ActivityNavigator;

public class PublishSearchActivity extends BaseLocationActivity implements View.OnClickListener {

    public TextView titleView;
    /**
     * Limits the error toast to the first failure that carries a location; later errors only reset
     * the loading state.
     */
    public boolean firstLocation = true;
    public PublishSearchViewModel viewModel;


    public final boolean isAddressMode() {
        return getSearchTitle() == R.string.publish_address;
    }

    public final void showTitle() {
        // setText with an id that is not a string resource throws, so the exception is caught and
        // printed instead of ending the screen.
        try {
            int id = getSearchTitle();
            if (id != -1) {
                titleView.setText(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void showFragment() {
        BaseSearchFragment fragment = createFragment();
        // createFragment returns null when the extra is missing (-1) or matches none of the five
        // known ids, leaving nothing to show.
        if(fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment_container, fragment).commit();
    }

    public final void locateIfNeeded() {
        if(isAddressMode()) {
            //开始定位
            startLocation();
        }
    }

    @Override
    public void onLocation(AMapLocation location) {
        if (location == null) {
            showLongToast("获取定位失败，请稍后再试");
        } else {
            // A null location gets a toast and leaves the loading state unchanged; a non-null one
            // sets it to true.
            viewModel.setLoadingState(true);
        }
    }

    @Override
    public void onLocationError(AMapLocation location) {
        if (location != null && firstLocation) {
            firstLocation = false;
            showLongToast("code : " + location.getErrorCode() + " " + location.getErrorInfo());
        }
        viewModel.setLoadingState(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_search;
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.page_title);
        findViewById(R.id.back).setOnClickListener(this);
        showTitle();
        showFragment();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    @Override
    public void initExtra() {
        // ViewModelProvider scoped to this activity returns the same instance on later calls, and
        // the null check skips even that lookup.
        if(viewModel == null) {
            viewModel = new ViewModelProvider(this).get(PublishSearchViewModel.class);
        }
        locateIfNeeded();
    }

    public final int getSearchTitle() {
        // A missing or non-Integer value yields -1, which showTitle skips and createFragment maps
        // to no fragment.
        Object obj = ActivityNavigator.getExtraObject(this, "search_title");
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        } else {
            return -1;
        }
    }

    public final BaseSearchFragment createFragment() {
        BaseSearchFragment fragment = null;
        switch (getSearchTitle()) {
            case R.string.publish_address:
                fragment = new AddressFragment();
                break;
            case R.string.publish_friends:
                fragment = new FriendCircleFragment();
                break;
            case R.string.publish_link:
                fragment = new LinkFragment();
                break;
            case R.string.edit_topic:
                fragment = new TopicFragment();
                break;
            case R.string.edit_hotuser:
                fragment = new LinkUserFragment();
                break;
        }
        return fragment;
    }
}
