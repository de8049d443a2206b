/*
 * Checks the full-screen picture viewer by starting it through ActivityNavigator with three
 * addresses as JSON and building it from the intent that call recorded. It then swipes it once
 * past half a page and taps the page now shown.
 */
package com.pelvabex.cloud.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.entity.PhotoPageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.ui.ActivityNavigator;

/** Issue 9, C14: the full-screen viewer pages through the pictures it is given and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePhotoActivityTest {

    @Test
    public void c14_picturesArePagedOneAtATimeAndATapCloses() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // PhotoPageInfo travels as a Gson string with start index 0, so the viewer opens on the
        // first of three pages.
        ActivityNavigator.startImagePhotoActivity(feed, new Gson().toJson(new PhotoPageInfo(
                Arrays.asList("https://example.com/a.png", "https://example.com/b.png", "https://example.com/c.png"), 0)));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagePhotoActivity viewer = Robolectric.buildActivity(ImagePhotoActivity.class, next).setup().get();
        LinearLayoutManager pages = (LinearLayoutManager) viewer.photoRecycler.getLayoutManager();
        // Idling lets the recycler lay out its pages before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, viewer.photoRecycler.getAdapter().getItemCount());
        assertEquals(0, pages.findFirstCompletelyVisibleItemPosition());
        // Six tenths of a width is more than half a page, so the pager settles on page 1.
        viewer.photoRecycler.smoothScrollBy(viewer.photoRecycler.getWidth() * 6 / 10, 0); // a swipe past the middle
        // waitUntil polls until page 1 is fully visible and scrolling has stopped; scroll state 0
        // means idle.
        TestEnv.waitUntil(() -> pages.findFirstCompletelyVisibleItemPosition() == 1 && viewer.photoRecycler.getScrollState() == 0);
        assertEquals(1, pages.findLastVisibleItemPosition());
        // A tap on the shown page finishes the viewer.
        viewer.photoRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(viewer.isFinishing());
    }
}
