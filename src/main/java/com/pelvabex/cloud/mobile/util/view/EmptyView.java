/*
 * A LinearLayout placeholder that inflates an image-and-text layout into itself and switches its
 * picture and message between an empty-data state and a request-failure state. Callers build it,
 * then call setEmptyView or setNetErrorView, which work on the two public child references that
 * the constructor looks up.
 */
package com.pelvabex.cloud.mobile.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.Failure;

public class EmptyView extends LinearLayout {
    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the children here, so initViews must run after it
        // or both lookups return null.
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
        initViews();
    }

    public ImageView emptyImage;
    public TextView emptyText;

    public final void initViews() {
        emptyImage = findViewById(R.id.imageView);
        emptyText = findViewById(R.id.textView);
    }

    public void setEmptyView(String collectionsTip) {
        // Forces the text visible; setNetErrorView leaves visibility as it stands.
        emptyText.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.mipmap.data_empty);
        emptyText.setText(collectionsTip);
    }

    public void setNetErrorView(Failure failure) {
        // "-000000" marks a network failure
        if ("-000000".equals(failure.code)) {
            emptyImage.setImageResource(R.mipmap.data_net_error);
            emptyText.setText(getResources().getString(R.string.data_net_error));
        } else {
            emptyImage.setImageResource(R.mipmap.data_request_failed);
            emptyText.setText(failure.errMsg);
        }
    }
}
