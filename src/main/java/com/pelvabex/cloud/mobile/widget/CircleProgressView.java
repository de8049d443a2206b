/*
 * Upload progress ring. setProgress clamps the value and asks for a redraw. onDraw paints a full
 * light ring and, over it, a round-capped arc whose length follows the percent. The stroke width
 * is worked out again from the view size on every draw.
 */
package com.pelvabex.cloud.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvabex.cloud.mobile.R;

/**
 * 圆形上传进度: a grey ring with an arc from twelve o'clock for the percent (0 to 100).
 */
public class CircleProgressView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();
    public int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int percent) {
        // Values outside the range are clamped, so 120 draws as 100 and -5 draws as 0.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A twelfth of the smaller side, but at least 4 px: a 96 px view gets 8 px, and a 36 px
        // view gets 4 px instead of 3.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside the padding box, so it is not
        // clipped at the edges.
        arcRect.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cccccc));
        canvas.drawArc(arcRect, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_0069f2));
        // 25 percent sweeps 90 degrees and ends at three o'clock; 100 closes the ring.
        canvas.drawArc(arcRect, -90, progress * 360f / 100, false, paint);
    }
}
