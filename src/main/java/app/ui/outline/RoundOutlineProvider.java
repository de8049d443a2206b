/*
 * Gives a view a rounded-rectangle outline, sized from the view each time the outline is
 * requested.
 */
package app.ui.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 圆角裁剪：不传半径时取高度的一半(胶囊或圆形)，否则用固定半径(px)。
 * 取轮廓时顺带打开 view 的按轮廓裁剪，调用方只需 setOutlineProvider。
 */
public class RoundOutlineProvider extends ViewOutlineProvider {
    public final int radius;

    public RoundOutlineProvider() {
        this(-1);
    }

    public RoundOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // With the default of -1, a 100 x 60 view gets radius 30; a radius of 0 gives square
        // corners.
        int r = radius < 0 ? Math.min(view.getWidth(), view.getHeight()) / 2 : radius;
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
        if (!view.getClipToOutline()) {
            view.setClipToOutline(true);
        }
    }
}
