/*
 * Wraps a Retrofit ApiService so callers ask for one endpoint and get back either the unwrapped
 * payload or a Failure through ResultCallback. Each public request method builds a Call and hands
 * it to enqueueRequest, or to enqueuePageRequest for paged lists. Both route the body through
 * handleResponse, which stores login results, checks for the expiry code "003001" and then reports
 * success or a business error. On expiry, sending is switched off, the call is parked on
 * pendingCalls and refreshLoginToken runs; requests made in the meantime are parked too. A
 * successful refresh re-sends clones of the parked calls, while a failed one reports a single
 * error and drops the rest.
 */
package app.api.request;

import android.text.TextUtils;

import app.user.UserSession;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.entity.CircleData;
import com.pelvabex.cloud.mobile.entity.CircleDynamicItem;
import com.pelvabex.cloud.mobile.entity.CircleItem;
import com.pelvabex.cloud.mobile.entity.CommentItem;
import com.pelvabex.cloud.mobile.entity.DYThirdResResult;
import com.pelvabex.cloud.mobile.entity.DraftEntity;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.HotUsersWithContent;
import com.pelvabex.cloud.mobile.entity.JDLinkEntity;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.MessageTopNavi;
import com.pelvabex.cloud.mobile.entity.PageResponseData;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.entity.ProcessIdEntity;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.entity.QiniuToken;
import com.pelvabex.cloud.mobile.entity.QrCodeParseInfo;
import com.pelvabex.cloud.mobile.entity.QuietFlagBean;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;
import com.pelvabex.cloud.mobile.entity.ReplyItem;
import com.pelvabex.cloud.mobile.entity.ResponseData;
import com.pelvabex.cloud.mobile.entity.RongToken;
import com.pelvabex.cloud.mobile.entity.Topic;
import com.pelvabex.cloud.mobile.util.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 1. 根据enabled值判断token是否有效
 * 2. 处理token过期
 * 3. 统一处理
 */
public class RequestManager {

    /**
     * Holds the fully qualified class name and is set once in the constructor.
     */
    public final String tag;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    public volatile static RequestManager instance = null;

    /**
     * The one Retrofit service that every request method draws its Call from; it is built once per
     * RequestManager.
     */
    public ApiService api;
    /**
     * True while requests may go out. While it is false, enqueueRequest and enqueuePageRequest
     * park calls on pendingCalls instead of sending them. Only updateLoginState and the
     * failed-refresh branch in refreshLoginToken write it.
     */
    public volatile boolean enabled = true;

