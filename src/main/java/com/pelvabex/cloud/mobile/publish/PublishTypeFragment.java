/*
 * Publish chooser with two paths: taking a photo or video, or importing content from a pasted
 * link. The link path moves through LinkParseViewModel in stages. requestProcessId comes first,
 * then parseThirdLink on the returned id, repeated while the status is 0, then parseDraft once it
 * is 1. The built draft is then sent as JSON to the edit screen, and status 2 or any failure puts
 * the paste dialog into its failed state. The camera path asks for permissions, then offers to
 * resume a saved draft before opening the camera.
 */
package com.pelvabex.cloud.mobile.publish;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.DYThirdResResult;
import com.pelvabex.cloud.mobile.entity.DraftBoxContent;
import com.pelvabex.cloud.mobile.entity.DraftEntity;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.viewmodel.LinkParseViewModel;

import app.callback.TextListener;
import app.im.PermissionHelper;
import app.permission.ActionCallback;
import app.ui.outline.RoundOutlineProvider;
import app.ui.ConfirmDialog;
import app.ui.ActivityNavigator;
import app.ui.PasteLinkDialog;
import app.ui.DraftStore;
import app.ui.ToastUtils;

import java.util.List;

/**
 * 发布选择页
 */

public class PublishTypeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created once in initData; the null check there keeps the observers from being registered
     * twice.
     */
    public LinkParseViewModel viewModel;
    /**
     * Replaced on each showLinkDialog; the observers read this field, so they act on whichever
     * dialog is current.
     */
    public PasteLinkDialog linkDialog;
    /**
     * Filled from DraftStore inside the permission callback; if reading throws, it keeps its
     * earlier value.
     */
    public String draftContent = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_type;
    }

    @Override
    public void initView(View rootView) {

        rootView.findViewById(R.id.diver).setOutlineProvider(new RoundOutlineProvider());
        rootView.findViewById(R.id.cameraImg).setOnClickListener(this);
        rootView.findViewById(R.id.imgLink).setOnClickListener(this);
        rootView.findViewById(R.id.rootLayout).setOnClickListener(this);
        rootView.findViewById(R.id.imgClose).setOnClickListener(this);

    }

    @Override
    public void initData() {
        super.initData();

        // Guards against creating the view model and adding the observers again if initData runs
        // more than once.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(LinkParseViewModel.class);
            //获取到processId后解析链接
            viewModel.getProcessIdLiveData().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String processId) {
                    // Each process id received starts a parse of the pasted link.
                    viewModel.parseThirdLink(processId);
                }
            });

            viewModel.getThirdResLiveData().observe(this, new Observer<DYThirdResResult>() {
                @Override
                public void onChanged(DYThirdResResult result) {
                    // 1 means parsing is done, so the draft is fetched; 2 means it failed; 0 means
                    // it is still running and is checked again later.
                    if (result.status == 1) {
                        viewModel.parseDraft(result.processId);
                    } else if (result.status == 2) {
                        if(linkDialog != null)
                        {
                            linkDialog.updateState(PasteLinkDialog.STATE_FAILED);
                        }
                    } else if (result.status == 0) {
                        // Polling repeats once per second for as long as the status stays 0 and
                        // the link dialog is open.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (linkDialog != null && linkDialog.isShowing()) viewModel.parseThirdLink(result.processId);
                            }
                        }, 1000);

                    }

                }

            });

            viewModel.getDraftLiveData().observe(this, new Observer<DraftEntity>() {
                @Override
                public void onChanged(DraftEntity draftEntity) {
                    if(linkDialog != null)
                    {
                        // Closes the dialog before leaving for the edit screen.
                        linkDialog.dismiss();
                    }

                    LogUtils.i(draftEntity.toString());
                    // Converts the fetched entity to DraftBoxContent and passes it on as a JSON
                    // string.
                    DraftBoxContent draftBox = viewModel.buildDraftContent(draftEntity);
                    String draftJson = new Gson().toJson(draftBox);
                    //页面跳转
                    ActivityNavigator.startPublishEditActivity(getActivity(), draftJson);
                }
            });

            viewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
                @Override
                public void onChanged(Failure failure) {
                    if(linkDialog != null)
                    {
                        // A request failure is shown the same way as status 2.
                        linkDialog.updateState(PasteLinkDialog.STATE_FAILED);
                    }
                }
            });
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Close is always handled here; any other id reaches the switch only when
        // dispatchEventToActivity returns false, so an id the activity takes is not handled twice.
        if(id == R.id.imgClose || !dispatchEventToActivity(id))
        {
            switch (id) {
                case R.id.cameraImg:
                    // Hides the chooser first so it is gone when the permission prompt, dialog or
                    // next screen appears.
                    hideFragment();
                    openCameraWithPermission();
                    break;

                case R.id.imgLink:
                    hideFragment();
                    showLinkDialog();
                    break;

                case R.id.imgClose:
                    hideFragment();
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void hideFragment() {
        // Does nothing when the fragment is detached.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    public final void showLinkDialog() {

        if (getActivity() == null) {
            return;
        }

        // A new dialog each time; the old reference is dropped, so later status updates reach only
        // the latest dialog.
        linkDialog = new PasteLinkDialog(getActivity());

        linkDialog.setListener(new TextListener() {
            @Override
            public void onText(String content) {

                // An empty paste only shows a toast; otherwise the dialog shows its analysing
                // state and the process id request starts the chain set up in initData.
                if (TextUtils.isEmpty(content)) {
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), getActivity().getString(R.string.please_input_link));
                    }
                } else {
                    // 加载中
                    linkDialog.updateState(PasteLinkDialog.STATE_ANALYSING);
                    //链接
                    viewModel.requestProcessId(content);
                }
            }
        });
        linkDialog.show();
    }


     //打开相机
    public final void openCameraWithPermission() {

        PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> result) {

                // The callback may arrive after the fragment has detached, so it stops when there
                // is no activity.
                if(getActivity() == null)
                {
                    return;
                }

                //草稿箱
                DraftStore draftStore = new DraftStore(getActivity());
                // A read failure is logged; draftContent then keeps its earlier value, which is
                // empty unless an earlier read filled it.
                try{
                    draftContent = draftStore.getDraftContent();
                } catch (Exception exception)
                {
                    exception.printStackTrace();
                }

                // With no saved draft the camera opens at once; otherwise the user chooses between
                // continuing the draft and discarding it.
                if(TextUtils.isEmpty(draftContent))
                {
                    ActivityNavigator.startCamera(getActivity());
                } else
                {
                    new ConfirmDialog.Builder(getActivity())
                            .setMessage(getString(R.string.import_content))
                            .setSureText(getString(R.string.keep_on_edit))
                            .setCancelText(getString(R.string.give_up_edit))
                            .setSureListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转编辑页
                                    ActivityNavigator.startPublishEditActivity(getActivity(), draftContent);
                                    // Either choice removes the stored draft after navigating, so
                                    // the prompt appears once per saved draft.
                                    draftStore.remove(DraftStore.KEY_DRAFT);
                                }
                            }).setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转拍摄
                                    ActivityNavigator.startCamera(getActivity());
                                    draftStore.remove(DraftStore.KEY_DRAFT);
                                }
                            }).create().show();
                }

            }
        }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);

    }



}
