/*
 * AppCompatEditText subtype that adds no behaviour of its own. Its three constructors mirror the
 * framework view constructors, and layout inflation calls the two-argument one.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 模板内容输入框: the text field of item_template_content, where TemplateContentAdapter inserts
 * #topic and @user mentions at the cursor.
 */
public class CursorEditText extends AppCompatEditText {

    public CursorEditText(Context context) {
        super(context);
    }

    public CursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CursorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