    //刷新token期间待发送的请求
    public Stack<PendingCall> pendingCalls;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static RequestManager getInstance(){
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so an object built directly has its own enabled flag and pending
     * stack, separate from the shared instance.
     */
    public RequestManager() {
        tag = RequestManager.class.getName(); //获取类名
        api = new ApiClient().getApiService();

        pendingCalls = new Stack<>();
    }

    public void bindTelephone(String telephone,
                              String verificationCode,
                              String wechatUnionId,
                              String wechatOpenId,
                              String reqId,
                              String userName,
                              String avatarUrl,
                              int wechatMiniType,
                              ResultCallback<LoginUser> cb) {
        Call<ResponseData<LoginUser>> call = api.bindTelephone(telephone,
                verificationCode,
                wechatUnionId,
                wechatOpenId,
                reqId,
                userName,
                avatarUrl,
                wechatMiniType);
        enqueueRequest(call, cb);
    }

    public void getAdvertisingList(ResultCallback<List<String>> cb) {
        Call<ResponseData<List<String>>> call = api.getAdvertisingList();
        enqueueRequest(call, cb);
    }

    public void getBanners(int type, ResultCallback<List<BannerItem>> cb) {
        Call<ResponseData<List<BannerItem>>> call = api.getBannerList(type);
        enqueueRequest(call, cb);
    }

    /**
     * Paged lists go through enqueuePageRequest, so the callback receives the whole
     * PageResponseData rather than only its data field.
     */
    public void getCircleDynamics(int page,
                                  int pageSize,
                                  ResultCallback<PageResponseData<List<CircleDynamicItem>>> cb) {
        Call<PageResponseData<List<CircleDynamicItem>>> call = api.getMyCircleContent(page, pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getCircleData(ResultCallback<CircleData> cb) {
        Call<ResponseData<CircleData>> call = api.getMainCircle();
        enqueueRequest(call, cb);
    }

    public void getCircleItems(String circleName,
                               int page,
                               int pageSize,
                               ResultCallback<PageResponseData<List<CircleItem>>> cb) {
        Call<PageResponseData<List<CircleItem>>> call = api.getCirclePersonPageByPerson(
                circleName,
                page,
                pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getHotUsers(ResultCallback<List<HotUsers>> cb) {
        // The page and size are fixed here, so this returns the first 20 entries only. Use
        // getHotUsersPage for further pages.
        Call<ResponseData<List<HotUsers>>> call = api.getRecommendPersonWithQuietStatusPage(1, 20);
        enqueueRequest(call, cb);
    }

    public void getComments(String contentId,
                            int page,
                            int pageSize,
                            ResultCallback<PageResponseData<List<CommentItem>>> cb) {
        Call<PageResponseData<List<CommentItem>>> call = api.getContentCommentPage(
                contentId,
                page,
                pageSize);
        enqueuePageRequest(call, cb);
    }

    public void exposureAdvertise(String advertiseId, ResultCallback<BannerItem> cb) {
        Call<ResponseData<BannerItem>> call = api.exposureAdvertise(advertiseId);
        enqueueRequest(call, cb);
    }

    public void getDraft(String id, ResultCallback<DraftEntity> cb) {
        Call<ResponseData<DraftEntity>> call = api.getDraftById(id);
        enqueueRequest(call, cb);
    }

    public void getQuietFlag(ResultCallback<QuietFlagBean> cb) {
        Call<ResponseData<QuietFlagBean>> call = api.isRecommendQuietNow();
        enqueueRequest(call, cb);
    }

    public void getVerificationCode(String telephone, ResultCallback<Integer> cb) {
        Call<ResponseData<Integer>> call = api.getVerificationCode(telephone);
        enqueueRequest(call, cb);
    }

    public void getHotUsersPage(int page,
                                int pageSize,
                                ResultCallback<PageResponseData<List<HotUsers>>> cb) {
        Call<PageResponseData<List<HotUsers>>> call = api.getRecommendPersonPage(page, pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getMessageTopNavi(ResultCallback<ArrayList<MessageTopNavi>> cb) {
        Call<ResponseData<ArrayList<MessageTopNavi>>> call = api.getNotReadMessageCount();
        enqueueRequest(call, cb);
    }

    public void getRongToken(String name,
                             String portrait,
                             ResultCallback<RongToken> cb) {
        Call<ResponseData<RongToken>> call = api.getRongToken(name, portrait);
        enqueueRequest(call, cb);
    }

    public void loginWithWechatCode(String wechatCode,
                                    ResultCallback<LoginUser> cb){
        Call<ResponseData<LoginUser>> call = api.loginWithWechatMiniOauthor(wechatCode, 2);
        enqueueRequest(call, cb);
    }

    public void loginWithUmengOneClick( String umengToken,
                                        ResultCallback<LoginUser> cb) {
        Call<ResponseData<LoginUser>> call = api.loginWithUmengOneClick(umengToken, 0);
        enqueueRequest(call, cb);
    }

    public void loginWithVerificationCode(String telephone,
                                          String userName,
                                          String verificationCode,
                                          ResultCallback<LoginUser> cb) {
        // ApiService takes telephone, verificationCode, userName in that order, which differs from
        // this method's parameter order; keep the two in step.
        Call<ResponseData<LoginUser>> call = api.loginWithVerificationCode(
                telephone,
                verificationCode,
                userName);
        enqueueRequest(call, cb);
    }

    public void getPersonInfo(ResultCallback<PersonInfo> cb) {
        // Delegates with an empty user id. Login handling in saveLoginData relies on this call to
        // fill UserSession's PersonInfo.
        getPersonInfoById("", cb);
    }

    public void getPersonInfoById(String userId, ResultCallback<PersonInfo> cb) {
        Call<ResponseData<PersonInfo>> call = api.getPersonByUserId(userId);
        enqueueRequest(call, cb);
    }

    public void getTopics(String topicStr,
                          int page,
                          int pageSize,
                          ResultCallback<PageResponseData<List<Topic>>> cb) {
        Call<PageResponseData<List<Topic>>> call = api.getRecommendSubjectPage(topicStr, page, pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getRecommendContents(int page,
                                     int pageSize,
                                     ResultCallback<PageResponseData<List<RecommendContentItem>>> cb) {
        Call<PageResponseData<List<RecommendContentItem>>> call = api.getRecommendContentPage(page, pageSize, 0.0, 0.0);
        enqueuePageRequest(call, cb);
    }

    public void getHotUsersWithContent(int page,
                                       int pageSize,
                                       ResultCallback<PageResponseData<List<HotUsersWithContent>>> cb) {
        Call<PageResponseData<List<HotUsersWithContent>>> call = api.getRecommendPersonWithContentPage(page, pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getInstructions(ResultCallback<String> cb) {
        Call<ResponseData<String>> call = api.getInstructions();
        enqueueRequest(call, cb);
    }

    public void openAdvertise(String advertiseId, ResultCallback<String> cb){
        Call<ResponseData<String>> call = api.openAdvertise(advertiseId);
        enqueueRequest(call, cb);
    }

    public void deleteReply(String replyId, ResultCallback<String> cb){
        Call<ResponseData<String>> call = api.deleteReply(replyId);
        enqueueRequest(call, cb);
    }

    public void updateRecommendQuietStatus(ResultCallback cb) {
        Call call = api.updateRecommendPersonQuietStatus();
        enqueueRequest(call, cb);
    }

    public void getReplies(String commentId,
                           int page,
                           int pageSize,
                           ResultCallback<PageResponseData<List<ReplyItem>>> cb) {
        Call<PageResponseData<List<ReplyItem>>> call = api.getReplyPage(
                commentId,
                page,
                pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getFollowContents(int page,
                                  int pageSize,
                                  ResultCallback<PageResponseData<List<FollowContentItem>>> cb) {
        Call<PageResponseData<List<FollowContentItem>>> call = api.getMyFolloweeContentPage(page, pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getFollowStatus(List<String> userIds,
                                ResultCallback<Map<String, Boolean>> cb) {
        Call<ResponseData<Map<String, Boolean>>> call = api.getFolloweeStatus(userIds);
        enqueueRequest(call, cb);
    }

    public void likeContent(String contentId,
                            ResultCallback<LikeResultInfo> cb) {
        // A fresh random token is made on every call, so two taps send two distinct tokens. A
        // retry after a token refresh clones the call and so resends this same token.
        String reqToken = UUID.randomUUID().toString();
        Call<ResponseData<LikeResultInfo>> call = api.likeContent(
                reqToken,
                contentId);
        enqueueRequest(call, cb);
    }

    public void followUser(String userId,
                           ResultCallback<LikeResultInfo> cb) {
        // Same token scheme as likeContent: new per invocation, kept unchanged across a refresh
        // retry.
        String reqToken = UUID.randomUUID().toString();
        Call<ResponseData<LikeResultInfo>> call = api.followPerson(
                reqToken, userId);
        enqueueRequest(call, cb);
    }

    public void postReply(String contentId,
                          String commentId,
                          String content,
                          String replyToUserId,
                          ResultCallback<ReplyItem> cb) {
        // Each reply gets its own random token, built before the Call so that it is baked into the
        // request that a retry later clones.
        String reqToken = UUID.randomUUID().toString();
        Call<ResponseData<ReplyItem>> call = api.createReply(
                reqToken,
                contentId,
                commentId,
                content,
                replyToUserId);
        enqueueRequest(call, cb);
    }

    public void postComment(String contentId,
                            String commentContent,
                            ResultCallback<CommentItem> cb) {
        // Random per call, like the other create actions above.
        String reqToken = UUID.randomUUID().toString();
        Call<ResponseData<CommentItem>> call = api.createComment(reqToken, contentId, commentContent);
        enqueueRequest(call, cb);
    }

    public void deleteComment(String commentId,
                              ResultCallback cb) {
        Call call = api.deleteComment(commentId);
        enqueueRequest(call, cb);
    }

    public void getQiniuToken(int bucketType,
                              String fileName,
                              ResultCallback<QiniuToken> cb) {
        // The bucket type and file name are passed through unchanged; the upload token comes back
        // as QiniuToken in the callback.
        Call<ResponseData<QiniuToken>> call = api.preparePicture(bucketType,
                fileName);
        enqueueRequest(call, cb);
    }

    public void getVideoQiniuToken(int bucketType, String fileName, String format, ResultCallback<QiniuToken> cb){
        Call<ResponseData<QiniuToken>> call = api.preparePublicVideo(bucketType, fileName, format);
        enqueueRequest(call, cb);
    }

    public void createTopic(String title, ResultCallback<Topic> cb) {
        // A name-based UUID built from the UTF-8 bytes is always the same for the same title, so
        // repeated requests for one topic send the same token. A null title throws before any
        // request is made.
        Call<ResponseData<Topic>> call = api.createSubject(title, UUID.nameUUIDFromBytes(title.getBytes(StandardCharsets.UTF_8)).toString());
        enqueueRequest(call, cb);
    }

    public void searchHotUsers(String nickname,
                               int page,
                               int pageSize,
                               ResultCallback<PageResponseData<List<HotUsers>>> cb) {
        Call<PageResponseData<List<HotUsers>>> call = api.searchPerson(nickname, page, pageSize);
        enqueuePageRequest(call, cb);
    }

    public void getBusinessList(List<Integer> types,
                                String keyword,
                                double latitude,
                                double longitude,
                                int page,
                                int pageSize,
                                ResultCallback<PageResponseData<List<BusinessList>>> cb){
        Call<PageResponseData<List<BusinessList>>> call = api.getBusinessList(types, keyword, latitude, longitude, page, pageSize);
        enqueuePageRequest(call, cb);
    }

    public void parseQrCode(final String strQrCodeValue,
                            final String qrCodeUrl,
                            final ResultCallback<QrCodeParseInfo> cb){
        // The two trailing integers are fixed for every QR parse; only the value and URL vary with
        // the caller.
        Call<ResponseData<QrCodeParseInfo>> call = api.parseQrCode(strQrCodeValue, qrCodeUrl, 1, 1);
        enqueueRequest(call, cb);
    };

    public void openBanner(String bannerId, ResultCallback<String> cb) {
        Call<ResponseData<String>> call = api.openBanner(bannerId);
        enqueueRequest(call, cb);
    }

    /** 推广相关 开始 **/

    public void getJdLink(String linkText,
                          ResultCallback<JDLinkEntity> cb) {
        // The literal "jingdong" chooses which third-party link parser the endpoint uses; the
        // caller supplies only the raw link text.
        Call<ResponseData<JDLinkEntity>> call = api.parseThirdLink("jingdong", linkText);
        enqueueRequest(call, cb);
    }

    public void getProcessId(String shareText,
                             ResultCallback<ProcessIdEntity> cb) {
        // Sends the share text under the fixed key "douyin" and returns a ProcessIdEntity.
        Call<ResponseData<ProcessIdEntity>> call = api.fetchThirdRes("douyin", shareText);
        enqueueRequest(call, cb);
    }

    public void getThirdPartyResult(String processId,
                                    ResultCallback<DYThirdResResult> cb) {
        // Looks up a third-party result by the process id string the caller passes in.
        Call<ResponseData<DYThirdResResult>> call = api.checkThirdResResult(processId);
        enqueueRequest(call, cb);
    }

    /** 推广相关 结束 **/

    public void publishPost(PublishEntity requestModel,
                            ResultCallback<String> cb) {
        // Every field is read straight from the PublishEntity, including its reqToken. Whatever
        // token the caller set is the one sent, so reusing one entity reuses its token. A null
        // requestModel throws before any request is made.
        Call<ResponseData<String>> call = api.createContentWithPictures(requestModel.type,
                requestModel.bizType,
                requestModel.bizId,
                requestModel.bizOrderId,
                requestModel.bizUserId,
                requestModel.title,
                requestModel.content,
                requestModel.contentHtml,
                requestModel.contentExt,
                requestModel.pictureUrlList,
                requestModel.atPersonList,
                requestModel.subjectIdList,
                requestModel.publishLocation,
                requestModel.latitude,
                requestModel.longitude,
                requestModel.circleId,
                requestModel.reqToken);
        enqueueRequest(call, cb);
    }

    public void publishVideo(PublishEntity requestModel,
                             ResultCallback<String> cb) {
        // Same unpacking as publishPost, plus the three video URLs placed between the picture list
        // and the mentions.
        Call<ResponseData<String>> call = api.createContentWithVideo(requestModel.type,
                requestModel.bizType,
                requestModel.bizId,
                requestModel.bizOrderId,
                requestModel.bizUserId,
                requestModel.title,
                requestModel.content,
                requestModel.contentHtml,
                requestModel.contentExt,
                requestModel.pictureUrlList,
                requestModel.videoSdUrl,
                requestModel.videoHdUrl,
                requestModel.videoCoverUrl,
                requestModel.atPersonList,
                requestModel.subjectIdList,
                requestModel.publishLocation,
                requestModel.latitude,
                requestModel.longitude,
                requestModel.circleId,
                requestModel.reqToken);
        enqueueRequest(call, cb);
    }

    /**
     * Called when a token refresh cannot succeed. It reports one error to the most recently parked
     * call that has a callback, then discards every other parked call without telling its
     * callback.
     */
    public final void failPendingRequests(Throwable t) {
        while (!pendingCalls.isEmpty()) {
            // Stack pops run newest first. Example: parked A(cb), B(null), C(cb) pops C, delivers
            // its error and breaks; A and B are then dropped by clear.
            PendingCall pendingCall = pendingCalls.pop();
            if (pendingCall.callback != null) {
                //只向第一个有callback的请求报告错误
                deliverError(pendingCall.callback, t);
                // Breaking here is what limits the error to a single callback, for example so that
                // only one failure message reaches the user.
                break;
            }
        }
        //清空其他请求失败
        pendingCalls.clear();
    }

    /**
     * Runs after a successful refresh, once enabled is true again, so each re-sent call goes out
     * at once instead of being parked again.
     */
    public final void retryPendingRequests() {
        while (!pendingCalls.isEmpty()) {
            // Order is newest first. Page calls are re-sent through enqueueRequest too; generics
            // are erased at runtime, and handleResponse's PageResponseData check still hands the
            // whole page to the callback.
            PendingCall pendingCall = pendingCalls.pop();
            //要clone，不然当前会调用enqueue这边都会报错
            enqueueRequest(pendingCall.call.clone(), pendingCall.callback);
        }
    }

    //添加网络请求
    public final <T> void enqueueRequest(Call<ResponseData<T>> call, final ResultCallback<T> cb) {
        // The flag is read once per call. A call made while a refresh is running is held on the
        // stack and never sent until retryPendingRequests or failPendingRequests deals with it.
        if (enabled) {
            call.enqueue(new Callback<ResponseData<T>>() {
                @Override
                public void onResponse(Call<ResponseData<T>> call, Response<ResponseData<T>> response) {
                    // Retrofit gives a null body for non-2xx HTTP replies and for empty bodies;
                    // both are treated as transport failures.
                    ResponseData<T> data = response.body();
                    if (data == null) {
                        // A Throwable with no message makes deliverError fall back to its default
                        // network-error text.
                        onFailure(call, new Throwable());
                    } else {
                        handleResponse(data, call, cb);
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<T>> call, Throwable t) {
                    LogUtils.e("onFailure : " + t.toString());
                    //网络等错误
                    deliverError(cb, t);
                }
            });
        } else {
            // The un-enqueued call is stored together with its callback; retryPendingRequests
            // clones it later, which a never-sent call also allows.
            pendingCalls.add(new PendingCall(call, cb));
        }
    }

    /**
     * E is not tied to T. The callback must really expect PageResponseData<T>, because
     * handleResponse hands it the whole body through an unchecked cast.
     */
    public final <T,E> void enqueuePageRequest(Call<PageResponseData<T>> call, final ResultCallback<E> cb) {
        if (enabled) {
            call.enqueue(new Callback<PageResponseData<T>>() {
                @Override
                public void onResponse(Call<PageResponseData<T>> call, Response<PageResponseData<T>> response) {
                    PageResponseData<T> data = response.body();
                    // Null bodies take the same failure path as in enqueueRequest.
                    if (data == null) {
                        onFailure(call, new Throwable());
                    } else {
                        handleResponse(data, call, cb);
                    }
                }

                @Override
                public void onFailure(Call<PageResponseData<T>> call, Throwable t) {
                    LogUtils.e("onFailure : " + t.toString());
                    //网络等错误
                    deliverError(cb, t);
                }
            });
        } else {
            // Parked the same way as single-object requests, so a refresh retries or fails both
            // kinds together.
            pendingCalls.add(new PendingCall(call, cb));
        }
    }

    /**
     * Shared by both enqueue paths and by retries. The order is fixed: store login data, check the
     * expiry code, then either dispatch to cb or park and refresh.
     */
    public final <T, E> void handleResponse(T data, Call<T> call, ResultCallback<E> cb) {
        // Page bodies pass through here too. The PageResponseData check below shows it is treated
        // as a kind of ResponseData, so code and msg are read the same way.
        ResponseData responseData = (ResponseData) data;
        // Converts OkHttp's HttpUrl to java.net.URL text; saveLoginData matches login endpoints
        // against this full string.
        String url = call.request().url().url().toString();
        // Runs before the expiry check so that a successful login or refresh is stored in
        // UserSession even when cb is null.
        saveLoginData(url, responseData);

        // updateLoginState both tests the code and updates enabled. Any code other than "003001",
        // including business errors, counts as a valid token here.
        if (updateLoginState(responseData.code)) {
            //token有效
            if (cb != null) {
                if (TextUtils.equals("000000", responseData.code)) {
                    //业务成功
                    if (responseData instanceof PageResponseData) {
                        // For page responses the callback gets the whole wrapper, keeping paging
                        // fields alongside the list.
                        cb.onSuccess((E) data);
                    } else {
                        // Single-object responses are unwrapped, so the callback sees only the
                        // data field, which can be null for endpoints that return none.
                        cb.onSuccess((E) responseData.data);
                    }
                } else {
                    //业务错误
                    cb.onFailure(new Failure(responseData.code, responseData.msg));
                }
            }
        } else {
            //token失效
            pendingCalls.add(new PendingCall(call, cb));
            // enabled is already false at this point, so any request issued before the refresh
            // answers is parked behind this one.
            refreshLoginToken();
        }
    }

    /**
     * Matches on substrings of the request URL, so only the four login-style endpoints listed can
     * replace the stored LoginUser.
     */
    public final <T> void saveLoginData(String url, ResponseData<T> responseData) {
        if (url.contains("v1/open/account/loginWithVerificationCode") ||
                url.contains("v1/open/account/loginWithUmengOneClick") ||
                url.contains("v1/open/account/loginWithWechatMiniOauthor") ||
                url.contains("v1/open/account/loginRefresh")) {

            // Both checks are needed. A failed login leaves the session untouched, and only a
            // LoginUser payload can be cast below.
            if (TextUtils.equals("000000", responseData.code) &&
                    responseData.data instanceof LoginUser) {
                // The session is updated before getPersonInfo is sent, so that request goes out
                // under the newly stored login.
                UserSession.getInstance().setLoginUser((LoginUser) responseData.data);

                // Runs in the background and does not report back: on success it caches PersonInfo
                // in UserSession, and on failure it does nothing, so the login still counts as
                // complete.
                getPersonInfo(new ResultCallback<PersonInfo>() {
                    @Override
                    public void onSuccess(PersonInfo personInfo) {
                        UserSession.getInstance().setPersonInfo(personInfo);
                    }

                    @Override
                    public void onFailure(Failure error) {

                    }
                });
            }
        }
    }

    /**
     * Sends the refresh directly with call.enqueue rather than through enqueueRequest, because
     * enabled is false now and enqueueRequest would park it.
     */
    public final void refreshLoginToken() {
        String reqToken = UUID.randomUUID().toString();
        // The refresh token is read from the LoginUser held in UserSession at the moment this
        // runs; updateLoginState has cleared only the access token.
        Call<ResponseData<LoginUser>> call = api.loginRefresh(
                UserSession.getInstance().getLoginUser().refreshToken,
                reqToken);
        call.enqueue(new Callback<ResponseData<LoginUser>>() {
            @Override
            public void onResponse(Call<ResponseData<LoginUser>> call, Response<ResponseData<LoginUser>> response) {
                ResponseData<LoginUser> data = response.body();
                // An empty or non-2xx reply re-enables sending through the "-000000" code, then
                // fails the parked calls with a message-less Throwable, which shows the default
                // text.
                if (data == null) {
                    updateLoginState("-000000");
                    failPendingRequests(new Throwable());
                } else {
                    // On "000000" this turns enabled back on before the retries. On "003001" it
                    // turns it off again, which the branch below overrides.
                    updateLoginState(data.code);
                    if (TextUtils.equals("000000", data.code)) {
                        //先保存token
                        String url = call.request().url().url().toString();
                        // The refresh URL contains "loginRefresh", so saveLoginData stores the new
                        // LoginUser. This must happen before the retries, which need the new
                        // token.
                        saveLoginData(url, data);
                        //发送原来的请求
                        retryPendingRequests();
                    } else {
                        // A refresh that fails, even with "003001", re-enables sending, so later
                        // requests such as a new login go out instead of being parked.
                        enabled = true;
                        // The server's msg becomes the Throwable message, so the one callback that
                        // is told sees that text unless it is empty.
                        failPendingRequests(new Throwable(data.msg));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseData<LoginUser>> call, Throwable t) {
                // A network error re-enables sending too, as an empty body does.
                updateLoginState("-000000");
                // t is a Retrofit transport error; its message, if present, reaches the first
                // parked callback.
                failPendingRequests(t);
            }
        });
    }

    /**
     * Sets and returns the send state in one step. Expiry also clears the cached access token, so the
     * refresh token must already have been read before this runs again.
     */
    public final boolean updateLoginState(String code) {
        // "003001" is the only code treated as expired; every other value, including null, turns
        // sending back on.
        if (TextUtils.equals("003001", code)) {
            enabled = false; //token过期
            //清除登录缓存
            UserSession.getInstance().clearAccessToken();
        } else {
            // Resetting on every non-expiry code is what lets the first good response after a
            // refresh restore normal sending.
            enabled = true;
        }
        return enabled;
    }

    //统一处理网络错误等情况
    public final void deliverError(ResultCallback cb, Throwable t) {
        // A null callback means the caller wants no result, so errors are dropped silently.
        if (cb != null) {
            // Example: new Throwable() has a null message, so the user sees the fixed
            // network-error text; new Throwable("x") shows "x".
            String msg = (t == null || TextUtils.isEmpty(t.getMessage())) ?
                    "网络连接错误，请稍后重试" :
                    t.getMessage();
            // All transport and refresh failures share the code "-000000", which lets callers tell
            // them apart from server business codes.
            cb.onFailure(new Failure("-000000", msg));
        }
    }

    //待发送请求
    public static class PendingCall {
        /**
         * Raw types let single-object and page calls share one stack.
         */
        public Call call;
        public ResultCallback callback;

        /**
         * The call may already have been executed once; retryPendingRequests clones it before
         * sending it again.
         */
        public PendingCall(Call call, ResultCallback callback) {
            this.call = call;
            this.callback = callback;
        }
    }
}
