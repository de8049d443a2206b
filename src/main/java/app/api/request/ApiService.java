/*
 * Declares the Retrofit endpoints the app calls on its backend. They cover profile lookup, content
 * feeds, and posting content with pictures or with video. They also cover comments and replies,
 * follows and likes, topics, upload-token preparation for the Qiniu image host, ads and banners,
 * QR parsing, third-party resource fetching, login flows, and circle and draft queries. Every
 * method is a POST whose arguments travel as query parameters, with no request body. Each returns
 * a Call wrapping ResponseData for a single result or PageResponseData for a paged list. ApiClient
 * builds the implementation, and callers execute or enqueue the returned Call.
 */
package app.api.request;

import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.entity.CircleData;
import com.pelvabex.cloud.mobile.entity.CircleDynamicItem;
import com.pelvabex.cloud.mobile.entity.CircleItem;
import com.pelvabex.cloud.mobile.entity.CommentItem;
import com.pelvabex.cloud.mobile.entity.DYThirdResResult;
import com.pelvabex.cloud.mobile.entity.DraftEntity;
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
import com.pelvabex.cloud.mobile.entity.QiniuToken;
import com.pelvabex.cloud.mobile.entity.QrCodeParseInfo;
import com.pelvabex.cloud.mobile.entity.QuietFlagBean;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;
import com.pelvabex.cloud.mobile.entity.ReplyItem;
import com.pelvabex.cloud.mobile.entity.ResponseData;
import com.pelvabex.cloud.mobile.entity.RongToken;
import com.pelvabex.cloud.mobile.entity.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    //根据用户id查询用户个人信息
    @POST("v1/open/social/person/getPersonByUserId")
    public Call<ResponseData<PersonInfo>> getPersonByUserId(@Query("id") String id);

    //查询话题
    @POST("v1/social/content/getRecommendSubjectPage")
    public Call<PageResponseData<List<Topic>>> getRecommendSubjectPage(@Query("title") String title,
                                                                       @Query("pageNum") int pageNum,
                                                                       @Query("pageSize") int pageSize);

    //发布短视频动态
    @POST("v1/social/content/create")
    Call<ResponseData<String>> createContentWithVideo(
            @Query("type") int type,
            @Query("bizType") int bizType,
            @Query("bizId") String bizId,
            @Query("bizOrderId") String bizOrderId,
            @Query("bizUserId") String bizUserId,
            @Query("title") String title,
            @Query("content") String content,
            @Query("contentHtml") String contentHtml,
            @Query("contentExt{}") String contentExt,
            @Query("pictureUrlList") String pictureUrlList,
            @Query("videoSdUrl") String videoSdUrl,
            @Query("videoHdUrl") String videoHdUrl,
            @Query("videoCoverUrl") String videoCoverUrl,
            @Query("atPersonList") String atPersonList,
            @Query("subjectIdList") String subjectIdList,
            @Query("publishLocation") String publishLocation,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("circleId") String circleId,
            @Query("reqToken") String reqToken
    );

    //发布带图片动态
    @POST("v1/social/content/create")
    Call<ResponseData<String>> createContentWithPictures(
            @Query("type") int type,
            @Query("bizType") int bizType,
            @Query("bizId") String bizId,
            @Query("bizOrderId") String bizOrderId,
            @Query("bizUserId") String bizUserId,
            @Query("title") String title,
            @Query("content") String content,
            @Query("contentHtml") String contentHtml,
            @Query("contentExt{}") String contentExt,
            @Query("pictureUrlList") String pictureUrlList,
            @Query("atPersonList") String atPersonList,
            @Query("subjectIdList") String subjectIdList,
            @Query("publishLocation") String publishLocation,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("circleId") String circleId,
            @Query("reqToken") String reqToken
    );

    //推荐动态列表
    @POST("v1/open/social/content/getRecommendContentPage")
    public Call<PageResponseData<List<RecommendContentItem>>> getRecommendContentPage(@Query("pageNum") int pageNum,
                                                                                      @Query("pageSize") int pageSize,
                                                                                      @Query("longitude") double longitude,
                                                                                      @Query("latitude") double latitude);

    //七牛图床公共资源-图片链接获取
    @POST("v1/resource/public/picture/prepare")
    Call<ResponseData<QiniuToken>> preparePicture
            (@Query("bucketType") int bucketType, @Query("fileName") String fileName);

    //七牛图床公共资源-视频链接获取
    @POST("v1/resource/public/video/prepare")
    Call<ResponseData<QiniuToken>> preparePublicVideo
            (@Query("bucketType") int bucketType, @Query("fileName") String fileName, @Query("format") String format);

    //推荐达人列表
    @POST("v1/open/social/person/getRecommendPersonPage")
    Call<PageResponseData<List<HotUsers>>> getRecommendPersonPage(@Query("pageNum") int pageNum,
                                                                  @Query("pageSize") int pageSize);


    //推荐达人列表
    @POST("v1/open/social/person/getRecommendPersonWithContentPage")
    Call<PageResponseData<List<HotUsersWithContent>>> getRecommendPersonWithContentPage(@Query("pageNum") int pageNum,
                                                                                        @Query("pageSize") int pageSize);

    //推荐达人列表 根据勿扰状态
    @POST("v1/open/social/person/getRecommendPersonWithquietStatusPage")
    Call<ResponseData<List<HotUsers>>> getRecommendPersonWithQuietStatusPage(@Query("pageNum") int pageNum,
                                                                             @Query("pageSize") int pageSize);

    //查询我关注的人的动态列表
    @POST("v1/open/social/content/getMyFolloweeContentPage")
    Call<PageResponseData<List<FollowContentItem>>> getMyFolloweeContentPage(@Query("pageNum") int pageNum,
                                                                             @Query("pageSize") int pageSize);


    //获取动态评论列表
    @POST("v1/open/social/content/getContentCommentPage")
    Call<PageResponseData<List<CommentItem>>> getContentCommentPage(@Query("id") String id,
                                                                    @Query("pageNum") int pageNum,
                                                                    @Query("pageSize") int pageSize);

    //获取动态评论的回复列表
    @POST("v1/open/social/content/getReplyPage")
    Call<PageResponseData<List<ReplyItem>>> getReplyPage(@Query("id") String id,
                                                         @Query("pageNum") int pageNum,
                                                         @Query("pageSize") int pageSize);

    //发表评论
    @POST("v1/social/content/createComment")
    public Call<ResponseData<CommentItem>> createComment(@Query("reqToken") String reqToken,
                                                         @Query("contentId") String contentId,
                                                         @Query("content") String content);

    //评论的评论
    @POST("v1/social/content/createReply")
    Call<ResponseData<ReplyItem>> createReply(@Query("reqToken") String reqToken,
                                              @Query("contentId") String contentId,
                                              @Query("commentId") String commentId,
                                              @Query("content") String content,
                                              @Query("replyToUserId") String replyToUserId);

    //关注--取消关注
    @POST("v1/social/person/follow")
    Call<ResponseData<LikeResultInfo>> followPerson(@Query("reqToken") String reqToken,
                                                    @Query("id") String id);

    //查询关注状态
    @POST("v1/social/person/getFolloweeStatus")
    Call<ResponseData<Map<String, Boolean>>> getFolloweeStatus(@Query("followerUserIds[]") List<String> followerUserIds);

    //搜索达人
    @POST("v1/social/person/search")
    Call<PageResponseData<List<HotUsers>>> searchPerson(@Query("nickname") String nickName,
                                                        @Query("pageNum") int pageNum,
                                                        @Query("pageSize") int pageSize);

    //创建话题
    @POST("v1/social/content/createSubject")
    Call<ResponseData<Topic>> createSubject(@Query("title") String title,
                                            @Query("reqToken") String reqToken);

    //解析链接
    @POST("v1/social/content/parseThirdLink")
    Call<ResponseData<JDLinkEntity>> parseThirdLink(@Query("type") String type,
                                                    @Query("linkText") String linkText);

    //删除动态评论
    @POST("v1/social/content/deleteComment")
    Call<ResponseData<String>> deleteComment(@Query("id") String id);

    //删除评论下面的回复
    @POST("v1/social/content/deleteReply")
    Call<ResponseData<String>> deleteReply(@Query("id") String id);

    //打开广告
    @POST("v1/open/character/advertising/openAdvertise")
    Call<ResponseData<String>> openAdvertise(@Query("id") String id);

    //广告曝光
    @POST("v1/open/character/advertising/exposureAdvertise")
    Call<ResponseData<BannerItem>> exposureAdvertise(@Query("id") String id);

    //广告列表
    @POST("v1/open/character/advertising/getList")
    Call<ResponseData<List<String>>> getAdvertisingList();

    //Banner | 入口信息
    @POST("v1/open/character/banner/getList")
    Call<ResponseData<List<BannerItem>>> getBannerList(@Query("type") int type);

    //广告点击
    @POST("v1/open/character/banner/open")
    Call<ResponseData<String>> openBanner(@Query("id") String id);

    //点赞动态
    @POST("v1/social/content/like")
    Call<ResponseData<LikeResultInfo>> likeContent(@Query("reqToken") String reqToken,
                                                   @Query("id") String id);

    //扫描二维码,获取二维码信息
    @POST("v1/open/resource/qrCode/parse")
    public Call<ResponseData<QrCodeParseInfo>> parseQrCode(@Query("hashId") String hashId,
                                                           @Query("qrCodeUrl") String qrCodeUrl,
                                                           @Query("platformType") int platformType,
                                                           @Query("modId") int modId);

    //资源抓取获取id
    @POST("v1/resource/third/fetchRes")
    public Call<ResponseData<ProcessIdEntity>> fetchThirdRes(@Query("thirdResType") String thirdResType,
                                                             @Query("share") String share);

    //查询资源抓取结果
    @POST("v1/resource/third/checkThirdResResult")
    public Call<ResponseData<DYThirdResResult>> checkThirdResResult(@Query("processId") String processId);

    //根据用户手机号，获取发送验证码
    @POST("v1/open/account/getVerificationCode")
    Call<ResponseData<Integer>> getVerificationCode(@Query("telephone") String telephone);

    //根据手机号和发送的验证码登录
    @POST("v1/open/account/loginWithVerificationCode")
    Call<ResponseData<LoginUser>> loginWithVerificationCode(@Query("telephone") String telephone,
                                                            @Query("verificationCode") String verificationCode,
                                                            @Query("userName") String userName);

    //根据微信小程序code登录
    @POST("v1/open/account/loginWithWechatMiniOauthor")
    Call<ResponseData<LoginUser>> loginWithWechatMiniOauthor(@Query("wechatCode") String wechatCode,
                                                             @Query("wechatMiniType") int wechatMiniType);

    /**
     * 绑定微信用户和手机号，用于微信授权登录
     */
    @POST("v1/open/account/bindTelephone")
    Call<ResponseData<LoginUser>> bindTelephone(@Query("telephone") String telephone,
                                                @Query("verificationCode") String verificationCode,
                                                @Query("wechatUnionId") String wechatUnionId,
                                                @Query("wechatOpenId") String wechatOpenId,
                                                @Query("reqId") String reqId,
                                                @Query("userName") String userName,
                                                @Query("avatarUrl") String avatarUrl,
                                                @Query("wechatMiniType") int wechatMiniType);


    /**
     * 基于refreshToken刷新登录令牌
     */
    @POST("v1/open/account/loginRefresh")
    Call<ResponseData<LoginUser>> loginRefresh(@Query("refreshToken") String refreshToken,
                                               @Query("reqToken") String reqToken);

    /**
     * @param umengToken 友盟sdk免验证功能鉴权令牌
     */
    @POST("v1/open/account/loginWithUmengOneClick")
    Call<ResponseData<LoginUser>> loginWithUmengOneClick(@Query("umengToken") String umengToken,
                                                         @Query("osType") int osType);

    /**
     * Fetches one page of the business list, filtered by types and keyword and sent with the
     * caller's latitude and longitude. Retrofit repeats the types[] parameter once for each
     * element, so a list of 1 and 2 is sent as types[]=1&types[]=2. An empty list adds no types[]
     * parameter, and a null keyword is left out.
     */
    @POST("v1/open/business/market/getBusinessList")
    Call<PageResponseData<List<BusinessList>>> getBusinessList(@Query("types[]") List<Integer> types,
                                                               @Query("keyword") String keyword,
                                                               @Query("latitude") double latitude,
                                                               @Query("longitude") double longitude,
                                                               @Query("pageNum") int pageNum,
                                                               @Query("pageSize") int pageSize);

    //融云token
    @POST("v1/third/rongCloud/getToken")
    Call<ResponseData<RongToken>> getRongToken(@Query("name") String name,
                                               @Query("portrait") String portrait);

    /**
     * 查询消息导航列表
     */
    @POST("v1/message/user/getNotReadMessageCount")
    Call<ResponseData<ArrayList<MessageTopNavi>>> getNotReadMessageCount();

    /**
     * 更新推荐列表勿扰状态
     */
    @POST("v1/social/person/updateRecommendPersonQuietStatus")
    Call<ResponseData<String>> updateRecommendPersonQuietStatus();

    /**
     * 查询实时推荐屏蔽状态
     */
    @POST("v1/social/person/isRecommendQuietNow")
    Call<ResponseData<QuietFlagBean>> isRecommendQuietNow();

    /**
     * 查询达人下所有圈子
     */
    @POST("v1/social/circle/getCirclePersonPageByPerson")
    Call<PageResponseData<List<CircleItem>>> getCirclePersonPageByPerson(@Query("circleName") String circleName,
                                                                         @Query("pageNum") int pageNum,
                                                                         @Query("pageSize") int pageSize);

    /**
     * 获取主圈数据
     */
    @POST("v1/open/social/circle/getMainCircle")
    Call<ResponseData<CircleData>> getMainCircle();

    /**
     * 查询自己关注的达人圈子内容
     */
    @POST("v1/open/social/circle/getMyCircleContent")
    Call<PageResponseData<List<CircleDynamicItem>>> getMyCircleContent(@Query("pageNum") int pageNum,
                                                                       @Query("pageSize") int pageSize);

    /**
     * 根据id查询草稿
     */
    @POST("v1/resource/third/getDraftById")
    Call<ResponseData<DraftEntity>> getDraftById(@Query("id") String id);

    /**
     * 查询使用说明
     */
    @POST("v1/social/content/getInstructions")
    Call<ResponseData<String>> getInstructions();
}
