/*
 * Deferred step of a tap on a MentionClickSpan: after the span's delay, it reads the tapped
 * EditText's current text and has the span's adapter move the cursor past that span if it sits
 * inside.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * 延迟后保持光标位置在span外
 */
class MentionClickRunnable implements Runnable {
    private final MentionClickSpan span;
    private final View view;

    public MentionClickRunnable(MentionClickSpan span, View view) {
        this.span = span;
        this.view = view;
    }

    @Override
    public void run() {
        EditText editText = (EditText) view;
        Editable editable = editText.getText();
        span.adapter.keepCursorOutsideSpan(span.self, editable);
    }
}
