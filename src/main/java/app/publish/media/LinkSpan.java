/*
 * A clickable text span that draws its text in the fixed colour #F3664D with no underline. A click
 * does nothing. It carries a url, display text and a selected flag for code that reads the span
 * back; none of these change how it is drawn.
 */
package app.publish.media;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 超链接
 *
 */
public class LinkSpan extends ClickableSpan {
    public boolean selected;
    public String url;
    public String text;


    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(Color.parseColor("#F3664D"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {

    }
}
