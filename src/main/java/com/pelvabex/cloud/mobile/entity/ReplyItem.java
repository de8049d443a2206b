/*
 * Models one reply under a comment: who replied and to whom, with names and avatar URLs for both,
 * plus the text, the time and the ids of the reply, comment and content. The two-argument
 * constructor fills only commentId and id. With the no-argument constructor every field stays null
 * until its setter runs.
 */
package com.pelvabex.cloud.mobile.entity;

/**
 * <p>
 * application comments
 *
 */
public class ReplyItem {

  /**
   * The argument order puts the comment id first and the reply id second, the reverse of how the
   * two fields are declared below.
   */
  public ReplyItem(String commentId, String id) {
    this.commentId = commentId;
    this.id = id;
  }

  private String id;
  private String createTime;
  private String content;
  /**
   * The from fields describe the user who wrote the reply and the to fields the user replied to;
   * each side keeps its id, name and avatar URL separately.
   */
  private String replyFromUserId;
  private String replyFromUserName;
  private String replyFromUserAvatarUrl;
  private String replyToUserId;
  private String replyToUserName;
  private String replyToUserAvatarUrl;
  private String commentId;
  /**
   * Neither constructor sets contentId; only setContentId does.
   */
  private String contentId;

  public String getCommentId() {
    return commentId;
  }

  public String getContent() {
    return content;
  }

  public String getContentId() {
    return contentId;
  }

  public String getCreateTime() {
    return createTime;
  }

  public String getId() {
    return id;
  }

  public String getReplyFromUserAvatarUrl() {
    return replyFromUserAvatarUrl;
  }

  public String getReplyFromUserId() {
    return replyFromUserId;
  }

  public String getReplyFromUserName() {
    return replyFromUserName;
  }

  public String getReplyToUserAvatarUrl() {
    return replyToUserAvatarUrl;
  }

  public String getReplyToUserId() {
    return replyToUserId;
  }

  public String getReplyToUserName() {
    return replyToUserName;
  }

  public void setCommentId(String commentId) {
    this.commentId = commentId;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setReplyFromUserAvatarUrl(String replyFromUserAvatarUrl) {
    this.replyFromUserAvatarUrl = replyFromUserAvatarUrl;
  }

  public void setReplyFromUserId(String replyFromUserId) {
    this.replyFromUserId = replyFromUserId;
  }

  public void setReplyFromUserName(String replyFromUserName) {
    this.replyFromUserName = replyFromUserName;
  }

  public void setReplyToUserAvatarUrl(String replyToUserAvatarUrl) {
    this.replyToUserAvatarUrl = replyToUserAvatarUrl;
  }

  public void setReplyToUserId(String replyToUserId) {
    this.replyToUserId = replyToUserId;
  }

  public void setReplyToUserName(String replyToUserName) {
    this.replyToUserName = replyToUserName;
  }

  /**
   * Leaves every field null, unlike the two-argument constructor.
   */
  public ReplyItem() {
  }

}
