/*
 * Builds a two-button confirmation dialog. Builder collects the message, button labels and click
 * listeners, and create() inflates the layout, fills it and wires both buttons. Each button
 * dismisses the dialog first, then calls its listener if one was set.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvabex.cloud.mobile.R;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Setters return the builder for chaining. Values are read only when create() runs, so later
     * changes do not affect a dialog already created.
     */
    public static class Builder {
        public Context context;
        public String message;
        public String cancelText;
        public String sureText;
        public View.OnClickListener cancelListener;
        public View.OnClickListener sureListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSureText(String sureText) {
            this.sureText = sureText;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setSureListener(View.OnClickListener listener) {
            this.sureListener = listener;
            return this;
        }

        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(this.context);
            // The window background is made transparent so that only the inflated layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //获取布局文件
            View layout = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.confirm_dialog, null);
            TextView confirm_tip = layout.findViewById(R.id.confirm_tip);
            TextView cancel = layout.findViewById(R.id.cancel);
            TextView sure = layout.findViewById(R.id.sure);
            // A null message shows as empty text.
            confirm_tip.setText(message);
            // An empty or null label falls back to the cancel or sure string resource.
            cancel.setText(TextUtils.isEmpty(cancelText)?this.context.getString(R.string.cancel):cancelText);
            sure.setText(TextUtils.isEmpty(sureText)?this.context.getString(R.string.sure):sureText);
            //cancel点击事件
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes before the listener, so the dialog is already closed
                    // whatever the listener does. The listener receives the clicked TextView.
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
            //sure点击事件
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as cancel: dismiss, then the optional sureListener.
                    dialog.dismiss();
                    if (sureListener != null) {
                        sureListener.onClick(v);
                    }
                }
            });

            //设置layout
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
