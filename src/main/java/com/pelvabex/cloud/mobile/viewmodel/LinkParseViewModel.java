/*
 * Drives the import of a shared link through separate requests, each posting to its own LiveData.
 * requestProcessId yields a processId, which callers then pass to parseDraft or parseThirdLink,
 * and every failure goes to the failure LiveData from BaseViewModel. buildDraftContent runs
 * locally and turns a fetched draft into publish content: one video media item with its cover,
 * plus the R.string.publish_dongtai template items, whose body gets the draft text as ops JSON
 * with topics as attributed inserts. The view model does not chain these calls itself; observers
 * of each LiveData do.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.DYThirdResResult;
import com.pelvabex.cloud.mobile.entity.DraftBoxContent;
import com.pelvabex.cloud.mobile.entity.DraftEntity;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.OpsEntity;
import com.pelvabex.cloud.mobile.entity.ProcessIdEntity;
import com.pelvabex.cloud.mobile.entity.TemplateContentItem;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;

import app.api.request.ResultCallback;
import app.api.request.RequestManager;
import app.publish.share.DurationFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 链接解析
 */
public class LinkParseViewModel extends BaseViewModel {


    private MutableLiveData<String> processIdLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getProcessIdLiveData() {
        return processIdLiveData;
    }

    public void requestProcessId(String shareLink) {
        RequestManager.getInstance().getProcessId(shareLink, new ResultCallback<ProcessIdEntity>() {
            @Override
            public void onSuccess(ProcessIdEntity result) {
                // LiveData.setValue must run on the main thread, so this callback has to be
                // delivered there.
                processIdLiveData.setValue(result.processId);
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }


    private MutableLiveData<DraftEntity> draftLiveData = new MutableLiveData<>();

    public MutableLiveData<DraftEntity> getDraftLiveData() {
        return draftLiveData;
    }

    public void parseDraft(String processId) {
        RequestManager.getInstance().getDraft(processId, new ResultCallback<DraftEntity>() {
            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }

            @Override
            public void onSuccess(DraftEntity result) {
                draftLiveData.setValue(result);
            }
        });
    }


    /**
     * Needs result.videoInfo with a duration that parses as a number. When a body item exists it
     * also needs non-null content and subjectIdList, otherwise it throws.
     */
    public DraftBoxContent buildDraftContent(DraftEntity result){
        DraftBoxContent content = new DraftBoxContent();
        List<PicVideoItem> list = new ArrayList<>();

        PicVideoItem item = new PicVideoItem();


        PicVideoItem coverItem = new PicVideoItem();

        // The one cover URL fills the thumbnail, remote URL and link cover fields.
        coverItem.setThumbPath(result.videoInfo.coverUrl);
        coverItem.setQNUrl(result.videoInfo.coverUrl);
        coverItem.setLinkCoverUrl(result.videoInfo.coverUrl);
        coverItem.setUploadQN(false);
        item.setVideoCoverItem(coverItem);
        item.setQNUrl(result.videoInfo.videoHdUrl);
        item.setPath(result.videoInfo.videoHdUrl);
        item.setThumbPath(result.videoInfo.videoHdUrl);
        item.setMediaType(2);
        // The duration arrives as seconds in text, so "12.5" becomes 12500 ms before formatting.
        long durationMs = (long) (Double.parseDouble(result.videoInfo.duration) * 1000);
        String duration = DurationFormat.formatDuration(durationMs);

        item.setFormatDuration(duration);
        item.setShowDelete(false);
        item.setPreview(false);
        item.setUploadQN(false);
        //草稿ID
        item.draftId = result.draftId;
        item.sourceType = result.sourceType;
        list.add(item);
        content.setMedias(list);

        content.setTitleId(R.string.publish_dongtai);
        // A separate TemplateContentViewModel only supplies the template items; they are filled in
        // below and stored in content.
        TemplateContentViewModel templateContentViewModel = new TemplateContentViewModel();
        List<TemplateContentItem> items = templateContentViewModel.loadItemsForType(R.string.publish_dongtai);
        for (TemplateContentItem templateItem : items) {
            // Only items with a body label get the draft text and topic ids; the others are kept
            // as loaded.
            if (templateContentViewModel.isBodyLabel(templateItem.title)) {

                OpsEntity opsEntity = new OpsEntity();
                List<OpsEntity.OpsBean> opList = new ArrayList<>();
                String titleStr = result.content;
                List<String> subjectIds = new ArrayList<>();
                for (DraftEntity.SubjectIdList topic : result.subjectIdList) {
                    // Each subject name is prefixed with # in result itself. Its id is kept
                    // whether or not the text contains it.
                    topic.subjectName = "#"+topic.subjectName;
                   subjectIds.add(topic.subjectId);
                    // The search runs on the text left after the previous match. For example, "Hi
                    // #cats and #dogs!" gives "Hi ", "#cats" with attributes, " and ", "#dogs"
                    // with attributes, and then "!" after the loop.
                    int start = titleStr.indexOf(topic.subjectName);
                    if (start >= 0) {
                        String prefix;
                        if (start > 0) {
                            prefix = titleStr.substring(0, start);
                            OpsEntity.OpsBean opsBean = new OpsEntity.OpsBean();
                            opsBean.setInsert(prefix);
                            opList.add(opsBean);

                        } else {
                            prefix = "";
                        }

                        OpsEntity.OpsBean subject = new OpsEntity.OpsBean();
                        subject.setInsert(topic.subjectName);
                        subject.setAttributes(new OpsEntity.OpsBean.AttributesBean());
                        opList.add(subject);

                        // prefix.length() equals start, so this drops everything up to the end of
                        // the matched topic.
                        titleStr = titleStr.substring(prefix.length() + topic.subjectName.length());
                    }

                }
                if (!TextUtils.isEmpty(titleStr)) {
                    OpsEntity.OpsBean bean = new OpsEntity.OpsBean();
                    bean.setInsert(titleStr);
                    opList.add(bean);
                }
                opsEntity.setOps(opList);
                templateItem.contentHtml = new Gson().toJson(opsEntity);
                // Ids are joined as "a,b"; with no subjects this is an empty string.
                templateItem.topicIds = TextUtils.join(",",subjectIds);

            }
        }
        content.setTemplateContentItems(items);
        return content;
    }


    private MutableLiveData<DYThirdResResult> thirdResLiveData = new MutableLiveData<>();

    public MutableLiveData<DYThirdResResult> getThirdResLiveData() {
        return thirdResLiveData;
    }

    /**
     * Results go to thirdResLiveData, and stamping processId on them lets observers match a result
     * to its request.
     */
    public void parseThirdLink(String processId) {
        RequestManager.getInstance().getThirdPartyResult(processId, new ResultCallback<DYThirdResResult>() {
            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }

            @Override
            public void onSuccess(DYThirdResResult result) {
                // A non-null result gets the requested processId. A null result is still posted
                // as null.
                if(result!=null) {
                    result.processId = processId;
                }
                thirdResLiveData.setValue(result);
            }
        });
    }


}
