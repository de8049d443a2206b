/*
 * Clickable mention span that TemplateContentAdapter.insertMention attaches to a '#name' or
 * '@name'. On a tap inside an EditText it runs the base click, then posts a MentionClickRunnable
 * 100 ms later, once the tap has placed the cursor.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.publish.media.LinkSpan;

public class MentionClickSpan extends LinkSpan {
     final TemplateContentAdapter adapter;

    LinkSpan self = this;

    public MentionClickSpan(TemplateContentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(@NonNull View widget) {
        super.onClick(widget);
        if (widget instanceof EditText) {
            widget.postDelayed(new MentionClickRunnable(this, widget), 100L);
        }
    }
}
