/*
 * Clickable span that TemplateContentAdapter.restoreMentionSpans puts on mentions rebuilt from
 * saved ops. On a tap inside an EditText it runs the base click, then posts a
 * RestoredMentionClickRunnable 100 ms later so the cursor is moved out of the span.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.publish.media.LinkSpan;

public class RestoredMentionClickSpan extends LinkSpan {
    final TemplateContentAdapter adapter;
    LinkSpan self = this;
    public RestoredMentionClickSpan(TemplateContentAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(@NonNull View widget) {
        super.onClick(widget);
        if (widget instanceof EditText) {
            widget.postDelayed(new RestoredMentionClickRunnable(this, widget), 100L);
        }
   
    }
}
