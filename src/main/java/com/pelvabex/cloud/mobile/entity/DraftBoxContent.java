/*
 * Holds the parts of a draft being composed: media items, template text entries, template links
 * and a title id. isNeedSave decides whether the draft has anything worth keeping by checking
 * these lists in turn.
 */
package com.pelvabex.cloud.mobile.entity;

import android.text.TextUtils;

import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.publish.entity.TemplateLinkItem;

import java.util.List;

public class DraftBoxContent {

    private List<PicVideoItem> medias;

    private List<TemplateContentItem> templateContentItems;

    private List<TemplateLinkItem> templateLinkItems;

    private int titleId;

    public List<PicVideoItem> getMedias() {
        return medias;
    }

    public List<TemplateContentItem> getTemplateContentItems() {
        return templateContentItems;
    }

    public List<TemplateLinkItem> getTemplateLinkItems() {
        return templateLinkItems;
    }

    public int getTitleId() {
        return titleId;
    }

    /**
     * Returns true as soon as it finds any media item, any template entry with non-empty current
     * text, or any template link whose linkEntity has non-empty content; null or empty lists count
     * as nothing. For example, a draft with no media and one text entry of "hi" returns true,
     * while one holding only empty strings returns false. titleId is never considered.
     */
    public boolean isNeedSave(){
        if (medias != null && medias.size() > 0)
            return true;
        if (templateContentItems != null && !templateContentItems.isEmpty()){
            for (TemplateContentItem item : templateContentItems) {
                if (!TextUtils.isEmpty(item.content.get()))
                    return true;
            }
        }
        if (templateLinkItems != null && !templateLinkItems.isEmpty()){
            for (TemplateLinkItem item : templateLinkItems) {
                if (item.linkEntity != null && !TextUtils.isEmpty(item.linkEntity.content))
                    return true;
            }
        }
        return false;
    }

    public void setMedias(List<PicVideoItem> medias) {
        this.medias = medias;
    }

    public void setTemplateContentItems(List<TemplateContentItem> templateContentItems) {
        this.templateContentItems = templateContentItems;
    }

    public void setTemplateLinkItems(List<TemplateLinkItem> templateLinkItems) {
        this.templateLinkItems = templateLinkItems;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

}
