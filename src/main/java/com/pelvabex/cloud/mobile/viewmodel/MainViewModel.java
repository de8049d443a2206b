/*
 * Holds the state behind the app's main feed screens: follow feed, recommend feed, circle
 * dynamics, hot users, comments and replies, banners and adverts, and the quiet flag. Each public
 * method sends one request through RequestManager's singleton and publishes the answer on a
 * MutableLiveData field, or sends the failure to the base class's failure LiveData. Paged lists
 * keep a plain int page counter next to their LiveData. A refresh resets that counter, a success
 * advances it, and the load-state LiveData is set by comparing the list size with the server's
 * total. onLoginUser starts the first loads, and insertHotUserCards reads hotUsersList when a
 * follow refresh lands, so hot users must be loaded by then for cards to appear.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.entity.CircleData;
import com.pelvabex.cloud.mobile.entity.CircleDynamicItem;
import com.pelvabex.cloud.mobile.entity.CommentItem;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.FailureWithType;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.HotUsersWithContent;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.PageResponseData;
import com.pelvabex.cloud.mobile.entity.QrCodeParseInfo;
import com.pelvabex.cloud.mobile.entity.QuietFlagBean;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;
import com.pelvabex.cloud.mobile.entity.ReplyItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.user.TypedItem;
import app.user.UserSession;
import app.api.request.ResultCallback;
import app.api.request.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Page counters and cursors are plain public ints, not LiveData, so observers are not told when
 * they change and the paging methods read and write them directly.
 */
public class MainViewModel extends BaseViewModel {
    /**
     * Index of the first recommend item of the latest append. It is 0 after a
     * refresh or first load. For example, 20 items followed by one more page gives 20.
     */
    public int recommendCursor;
    public MutableLiveData<CircleData> circleData = new MutableLiveData<>();
    /**
     * Follow posts wrapped with item type 0, mixed with hot-user cards of type 1 that
     * insertHotUserCards adds on refresh.
     */
    public MutableLiveData<List<TypedItem<FollowContentItem>>> followContentList = new MutableLiveData<>();
    /**
     * Only loadFollowFeed fills this list, with page 1 of the follow feed and no type wrapping,
     * separate from the paged followContentList.
     */
    public MutableLiveData<List<FollowContentItem>> followContents = new MutableLiveData<>();
    public MutableLiveData<List<CircleDynamicItem>> circleDynamicList = new MutableLiveData<>();
    /**
     * The id of the comment created by the latest successful postComment.
     */
    public MutableLiveData<String> commentId = new MutableLiveData<>();
    public MutableLiveData<List<CommentItem>> commentList = new MutableLiveData<>();
    public MutableLiveData<LikeResultInfo> followLikeResult = new MutableLiveData<>();
    public MutableLiveData<LikeResultInfo> recommendLikeResult = new MutableLiveData<>();
    public MutableLiveData<List<ReplyItem>> replyList = new MutableLiveData<>();
    public MutableLiveData<String> repliedCommentId = new MutableLiveData<>();
    /**
     * The ReplyItem passed to deleteReply, emitted once the server confirms the delete.
     */
    public MutableLiveData<ReplyItem> deletedReply = new MutableLiveData<>();
    public MutableLiveData<String> deletedCommentId = new MutableLiveData<>();
    public MutableLiveData<List<BannerItem>> bannerTypeThreeList = new MutableLiveData<>();
    public MutableLiveData<List<BannerItem>> bannerTypeTwoList = new MutableLiveData<>();
    public MutableLiveData<List<RecommendContentItem>> recommendList = new MutableLiveData<>();
    /**
     * HotUsersWithContent items are iterated as HotUsers in refreshFollowStatus, so setting their
     * follow flag there changes the items this list already holds.
     */
    public MutableLiveData<List<HotUsersWithContent>> hotUsersWithContentList = new MutableLiveData<>();
    /**
     * Fed by toggleFollow with the server's LikeResultInfo, and by refreshFollowStatus with ones
     * built locally.
     */
    public MutableLiveData<LikeResultInfo> followResult = new MutableLiveData<>();
    public MutableLiveData<Object> quietStatusResult = new MutableLiveData<>();
    public MutableLiveData<QuietFlagBean> quietFlag = new MutableLiveData<>();
    // Load states: 0 = more pages available, 1 = everything loaded, 2 = loading more failed
    public MutableLiveData<Integer> followLoadState = new MutableLiveData<>();
    public MutableLiveData<Integer> hotUsersWithContentLoadState = new MutableLiveData<>();
    public MutableLiveData<Integer> commentLoadState = new MutableLiveData<>();
    public MutableLiveData<Integer> recommendLoadState = new MutableLiveData<>();
    public MutableLiveData<Integer> circleDynamicLoadState = new MutableLiveData<>();
    /**
     * The page size for every paged request, and the number the load states compare against only
     * through the server's total.
     */
    public int pageSize = 20;
    /**
     * Next follow page to request; it starts at 1, goes back to 1 on refresh and only grows after
     * a successful non-null response, so a failed page is asked for again.
     */
    public int followPage = 1;
    public int commentPage = 1;
    /**
     * Next reply page for replyCommentId; loadReplies resets it when the comment changes.
     */
    public int replyPage = 1;
    // The server's comment count at the last comment page, set before commentList emits
    public int commentTotal;
    /**
     * The comment whose replies were requested last, used to detect a switch to another comment.
     */
    public String replyCommentId;
    public int recommendPage = 1;
    public MutableLiveData<List<HotUsers>> hotUsersList = new MutableLiveData<>();
    /**
     * Next page for hotUsersWithContentList, set to 2 after any successful refresh.
     */
    public int hotUsersWithContentPage = 1;
    public int circleDynamicPage = 1;
    public MutableLiveData<List<String>> advertIdList = new MutableLiveData<>();
    public MutableLiveData<BannerItem> bannerDetail = new MutableLiveData<>();
    public MutableLiveData<QrCodeParseInfo> qrCodeResult = new MutableLiveData<>();

