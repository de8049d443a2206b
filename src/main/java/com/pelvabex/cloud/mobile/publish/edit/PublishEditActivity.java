/*
 * Runs the screen for writing a post, with a media grid, a list of template content fields and a
 * list of link items. Three view models hold the state, and their LiveData is observed in
 * initExtra to refresh the grids and the upload dialog. Search screens send results back through
 * searchReceiver as link data or mentions. The publish button validates the input, saves a draft
 * and starts the upload, while back or exit may offer to save a draft. restoreDraft runs inside
 * initExtra, so the views from initView and the view models created just before it must already
 * exist.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.entity.DraftBoxContent;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.entity.Topic;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.publish.entity.TemplateLinkItem;
import com.pelvabex.cloud.mobile.util.view.PicVideoItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.PubLinkItemViewModel;
import com.pelvabex.cloud.mobile.viewmodel.PublishEditViewModel;
import com.pelvabex.cloud.mobile.viewmodel.TemplateContentViewModel;
import com.pelvabex.cloud.mobile.widget.CircleProgressView;

import app.im.PermissionHelper;
import app.permission.ActionCallback;
import app.publish.link.LinkSearchIntents;
import app.publish.media.MaxExceededListener;
import app.publish.media.MediaPickAdapter;
import app.publish.media.MediaSwapListener;
import app.publish.media.MentionListener;
import app.publish.media.VideoPickAdapter;
import app.ui.ActivityNavigator;
import app.ui.ConfirmDialog;
import app.ui.DraftStore;
import app.ui.outline.RoundOutlineProvider;
import app.web.WebUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布编辑页面
 */
