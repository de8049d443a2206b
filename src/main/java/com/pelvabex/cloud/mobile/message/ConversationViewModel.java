/*
 * Adds a carousel of hot users and follow actions to the messaging SDK's conversation-list view
 * model. loadHotUsers publishes the first page of 10 users to hotUsersLiveData.
 * refreshFollowStatus sends the ids in that list to the server, and applyFollowStatus writes the
 * returned flags into the same objects before publishing the list again. toggleFollow publishes
 * the server result, tagged with the card position and an auto-scroll flag, to
 * followResultLiveData, or publishes the error to failureLiveData. Every update uses setValue,
 * which requires the main thread, so the request callbacks must arrive there.
 */
package com.pelvabex.cloud.mobile.message;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.HotUsersWithContent;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.PageResponseData;

import app.api.request.ResultCallback;
import app.api.request.RequestManager;

import io.rong.imkit.conversationlist.viewmodel.ConversationListViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：消息列表模块的ViewModel类
 */
public class ConversationViewModel extends ConversationListViewModel {

    /**
     * Follow results, failures and the hot-user list are exposed as LiveData for the message list
     * fragment to observe.
     */
    public MutableLiveData<LikeResultInfo> followResultLiveData = new MutableLiveData<>();
    public MutableLiveData<Failure> failureLiveData = new MutableLiveData<>();
    public MutableLiveData<List<HotUsersWithContent>> hotUsersLiveData = new MutableLiveData<>();

    public ConversationViewModel(Application application) {
        super(application);

    }

    public void loadHotUsers() {
        // Requests page 1 with page size 10. A failure is ignored, so the LiveData keeps its
        // previous value.
        RequestManager.getInstance().getHotUsersWithContent(1, 10, new ResultCallback<PageResponseData<List<HotUsersWithContent>>>() {
            @Override
            public void onSuccess(PageResponseData<List<HotUsersWithContent>> data) {
                // The page's list replaces the whole value. A null list counts as empty in
                // isHotUsersEmpty, so the next time the fragment is shown it reloads.
                hotUsersLiveData.setValue(data.data);
            }

            @Override
            public void onFailure(Failure error) {

            }
        });
    }

    public boolean isHotUsersEmpty() {
        // Null means nothing has loaded yet, or the last response carried no list.
        if (hotUsersLiveData.getValue() == null) {
            return true;
        }
        return hotUsersLiveData.getValue().isEmpty();
    }

    public final void applyFollowStatus(Map<String, Boolean> responseStatus) {
        // A null or empty map changes nothing and publishes nothing.
        if (responseStatus != null && responseStatus.size() > 0) {
            List<HotUsersWithContent> value = hotUsersLiveData.getValue();
            if (value != null) {
                for (HotUsers item : value) {
                    // Users missing from the map keep their current follow flag.
                    Boolean status = responseStatus.get(item.getUserId());
                    if (status != null) {
                        item.setHasFollowed(status);
                    }
                }
                // Publishes the same list instance again so observers rebind it with the updated
                // flags.
                hotUsersLiveData.setValue(value);
            }
        }
    }

    public void followAndScrollNext(String userId, int position) {
        // A follow started this way asks the fragment to scroll to the next card once it succeeds.
        toggleFollow(userId, position, true);
    }

    public void toggleFollow(String userId, int position, boolean autoScrollNext) {
        RequestManager.getInstance().followUser(userId, new ResultCallback<LikeResultInfo>() {
            @Override
            public void onFailure(Failure error) {
                failureLiveData.setValue(error);
            }

            @Override
            public void onSuccess(LikeResultInfo data) {
                // A null result is still published; the fragment's observer then only hides its
                // loading indicator.
                if (data != null) {
                    data.setAutoScrollNext(autoScrollNext);
                    data.setPosition(position);
                }
                followResultLiveData.setValue(data);
            }
        });
    }


    public void refreshFollowStatus() {
        List<HotUsersWithContent> value = hotUsersLiveData.getValue();
        // Sends no request when no users are held. A failed request is ignored and leaves the
        // flags as they are.
        if (value != null && value.size() > 0) {
            List<String> idList = new ArrayList<>();
            for (HotUsersWithContent item : value) {
                idList.add(item.getUserId());
            }
            RequestManager.getInstance().getFollowStatus(idList, new ResultCallback<Map<String, Boolean>>() {
                @Override
                public void onSuccess(Map<String, Boolean> data) {
                    applyFollowStatus(data);
                }

                @Override
                public void onFailure(Failure error) {

                }
            });
        }
    }
}
