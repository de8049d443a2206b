/*
 * Builds the messages tab: a four-column grid of category shortcuts above an embedded conversation
 * list, and keeps the small dot on the bottom navigation's message button in step with both.
 * initView lays out the grid with the adapter from getNavAdapter and attaches the child list
 * fragment. initData then binds the activity-scoped MessageViewModel, whose topNavis updates are
 * merged into the adapter's fixed items by applyNavData before updateRedDot recomputes the dot.
 * The dot is also recomputed when a shortcut is tapped, since its count is cleared locally, and
 * when the child list reports changed conversations. Showing the fragment again triggers a fresh
 * refresh and passes the hidden state on to the child list.
 */
package com.pelvabex.cloud.mobile.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.MessageTopNavi;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;
import com.pelvabex.cloud.mobile.viewmodel.MessageViewModel;
import com.pelvabex.cloud.mobile.widget.BadgeRadioButton;

import app.callback.ItemSelectListener;
import app.ui.ActivityNavigator;
import app.ui.ScreenUtils;
import app.user.TypedItem;
import app.web.WebUrls;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements ItemSelectListener<MessageTopNavi>,
        IMListFragment.ConversationsListener {
    /**
     * Created lazily by setupImList and then reused, so running setup again shows the same
     * instance instead of adding a second one.
     */
    public IMListFragment imListFragment;
    /**
     * Holds the five fixed shortcut items; applyNavData and onSelect change those items in place
     * rather than replacing them.
     */
    public MessageTopNaviAdapter adapter;
    public MessageViewModel messageViewModel;
    public MainViewModel mainViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    public void onConversationsUpdated() {
        updateRedDot();
    }

    @Override
    public void initView(View contentView) {
        applyStatusBarSpacer(contentView);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerTopNav);
        // Four columns, so the four type-1 shortcuts share one row with one column each.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getNavAdapter());

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Index 4 is the fifth item, the full-width system notice row, so it takes all 4
                // spans and sits alone on a second row; indices 0 to 3 take 1 span each. This
                // relies on the order built in createNavItems.
                return position == 4 ? 4 : 1;
            }
        });
        setupImList();
    }

    @Override
    public void initData() {
        super.initData();
        // Both view models are scoped to the activity, so without one there is nothing to bind and
        // the method returns before refreshing.
        if(getActivity() == null){
            return;
        }
        // The null checks stop the observer from being registered again if initData runs more than
        // once; refresh still runs on every call.
        if (messageViewModel == null) {
            messageViewModel = new ViewModelProvider(getActivity()).get(MessageViewModel.class);
            messageViewModel.getTopNavis().observe(this, new Observer<ArrayList<MessageTopNavi>>() {
                @Override
                public void onChanged(ArrayList<MessageTopNavi> naviList) {
                    applyNavData(naviList);
                    updateRedDot();
                }
            });
        }
        if (mainViewModel == null) {
            mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        }
        // Results arrive asynchronously through the topNavis observer above, not as a return
        // value.
        messageViewModel.refresh();
    }

    /**
     * Sets this fragment as the list's listener before the transaction so that
     * onConversationsUpdated reaches updateRedDot; the list is added to imContainer the first time
     * and only shown afterwards, which avoids adding the same fragment twice.
     */
    public final void setupImList() {
        if (imListFragment == null) {
            imListFragment = new IMListFragment();
        }
        imListFragment.setConversationsListener(this);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (!imListFragment.isAdded()) {
            fragmentTransaction.add(R.id.imContainer, imListFragment);
        } else {
            fragmentTransaction.show(imListFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * The third MessageTopNavi argument is the category type that applyNavData matches server data
     * against and onSelect passes to WebUrls.messageListUrl. The second TypedItem argument picks
     * the view type: 1 for a grid cell, 2 for the wide row. The order matters because the span
     * lookup in initView makes index 4 full width.
     */
    public final List<TypedItem<MessageTopNavi>> createNavItems() {
        List<TypedItem<MessageTopNavi>> items = new ArrayList<>();
        items.add(new TypedItem<>(new MessageTopNavi(R.mipmap.icon_msg_focus, getString(R.string.msg_new_foucus), 3), 1));
        items.add(new TypedItem<>(new MessageTopNavi(R.mipmap.icon_msg_my, getString(R.string.msg_my), 0), 1));
        items.add(new TypedItem<>(new MessageTopNavi(R.mipmap.icon_msg_like, getString(R.string.msg_like), 2), 1));
        items.add(new TypedItem<>(new MessageTopNavi(R.mipmap.icon_msg_comments, getString(R.string.msg_comments), 1), 1));
        items.add(new TypedItem<>(new MessageTopNavi(R.mipmap.icon_msg_notify, getString(R.string.msg_sys_notify), 4), 2));
        return items;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Counts may have changed while hidden, so each reveal reloads them; the child list is
        // told of the hidden change explicitly.
        if(!hidden){
            messageViewModel.refresh();
        }
        if(imListFragment != null){
            imListFragment.onHiddenChanged(hidden);
        }
    }

    public final MessageTopNaviAdapter getNavAdapter() {
        if (adapter == null) {
            adapter = new MessageTopNaviAdapter(createNavItems());
        }
        adapter.setItemClickListener(this);
        return adapter;
    }

    @Override
    public void onSelect(MessageTopNavi item, int position) {
        if (item == null) {
            return;
        }
        // Tapping clears the category's badge locally at once, before any server refresh, and the
        // dot is recomputed from the cleared count.
        item.setCount(0);
        adapter.notifyItemChanged(position);
        updateRedDot();

        // When the base class reports event 100 as handled, the tap ends here with the badge
        // already cleared; otherwise it opens the category's message list.
        if (dispatchEventToActivity(100)) {
            return;
        }
        String url = WebUrls.messageListUrl(item.getType());
        // "-1" means the user is not logged in
        if (TextUtils.equals("-1", url)) {
            ActivityNavigator.startLoginActivityWithComponent(getActivity());
        } else {
            ActivityNavigator.startDetailsActivity(getActivity(), url);
        }
    }

    /**
     * Merges server counts into the existing fixed items by matching type. For serverData [{type
     * 2, count 5}], the like item's count becomes 5 and its business list is replaced, while the
     * other items keep their previous values. Server entries with an unknown type are ignored, and
     * only the first item with a matching type is updated.
     */
    public final void applyNavData(ArrayList<MessageTopNavi> serverData) {
        if (adapter == null) {
            // Makes sure the adapter exists if data arrives before initView has built it.
            getNavAdapter();
        }
        List<TypedItem<MessageTopNavi>> currentDataItems = adapter.getData();

        for (MessageTopNavi serverItem : serverData) {
            for (TypedItem<MessageTopNavi> typedItem : currentDataItems) {
                if (serverItem.getType() ==  typedItem.getValue().getType()) {
                    typedItem.getValue().setCount(serverItem.getCount());
                    typedItem.getValue().setMessageBusinessListRespDTO(serverItem.getMessageBusinessListRespDTO());
                    break;
                }
            }
        }
        // The same list instance goes back to the adapter so that it redraws with the updated
        // counts.
        adapter.setNewData(currentDataItems);
    }

    /**
     * Shows the small dot on the activity's nav_msg button when any shortcut count is above zero
     * or the child list reports unread messages, and hides it otherwise.
     */
    public final void updateRedDot() {
        if(getActivity() == null){
            return;
        }
        boolean adapterHasUnread = adapter.hasUnread();
        boolean listHasUnread = imListFragment.hasUnreadMessages();
        if (adapterHasUnread || listHasUnread) {
            ((BadgeRadioButton) getActivity().findViewById(R.id.nav_msg)).setShowSmallDot(true);
        } else {
            ((BadgeRadioButton) getActivity().findViewById(R.id.nav_msg)).setShowSmallDot(false);
        }
    }

    /**
     * Sets the spacer's height to the status bar height so that the content starts below the bar;
     * without a context the existing layout height is kept.
     */
    public final void applyStatusBarSpacer(View contentView){
        View viewSpace = contentView.findViewById(R.id.viewSpace);
        ViewGroup.LayoutParams layoutParams = viewSpace.getLayoutParams();
        if(getContext() != null){
            layoutParams.height = ScreenUtils.getStatusBarHeight(getContext());
        }
        viewSpace.setLayoutParams(layoutParams);
    }
}
