/*
 * Draws a fixed publish icon centred on top of a RadioButton. initIcon loads the drawable at its
 * intrinsic size during construction. onLayout recomputes the centring offsets from the laid-out
 * size, and onDraw paints the icon at those offsets over the button's own content.
 */
package com.pelvabex.cloud.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.pelvabex.cloud.mobile.R;

/**
 * 发布消息的按钮
 */
public class PublishRadioButton extends RadioButton
{

    public Drawable icon;

    /**
     * Offset dimensions
     */
    public float offsetX;

    public float offsetY;

    public PublishRadioButton(Context context)
    {
        this(context, null);
    }

    public PublishRadioButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PublishRadioButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initIcon();
    }

    public final void initIcon()
    {
        icon = getResources().getDrawable(R.mipmap.navigation_publish_button);
        // The bounds start at the origin, so onLayout's offsets alone decide where the icon lands.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // save and restore keep the translation from reaching later drawing on this canvas.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        icon.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int iconWidth = icon.getBounds().width();
        int iconHeight = icon.getBounds().height();
        // Example: a view 120 pixels wide with a 48-pixel icon gives offsetX 36; an icon wider
        // than the view gives a negative offset.
        offsetX = (getWidth() - iconWidth) / 2.0F;
        offsetY = (getHeight() - iconHeight) / 2.0F;
    }
}
