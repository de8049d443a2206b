/*
 * Holds the publish screen's three optional rows (address, friends circle, content link) as
 * TemplateLinkItems, each identified by its title string resource. It turns them into a
 * PublishEntity for posting or a DraftBoxContent for saving. A link stored in the static pending
 * slot is used once by loadDefaultItems to prefill the friends row. Rows are filled from JSON
 * text, from a JSONObject, or cleared, and each row can be switched on or off. A row holding a
 * link shows the close icon as endId, and an empty row shows the forward icon. setLinkEntity and
 * clearLinkEntity work on a background thread and post their result, so the change reaches
 * linkItems only after the call returns.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.DraftBoxContent;
import com.pelvabex.cloud.mobile.entity.LinkEntity;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.publish.entity.TemplateLinkItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 内容发布所带的 '地址 + 好友圈 + 内容链接' LinkEntity 列表
 */
public class PubLinkItemViewModel extends BaseViewModel {
    /**
     * Static, so every instance shares it until loadDefaultItems consumes it or clearPendingLink
     * resets it.
     */
    public static LinkEntity sPendingLink;

    public static void clearPendingLink() {
        sPendingLink = null;
    }

    /**
     * 静态方法，设置待填入好友圈项的链接
     */
    public static void setPendingLink(LinkEntity entity) {
        sPendingLink = entity;
    }

    public MutableLiveData<List<TemplateLinkItem>> linkItems;

    public PubLinkItemViewModel() {
        linkItems = new MutableLiveData<>();
    }

    public MutableLiveData<List<TemplateLinkItem>> getLinkItems() {
        return linkItems;
    }

    /**
     * 默认列表
     */
    public void loadDefaultItems() {
        List<TemplateLinkItem> templateLinkItems = new ArrayList<>();
        // Rows are numbered 1 to 3. Other methods match them by titleId, not by this number.
        templateLinkItems.add(new TemplateLinkItem(1, R.mipmap.ic_publish_addrees, R.mipmap.ic_publish_forward, R.string.publish_address));
        // 有待用链接时填入好友圈项，用后清空
        TemplateLinkItem friendsItem = new TemplateLinkItem(2, R.mipmap.ic_publish_friends, R.mipmap.ic_publish_forward, R.string.publish_friends);
        // Only content and bizId are copied into a fresh LinkEntity. Nulling the slot afterwards
        // means a second call to loadDefaultItems builds an empty friends row.
        if (sPendingLink != null) {
            LinkEntity linkEntity = new LinkEntity();
            linkEntity.content = sPendingLink.content;
            linkEntity.bizId = sPendingLink.bizId;
            friendsItem.linkEntity = linkEntity;
            friendsItem.endId = R.mipmap.ic_closed;
            sPendingLink = null;
        }
        templateLinkItems.add(friendsItem);
        templateLinkItems.add(new TemplateLinkItem(3, R.mipmap.ic_publish_link, R.mipmap.ic_publish_forward, R.string.publish_link));
        linkItems.setValue(templateLinkItems);
    }

