/*
 * Deferred step of a tap on a RestoredMentionClickSpan: after the span's delay, it reads the
 * tapped EditText's current text and has the span's adapter move the cursor past that span if it
 * sits inside.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * 延迟后保持光标位置在span外
 */
class RestoredMentionClickRunnable implements Runnable {
    private final RestoredMentionClickSpan span;
    private final View view;

    public RestoredMentionClickRunnable(RestoredMentionClickSpan span, View view) {
        this.span = span;
        this.view = view;
    }

    @Override
    public void run() {
        EditText editText = (EditText) view;
        Editable editable = editText.getText();
        span.adapter.keepCursorOutsideSpan( span.self, editable);
    }
}
