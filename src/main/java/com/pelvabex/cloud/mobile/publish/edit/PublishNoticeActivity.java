package com.pelvabex.cloud.mobile.publish.edit;

import android.view.View;
import android.widget.TextView;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.entity.Failure;

import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.ui.outline.RoundOutlineProvider;

/**
 * 发布提示页面
 */
public class PublishNoticeActivity extends BaseActivity {
    public TextView noticeTextView; //提示信息显示视图

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_notice;
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PublishNoticeActivity.this.onBackPressed();
        }
    };

    @Override
    public void initView() {
        this.findViewById(R.id.back).setOnClickListener(backClickListener);
        final TextView iKnowButton = findViewById(R.id.iknow);
        iKnowButton.setOutlineProvider(new RoundOutlineProvider());
        iKnowButton.setOnClickListener(backClickListener);
        this.noticeTextView = findViewById(R.id.ll_content);
    }

    @Override
    public void initExtra() {
        RequestManager.getInstance().getInstructions(new ResultCallback<String>() {
            @Override
            public void onFailure(Failure failure) {
                // The callback may arrive after the screen is closing or destroyed, so both
                // branches touch the UI only while the view exists and the activity is alive.
                if (getNoticeTextView(PublishNoticeActivity.this) != null && !PublishNoticeActivity.this.isFinishing() && !PublishNoticeActivity.this.isDestroyed()) {
                    showNoticeError(PublishNoticeActivity.this, failure.errMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (getNoticeTextView(PublishNoticeActivity.this) != null && !PublishNoticeActivity.this.isFinishing() && !PublishNoticeActivity.this.isDestroyed()) {
                    getNoticeTextView(PublishNoticeActivity.this).setText(result);
                }
            }
        });
    }

    // Getter and Setter
    public static TextView getNoticeTextView(PublishNoticeActivity activity) {
        return activity.noticeTextView;
    }

    /**
     * Failures use a long toast so longer server messages stay readable.
     */
    public static void showNoticeError(PublishNoticeActivity activity, String msg) {
        activity.showLongToast(msg);
    }
}