    /**
     * 设置传递过来的 linkEntity
     */
    public void setLinkEntity(final int titleId, final String data) {
        LogUtils.i("link data : " + data);
        // Every row whose titleId matches is updated. When no row matches, the unchanged list is
        // still posted. With no list loaded yet, nothing happens.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<TemplateLinkItem> currentLists = linkItems.getValue();
                if (currentLists != null) {

                    for (TemplateLinkItem item : currentLists) {
                        if (titleId == item.titleId) {
                            // Parsed separately for each matching row, so matching rows do not
                            // share one LinkEntity.
                            item.linkEntity = new Gson().fromJson(data, LinkEntity.class);
                            item.endId = R.mipmap.ic_closed;
                        }
                    }
                    // postValue is used because this runs off the main thread. The same list
                    // instance is posted, with its items changed in place.
                    linkItems.postValue(currentLists);
                }
            }
        });
    }

    /**
     * 清空某个item的 linkEntity
     */
    public void clearLinkEntity(final int titleId) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<TemplateLinkItem> currentLists = linkItems.getValue();
                if (currentLists != null) {

                    for (TemplateLinkItem item : currentLists) {
                        if (titleId == item.titleId) {
                            item.linkEntity = null;
                            // Restoring the forward icon marks the row as empty again.
                            item.endId = R.mipmap.ic_publish_forward;
                        }
                    }
                    linkItems.postValue(currentLists);
                }
            }
        });
    }

    /**
     * 设置发布列表，为空时使用默认列表
     */
    public void setLinkItems(List<TemplateLinkItem> items) {
        // A null or empty list falls back to the default rows, which also uses up any pending
        // link.
        if (items == null || items.isEmpty()) {
            loadDefaultItems();
        } else {
            linkItems.setValue(items);
        }
    }

    /**
     * When no rows are loaded, the given entity is returned untouched, even if it is null.
     * Otherwise a missing entity is created first. For example, an address row with a link and
     * isPublish true copies its location text, latitude and longitude. A friends row that is
     * switched off is skipped.
     */
    public PublishEntity fillPublishEntity(PublishEntity entity) {
        List<TemplateLinkItem> linkItemList = linkItems.getValue();
        if (linkItemList != null && !linkItemList.isEmpty()) {
            if (entity == null) {
                entity = new PublishEntity();
            }

            for (TemplateLinkItem item : linkItemList) {
                if (item.linkEntity != null) {
                    // Rows switched off keep their link in the list but add nothing to the post.
                    if (!item.isPublish) continue;
                    if (item.titleId == R.string.publish_address) {
                        entity.publishLocation = item.linkEntity.content;
                        entity.latitude = item.linkEntity.latitude;
                        entity.longitude = item.linkEntity.longitude;
                    } else if (item.titleId == R.string.publish_friends) {
                        entity.circleId = item.linkEntity.bizId;
                    } else if (item.titleId == R.string.publish_link) {
                        entity.bizType = item.linkEntity.bizType;
                        entity.bizId = item.linkEntity.bizId;
                        entity.bizOrderId = item.linkEntity.bizOrderId;
                        entity.bizUserId = item.linkEntity.bizUserId;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Only the first content-link row is filled, because the loop breaks after it. Absent keys
     * give empty strings.
     */
    public void applyLinkJson(JSONObject link) {
        if (link == null) return;
        List<TemplateLinkItem> linkItemList = linkItems.getValue();
        if (linkItemList != null) {

            for (TemplateLinkItem item : linkItemList) {
                if (R.string.publish_link == item.titleId) {
                    item.linkEntity = new LinkEntity();
                    item.linkEntity.bizId = link.optString("linkId", "");
                    // linkType 0 对应 bizType 1，2 对应 2，其余为 0
                    int sTypeOfContent = link.optInt("linkType");
                    // When "linkType" is absent, optInt returns 0, which maps to bizType 1. A
                    // value of 1 or 3 maps to 0.
                    switch (sTypeOfContent) {
                        case 0:
                            sTypeOfContent = 1;
                            break;
                        case 2:
                            sTypeOfContent = 2;
                            break;
                        default:
                            sTypeOfContent = 0;
                    }
                    item.linkEntity.bizType = sTypeOfContent;
                    item.linkEntity.content = link.optString("name");
                    item.linkEntity.bizOrderId = link.optString("bizOrderId");
                    item.linkEntity.bizUserId = link.optString("bizUserId");
                    item.endId = R.mipmap.ic_closed;
                    break;
                }
            }
            // Uses setValue, so this method must be called on the main thread.
            linkItems.setValue(linkItemList);
        }
    }


    /**
     * Rows switched off lose their link and icon in the live list itself before it is stored,
     * without notifying observers. When no list is loaded, null is passed to the draft.
     */
    public DraftBoxContent fillDraftBoxContent(DraftBoxContent content) {
        if (content == null) {
            content = new DraftBoxContent();
        }
        // This local variable hides the field, which is why the field is reached through this.
        List<TemplateLinkItem> linkItems = this.linkItems.getValue();
        if (linkItems != null) {
            for (TemplateLinkItem linkItem : linkItems) {
                // 未开关的就清掉
                if (!linkItem.isPublish) {
                    linkItem.linkEntity = null;
                    linkItem.endId = R.mipmap.ic_publish_forward;
                }
            }
        }
        content.setTemplateLinkItems(linkItems);
        return content;
    }

    /**
     * Only the first row with a matching titleId changes. The list is set again, notifying
     * observers, even when no row matches.
     */
    public void setItemPublish(int titleId, boolean isPublish) {
        List<TemplateLinkItem> linkItemList = linkItems.getValue();
        if (linkItemList != null && !linkItemList.isEmpty()) {

            for (TemplateLinkItem item : linkItemList) {
                if (titleId == item.titleId) {
                    item.isPublish = isPublish;
                    break;
                }
            }
            linkItems.setValue(linkItemList);
        }
    }

}
