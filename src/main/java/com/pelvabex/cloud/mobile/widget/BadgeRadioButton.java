package com.pelvabex.cloud.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvabex.cloud.mobile.R;

import app.ui.DensityUtils;

/**
 * 显示未读消息标志的按钮
 */
public class BadgeRadioButton extends AppCompatTextView
{

    public final int unsetColor = -1;

    /**
     * True if we should show small dot
     */
    public boolean showSmallDot;

    public int padding;

    /**
     * Badge color
     */
    public int badgeColor;

    /**
     * Color for the dot of small style.
     */
    public int dotColor;

    /**
     * True if show number badge
     */
    public boolean showNumber;

    /**
     * Offset dimensions
     */
    public float offsetX;

    public float offsetY;

    /**
     * Paint for the dot and the number badge
     */
    public Paint paint;

    /**
     * Number of message.
     */
    public String badgeText;

    /**
     * Number text color.
     */
    public int badgeTextColor;

    public float cornerRadius;

    public float spacing;

    /**
     * Icon size used to position the badge
     */
    public int badgeOffset;

    /**
     * Position of the badge
     */
    public float centerX, centerY;

    public BadgeRadioButton(Context context)
    {
        this(context, null);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeRadioButton);
        badgeOffset = a.getInteger(4, DensityUtils.dpToPx(context, 32f));
        offsetY = a.getDimension(1, 0);
        offsetX = a.getDimension(0, 0);
        showSmallDot = a.getBoolean(3, false);
        dotColor = a.getColor(10, unsetColor);
        padding = a.getInteger(11, DensityUtils.dpToPx(context, 8f));
        showNumber = a.getBoolean(2, false);
        badgeColor = a.getColor(5, unsetColor);
        badgeText = a.getString(7);
        badgeTextColor = a.getColor(8, unsetColor);
        cornerRadius = a.getDimension(9, 8);
        spacing = a.getDimension(6, 0);
        a.recycle();

        initPaint();
    }

    public final void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dotColor);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.translate(getScrollX(), 0);

        centerX = getWidth() / 2 + badgeOffset;
        // integer division, as the sum above is whole
        centerX = (int) centerX / 2;
        centerX += offsetX;

        centerY = (getHeight() - badgeOffset) / 2;
        centerY -= offsetY;
        if (showSmallDot)
        {
            paint.setColor(dotColor);
            canvas.drawCircle(centerX, centerY, 10, paint);
        }
        else if (showNumber && !TextUtils.isEmpty(badgeText))
        {
            // The field keeps the count, so the next draw can read it again.
            String text = badgeText;
            if (Integer.parseInt(badgeText) > 99)
            {
                text = getResources().getString(R.string.navigation_99);
            }

            paint.setColor(badgeColor);
            paint.setTextSize(DensityUtils.dpToPx(getContext(), 12f));
            float textWidth = paint.measureText(text);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = Math.abs(fontMetrics.top + fontMetrics.bottom);
            RectF rect = new RectF(centerX, centerY, centerX + textWidth +
                    DensityUtils.dpToPx(getContext(), 5f) * 2,
                centerY + textHeight + DensityUtils.dpToPx(getContext(), 5f));
            canvas.drawRoundRect(rect, DensityUtils.dpToPx(getContext(), 8f),
                DensityUtils.dpToPx(getContext(), 8f), paint);

            paint.setColor(badgeTextColor);
            float textBaseY = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text,
                centerX + textWidth / 2 + DensityUtils.dpToPx(getContext(), 5f),
                textBaseY,
                paint);
        }
    }

    public void setShowSmallDot(boolean showSmallDot)
    {
        this.showSmallDot = showSmallDot;
        invalidate();
    }

}
