/*
 * A bottom-anchored, full-width text entry dialog that hands the typed text to a MessageListener
 * when the keyboard's send action fires. onCreateView styles the dialog window and wires the
 * editor action. onResume opens the soft keyboard after a delay, and dismiss and onDestroy hide it
 * again through the shared inputView reference. The optional replyTo value only changes the hint.
 */
package com.pelvabex.cloud.mobile.util.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelvabex.cloud.mobile.R;

import app.callback.MessageListener;
import app.ui.KeyboardUtils;
import app.ui.ToastUtils;

public class InputDialogFragment extends DialogFragment {
    public EditText inputView;
    public String replyTo;
    public MessageListener listener;

    public InputDialogFragment(String replyTo) {
        super();
        this.replyTo = replyTo;
    }

    public InputDialogFragment() {
        super();
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        KeyboardUtils.hideKeyboard(inputView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window setup comes before inflation because the no-title feature must be requested
        // before the dialog's content is set.
        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getDialog().getWindow().setDimAmount(0.4f);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen pixel width plus bottom gravity pins the dialog to the bottom edge, with the
        // 0.4 dim over everything above it.
        lp.width = metrics.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);

        View view = inflater.inflate(R.layout.dialog_input, container);
        inputView = view.findViewById(R.id.inputComment);
        if (!TextUtils.isEmpty(replyTo)) {
            // With replyTo "user42" the hint reads the reply string, then "user42", then a
            // full-width colon.
            inputView.setHint(getResources().getString(R.string.reply) + replyTo + "：");
        }

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every branch returns false, so the event is never reported as consumed, and the
                // text is not cleared after sending.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (null == listener) {
                        return false;
                    }
                    String text = inputView.getText().toString();
                    // Empty input shows a toast instead of reaching the listener.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.show(getContext(), getResources().getString(R.string.input_comment_empty_tip));
                        return false;
                    }
                    listener.onMessage(text);
                    return false;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(inputView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard 500 ms after each resume, by which point onCreateView has already
        // assigned inputView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(inputView);
            }
        }, 500);
    }
}
