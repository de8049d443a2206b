// Stand-in for IMKit's ConversationListViewModel: with no IM service there are no stored conversations, so a load yields an empty list.
package io.rong.imkit.conversationlist.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import io.rong.imkit.conversationlist.model.BaseUiConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * getConversationList ignores both flags and sets a fresh empty list on every call, so observers
 * hear again each time.
 */
public class ConversationListViewModel extends AndroidViewModel {
    private final MutableLiveData<List<BaseUiConversation>> conversationList = new MutableLiveData<>();

    public ConversationListViewModel(@NonNull Application application) {
        super(application);
    }

    public void getConversationList(boolean loadMore, boolean isEventManual) {
        conversationList.setValue(new ArrayList<>());
    }

    public MutableLiveData<List<BaseUiConversation>> getConversationListLiveData() {
        return conversationList;
    }
}