public class PublishEditActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, MentionListener, MaxExceededListener, MediaSwapListener {
    // 组件数据
    public TemplateContentAdapter templateContentAdapter;
    /**
     * Holds the media list and the upload progress state; it is null until initExtra creates it
     * through ViewModelProvider.
     */
    public PublishEditViewModel publishEditViewModel;
    public PubLinkItemViewModel pubLinkItemViewModel;
    public TemplateContentViewModel templateContentViewModel;
    // 媒资选择列表
    public MediaPickAdapter mediaAdapter;
    // 组件视图
    public RecyclerView editRecyclerView;
    public RecyclerView templateCommonRecyclerView;
    public RecyclerView templateContentRecyclerView;
    /**
     * Created lazily on the first tap of edit_template and then reused, so its content view and
     * type list are built only once.
     */
    public PopupWindow templatePopup;
    public TextView editTemplateView;
    // 模板模块
    public TemplateLinkAdapter templateLinkAdapter;
    // 上传进度弹框
    public CircleProgressView progressBar;
    public TextView progressText;
    /**
     * Built lazily by showUploadProgress; the cancel button sets it back to null, so the next
     * progress update builds a fresh dialog.
     */
    public Dialog uploadDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_edit;
    }

    /**
     * Registered not-exported in initExtra and unregistered in onDestroy; only broadcasts whose
     * action equals "com.publish.search" and that carry at least one category are handled.
     */
    public BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            if (!TextUtils.equals("com.publish.search", intent.getAction())) {
                return;
            }
            Bundle bundle = intent.getExtras();
            Set<String> categories = intent.getCategories();
            if (categories == null) {
                return;
            }
            // A "link" category passes the titleId extra (0 if absent) and the data string to the
            // link view model; a "topic—user" category inserts a mention into the content adapter;
            // any other category is ignored.
            if (categories.contains("link")) {//get link info
                getPubLinkItemViewModel(PublishEditActivity.this).setLinkEntity(bundle.getInt("titleId", 0), bundle.getString("data"));
            } else if (categories.contains("topic—user")) { //get topic or user info
                getTemplateContentAdapter(PublishEditActivity.this).insertMention(bundle.getInt("titleId", 0), bundle.getString("data"));
            }
        }
    };

    /**
     * 创建上传进度显示信息
     * @param percent
     */
    @SuppressLint({"StringFormatInvalid", "SetTextI18n"})
    public final void showUploadProgress(int percent) {
        // The dialog and its views are inflated only when no dialog exists; later calls just
        // update the text and the bar.
        if (uploadDialog == null) {
            uploadDialog = new Dialog(this);
            uploadDialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(PublishEditActivity.this).inflate(R.layout.dialog_upload_qiniu, null);
            progressText = view.findViewById(R.id.progerss);
            progressBar = view.findViewById(R.id.progress_bar);
            // Cancel dismisses and forgets the dialog, then navigates to the main activity with
            // argument 0.
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getUploadDialog(PublishEditActivity.this) != null){
                        getUploadDialog(PublishEditActivity.this).dismiss();
                        setUploadDialog(PublishEditActivity.this, null);
                    }
                    ActivityNavigator.startMainActivity(PublishEditActivity.this, 0);
                }
            });
            uploadDialog.setContentView(view);
            uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // For example, percent 42 shows "42%" and sets the circular bar to 42.
        progressText.setText(percent + "%");
        progressBar.setProgress(percent);
        // Progress arrives many times per upload, so show is only called when the dialog is not
        // already visible.
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void initView() {
        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.imgHint).setOnClickListener(this);
        this.editRecyclerView = this.findViewById(R.id.edit_recyclerview);
        this.templateCommonRecyclerView = this.findViewById(R.id.template_common_recyclerview);
        this.templateCommonRecyclerView.setNestedScrollingEnabled(false);
        this.templateCommonRecyclerView.setLayoutManager(new LinearLayoutManager(PublishEditActivity.this));
        this.templateContentRecyclerView = this.findViewById(R.id.template_content_recyclerview);
        this.templateContentRecyclerView.setNestedScrollingEnabled(false);
        this.templateContentRecyclerView.setLayoutManager(new LinearLayoutManager(PublishEditActivity.this));
        // The adapter receives this activity, which implements MentionListener and
        // MaxExceededListener, so mention taps and limit messages come back to onMentionUser,
        // onMentionTopic and onMaxExceeded.
        this.templateContentAdapter = new TemplateContentAdapter();
        this.templateContentAdapter.setMentionListener(this);
        this.templateContentAdapter.setTipCallback(this);
        this.templateContentRecyclerView.setAdapter(this.templateContentAdapter);
        this.editTemplateView = findViewById(R.id.edit_template);
        this.editTemplateView.setOnClickListener(this);
        TextView publishBtn = findViewById(R.id.publish_btn);
        publishBtn.setOutlineProvider(new RoundOutlineProvider());
        publishBtn.setOnClickListener(this);
    }

    /**
     * 获取页面中需要的一些外部数据
     */
    @Override
    public void initExtra() {
        // Registered before restoring state so results sent back from search screens opened later
        // are received.
        ContextCompat.registerReceiver(this, searchReceiver, LinkSearchIntents.buildLinkSearchFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Each view model is created and observed only while its field is null, so repeated calls
        // do not attach duplicate observers.
        if (this.publishEditViewModel == null) {
            this.publishEditViewModel = new ViewModelProvider(this).get(PublishEditViewModel.class);
            this.publishEditViewModel.getMediaListLive().observe(PublishEditActivity.this, new Observer<List<PicVideoItem>>() {
                @Override
                public void onChanged(List<PicVideoItem> picVideoItems) {
                    showMediaItems(picVideoItems);
                }
            });
            // Values 0 to 100 show the progress dialog; anything else dismisses it. -1 then shows
            // an error toast, and 101 shows success, deletes the saved draft and finishes. For
            // example, state 101 dismisses the dialog, toasts publish_media_ok, removes KEY_DRAFT
            // and closes the screen. Other out-of-range values only dismiss the dialog.
            this.publishEditViewModel.getStateLiveData().observe(PublishEditActivity.this, new Observer<PublishEditViewModel.ProgressState>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onChanged(PublishEditViewModel.ProgressState progressState) {
                    int percent = progressState.percent;
                    if (percent >= 0 && percent <= 100) {
                        showUploadProgress(percent);
                    } else {
                        if (getUploadDialog(PublishEditActivity.this) != null){
                            getUploadDialog(PublishEditActivity.this).dismiss();
                        }
                        if (progressState.percent == -1) {
                            showMediaErrorToast(PublishEditActivity.this, getString(R.string.publish_media_err));
                        }else if (progressState.percent == 101) {
                            showMediaOkToast(PublishEditActivity.this, getString(R.string.publish_media_ok));
                            // The publish click saves a draft before uploading; clearing it here
                            // after success keeps a finished post from being offered as a draft
                            // again.
                            new DraftStore(PublishEditActivity.this).remove(DraftStore.KEY_DRAFT);
                            PublishEditActivity.this.finish();
                        }
                    }
                }
            });
        }
        if (this.pubLinkItemViewModel == null) {
            this.pubLinkItemViewModel = new ViewModelProvider(this).get(PubLinkItemViewModel.class);
            this.pubLinkItemViewModel.getLinkItems().observe(PublishEditActivity.this, new Observer<List<TemplateLinkItem>>() {
                @Override
                public void onChanged(List<TemplateLinkItem> templateLinkItems) {
                    showTemplateLinks(templateLinkItems);
                }
            });
        }
        if (this.templateContentViewModel == null) {
            this.templateContentViewModel = new ViewModelProvider(this).get(TemplateContentViewModel.class);
        }
        // 恢复草稿
        this.restoreDraft();
        // Runs 500 ms later on the same view as restoreDraft's delayed task, which was posted
        // first; when a draft was restored, mention spans are therefore rebuilt before a pending
        // topic or order data is inserted.
        templateCommonRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A topic handed over through the content view model is inserted as a topic
                    // mention, serialized to JSON with Gson.
                    final Topic topic = getTemplateContentViewModel(PublishEditActivity.this).takePendingTopic();
                    if (topic != null) {
                        getTemplateContentAdapter(PublishEditActivity.this).insertMention(R.string.edit_topic, new Gson().toJson(topic));
                    }
                    // A non-empty "fromOrder" extra is parsed once and given to both the content
                    // adapter and the link view model; malformed JSON is logged and skips both,
                    // though a topic inserted above stays.
                    final String fromOrder = ActivityNavigator.getStringExtraOrEmpty(PublishEditActivity.this, "fromOrder");
                    if (!TextUtils.isEmpty(fromOrder)) {
                        JSONObject json = new JSONObject(fromOrder);
                        getTemplateContentAdapter(PublishEditActivity.this).insertFromJson(json);
                        getPubLinkItemViewModel(PublishEditActivity.this).applyLinkJson(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 500L);
    }

    /**
     * 点击视图处理回调
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.imgHint: {
                // When dispatchEvent returns true, the click is consumed and the help page is not
                // opened; the same check guards the other buttons.
                if (dispatchEvent(R.id.imgHint)) {
                    break;
                }
                ActivityNavigator.startTempWebViewActivity(this, WebUrls.publishInfoUrl());
                break;
            }
            case R.id.edit_template: {
                if (dispatchEvent(R.id.edit_template)) {
                    break;
                }
                // The keyboard is hidden before the full-screen popup covers the editor.
                this.hideSoftKeyboard();
                if (this.templatePopup == null) {
                    this.templatePopup = this.createTemplatePopup();
                }
                // Tapping again while the popup is visible does nothing instead of showing it
                // twice.
                if (this.templatePopup.isShowing()) {
                    break;
                }
                this.templatePopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.publish_btn: {
                if (dispatchEvent(R.id.publish_btn)) {
                    return;
                }
                //check is valid
                String tip = publishEditViewModel.getHintMessage();
                // The view models return the literal "_ok_$" when valid and otherwise return the
                // message to show. The checks run in order (media, then content fields, then the
                // topic limit), and the first failure toasts and stops.
                if (!TextUtils.equals("_ok_$", tip)) {
                    showToast(tip);
                    return;
                }
                tip = templateContentViewModel.validateInput();
                if (!TextUtils.equals("_ok_$", tip)) {
                    showToast(tip);
                    return;
                }
                if (!templateContentAdapter.isWithinLimit()) {
                    showToast(getString(R.string.topic_max_tip));
                    return;
                }
                // Save
                final DraftStore draftStore = new DraftStore(this);
                // The draft is built by chaining a new DraftBoxContent through the content, link
                // and media view models, then saved before the upload starts, so the content
                // survives a failed upload; the 101 progress state deletes it. A serialization
                // failure is only logged, and the upload still starts with a PublishEntity filled
                // by the link and content view models.
                final DraftBoxContent draft = publishEditViewModel.fillDraft(pubLinkItemViewModel.fillDraftBoxContent(templateContentViewModel.buildDraft(new DraftBoxContent())));
                try {
                    String content = new Gson().toJson(draft, new TypeToken<DraftBoxContent>() {}.getType());
                    draftStore.save(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Publish
                this.publishEditViewModel.startUpload(templateContentViewModel.fillEntity(pubLinkItemViewModel.fillPublishEntity(new PublishEntity())));
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * 恢复草稿
     */
    public final void restoreDraft() {
        // With a non-empty "intent_draft_box_content" extra, the screen is rebuilt from its keys
        // medias, titleId, templateContentItems and templateLinkItems. Otherwise it starts fresh
        // with media from the "mediaList" extra, default link items and the publish_dongtai
        // template.
        try {
            final String json = ActivityNavigator.getStringExtraOrEmpty(this, "intent_draft_box_content");
            if (!TextUtils.isEmpty(json)) {
                final JSONObject jobj = new JSONObject(json);
                
                // 恢复媒资和模板类型
                List<PicVideoItem> items = new ArrayList<>();
                final String medias = jobj.optString("medias");
                if (!TextUtils.isEmpty(medias)) {
                    // A missing or empty "medias" value leaves an empty list, so restoreMedia
                    // still receives a non-null list.
                    items = new Gson().fromJson(medias, new TypeToken<List<PicVideoItem>>() {}.getType());
                }
                this.publishEditViewModel.restoreMedia(items);
                int titleId = jobj.optInt("titleId");
                // optInt returns 0 for a missing titleId, and 0 falls back to the publish_dongtai
                // template.
                if (titleId == 0) {
                    titleId = R.string.publish_dongtai;
                }
                this.editTemplateView.setText(titleId);
                // 恢复模板内容
                List<JSONObject> objs = new ArrayList<>();
                final String contentItems = jobj.optString("templateContentItems");
                if (!TextUtils.isEmpty(contentItems)) {
                    final JSONArray jarr = new JSONArray(contentItems);
                    // Any element that is not a JSON object throws JSONException. The catch below
                    // then abandons the rest of the restore, including the link items.
                    for (int i = 0; i < jarr.length(); i++) {
                        objs.add(jarr.getJSONObject(i));
                    }
                }
                // The saved objects are converted into content items for the restored template
                // type.
                this.templateContentAdapter.setItems(this.templateContentViewModel.parseItemsForType(titleId, objs));
                // Mention spans are rebuilt 500 ms after the items are set, in a task posted ahead
                // of the one in initExtra.
                templateCommonRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTemplateContentAdapter(PublishEditActivity.this).restoreMentionSpans();
                    }
                }, 500L);
                // 恢复链接模块
                List<TemplateLinkItem> links = new ArrayList<>();
                final String linkItems = jobj.optString("templateLinkItems");
                if (!TextUtils.isEmpty(linkItems)) {
                    links = new Gson().fromJson(linkItems, new TypeToken<List<TemplateLinkItem>>() {}.getType());
                }
                this.pubLinkItemViewModel.setLinkItems(links);
                // The second argument is true only for the publish_dongtai template, the same rule
                // templateTypeClickListener applies when the type changes.
                this.pubLinkItemViewModel.setItemPublish(R.string.publish_link, titleId == R.string.publish_dongtai);
            } else {
                this.publishEditViewModel.replaceMedia(ActivityNavigator.getStringExtraOrEmpty(this, "mediaList"));
                this.pubLinkItemViewModel.loadDefaultItems();
                this.templateContentAdapter.setItems(this.templateContentViewModel.loadItemsForType(R.string.publish_dongtai));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示或者刷新链接项
     * @param templateLinkItems
     */
    public final void showTemplateLinks(List<TemplateLinkItem> templateLinkItems) {
        // The first LiveData delivery creates and attaches the adapter; later deliveries only
        // replace its data.
        if (this.templateLinkAdapter == null) {
            this.templateLinkAdapter = new TemplateLinkAdapter(templateLinkItems);
            this.templateLinkAdapter.setOnItemChildClickListener(this.linkItemClickListener);
            this.templateCommonRecyclerView.setAdapter(this.templateLinkAdapter);
        } else {
            this.templateLinkAdapter.setNewData(templateLinkItems);
        }
    }

    /**
     * 展示或者刷新媒资选择项
     * @param picVideoItems
     */
    public final void showMediaItems(List<PicVideoItem> picVideoItems) {
        // The grid is set up once, from the media type at the first delivery. Video uses a
        // two-column VideoPickAdapter with no dragging. Otherwise a three-column MediaPickAdapter
        // gets an ItemTouchHelper built from MoveSwappedHelper with this activity, whose canSwap
        // and onSwap handle the moves. A later change of media type does not rebuild the grid.
        if (this.mediaAdapter == null) {
            ItemTouchHelper itemTouchHelper = null;
            if (this.publishEditViewModel.getMediaType() == this.publishEditViewModel.TYPE_VIDEO) {
                this.mediaAdapter = new VideoPickAdapter(R.layout.item_publish_edit_video);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                this.editRecyclerView.setLayoutManager(gridLayoutManager);
            } else {
                this.mediaAdapter = new MediaPickAdapter(R.layout.item_publish_edit_pic);
                itemTouchHelper = new ItemTouchHelper(new MoveSwappedHelper(this));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                this.editRecyclerView.setLayoutManager(gridLayoutManager);
            }
            // The decoration is added inside the one-time setup; adding it on every delivery would
            // stack the spacing.
            this.editRecyclerView.addItemDecoration(new PicVideoItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_5), false));
            this.mediaAdapter.setOnItemChildClickListener(this);
            this.editRecyclerView.setAdapter(this.mediaAdapter);
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(this.editRecyclerView);
            }
        }
        this.mediaAdapter.setNewData(picVideoItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration done in initExtra.
        this.unregisterReceiver(this.searchReceiver);
    }

    /**
     * 获取视频或者相册回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 33 with data is handled. Request 33 appends picked media, and request
        // 34, sent by pickPosterMedia, sets the video cover; both read the "mediaList" extra,
        // defaulting to "".
        if (resultCode == 33 && data != null) {
            if (requestCode == 33) {
                this.publishEditViewModel.appendMedia(data.getExtras().getString("mediaList", ""));
            } else if (requestCode == 34) {
                this.publishEditViewModel.setVideoCover(data.getExtras().getString("mediaList", ""));
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public final void hideSoftKeyboard() {
        // With no focused view, there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取相机库权限后使用
     */
    public final void openMediaPicker() {
        // The picker opens only from the permission callback, passing the current media type and
        // the remaining slot count from the view model.
        PermissionHelper.requestPermissions(this, new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                ActivityNavigator.startPublishMediaForResult(PublishEditActivity.this, getPublishEditViewModel(PublishEditActivity.this).getMediaType(), getPublishEditViewModel(PublishEditActivity.this).getRemainingSlots());
            }
        }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);
    }

    /**
     * 发布入口选择操作逻辑
     */
    public BaseQuickAdapter.OnItemClickListener templateTypeClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            try {
                // Popup items are string resource ids. Choosing a type whose text differs from the
                // current label swaps the content items and toggles the link item for
                // publish_dongtai; choosing the current type keeps the entered content. The
                // finally block dismisses the popup even if lookup fails.
                final Integer item = (Integer) adapter.getItem(position);
                final String text = PublishEditActivity.this.getString(item);
                if (!TextUtils.equals(text, getEditTemplateView(PublishEditActivity.this).getText())) {
                    getEditTemplateView(PublishEditActivity.this).setText(text);
                    getTemplateContentAdapter(PublishEditActivity.this).setItems(getTemplateContentViewModel(PublishEditActivity.this).loadItemsForType(item));
                    getPubLinkItemViewModel(PublishEditActivity.this).setItemPublish(R.string.publish_link, item == R.string.publish_dongtai);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getTemplatePopup(PublishEditActivity.this) != null) {
                    getTemplatePopup(PublishEditActivity.this).dismiss();
                }
            }
        }
    };

    /**
     * 链接项的清除、选择操作
     */
    public BaseQuickAdapter.OnItemChildClickListener linkItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            TemplateLinkAdapter templateLinkAdapter = (TemplateLinkAdapter) adapter;
            if (templateLinkAdapter == null) {
                return;
            }
            final TemplateLinkItem linkItem = templateLinkAdapter.getItem(position);
            if (linkItem == null) {
                return;
            }
            // isDoubleClick forwards the view id to dispatchEvent; a true result drops this tap.
            if (isDoubleClick(PublishEditActivity.this, view.getId())) {
                return;
            }
            // Tapping the end icon while it shows ic_closed clears that link. Any other tap opens
            // search for the item's titleId, and the address item first requests coarse location
            // permission.
            if (view.getId() == R.id.item_end_icon && linkItem.endId == R.mipmap.ic_closed) {
                getPubLinkItemViewModel(PublishEditActivity.this).clearLinkEntity(linkItem.titleId);
            } else {
                if (linkItem.titleId == R.string.publish_address) {
                    final ActionCallback<List<String>> callback = new ActionCallback<List<String>>() {
                        @Override
                        public void onAction(List<String> result) {
                            ActivityNavigator.startPublishSearchActivity(PublishEditActivity.this, linkItem.titleId);
                        }
                    };
                    PermissionHelper.requestPermissions(PublishEditActivity.this, callback, PermissionHelper.COARSE_LOCATION_PERMISSIONS);
                } else {
                    ActivityNavigator.startPublishSearchActivity(PublishEditActivity.this, linkItem.titleId);
                }
            }
        }
    };

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            // 预览
            case R.id.item_img: {
                if (dispatchEvent(view.getId())) {
                    break;
                }
                PicVideoItem item = (PicVideoItem) adapter.getItem(position);
                // Items that are not previewable ignore taps on their image.
                if (!item.isPreview()) {
                    break;
                }
                // An item of media type 4 opens the picker. A video previews its thumb path when
                // isSysMedia is true, else its path. An image opens the photo page with JSON built
                // by the view model for the tapped position.
                if (item.getMediaType() == 4) {
                    this.openMediaPicker();
                } else if (item.getMediaType() == this.publishEditViewModel.TYPE_VIDEO) {
                    ActivityNavigator.startFullVideoPreviewActivity(this, item.isSysMedia() ? item.getThumbPath() : item.getPath());
                } else if (item.getMediaType() == this.publishEditViewModel.TYPE_IMAGE) {
                    ActivityNavigator.startImagePhotoActivity(this, this.publishEditViewModel.toPhotoPageJson(position));
                }
                break;
            }
            // 移除
            case R.id.item_delete_layout: {
                // Removal goes straight to the view model, and the media LiveData observer
                // refreshes the grid.
                this.publishEditViewModel.removeItem(position);
                break;
            }
            // 选择图片
            case R.id.item_edit_poster: {
                if (dispatchEvent(view.getId())) {
                    break;
                }
                this.pickPosterMedia();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 选择图片确认
     */
    public final void pickPosterMedia() {
        final ActionCallback<List<String>> callback = new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> result) {
                // Request code 34 routes the picked file to setVideoCover in onActivityResult.
                ActivityNavigator.startPublishMediaForResultWithCode(PublishEditActivity.this, 1, 1, 34);
            }
        };
        PermissionHelper.requestPermissions(this, callback, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);
    }

    /**
     * Tapping the dimmed background or cancel dismisses the popup. The list shows the type ids
     * from templateContentViewModel, and item taps go to templateTypeClickListener.
     */
    public final View createTemplatePopupView() {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.layout_template_popup, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTemplatePopup(PublishEditActivity.this) != null) {
                    getTemplatePopup(PublishEditActivity.this).dismiss();
                }
            }
        });
        contentView.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTemplatePopup(PublishEditActivity.this) != null) {
                    getTemplatePopup(PublishEditActivity.this).dismiss();
                }
            }
        });
        RecyclerView recyclerView = contentView.findViewById(R.id.popup_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(PublishEditActivity.this));
        final TemplateTypeAdapter templateTypeAdapter = new TemplateTypeAdapter(this.templateContentViewModel.getTypeIds());
        templateTypeAdapter.setOnItemClickListener(this.templateTypeClickListener);
        recyclerView.setAdapter(templateTypeAdapter);
        return contentView;
    }

    /**
     * The popup fills the screen, and setOutsideTouchable lets touches outside it dismiss it.
     */
    public final PopupWindow createTemplatePopup() {
        PopupWindow popupWindow = new PopupWindow(PublishEditActivity.this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(this.createTemplatePopupView());
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * The draft is assembled exactly as on publish. If isNeedSave is false, the screen closes at
     * once. Otherwise a dialog asks first: confirm saves, then finishes even if saving throws, and
     * cancel finishes without saving.
     */
    public final void saveDraftAndExit() {
        final DraftStore draftStore = new DraftStore(this);
        final DraftBoxContent draft = publishEditViewModel.fillDraft(pubLinkItemViewModel.fillDraftBoxContent(templateContentViewModel.buildDraft(new DraftBoxContent())));
        if (draft.isNeedSave()) {
            final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(PublishEditActivity.this);
            builder.setMessage(PublishEditActivity.this.getString(R.string.save_content));
            builder.setSureText(PublishEditActivity.this.getString(R.string.confirm_save_content));
            builder.setCancelText(PublishEditActivity.this.getString(R.string.cancel_save_content));
            builder.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String content = new Gson().toJson(draft, new TypeToken<DraftBoxContent>() {}.getType());
                        draftStore.save(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PublishEditActivity.this.finish();
                }
            }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishEditActivity.this.finish();
                }
            }).create().show();
        } else {
            PublishEditActivity.this.finish();
        }
    }

    /**
     * Before the media adapter exists, dragging is refused.
     */
    @Override
    public boolean canSwap() {
        if (this.mediaAdapter != null) {
            return this.mediaAdapter.isSelectionChanged();
        }
        return false;
    }

    @Override
    public void onSwap(int fromPosition, int toPosition) {
        // Both adapter and view model must exist and the positions must be in the adapter's
        // selectable range. The data is swapped in the view model before the adapter is told about
        // the move, so the list and the data stay in the same order.
        if (this.mediaAdapter != null && this.publishEditViewModel != null && this.mediaAdapter.isSelectableRange(fromPosition, toPosition)) {
            this.publishEditViewModel.swapItems(fromPosition, toPosition);
            this.mediaAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onMaxExceeded(String msg) {
        // When dispatchCancelEvent with -1002 returns true, the limit message is not shown.
        if (this.dispatchCancelEvent(-1002)) {
            return;
        }
        this.showToast(msg);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the draft prompt, and the base implementation is not called.
        this.saveDraftAndExit();
    }

    @Override
    public void onMentionUser() {
        // onMentionUser opens user search, while onMentionTopic opens topic search only while the
        // adapter hasRoom, otherwise it shows the limit toast.
        if (this.dispatchEvent(-1001)) {
            return;
        }
        ActivityNavigator.startPublishSearchActivity(this, R.string.edit_hotuser);
    }

    @Override
    public void onMentionTopic() {
        // As in onMentionUser, a true result from dispatchEvent consumes the tap; here the id is
        // -1000.
        if (this.dispatchEvent(-1000)) {
            return;
        }
        if (this.templateContentAdapter.hasRoom()) {
            ActivityNavigator.startPublishSearchActivity(this, R.string.edit_topic);
        } else {
            showToast(getString(R.string.topic_max_tip));
        }
    }

    // Getter and Setter
    public static TemplateContentViewModel getTemplateContentViewModel(PublishEditActivity activity) {
        // These static accessors give the anonymous listeners and callbacks above access to the
        // activity's fields and toasts.
        return activity.templateContentViewModel;
    }

    /**
     * Simply forwards the id to dispatchEvent; callers treat true as a reason to ignore the tap.
     */
    public static boolean isDoubleClick(PublishEditActivity activity, Integer id) {
        return activity.dispatchEvent(id);
    }

    public static PubLinkItemViewModel getPubLinkItemViewModel(PublishEditActivity activity) {
        return activity.pubLinkItemViewModel;
    }

    public static TemplateContentAdapter getTemplateContentAdapter(PublishEditActivity activity) {
        return activity.templateContentAdapter;
    }

    public static PopupWindow getTemplatePopup(PublishEditActivity activity) {
        return activity.templatePopup;
    }

    public static TextView getEditTemplateView(PublishEditActivity activity) {
        return activity.editTemplateView;
    }

    public static PublishEditViewModel getPublishEditViewModel(PublishEditActivity activity) {
        return activity.publishEditViewModel;
    }

    public static Dialog getUploadDialog(PublishEditActivity activity) {
        return activity.uploadDialog;
    }

    /**
     * Returns the value it stored; storing null makes the next showUploadProgress call build a new
     * dialog.
     */
    public static Dialog setUploadDialog(PublishEditActivity activity, Dialog uploadDialog) {
        activity.uploadDialog = uploadDialog;
        return uploadDialog;
    }

    /**
     * Both toast helpers only call showToast with the given text.
     */
    public static void showMediaErrorToast(PublishEditActivity activity, String msg) {
        activity.showToast(msg);
    }

    public static void showMediaOkToast(PublishEditActivity activity, String msg) {
        activity.showToast(msg);
    }

    /**
     * The raw List is handed unchecked to showTemplateLinks, so callers must pass TemplateLinkItem
     * elements.
     */
    public static void updateTemplateLinks(PublishEditActivity activity, List templateLinkItems) {
        activity.showTemplateLinks(templateLinkItems);
    }

    public static void updateMediaItems(PublishEditActivity activity, List picVideoItems) {
        activity.showMediaItems(picVideoItems);
    }

    /**
     * Forwards to showUploadProgress, which builds the dialog on first use.
     */
    public static void updateUploadProgress(PublishEditActivity activity, int percent) {
        activity.showUploadProgress(percent);

    }
}
