/*
 * Describes a saved draft: its id, source and media types, text, optional video or image details
 * and a list of tags. The nested types hold the video URL, cover and duration, the picture URL
 * list, and each tag's position, id and name.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;

public class DraftEntity {

    public String draftId;// 草稿箱id
    public String sourceType;// 资源来源
    public String mediaType;// 媒体类型
    public String content;// 分享内容
    public VideoInfo videoInfo;// 视频内容对象
    public ImageInfo imageInfo;// 图片内容对象
    public List<SubjectIdList> subjectIdList;// 标签列表

    /**
     * Prints every field. The nested objects define no toString, so they print in the default
     * Object form.
     */
    @Override
    public String toString() {
        return "DraftEntity{" +
                "draftId='" + draftId + '\'' +
                ", sourceType='" + sourceType + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", content='" + content + '\'' +
                ", videoInfo=" + videoInfo +
                ", imageInfo=" + imageInfo +
                ", subjectIdList=" + subjectIdList +
                '}';
    }

    public static class VideoInfo {
        public String videoHdUrl;// 高清视频url
        public String coverUrl;// 封面截图url
        /**
         * duration is kept as a string, as given, with no numeric parsing.
         */
        public String duration;// 视频时长
    }

    public static class ImageInfo {
        public List<String> pictureUrlList;// 图片url列表
    }

    /**
     * Comparable on index alone, so sorting a list orders tags by position; two tags at the same
     * index are not told apart by id.
     */
    public static class SubjectIdList implements Comparable<SubjectIdList> {
        public int index;// 标签位置
        public String subjectId;// 标签id
        public String subjectName;// 标签名字

        public SubjectIdList() {
        }

        public SubjectIdList(String subjectId, String subjectName) {
            this.subjectId = subjectId;
            this.subjectName = subjectName;
        }

        @Override
        public int compareTo(SubjectIdList o) {
            // Sorts ascending by index; indexes 2 and 5 give a negative result, equal indexes 0.
            return Integer.compare(index, o.index);
        }
    }
}
