/*
 * Checks NumberLimitWatcher by running its afterTextChanged once on an Editable built from the
 * typed text and comparing what the editable holds afterwards. The item's limit is 100, and every
 * toast the watcher raises lands in the shared toasts list, so a test can see whether a message
 * was shown.
 */
package app.publish.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Editable;
import android.text.Selection;

import com.pelvabex.cloud.mobile.entity.TemplateContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The number field of a publish template: its upper limit, two decimals at most, no leading zero. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberLimitWatcherTest {

    /**
     * Receives every toast the watcher raises. JUnit makes a new instance for each test method, so
     * toasts from earlier type calls in the same test stay in this list.
     */
    private final List<String> toasts = new ArrayList<>();

    /**
     * Builds a fresh item and watcher on each call, so only the toasts list carries over. For
     * example, 101 exceeds 100, so the last digit is dropped and the text becomes 10.
     */
    private String type(String text) {
        TemplateContentItem item = new TemplateContentItem();
        item.maxNumber = 100;
        item.toast = "最多100";
        Editable editable = Editable.Factory.getInstance().newEditable(text);
        // Puts the cursor at the end, as it is after typing the last character.
        Selection.setSelection(editable, text.length());
        new NumberLimitWatcher(toasts::add, item).afterTextChanged(editable);
        return editable.toString();
    }

    @Test
    public void overTheLimitDropsTheLastDigitAndTellsWhy() {
        assertEquals("99", type("99"));
        assertEquals("[]", toasts.toString());
        assertEquals("10", type("101"));
        assertEquals("[最多100]", toasts.toString());
    }

    @Test
    public void keepsTwoDecimalsAndDropsALeadingZero() {
        // 1.255 has three decimals, so the third is cut to give 1.25. In 0.5 the zero stays
        // because a point follows it, while 05 loses its leading zero.
        assertEquals("1.25", type("1.255"));
        assertEquals("0.5", type("0.5"));
        assertEquals("5", type("05"));
    }
}