    public MainViewModel() {
        super(true);
    }

    /**
     * Creates a reply to commentId, optionally addressed to replyToUserId, under contentId.
     */
    public void postReply(String contentId, String commentId, String content, String replyToUserId) {
        RequestManager.getInstance().postReply(contentId, commentId, content, replyToUserId, new ResultCallback<ReplyItem>() {
            @Override
            public void onSuccess(ReplyItem reply) {
                // Observers receive the id of the comment replied to, not anything taken from the
                // returned ReplyItem.
                repliedCommentId.setValue(commentId);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    public void deleteComment(String commentId) {
        // The raw ResultCallback ignores the response body; success alone triggers the emit.
        RequestManager.getInstance().deleteComment(commentId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The same id passed in is emitted, and only after the request succeeds.
                deletedCommentId.setValue(commentId);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * The reply's id is taken from the ReplyItem before the request, and the whole object is
     * emitted on success rather than the id string the server returns.
     */
    public void deleteReply(ReplyItem reply) {
        RequestManager.getInstance().deleteReply(reply.getId(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String itemId) {
                deletedReply.setValue(reply);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * On success the server's list of advert ids replaces advertIdList as a whole.
     */
    public void loadAdvertIds() {
        RequestManager.getInstance().getAdvertisingList(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> advertIds) {
                advertIdList.setValue(advertIds);
            }

            @Override
            public void onFailure(Failure failure) {
                // The failure is only logged. advertIdList keeps its previous value.
                LogUtils.e(failure.errMsg);
            }
        });
    }

    /**
     * The BannerItem returned by the exposureAdvertise request goes to bannerDetail; failures are
     * only logged, so bannerDetail keeps its old value.
     */
    public void loadAdvert(String advertId) {
        RequestManager.getInstance().exposureAdvertise(advertId, new ResultCallback<BannerItem>() {
            @Override
            public void onSuccess(BannerItem bannerItem) {
                bannerDetail.setValue(bannerItem);
            }

            @Override
            public void onFailure(Failure failure) {
                LogUtils.e(failure.errMsg);
            }
        });
    }

    /**
     * Results are routed by the type argument: 3 fills bannerTypeThreeList, 2 fills
     * bannerTypeTwoList, and any other type's list is dropped.
     */
    public void loadBanners(int type) {
        RequestManager.getInstance().getBanners(type, new ResultCallback<List<BannerItem>>() {
            @Override
            public void onSuccess(List<BannerItem> list) {
                if (type == 3) {
                    bannerTypeThreeList.setValue(list);
                } else if (type == 2) {
                    bannerTypeTwoList.setValue(list);
                }
            }

            @Override
            public void onFailure(Failure failure) {

            }
        });
    }

    /**
     * Loads circle dynamics one page at a time; a refresh replaces the list with page 1, other
     * calls append the page at circleDynamicPage.
     */
    public void loadCircleDynamics(boolean isRefresh) {
        if (isRefresh) {
            circleDynamicPage = 1;
        }
        RequestManager.getInstance().getCircleDynamics(circleDynamicPage, pageSize, new ResultCallback<PageResponseData<List<CircleDynamicItem>>>() {
            @Override
            public void onSuccess(PageResponseData<List<CircleDynamicItem>> data) {
                // The counter grows before the list is touched, so the next call asks for the page
                // after this one.
                circleDynamicPage++;
                if (isRefresh) {
                    // On refresh only the fresh page needs picture URIs, since it replaces the
                    // list.
                    assignCirclePictures(data.data);
                    circleDynamicList.setValue(data.data);
                } else {
                    List<CircleDynamicItem> value = circleDynamicList.getValue();
                    value.addAll(data.data);
                    // On append the whole list, old items included, is passed again, so every
                    // item's picture URIs are rebuilt.
                    assignCirclePictures(value);
                    circleDynamicList.setValue(value);
                }
                int total = data.page.total;
                // With total 45 and pageSize 20, the sizes after three successful loads are 20, 40
                // and 45, giving states 0, 0 and then 1.
                if (circleDynamicList.getValue().size() >= total) {
                    circleDynamicLoadState.setValue(1);
                } else {
                    circleDynamicLoadState.setValue(0);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // When items are already shown, the failure becomes load state 2 so the list stays
                // on screen; with no items it is sent as a FailureWithType tagged 10.
                if (circleDynamicList.getValue() != null && circleDynamicList.getValue().size() > 0) {
                    circleDynamicLoadState.setValue(2);
                } else {
                    FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                    failureWithType.type = 10;
                    getFailureLiveData().setValue(failureWithType);
                }
            }
        });
    }

    /**
     * Same paging as loadCircleDynamics, but keyed by contentId; appending to a list of another
     * content is up to the caller, since the counter resets only on refresh.
     */
    public void loadComments(boolean isRefresh, String contentId) {
        if (isRefresh) {
            commentPage = 1;
        }
        RequestManager.getInstance().getComments(contentId, commentPage, pageSize, new ResultCallback<PageResponseData<List<CommentItem>>>() {
            @Override
            public void onSuccess(PageResponseData<List<CommentItem>> data) {

                commentPage++;
                // Kept as a plain int so observers of commentList can read the count when the list
                // emits.
                commentTotal = data.page.total;
                if (isRefresh) {
                    commentList.setValue(data.data);
                } else {
                    List<CommentItem> value = commentList.getValue();
                    value.addAll(data.data);
                    commentList.setValue(value);
                }
                int total = data.page.total;
                if (commentList.getValue().size() >= total) {
                    commentLoadState.setValue(1);
                } else {
                    commentLoadState.setValue(0);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                if (commentList.getValue() != null && commentList.getValue().size() > 0) {
                    commentLoadState.setValue(2);
                } else {
                    FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                    // Tagged 3, which tells this failure apart from the other paged loads'
                    // FailureWithType values.
                    failureWithType.type = 3;
                    getFailureLiveData().setValue(failureWithType);
                }
            }
        });
    }

    /**
     * Always requests page 1 and never touches followPage, so it does not disturb the paging of
     * loadFollowPage.
     */
    public void loadFollowFeed() {
        RequestManager.getInstance().getFollowContents(1, pageSize, new ResultCallback<PageResponseData<List<FollowContentItem>>>() {
            @Override
            public void onSuccess(PageResponseData<List<FollowContentItem>> data) {
                followContents.setValue(data.data);
            }

            @Override
            public void onFailure(Failure failure) {
                FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                // Tagged 11; unlike the paged loads there is no load-state fallback, so every
                // failure reaches the failure LiveData.
                failureWithType.type = 11;
                getFailureLiveData().setValue(failureWithType);
            }
        });
    }

    /**
     * 刷新关注状态
     */
    public void refreshFollowStatus(int type, String userId) {
        // An empty or null userId skips the request entirely.
        if (!TextUtils.isEmpty(userId)) {
            RequestManager.getInstance().getFollowStatus(Collections.singletonList(userId), new ResultCallback<Map<String, Boolean>>() {
                @Override
                public void onSuccess(Map<String, Boolean> data) {
                    // An empty or null status map changes nothing; entries for ids not in the
                    // lists are ignored.
                    if (data != null && data.size() > 0) {
                        // Type 1 updates follow flags inside hotUsersWithContentList and then
                        // re-emits that list.
                        if (type == 1) {
                            List<HotUsersWithContent> currentHotUsersWithContentList = hotUsersWithContentList.getValue();
                            if (currentHotUsersWithContentList != null) {
                                for (HotUsers hotUsers : currentHotUsersWithContentList) {
                                    Boolean followed = data.get(hotUsers.getUserId());
                                    if (followed != null) {
                                        hotUsers.setHasFollowed(followed);
                                    }
                                }
                                // The same list object is set again so observers are notified of
                                // the changed flags.
                                hotUsersWithContentList.setValue(currentHotUsersWithContentList);
                            }
                        } else if (type == 2) {
                            List<HotUsers> currentHotUserList = hotUsersList.getValue();
                            if (currentHotUserList != null) {
                                for (int i = 0; i < currentHotUserList.size(); i++) {
                                    HotUsers hotUsers = currentHotUserList.get(i);
                                    Boolean followed = data.get(hotUsers.getUserId());
                                    if (followed != null) {
                                        hotUsers.setHasFollowed(followed);
                                        LikeResultInfo likeResultInfo = new LikeResultInfo();
                                        // Cards hold at most 10 users each, so i % 10 is the row
                                        // inside its card. For example, index 13 becomes position
                                        // 3 of the second card. One followResult is emitted per
                                        // matched user, and toggleFollow also emits on followResult.
                                        likeResultInfo.setPosition(i % 10);
                                        // isDel is 0 when the user is now followed and 1 when not.
                                        likeResultInfo.setIsDel(followed ? 0 : 1);
                                        followResult.setValue(likeResultInfo);
                                    }
                                }
                            }
                        }
                    }
                }

                // Status failures are ignored, so the lists keep their current flags.
                @Override
                public void onFailure(Failure failure) {

                }
            });
        }

    }

    /**
     * Pages through hot users with their content; a refresh replaces the list, other calls append.
     */
    public void loadHotUsersWithContent(boolean isRefresh) {
        if (isRefresh) {
            hotUsersWithContentPage = 1;
        }
        RequestManager.getInstance().getHotUsersWithContent(hotUsersWithContentPage, pageSize, new ResultCallback<PageResponseData<List<HotUsersWithContent>>>() {
            @Override
            public void onSuccess(PageResponseData<List<HotUsersWithContent>> data) {
                // A refresh answers page 1, however many refreshes overlap.
                hotUsersWithContentPage = isRefresh ? 2 : hotUsersWithContentPage + 1;
                if (isRefresh) {
                    hotUsersWithContentList.setValue(data.data);
                } else {
                    List<HotUsersWithContent> value = hotUsersWithContentList.getValue();
                    value.addAll(data.data);
                    hotUsersWithContentList.setValue(value);
                }
                int total = data.page.total;
                if (hotUsersWithContentList.getValue().size() >= total) {
                    hotUsersWithContentLoadState.setValue(1);
                } else {
                    hotUsersWithContentLoadState.setValue(0);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // Same fallback as the other paged loads: state 2 when items exist, otherwise a
                // FailureWithType tagged 7.
                if (hotUsersWithContentList.getValue() != null && hotUsersWithContentList.getValue().size() > 0) {
                    hotUsersWithContentLoadState.setValue(2);
                } else {
                    FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                    failureWithType.type = 7;
                    getFailureLiveData().setValue(failureWithType);
                }
            }
        });
    }

    /**
     * Requests only the first page of hot users and replaces hotUsersList, which
     * insertHotUserCards and refreshFollowStatus type 2 read later.
     */
    public void loadHotUsers() {
        RequestManager.getInstance().getHotUsersPage(1, pageSize, new ResultCallback<PageResponseData<List<HotUsers>>>() {
            @Override
            public void onSuccess(PageResponseData<List<HotUsers>> data) {
                hotUsersList.setValue(data.data);
            }

            @Override
            public void onFailure(Failure failure) {
                FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                // Shares tag 2 with loadAllHotUsers, so observers cannot tell these two failures
                // apart by type.
                failureWithType.type = 2;
                getFailureLiveData().setValue(failureWithType);
            }
        });
    }

    /**
     * Requests the unpaged hot-user list and also replaces hotUsersList, so whichever of the two
     * loads answers last wins.
     */
    public void loadAllHotUsers() {
        RequestManager.getInstance().getHotUsers(new ResultCallback<List<HotUsers>>() {
            @Override
            public void onSuccess(List<HotUsers> data) {
                hotUsersList.setValue(data);
            }

            @Override
            public void onFailure(Failure failure) {
                FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                failureWithType.type = 2;
                getFailureLiveData().setValue(failureWithType);
            }
        });
    }

    /**
     * Called from onLoginUser when no user is logged in.
     */
    public void loadCircleData() {
        RequestManager.getInstance().getCircleData(new ResultCallback<CircleData>() {
            @Override
            public void onSuccess(CircleData data) {
                circleData.setValue(data);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * Pages through recommended content and keeps recommendCursor at the index where the latest
     * appended page begins.
     */
    public void loadRecommendContents(boolean isRefresh) {
        if (isRefresh) {
            recommendPage = 1;
        }
        RequestManager.getInstance().getRecommendContents(recommendPage, pageSize, new ResultCallback<PageResponseData<List<RecommendContentItem>>>() {
            @Override
            public void onSuccess(PageResponseData<List<RecommendContentItem>> data) {
                recommendPage++;

                // A null list means nothing was ever loaded, so even a non-refresh call replaces
                // instead of appends.
                List<RecommendContentItem> recommendContents = recommendList.getValue();
                if (recommendContents != null) {
                    if (isRefresh) {
                        recommendCursor = 0;
                        recommendList.setValue(data.data);
                    } else {
                        // Set before addAll, so the cursor points at the first new item.
                        recommendCursor = recommendContents.size();
                        if (recommendCursor < 0) {
                            recommendCursor = 0;
                        }
                        // Appending to the current list object mutates it before setValue re-emits
                        // the same reference.
                        recommendContents.addAll(data.data);
                        recommendList.setValue(recommendContents);
                    }
                } else {
                    recommendCursor = 0;
                    recommendList.setValue(data.data);
                }

                // Same 0 or 1 choice as the other paged loads, measured after the list is set.
                int total = data.page.total;
                if (recommendList.getValue().size() >= total) {
                    recommendLoadState.setValue(1);
                } else {
                    recommendLoadState.setValue(0);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // Failure tag 8 is sent only when nothing is shown yet; otherwise the state
                // becomes 2.
                if (recommendList.getValue() != null && recommendList.getValue().size() > 0) {
                    recommendLoadState.setValue(2);
                } else {
                    FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                    failureWithType.type = 8;
                    getFailureLiveData().setValue(failureWithType);
                }
            }
        });
    }

    /**
     * Next recommend page to request, not the one last shown.
     */
    public int getRecommendPage() {
        return recommendPage;
    }

    /**
     * For example, after 20 items and a second page the cursor is 20, so an observer can start
     * updating from row 20.
     */
    public int getRecommendCursor() {
        return recommendCursor;
    }

    /**
     * Pages through followed users' posts into followContentList, wrapping each post as type 0 and
     * adding hot-user cards on refresh.
     */
    public void loadFollowPage(boolean isRefresh) {
        if (isRefresh) {
            followPage = 1;
        }
        RequestManager.getInstance().getFollowContents(followPage, pageSize, new ResultCallback<PageResponseData<List<FollowContentItem>>>() {
            @Override
            public void onSuccess(PageResponseData<List<FollowContentItem>> data) {
                // A null response or null data list is ignored: no page advance, no list change
                // and no load state.
                if (data != null && data.data != null) {
                    followPage++;
                    List<TypedItem<FollowContentItem>> typedFollowItemList = new ArrayList<>();
                    if (data.data != null && data.data.size() > 0) {
                        for (FollowContentItem followContent : data.data) {
                            // Type 0 marks a post; the cards inserted later are type 1.
                            typedFollowItemList.add(new TypedItem<FollowContentItem>(followContent, 0));
                        }
                    }

                    if (isRefresh) {
                        // Pictures are assigned before the cards are inserted, so only the page's
                        // posts go through assignFollowPictures.
                        assignFollowPictures(typedFollowItemList);
                        // Cards are added only on refresh, so later pages never get cards of their
                        // own.
                        insertHotUserCards(typedFollowItemList);
                        followContentList.setValue(typedFollowItemList);
                    } else {
                        List<TypedItem<FollowContentItem>> currentFollowContents = followContentList.getValue();
                        currentFollowContents.addAll(typedFollowItemList);
                        // Only the new page's items get picture URIs here, unlike
                        // loadCircleDynamics, which rebuilds them for the whole list.
                        assignFollowPictures(typedFollowItemList);
                        followContentList.setValue(currentFollowContents);
                    }
                    // Only posts count against the total, not the inserted hot-user cards.
                    int total = data.page.total;
                    if (followContentList.getValue().stream().filter(item -> item.itemType == 0).count() >= total) {
                        followLoadState.setValue(1);
                    } else {
                        followLoadState.setValue(0);
                    }
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // An existing list turns the failure into load state 2; an empty one sends a
                // FailureWithType tagged 1.
                if (followContentList.getValue() != null && followContentList.getValue().size() > 0) {
                    followLoadState.setValue(2);
                } else {
                    FailureWithType failureWithType = new FailureWithType(failure.code, failure.errMsg);
                    failureWithType.type = 1;
                    getFailureLiveData().setValue(failureWithType);
                }

            }
        });
    }

    // Inserts hot user cards (type 1) into the follow list at positions 2 and 6
    public final void insertHotUserCards(List<TypedItem<FollowContentItem>> typedFollowItemList) {
        // Reads hotUsersList as it is at this moment; if hot users have not loaded yet, the
        // refresh gets no cards.
        List<HotUsers> currentHotUsers = hotUsersList.getValue();
        // Fewer than two posts leave no room for a card at index 2, so nothing is inserted.
        if (currentHotUsers == null || currentHotUsers.size() == 0 || typedFollowItemList.size() < 2) {
            return;
        }

        // With 2 to 4 posts only one card is added at index 2, holding at most the first 10 hot
        // users.
        if (typedFollowItemList.size() < 5) {
            FollowContentItem card = new FollowContentItem();
            // subList returns a view over hotUsersList's list, so the card shares the same
            // HotUsers objects that refreshFollowStatus updates.
            card.hotUsers = currentHotUsers.size() > 10 ? currentHotUsers.subList(0, 10) : currentHotUsers;
            typedFollowItemList.add(2, new TypedItem<FollowContentItem>(card, 1));
        } else {
            FollowContentItem card = new FollowContentItem();
            card.hotUsers = currentHotUsers.size() > 10 ? currentHotUsers.subList(0, 10) : currentHotUsers;
            typedFollowItemList.add(2, new TypedItem<FollowContentItem>(card, 1));
            // A second card appears only when there are more than 10 hot users; it takes every
            // user from index 10 on. With 20 posts and 15 hot users, users 0 to 9 land at index 2,
            // users 10 to 14 at index 6, and three posts sit between the cards.
            if (currentHotUsers.size() > 10) {
                FollowContentItem card2 = new FollowContentItem();
                card2.hotUsers = currentHotUsers.subList(10, currentHotUsers.size());
                typedFollowItemList.add(6, new TypedItem<FollowContentItem>(card2, 1));
            }
        }
    }

    public void loadQuietFlag() {
        RequestManager.getInstance().getQuietFlag(new ResultCallback<QuietFlagBean>() {
            @Override
            public void onSuccess(QuietFlagBean data) {
                // The whole QuietFlagBean replaces quietFlag; failures go to the plain failure
                // LiveData.
                quietFlag.setValue(data);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * The type string only picks the LiveData for the answer; the request itself is the same for
     * all types.
     */
    public void likeContent(String type, String contentId) {
        RequestManager.getInstance().likeContent(contentId, new ResultCallback<LikeResultInfo>() {

            @Override
            public void onSuccess(LikeResultInfo data) {
                // "follow_content_page" goes to followLikeResult and "recommend_page" to
                // recommendLikeResult; any other type drops the result.
                if (type.equals("follow_content_page")) {
                    followLikeResult.setValue(data);
                } else if (type.equals("recommend_page")) {
                    recommendLikeResult.setValue(data);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * Loads replies for a comment one page at a time; there is no load state, so callers cannot
     * tell from here when replies run out.
     */
    public void loadReplies(boolean isRefresh, String commentId) {
        // Another comment than the one whose replies were loaded last starts at page 1.
        if (isRefresh || !commentId.equals(replyCommentId)) {
            replyPage = 1;
        }
        replyCommentId = commentId;
        RequestManager.getInstance().getReplies(commentId, replyPage, pageSize, new ResultCallback<PageResponseData<List<ReplyItem>>>() {
            @Override
            public void onSuccess(PageResponseData<List<ReplyItem>> data) {
                // replyPage is read when the response arrives, so page 1 replaces the list and any
                // later page appends.
                if (replyPage == 1) {
                    replyList.setValue(data.data);
                } else {
                    List<ReplyItem> value = replyList.getValue();
                    value.addAll(data.data);
                    replyList.setValue(value);
                }
                // The counter grows after the list is updated, and only on success, so a failed
                // page is requested again.
                replyPage++;
            }

            @Override
            public void onFailure(Failure failure) {
            }
        });
    }


    /**
     * Follows or unfollows userId and returns the result tagged with the row position the caller
     * passed in.
     */
    public void toggleFollow(String userId, final int position) {
        RequestManager.getInstance().followUser(userId, new ResultCallback<LikeResultInfo>() {
            @Override
            public void onSuccess(LikeResultInfo result) {
                if (result != null) {
                    // The caller's position is stamped on the result so observers know which row
                    // changed; a null result is still emitted, without a position.
                    result.setPosition(position);
                }
                followResult.setValue(result);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * Sends the scanned code and its URL to the server and publishes the parsed result on
     * qrCodeResult.
     */
    public void parseQrCode(String qrCode, String qrCodeUrl) {
        RequestManager.getInstance().parseQrCode(qrCode, qrCodeUrl, new ResultCallback<QrCodeParseInfo>() {
            @Override
            public void onSuccess(QrCodeParseInfo qrCodeParseInfo) {
                qrCodeResult.setValue(qrCodeParseInfo);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * Whatever the server returns is emitted unchanged on quietStatusResult.
     */
    public void updateQuietStatus() {
        RequestManager.getInstance().updateRecommendQuietStatus(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                quietStatusResult.setValue(data);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

    /**
     * Posts with more than one picture use the small-URL list and posts with one or none use the
     * full URLs; the chosen list is then tagged by buildPictureUris.
     */
    public final void assignCirclePictures(List<CircleDynamicItem> circleDynamicItems) {
        for (CircleDynamicItem dynamic : circleDynamicItems) {
            List<String> picUrlList = dynamic.getPictureUrlList();
            // The size check reads the full-URL list, not the small list, so a post whose small
            // list differs in size is still tagged by the small list's count.
            if (dynamic.getPictureUrlList().size() > 1) {
                picUrlList = dynamic.getPictureSmallUrlList();
            }
            dynamic.setNewPictureUriList(buildPictureUris(picUrlList));
        }
    }

    /**
     * Same picture rule as assignCirclePictures, applied to the FollowContentItem inside each
     * typed item.
     */
    public final void assignFollowPictures(List<TypedItem<FollowContentItem>> followItemList) {
        for (TypedItem<FollowContentItem> typedItem : followItemList) {
            FollowContentItem followContentItem = typedItem.getValue();
            List<String> picUrlList = followContentItem.getPictureUrlList();
            if (followContentItem.getPictureUrlList().size() > 1) {
                picUrlList = followContentItem.getPictureSmallUrlList();
            }
            followContentItem.setNewPictureUriList(buildPictureUris(picUrlList));
        }
    }

    // Tags each picture with its grid span type, depending on how many pictures there are
    public final List<TypedItem<String>> buildPictureUris(List<String> picUrlList) {
        List<TypedItem<String>> newPictureUris = new ArrayList<>();
        if (picUrlList != null) {
            switch (picUrlList.size()) {
                // Two or four pictures each get type 2.
                case 2:
                case 4:
                    for (int index = 0; index < picUrlList.size(); index++) {
                        newPictureUris.add(new TypedItem<String>(picUrlList.get(index), 2));
                    }
                    break;
                // Five or eight pictures give type 2 to the first two and type 4 to the rest; five
                // gives 2, 2, 4, 4, 4.
                case 5:
                case 8:
                    for (int index = 0; index < picUrlList.size(); index++) {
                        if (index < 2) {
                            newPictureUris.add(new TypedItem<String>(picUrlList.get(index), 2));
                        } else {
                            newPictureUris.add(new TypedItem<String>(picUrlList.get(index), 4));
                        }
                    }
                    break;
                // Seven pictures give type 2 to the first four and type 4 to the last three.
                case 7:
                    for (int index = 0; index < picUrlList.size(); index++) {
                        if (index < 4) {
                            newPictureUris.add(new TypedItem<String>(picUrlList.get(index), 2));
                        } else {
                            newPictureUris.add(new TypedItem<String>(picUrlList.get(index), 4));
                        }
                    }
                    break;
                // Three, six or nine pictures each get type 4.
                case 3:
                case 6:
                case 9:
                    for (int index = 0; index < picUrlList.size(); index++) {
                        newPictureUris.add(new TypedItem<String>(picUrlList.get(index), 4));
                    }
                    break;
                // A single picture gets type 1.
                case 1:
                    newPictureUris.add(new TypedItem<String>(picUrlList.get(0), 1));
                    break;
            }
        }
        return newPictureUris;
    }

    @Override
    public void onLoginUser(LoginUser loginUser) {
        // LiveData setValue may only run on the main thread, so other threads use postValue, which
        // delivers the value later on the main thread.
        if (isMainThread()) {
            getLoginUserLiveData().setValue(loginUser);
        } else {
            getLoginUserLiveData().postValue(loginUser);
        }
        // The follow feed, recommend page 1 and circle dynamics page 1 are requested without
        // waiting for one another.
        loadFollowFeed();
        loadRecommendContents(true);
        loadCircleDynamics(true);
        // Logged-in sessions call reloadPersonInfo instead of loadCircleData.
        if (UserSession.getInstance().isLoggedIn()) {
            reloadPersonInfo();

        } else {
            loadCircleData();
        }
    }


    /**
     * 开屏广告点击跳转
     */
    public void openAdvert(String advertId) {
        // The result is only logged; nothing here changes any LiveData.
        RequestManager.getInstance().openAdvertise(advertId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("advertingOpen---data = " + data);
            }

            @Override
            public void onFailure(Failure failure) {
                LogUtils.e(failure.errMsg);
            }
        });
    }

    /**
     * banner 跳转
     */
    public void openBanner(String bannerId) {

        // Like openAdvert, success and failure are only written to the log.
        RequestManager.getInstance().openBanner(bannerId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("bannerOpen---data = " + data);
            }

            @Override
            public void onFailure(Failure failure) {
                LogUtils.e(failure.errMsg);
            }
        });
    }

    /**
     * Posts a top-level comment on contentId and emits only the new comment's id, not the whole
     * CommentItem.
     */
    public void postComment(String contentId, String content) {
        RequestManager.getInstance().postComment(contentId, content, new ResultCallback<CommentItem>() {
            @Override
            public void onSuccess(CommentItem data) {
                commentId.setValue(data.getId());
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }

}
