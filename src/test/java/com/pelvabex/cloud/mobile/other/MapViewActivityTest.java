/*
 * Starts the map screen through ActivityNavigator from a bare Activity, builds MapViewActivity
 * from the intent that call produced, and checks it. The title view must show the title, and the
 * one marker must carry the title, the subtitle as its snippet, and the point. Its info window
 * must be shown, my-location must be on, and back must finish the screen.
 */
package com.pelvabex.cloud.mobile.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.pelvabex.cloud.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ActivityNavigator;

/** R1: the map screen shows the place it is given (map stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {
    @Test
    public void r1_showsTitleSubtitleAndPoint() {
        // A plain set-up Activity is enough to launch from; only the intent it records is used.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startMapViewActivity(from, "小林咖啡", "南京路1号", "31.23", "121.47");
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Building from the recorded intent keeps the extras exactly as the navigator wrote them.
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        assertEquals("小林咖啡", ((TextView) map.findViewById(R.id.page_title)).getText().toString());
        Marker marker = map.mapView.getMap().getMapScreenMarkers().get(0);
        assertEquals("小林咖啡", marker.getOptions().getTitle());
        assertEquals("南京路1号", marker.getOptions().getSnippet());
        // Latitude and longitude are passed as strings and read back as doubles, so they are
        // compared within 1e-9.
        assertEquals(31.23, marker.getOptions().getPosition().latitude, 1e-9);
        assertEquals(121.47, marker.getOptions().getPosition().longitude, 1e-9);
        assertTrue(marker.isInfoWindowShown() && map.mapView.getMap().isMyLocationEnabled());
        map.findViewById(R.id.back).performClick();
        assertTrue(map.isFinishing());
    }
}
