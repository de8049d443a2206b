/*
 * Shows a chain of privacy-consent dialogs: an introduction, then on refusal a second request,
 * then on a second refusal a final dialog whose refuse button exits. Agreeing at any step records
 * consent, initialises the third-party SDKs and the AMap privacy flags, and opens the main
 * activity. Only one dialog is held in the dialog field at a time, because showDialog cancels the
 * previous one and onDestroy cancels the last. The refuse button's own label decides the next
 * step, so the labels passed to buildAgreeView must match again_unagree or exit_app exactly.
 */
package com.pelvabex.cloud.mobile.login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.amap.api.location.AMapLocationClient;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseApplication;
import com.pelvabex.cloud.mobile.base.BaseFragment;

import app.im.SdkInitializer;
import app.ui.ActivityNavigator;
import app.ui.outline.RoundOutlineProvider;
import app.web.WebUrls;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PolicyFragment extends BaseFragment {
    /**
     * Set by showDialog and cleared only by dismissDialog.
     */
    public Dialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_temp;
    }

    @Override
    public void initView(View root) {
        // The first dialog is shown as soon as the fragment's view is initialised.
        showIntroDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    public final void agreeAndInitSdk() {
        // Does nothing once the fragment is detached, since the application lookup and the main
        // activity start both need the activity.
        if (getActivity() == null) {
            return;
        }
        // Consent is stored before initThirdPartySdks runs.
        SdkInitializer.setPrivacyAccepted(getContext());
        BaseApplication application = (BaseApplication) getActivity().getApplication();
        application.initThirdPartySdks();

        // AMap is told both that the privacy notice was shown and that it was accepted; both flags
        // are passed as true only on this agree path.
        AMapLocationClient.updatePrivacyShow(getContext(), true, true);
        //同意隐私协议传true
        AMapLocationClient.updatePrivacyAgree(getContext(), true);

        ActivityNavigator.startMainActivity(getActivity(), 0);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            // cancel closes the dialog, and clearing the field makes a second call do nothing.
            dialog.cancel();
            dialog = null;
        }
    }

    public final void linkPolicyText(SpannableString string, String policyAgreement) {
        int start = string.toString().indexOf(policyAgreement);
        int end = start + policyAgreement.length();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // If the hosting activity handles event -1015, the privacy page is not opened
                // here.
                if (dispatchEventToActivity(-1015)) {
                    return;
                }
                ActivityNavigator.startTempWebViewActivity(getActivity(),
                        WebUrls.privacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_111111));
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final View buildAgreeView(String title, String content, String agree, String unagree) {
        // One provider instance is shared by the agree button, the refuse border and the refuse
        // button.
        RoundOutlineProvider roundOutlineProvider = new RoundOutlineProvider();
        View agreeView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_splash_again, null);

        TextView titleView = agreeView.findViewById(R.id.title);
        titleView.setText(title);

        TextView contentView = agreeView.findViewById(R.id.content);
        contentView.setHighlightColor(Color.TRANSPARENT);
        SpannableString text = buildPolicyText(content);
        contentView.setText(text);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        Button agreeBtn = agreeView.findViewById(R.id.agree);
        agreeBtn.setText(agree);
        agreeBtn.setOutlineProvider(roundOutlineProvider);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeAndInitSdk();
            }
        });

        TextView unagreeBtn = agreeView.findViewById(R.id.unagree);
        View unagreeBorder = agreeView.findViewById(R.id.unagree_boder);
        unagreeBorder.setOutlineProvider(roundOutlineProvider);
        unagreeBtn.setText(unagree);
        unagreeBtn.setOutlineProvider(roundOutlineProvider);
        unagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is chosen by comparing the button label: again_unagree leads to the
                // final dialog, exit_app finishes the activity, and any other label does nothing.
                if (TextUtils.equals(unagree, getString(R.string.again_unagree))) {
                    showDialog(buildAgreeView(getString(R.string.dialog_police_title3),
                            getString(R.string.dialog_police_content3),
                            getString(R.string.agree_next),
                            getString(R.string.exit_app)));
                } else if (TextUtils.equals(unagree, getString(R.string.exit_app))) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        return agreeView;
    }

    public final View buildIntroView(String content) {
        View introView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_splash_intrduce, null);
        TextView contentView = introView.findViewById(R.id.content);
        contentView.setText(content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button agreeBtn = introView.findViewById(R.id.agree);
        agreeBtn.setOutlineProvider(new RoundOutlineProvider());
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeAndInitSdk();
            }
        });

        View unagreeBtn = introView.findViewById(R.id.unagree);
        unagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing the introduction shows the second dialog, whose again_unagree refuse
                // label leads to the final step.
                showDialog(buildAgreeView(getString(R.string.dialog_police_again_title),
                        getString(R.string.dialog_police_again_content),
                        getString(R.string.agree),
                        getString(R.string.again_unagree)));
            }
        });
        return introView;
    }

    public final SpannableString buildPolicyText(String content) {
        String policyAgreement = getString(R.string.dialog_police_hint);
        // content must hold a format placeholder for the hint text, and the link is placed on the
        // first occurrence of that hint.
        String text = String.format(content, policyAgreement);
        SpannableString spannableString = new SpannableString(text);
        linkPolicyText(spannableString, policyAgreement);
        return spannableString;
    }

    public final void showDialog(View view) {
        dismissDialog();
        dialog = new Dialog(getContext());
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // A transparent window background means only the inflated layout itself is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public final void showIntroDialog() {
        if (getActivity() == null) {
            return;
        }
        // compliance_notes is shown as plain scrolling text with no links.
        String content = getActivity().getString(R.string.compliance_notes);
        View view = buildIntroView(content);
        showDialog(view);
    }
}
