/*
 * Data holder for one comment on a post: its id, text, creation time, the commenter's PersonInfo,
 * a short list of recent replies and the total reply count. Only the reply list and the count have
 * setters, so those are the two parts code can change after the object is filled.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;

/**
 * 动态的一条评论：评论人、最新的几条回复和回复总数。
 */
public class CommentItem {
  private String id;
  private String content;
  private String createTime;
  private PersonInfo socialPerson;
  private List<ReplyItem> latestReplyList;
  private int replyCount;

  public String getId() {
    return id;
  }

  public String getContent() {
    return content;
  }

  public String getCreateTime() {
    return createTime;
  }

  public PersonInfo getSocialPerson() {
    return socialPerson;
  }

  public List<ReplyItem> getLatestReplyList() {
    return latestReplyList;
  }

  public void setLatestReplyList(List<ReplyItem> latestReplyList) {
    this.latestReplyList = latestReplyList;
  }

  public int getReplyCount() {
    return replyCount;
  }

  public void setReplyCount(int replyCount) {
    this.replyCount = replyCount;
  }
}
