/*
 * Draws an unread badge over a text view, either as a small dot or as a rounded label holding a
 * count. The badge sits relative to an icon area of badgeOffset pixels. The constructor reads
 * every setting from the BadgeRadioButton styleable attributes into public fields and then builds
 * the shared Paint. onDraw recomputes the badge position on every pass from the current size and
 * those fields, and the dot wins when both flags are set. Only setShowSmallDot redraws by itself;
 * after assigning the other fields, callers must call invalidate().
 */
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

    /**
     * Default for the three color fields when their attribute is absent; it is passed to the Paint
     * unchanged.
     */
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
        // Read as a raw integer number of pixels rather than as a dimension, with 32dp converted
        // to pixels as the default; onDraw uses it in both badge coordinates.
        badgeOffset = a.getInteger(R.styleable.BadgeRadioButton_badge_icon_size, DensityUtils.dpToPx(context, 32f));
        offsetY = a.getDimension(R.styleable.BadgeRadioButton_badge_offset_y, 0);
        offsetX = a.getDimension(R.styleable.BadgeRadioButton_badge_offset_x, 0);
        showSmallDot = a.getBoolean(R.styleable.BadgeRadioButton_badge_show_small_dot, false);
        dotColor = a.getColor(R.styleable.BadgeRadioButton_badge_dot_color, unsetColor);
        padding = a.getInteger(R.styleable.BadgeRadioButton_badge_padding, DensityUtils.dpToPx(context, 8f));
        showNumber = a.getBoolean(R.styleable.BadgeRadioButton_badge_show_number, false);
        badgeColor = a.getColor(R.styleable.BadgeRadioButton_badge_color, unsetColor);
        badgeText = a.getString(R.styleable.BadgeRadioButton_badge_text);
        badgeTextColor = a.getColor(R.styleable.BadgeRadioButton_badge_text_color, unsetColor);
        cornerRadius = a.getDimension(R.styleable.BadgeRadioButton_badge_corner_radius, 8);
        spacing = a.getDimension(R.styleable.BadgeRadioButton_badge_spacing, 0);
        a.recycle();

        initPaint();
    }

    public final void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        // onDraw resets the color before every shape, so this value only lasts until the first
        // draw.
        paint.setColor(dotColor);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Shifting by the horizontal scroll keeps the badge in place when the text scrolls; it
        // comes after super.onDraw and is never restored, so it only moves the badge drawing
        // below.
        canvas.translate(getScrollX(), 0);

        // Example: width 200 and badgeOffset 96 give 100 + 96 = 196, halved to 98, and then
        // offsetX is added.
        centerX = getWidth() / 2 + badgeOffset;
        // integer division, as the sum above is whole
        centerX = (int) centerX / 2;
        centerX += offsetX;

        // Example: height 150 and badgeOffset 96 give (150 - 96) / 2 = 27 in integer arithmetic; a
        // positive offsetY moves the badge up.
        centerY = (getHeight() - badgeOffset) / 2;
        centerY -= offsetY;
        if (showSmallDot)
        {
            paint.setColor(dotColor);
            // The radius is a fixed 10 pixels and does not scale with density.
            canvas.drawCircle(centerX, centerY, 10, paint);
        }
        else if (showNumber && !TextUtils.isEmpty(badgeText))
        {
            // The field keeps the count, so the next draw can read it again.
            String text = badgeText;
            // badgeText must parse as a decimal integer or parseInt throws; counts above 99 are
            // shown with the navigation_99 string instead.
            if (Integer.parseInt(badgeText) > 99)
            {
                text = getResources().getString(R.string.navigation_99);
            }

            paint.setColor(badgeColor);
            paint.setTextSize(DensityUtils.dpToPx(getContext(), 12f));
            float textWidth = paint.measureText(text);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = Math.abs(fontMetrics.top + fontMetrics.bottom);
            // The rectangle's top-left corner is the computed centre point; it is 5dp wider than
            // the text on each side and 5dp taller than the text height.
            RectF rect = new RectF(centerX, centerY, centerX + textWidth +
                    DensityUtils.dpToPx(getContext(), 5f) * 2,
                centerY + textHeight + DensityUtils.dpToPx(getContext(), 5f));
            canvas.drawRoundRect(rect, DensityUtils.dpToPx(getContext(), 8f),
                DensityUtils.dpToPx(getContext(), 8f), paint);

            paint.setColor(badgeTextColor);
            // Halving the rectangle's top plus bottom minus the font's top plus bottom puts the
            // baseline where the glyph box is vertically centred in the rectangle.
            float textBaseY = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            // With CENTER alignment, x = centerX + textWidth / 2 + 5dp is the rectangle's
            // horizontal midpoint; the alignment stays set on the shared paint.
            canvas.drawText(text,
                centerX + textWidth / 2 + DensityUtils.dpToPx(getContext(), 5f),
                textBaseY,
                paint);
        }
    }

    public void setShowSmallDot(boolean showSmallDot)
    {
        this.showSmallDot = showSmallDot;
        // Requests a redraw so onDraw applies the new flag.
        invalidate();
    }

}
