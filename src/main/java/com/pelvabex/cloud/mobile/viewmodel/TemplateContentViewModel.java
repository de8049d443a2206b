/*
 * Builds, restores and serializes the rows of a templated publish form for four post types, keyed
 * by the string resource ids in typeIds. loadItemsForType builds fresh rows and parseItemsForType
 * rebuilds them from saved JSON objects. Both record selectedType and post the rows to
 * contentItems, which validateInput, fillEntity and buildDraft read later, so one of the two must
 * run first. Rows are matched everywhere by comparing their title with the label fields, never by
 * position. A static pending topic lets one screen hand a Topic to the next caller of
 * takePendingTopic.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.DraftBoxContent;
import com.pelvabex.cloud.mobile.entity.OpsEntity;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.entity.TemplateContentItem;
import com.pelvabex.cloud.mobile.entity.Topic;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.publish.media.LinkSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateContentViewModel extends BaseViewModel {

    /**
     * Static, so one value is shared by every instance of this view model. setPendingTopic sets it
     * and takePendingTopic consumes it once.
     */
    public static Topic pendingTopic;

    public static void setPendingTopic(Topic topic) {
        pendingTopic = topic;
    }

    public static void clearPendingTopic() {
        pendingTopic = null;
    }

    /**
     * The label fields are both the titles given to built rows and the keys that the parse,
     * validate and fill methods compare with TextUtils.equals. Saved JSON rows are matched against
     * this text, so editing a label stops older saved rows from being recognised.
     */
    public final String titleLabel = "\u6807\u9898";
    public final String bodyLabel = "\u6b63\u6587";

    public final String recruitLabel = "\u62db\u8058";
    public final String descriptionLabel = "\u63cf\u8ff0";
    public final String requirementLabel = "\u4efb\u804c\u8981\u6c42";
    public final String salaryLabel = "\u85aa\u8d44\u5f85\u9047";
    public final String contactLabel = "\u8054\u7cfb\u65b9\u5f0f";

    public final String activityLabel = "\u6d3b\u52a8";
    public final String headcountLabel = "\u4eba\u6570";
    public final String feeLabel = "\u8d39\u7528";

    public final String productLabel = "\u5546\u54c1";
    public final String priceLabel = "\u4ef7\u683c";
    public final String phoneLabel = "\u7535\u8bdd";

    /**
     * Replaced as a whole by loadItemsForType and parseItemsForType, and read through getValue,
     * which is null until one of them has run. Like any MutableLiveData, setValue must be called
     * on the main thread.
     */
    public MutableLiveData<List<TemplateContentItem>> contentItems = new MutableLiveData<>();
    /**
     * Filled once in the constructor from buildTypeIds and not changed again here.
     */
    public MutableLiveData<List<Integer>> typeIds = new MutableLiveData<>();

    /**
     * Resource id of the current type, set together with contentItems. It is 0 before any load,
     * and any value other than the three compared ids takes the last branch of every dispatch.
     */
    public int selectedType;

    public TemplateContentViewModel() {
        typeIds.setValue(buildTypeIds());
    }

    public List<Integer> getTypeIds() {
        return typeIds.getValue();
    }

    /**
     * Returns a new Topic that carries only the id and title of the pending one, and clears the
     * static field. A second call therefore returns null until setPendingTopic runs again.
     */
    public Topic takePendingTopic() {
        if (pendingTopic != null) {
            Topic result = new Topic();
            result.id = pendingTopic.id;
            result.title = pendingTopic.title;
            pendingTopic = null;
            return result;
        }
        return null;
    }

    public boolean isBodyLabel(String label) {
        return TextUtils.equals(label, bodyLabel);
    }

    /**
     * Any id other than the three compared here, publish_dongtai included, falls through to
     * buildDongtaiItems. The returned list is the same object that is posted, so the caller and
     * observers edit one shared list.
     */
    public List<TemplateContentItem> loadItemsForType(int typeId) {
        selectedType = typeId;
        List<TemplateContentItem> items;
        if (typeId == R.string.publish_baoming) {
            items = buildEventItems();
        } else if (typeId == R.string.publish_jiaoyi) {
            items = buildProductItems();
        } else if (typeId == R.string.publish_zhaopin) {
            items = buildRecruitItems();
        } else {
            items = buildDongtaiItems();
        }
        contentItems.setValue(items);
        return items;
    }

    /**
     * A JSON row whose title matches none of this type's labels is dropped, so the result can be
     * shorter than a freshly built form, or empty. Duplicate titles give duplicate rows, in JSON
     * order.
     */
    public List<TemplateContentItem> parseItemsForType(int typeId, List<JSONObject> jsonObjects) {
        selectedType = typeId;
        List<TemplateContentItem> items;
        if (typeId == R.string.publish_baoming) {
            items = parseEventItems(jsonObjects);
        } else if (typeId == R.string.publish_jiaoyi) {
            items = parseProductItems(jsonObjects);
        } else if (typeId == R.string.publish_zhaopin) {
            items = parseRecruitItems(jsonObjects);
        } else {
            items = parseDongtaiItems(jsonObjects);
        }
        contentItems.setValue(items);
        return items;
    }

    /**
     * Checks rows in list order and returns the first failure message, skipping rows whose notNull
     * is false. On success it returns the fixed marker string returned at the end, and when no
     * rows were ever posted it returns the other fixed string. Callers must compare against these
     * exact strings.
     */
    public String validateInput() {
        List<TemplateContentItem> items = contentItems.getValue();
        if (items == null) return "unkonw";
        for (TemplateContentItem item : items) {
            if (!item.notNull) continue;
            // The message is a fixed prompt prefix followed by the row title, so each required
            // empty row names its own label.
            if (TextUtils.isEmpty(item.content.get())) {
                return "请输入" + item.title;
            }
            // Applies only to a row titled phoneLabel whose maxLength is 11. A 10-character entry
            // fails and an 11-character entry passes, and the characters are not checked to be
            // digits.
            if (TextUtils.equals(phoneLabel, item.title)
                    && item.maxLength == 11
                    && item.content.get().length() != 11) {
                return "请输入正确手机号码";
            }
        }
        return "_ok_$";
    }

    /**
     * A null entity is replaced by a new one. With no rows the entity comes back untouched, and
     * type is not set. Any exception from the fill methods, including a failed number parse, is
     * printed and null is returned, so the caller publishes no partly filled entity.
     */
    public PublishEntity fillEntity(PublishEntity entity) {
        if (entity == null) {
            entity = new PublishEntity();
        }
        List<TemplateContentItem> items = contentItems.getValue();
        if (items == null || items.isEmpty()) return entity;
        // Dispatches on selectedType, so the rows must belong to that type. A fill method ignores
        // rows whose titles it does not compare, and leaves the matching entity fields unset.
        try {
            if (selectedType == R.string.publish_baoming) {
                entity = fillEventEntity(entity, items);
            } else if (selectedType == R.string.publish_jiaoyi) {
                entity = fillProductEntity(entity, items);
            } else if (selectedType == R.string.publish_zhaopin) {
                entity = fillRecruitEntity(entity, items);
            } else {
                entity = fillDongtaiEntity(entity, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return entity;
    }

    /**
     * Unlike fillEntity, an exception here is printed and the draft is still returned. The title
     * id may already be set on it while the rows are not.
     */
    public DraftBoxContent buildDraft(DraftBoxContent content) {
        if (content == null) {
            content = new DraftBoxContent();
        }
        List<TemplateContentItem> items = contentItems.getValue();
        if (items == null || items.isEmpty()) return content;
        try {
            content = fillDraftContent(content, selectedType, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * The order here is the order of typeIds. Its first entry, publish_dongtai, is the type that
     * every dispatch falls back to.
     */
    public final List<Integer> buildTypeIds() {
        List<Integer> ids = new ArrayList<>();
        ids.add(R.string.publish_dongtai);
        ids.add(R.string.publish_jiaoyi);
        ids.add(R.string.publish_baoming);
        ids.add(R.string.publish_zhaopin);
        return ids;
    }

    public final List<TemplateContentItem> buildDongtaiItems() {
        TemplateContentItem title = new TemplateContentItem(titleLabel, "写个好的标题，可以吸引更多人关注", 20, true);
        title.typeId = R.string.publish_dongtai;
        // With notNull false, validateInput skips the title, so it may be left empty. The body row
        // keeps the required flag.
        title.notNull = false;

        TemplateContentItem body = new TemplateContentItem(bodyLabel, "添加正文", true, 8, 1000, true);
        body.typeId = R.string.publish_dongtai;

        List<TemplateContentItem> items = new ArrayList<>();
        items.add(title);
        items.add(body);
        return items;
    }

    /**
     * Each object's "content" field is itself a JSON string whose "mValue" gives the row text. If
     * that field is missing, optString returns an empty string and the nested parse throws. The
     * error is printed and content stays null. Body rows restore only contentHtml, atUserIds and
     * topicIds, not text.
     */
    public final List<TemplateContentItem> parseDongtaiItems(List<JSONObject> jsonObjects) {
        List<TemplateContentItem> items = new ArrayList<>();
        for (JSONObject jsonObject : jsonObjects) {
            String title = jsonObject.optString("title");
            String contentHtml = jsonObject.optString("contentHtml");
            String atUserIds = jsonObject.optString("atUserIds");
            String topicIds = jsonObject.optString("topicIds");
            String content = null;
            try {
                String contentTxt = jsonObject.optString("content");
                JSONObject jsCnt = new JSONObject(contentTxt);
                content = jsCnt.optString("mValue");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.equals(title, titleLabel)) {
                // The hint, length and notNull flag repeat those in buildDongtaiItems. Keeping the
                // two in step makes a restored form validate like a fresh one.
                TemplateContentItem titleItem = new TemplateContentItem(titleLabel, "写个好的标题，可以吸引更多人关注", 20, true);
                titleItem.typeId = R.string.publish_dongtai;
                titleItem.notNull = false;
                titleItem.setContentText(content);
                items.add(titleItem);
            } else if (TextUtils.equals(title, bodyLabel)) {
                TemplateContentItem body = new TemplateContentItem(bodyLabel, "添加正文", true, 8, 1000, true);
                body.typeId = R.string.publish_dongtai;
                body.contentHtml = contentHtml;
                body.atUserIds = atUserIds;
                body.topicIds = topicIds;
                items.add(body);
            }
        }
        return items;
    }

    /**
     * Sets type 0, against 1 for products, 2 for events and 3 for recruiting, and leaves
     * contentExt untouched. fillDescriptionOps sets contentHtml, subjectIdList and atPersonList.
     * If two rows share a title, the later one wins.
     */
    public final PublishEntity fillDongtaiEntity(PublishEntity entity, List<TemplateContentItem> items) throws JSONException {
        entity.type = 0;
        for (int i = 0; i < items.size(); i++) {
            TemplateContentItem item = items.get(i);
            if (TextUtils.equals(titleLabel, item.title)) {
                entity.title = item.getContentText();
            } else if (TextUtils.equals(bodyLabel, item.title)) {
                entity.content = item.getContentText();
                fillDescriptionOps(entity, item);
            }
        }
        return entity;
    }

    public final List<TemplateContentItem> buildEventItems() {
        TemplateContentItem title = new TemplateContentItem(activityLabel, "请输入活动名称", 20, true);
        TemplateContentItem description = new TemplateContentItem(descriptionLabel, "描述活动时间、内容和流程", true, 4, 200);
        // The headcount and fee rows are optional. maxNumber and toast hold each row's cap and its
        // message, and nothing in this class enforces them.
        TemplateContentItem headcount = new TemplateContentItem(1, headcountLabel, true, "人");
        headcount.notNull = false;
        headcount.maxNumber = 10000;
        headcount.toast = "活动最高限制10000人";

        TemplateContentItem fee = new TemplateContentItem(2, feeLabel, true, "元");
        fee.notNull = false;
        fee.maxNumber = 10000;
        fee.toast = "活动费用最高限制10000元";

        List<TemplateContentItem> items = new ArrayList<>();
        items.add(title);
        items.add(description);
        items.add(headcount);
        items.add(fee);
        return items;
    }

    /**
     * Follows the same pattern as parseDongtaiItems. Only the description row takes rich-text
     * fields instead of plain text, and the other rows get the flags and caps that buildEventItems
     * sets.
     */
    public final List<TemplateContentItem> parseEventItems(List<JSONObject> jsonObjects) {
        List<TemplateContentItem> items = new ArrayList<>();
        for (JSONObject jsonObject : jsonObjects) {
            String title = jsonObject.optString("title");
            String contentHtml = jsonObject.optString("contentHtml");
            String atUserIds = jsonObject.optString("atUserIds");
            String topicIds = jsonObject.optString("topicIds");
            String content = null;
            try {
                String contentTxt = jsonObject.optString("content");
                JSONObject jsCnt = new JSONObject(contentTxt);
                content = jsCnt.optString("mValue");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.equals(title, activityLabel)) {
                TemplateContentItem titleItem = new TemplateContentItem(activityLabel, "请输入活动名称", 20, true);
                titleItem.setContentText(content);
                items.add(titleItem);
            } else if (TextUtils.equals(title, descriptionLabel)) {
                TemplateContentItem description = new TemplateContentItem(descriptionLabel, "描述活动时间、内容和流程", true, 4, 200);
                description.contentHtml = contentHtml;
                description.atUserIds = atUserIds;
                description.topicIds = topicIds;
                items.add(description);
            } else if (TextUtils.equals(title, headcountLabel)) {
                TemplateContentItem headcount = new TemplateContentItem(1, headcountLabel, true, "人");
                headcount.notNull = false;
                headcount.maxNumber = 10000;
                headcount.toast = "活动最高限制10000人";
                headcount.setContentText(content);
                items.add(headcount);
            } else if (TextUtils.equals(title, feeLabel)) {
                TemplateContentItem fee = new TemplateContentItem(2, feeLabel, true, "元");
                fee.notNull = false;
                fee.maxNumber = 10000;
                fee.toast = "活动费用最高限制10000元";
                fee.setContentText(content);
                items.add(fee);
            }
        }
        return items;
    }

    public final PublishEntity fillEventEntity(PublishEntity entity, List<TemplateContentItem> items) throws JSONException {
        entity.type = 2;
        // Collects the extra fields as JSON. For example, title "Run", headcount "25" and an empty
        // fee give title Run, memberLimit 25 and fee 0, plus a content key from the description.
        JSONObject entityEx = new JSONObject();
        for (int i = 0; i < items.size(); i++) {
            TemplateContentItem item = items.get(i);
            if (TextUtils.equals(activityLabel, item.title)) {
                entity.title = item.getContentText();
                entityEx.put("title", entity.title);
            } else if (TextUtils.equals(descriptionLabel, item.title)) {
                entity.content = item.getContentText();
                fillDescriptionOps(entity, item);
                entityEx.put("content", entity.content);
            } else if (TextUtils.equals(headcountLabel, item.title)) {
                if (!TextUtils.isEmpty(item.getContentText())) {
                    // parseInt rejects text such as "2.5". The resulting NumberFormatException
                    // reaches fillEntity's catch, which then returns null.
                    entityEx.put("memberLimit", Integer.parseInt(item.getContentText()));
                } else {
                    entityEx.put("memberLimit", 0);
                }
            } else if (TextUtils.equals(feeLabel, item.title)) {
                if (!TextUtils.isEmpty(item.getContentText())) {
                    // Fee accepts decimals, so "12.5" is stored as 12.5. An empty fee is stored as
                    // integer 0 rather than being left out.
                    entityEx.put("fee", Double.parseDouble(item.getContentText()));
                } else {
                    entityEx.put("fee", 0);
                }
            }
        }
        entity.contentExt = entityEx.toString();
        return entity;
    }

    public final List<TemplateContentItem> buildRecruitItems() {
        List<TemplateContentItem> items = new ArrayList<>();
        // The three-argument rows for requirement, salary and contact take their notNull and other
        // flags from the constructor, since none are set here.
        items.add(new TemplateContentItem(recruitLabel, "您招聘的职位名称", 20, true));
        items.add(new TemplateContentItem(descriptionLabel, "职位描述及主要工作内容", true, 4, 200));
        items.add(new TemplateContentItem(requirementLabel, "年龄、技能、工作经验", 200));
        items.add(new TemplateContentItem(salaryLabel, "提供的薪资待遇", 200));
        items.add(new TemplateContentItem(contactLabel, "请输入联系方式", 50));
        return items;
    }

    /**
     * Has the same restore shape as the other parse methods. Recruit rows carry no extra caps, so
     * each one only gets its text or, for the description, its rich-text fields.
     */
    public final List<TemplateContentItem> parseRecruitItems(List<JSONObject> jsonObjects) {
        List<TemplateContentItem> items = new ArrayList<>();
        for (JSONObject jsonObject : jsonObjects) {
            String title = jsonObject.optString("title");
            String contentHtml = jsonObject.optString("contentHtml");
            String atUserIds = jsonObject.optString("atUserIds");
            String topicIds = jsonObject.optString("topicIds");
            String content = null;
            try {
                String contentTxt = jsonObject.optString("content");
                JSONObject jsCnt = new JSONObject(contentTxt);
                content = jsCnt.optString("mValue");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.equals(title, recruitLabel)) {
                TemplateContentItem recruit = new TemplateContentItem(recruitLabel, "您招聘的职位名称", 20, true);
                recruit.setContentText(content);
                items.add(recruit);
            } else if (TextUtils.equals(title, descriptionLabel)) {
                TemplateContentItem description = new TemplateContentItem(descriptionLabel, "职位描述及主要工作内容", true, 4, 200);
                description.contentHtml = contentHtml;
                description.atUserIds = atUserIds;
                description.topicIds = topicIds;
                items.add(description);
            } else if (TextUtils.equals(title, requirementLabel)) {
                TemplateContentItem requirement = new TemplateContentItem(requirementLabel, "年龄、技能、工作经验", 200);
                requirement.setContentText(content);
                items.add(requirement);
            } else if (TextUtils.equals(title, salaryLabel)) {
                TemplateContentItem salary = new TemplateContentItem(salaryLabel, "提供的薪资待遇", 200);
                salary.setContentText(content);
                items.add(salary);
            } else if (TextUtils.equals(title, contactLabel)) {
                TemplateContentItem contact = new TemplateContentItem(contactLabel, "请输入联系方式", 50);
                contact.setContentText(content);
                items.add(contact);
            }
        }
        return items;
    }

    public final PublishEntity fillRecruitEntity(PublishEntity entity, List<TemplateContentItem> items) throws JSONException {
        entity.type = 3;
        // The recruit title goes under "company" and the description under "description".
        // Requirement and contact text go in as they are, even when empty.
        JSONObject entityEx = new JSONObject();
        for (int i = 0; i < items.size(); i++) {
            TemplateContentItem item = items.get(i);
            if (TextUtils.equals(recruitLabel, item.title)) {
                entity.title = item.getContentText();
                entityEx.put("company", entity.title);
            } else if (TextUtils.equals(descriptionLabel, item.title)) {
                entity.content = item.getContentText();
                fillDescriptionOps(entity, item);
                entityEx.put("description", entity.content);
            } else if (TextUtils.equals(requirementLabel, item.title)) {
                entityEx.put("require", item.getContentText());
            } else if (TextUtils.equals(salaryLabel, item.title)) {
                if (!TextUtils.isEmpty(item.getContentText())) {
                    // The salary key is added only for non-empty text, which must parse as a
                    // double. "8000" becomes 8000.0, while text with words throws and makes
                    // fillEntity return null.
                    entityEx.put("salary", Double.parseDouble(item.getContentText()));
                }
            } else if (TextUtils.equals(contactLabel, item.title)) {
                entityEx.put("contact", item.getContentText());
            }
        }
        entity.contentExt = entityEx.toString();
        return entity;
    }

    public final List<TemplateContentItem> buildProductItems() {
        TemplateContentItem title = new TemplateContentItem(productLabel, "您出售的物品名称", 20, true);
        TemplateContentItem description = new TemplateContentItem(descriptionLabel, "买家通常关心新旧程度或购买渠道等", true, 4, 200);
        // The price row is capped at 9999999.99 with its toast. For the phone row, validateInput
        // applies its 11-character check only when that row's maxLength is 11.
        TemplateContentItem price = new TemplateContentItem(2, priceLabel, "输入产品价格", 0);
        price.maxNumber = 9999999.99;
        price.toast = "价格最高限制9999999.99元";
        TemplateContentItem phone = new TemplateContentItem(1, phoneLabel, "留下您的电话，方便买家联系", 11);
        List<TemplateContentItem> items = new ArrayList<>();
        items.add(title);
        items.add(description);
        items.add(price);
        items.add(phone);
        return items;
    }

    /**
     * Restores product rows the same way, re-applying the price cap and toast so that restored
     * rows carry the same limits as built ones.
     */
    public final List<TemplateContentItem> parseProductItems(List<JSONObject> jsonObjects) {
        List<TemplateContentItem> items = new ArrayList<>();
        for (JSONObject jsonObject : jsonObjects) {
            String title = jsonObject.optString("title");
            String contentHtml = jsonObject.optString("contentHtml");
            String atUserIds = jsonObject.optString("atUserIds");
            String topicIds = jsonObject.optString("topicIds");
            String content = null;
            try {
                String contentTxt = jsonObject.optString("content");
                JSONObject jsCnt = new JSONObject(contentTxt);
                content = jsCnt.optString("mValue");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.equals(title, productLabel)) {
                TemplateContentItem titleItem = new TemplateContentItem(productLabel, "您出售的物品名称", 20, true);
                titleItem.setContentText(content);
                items.add(titleItem);
            } else if (TextUtils.equals(title, descriptionLabel)) {
                TemplateContentItem description = new TemplateContentItem(descriptionLabel, "买家通常关心新旧程度或购买渠道等", true, 4, 200);
                description.contentHtml = contentHtml;
                description.atUserIds = atUserIds;
                description.topicIds = topicIds;
                items.add(description);
            } else if (TextUtils.equals(title, priceLabel)) {
                TemplateContentItem price = new TemplateContentItem(2, priceLabel, "输入产品价格", 0);
                price.maxNumber = 9999999.99;
                price.toast = "价格最高限制9999999.99元";
                price.setContentText(content);
                items.add(price);
            } else if (TextUtils.equals(title, phoneLabel)) {
                TemplateContentItem phone = new TemplateContentItem(1, phoneLabel, "留下您的电话，方便买家联系", 11);
                phone.setContentText(content);
                items.add(phone);
            }
        }
        return items;
    }

    public final PublishEntity fillProductEntity(PublishEntity entity, List<TemplateContentItem> items) throws JSONException {
        entity.type = 1;
        // The price key is left out when the text is empty, and the phone text is stored under
        // "contact", the same key the recruit contact row uses.
        JSONObject entityEx = new JSONObject();
        for (int i = 0; i < items.size(); i++) {
            TemplateContentItem item = items.get(i);
            if (TextUtils.equals(productLabel, item.title)) {
                entity.title = item.getContentText();
                entityEx.put("title", entity.title);
            } else if (TextUtils.equals(descriptionLabel, item.title)) {
                entity.content = item.getContentText();
                fillDescriptionOps(entity, item);
                entityEx.put("description", entity.content);
            } else if (TextUtils.equals(priceLabel, item.title)) {
                if (!TextUtils.isEmpty(item.getContentText())) {
                    entityEx.put("price", Double.parseDouble(item.getContentText()));
                }
            } else if (TextUtils.equals(phoneLabel, item.title)) {
                entityEx.put("contact", item.getContentText());
            }
        }
        entity.contentExt = entityEx.toString();
        return entity;
    }

    /**
     * Sets the title id first. For the three compared types it then takes the first
     * descriptionLabel row, and otherwise the first bodyLabel row. It runs fillDescriptionOps on a
     * throwaway entity only to copy contentHtml onto that row. That call also rewrites the row's
     * topicIds and atUserIds, and the draft then holds the same list object as contentItems.
     */
    public final DraftBoxContent fillDraftContent(DraftBoxContent content, int typeId, List<TemplateContentItem> items) {
        content.setTitleId(typeId);
        if (typeId == R.string.publish_baoming
                || typeId == R.string.publish_jiaoyi
                || typeId == R.string.publish_zhaopin) {
            for (int i = 0; i < items.size(); i++) {
                TemplateContentItem item = items.get(i);
                if (TextUtils.equals(descriptionLabel, item.title)) {
                    PublishEntity entity = new PublishEntity();
                    fillDescriptionOps(entity, item);
                    item.contentHtml = entity.contentHtml;
                    break;
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                TemplateContentItem item = items.get(i);
                if (TextUtils.equals(bodyLabel, item.title)) {
                    PublishEntity entity = new PublishEntity();
                    fillDescriptionOps(entity, item);
                    item.contentHtml = entity.contentHtml;
                    break;
                }
            }
        }
        content.setTemplateContentItems(items);
        return content;
    }

    /**
     * Reads spans only from the row's live Editable. Without one it wraps the plain text, which
     * carries no LinkSpan, so the result is a single plain op. The output is a Gson JSON list of
     * plain and link ops, plus comma-joined topic and mention texts.
     */
    public final void fillDescriptionOps(PublishEntity entity, TemplateContentItem contentItem) {
        Editable description = contentItem.contentEditable;
        if (description == null) {
            description = new SpannableStringBuilder(contentItem.getContentText());
        }
        StringBuilder stringTopic = new StringBuilder();
        StringBuilder stringAt = new StringBuilder();
        OpsEntity opsEntity = new OpsEntity();
        List<OpsEntity.OpsBean> opsList = new ArrayList<>();
        LinkSpan[] spans = description.getSpans(0, description.length(), LinkSpan.class);
        if (spans != null && spans.length > 0) {
            Editable sourceText = description;
            // getSpans gives no positional order the loop could rely on, so the spans are sorted
            // by start before text is cut between them.
            Arrays.sort(spans, new Comparator<LinkSpan>() {
                @Override
                public int compare(LinkSpan o1, LinkSpan o2) {
                    return sourceText.getSpanStart(o1) - sourceText.getSpanStart(o2);
                }
            });
            int last = spans.length - 1;
            int end = description.length();
            int subIndex = 0;
            for (int i = 0; i <= last; i++) {
                LinkSpan span = spans[i];
                int spanStart = description.getSpanStart(span);
                int spanEnd = description.getSpanEnd(span);

                LogUtils.i("mPublishEntity spanStart :" + spanStart + " spanEnd :" + spanEnd + "  subIndex: " + subIndex);

                // Worked case for a 10-character text with one span at 3 to 6. The start 3 differs
                // from subIndex 0, so the text from 0 to 3 becomes a plain op and the link op
                // follows, with subIndex set to 6. Being last, the text from 6 to 10 then becomes
                // a plain op. A span starting at 0 adds only its link op.
                if (spanStart == subIndex) {
                    // The link op's insert is span.getUrl(), not the visible span text.
                    OpsEntity.OpsBean opsBean = createOpsBean(span.getUrl(), true);
                    opsList.add(opsBean);
                    subIndex = spanEnd;
                } else if (spanStart > 0) {
                    OpsEntity.OpsBean opsBean = createOpsBean(description.subSequence(subIndex, spanStart).toString(), false);
                    opsList.add(opsBean);

                    OpsEntity.OpsBean linkBean = createOpsBean(span.getUrl(), true);
                    opsList.add(linkBean);
                    subIndex = spanEnd;
                }
                if (i == last) { // 刚好是最后一段
                    // Adds trailing plain text only after the last span, and only when text
                    // remains past the end of that span.
                    if (subIndex < end) {
                        OpsEntity.OpsBean opsBean = createOpsBean(description.subSequence(subIndex, end).toString(), false);
                        opsList.add(opsBean);
                    }
                }

                // Each span's text goes to the topic list when isSelected is true, and to the
                // mention list otherwise. A comma follows every span except the last in sorted
                // order, so two selected spans A then B give "A,B".
                if (i == last) {
                    if (span.isSelected()) {
                        stringTopic.append(span.getText());
                    } else {
                        stringAt.append(span.getText());
                    }
                } else {
                    if (span.isSelected()) {
                        stringTopic.append(span.getText());
                        stringTopic.append(",");
                    } else {
                        stringAt.append(span.getText());
                        stringAt.append(",");
                    }
                }
            }
        } else {
            // With no spans, the whole text becomes one plain op and both the topic and mention
            // strings stay empty.
            OpsEntity.OpsBean opsBean = createOpsBean(description.toString(), false);
            opsList.add(opsBean);
        }

        opsEntity.setOps(opsList);
        // contentHtml receives the Gson JSON of the ops list, which is the value that drafts and
        // restored rows carry.
        entity.contentHtml = new Gson().toJson(opsEntity);

        entity.subjectIdList = stringTopic.toString();
        entity.atPersonList = stringAt.toString();

        // The same lists are written back onto the row, so a saved draft keeps them for the parse
        // methods to restore.
        contentItem.topicIds = stringTopic.toString();
        contentItem.atUserIds = stringAt.toString();
    }

    /**
     * Only link ops get an attributes object with link set to true. Plain ops leave attributes
     * null, which Gson leaves out of the JSON by default.
     */
    public final OpsEntity.OpsBean createOpsBean(String insert, boolean isLink) {
        OpsEntity.OpsBean opsBean = new OpsEntity.OpsBean();
        opsBean.setInsert(insert);
        if (isLink) {
            OpsEntity.OpsBean.AttributesBean attributes = new OpsEntity.OpsBean.AttributesBean();
            attributes.setLink(true);
            opsBean.setAttributes(attributes);
        }
        return opsBean;
    }
}
