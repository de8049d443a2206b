/*
 * Checks the push entry points without the push SDK's own delivery by calling
 * LYPushReceiver.onNotifyMessageOpened with a hand-built NotificationMessage. The activity it
 * starts is then read back from the application's shadow. The extras JSON decides the outcome:
 * push_type chooses whether a page opens, push_url gives the page, and push_param adds query
 * parameters. The last test calls initThirdPartySdks, then runs the started LYPushService through
 * create, start and destroy.
 */
package com.pelvabex.cloud.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelvabex.cloud.mobile.base.BaseApplication;
import com.pelvabex.cloud.mobile.details.BannerDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.NotificationMessage;

/** Push jobs Q1-Q3: a tapped notification opens its page; the SDK start starts the push service and registers. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Passed as the context in tap, as the SDK does, which is why the started intent must carry
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** JPush hands the tapped notification to the manifest receiver with the application context. */
    private Intent tap(String extras) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = "m1";
        message.notificationExtras = extras;
        new LYPushReceiver().onNotifyMessageOpened(app, message);
        // getNextStartedActivity takes the intent off the shadow's queue and returns null when
        // nothing was started; the type-2 check relies on that null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedNotificationOpensItsPage() {
        // With push_type "1" and push_accurate "1", push_url is passed unchanged as webViewUrl.
        Intent page = tap("{\"push_type\":\"1\",\"push_accurate\":\"1\",\"push_url\":\"https://example.com/news/7\"}");
        assertEquals(BannerDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/news/7", page.getStringExtra("webViewUrl"));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // only type 1 opens a page
        assertNull(tap("{\"push_type\":\"2\",\"push_accurate\":\"1\",\"push_url\":\"https://example.com/news/8\"}"));
    }

    @Test
    public void pushWithParametersOpensThePageWithThemAsText() {
        // The JSON is left open, so each call closes it either with a push_param field or with a
        // bare "}".
        String push = "{\"push_type\":\"1\",\"push_accurate\":\"0\",\"push_url\":\"https://example.com/news\"";
        // push_param is JSON inside a JSON string; each field becomes a query parameter as text,
        // so {"id":7} gives ?id=7 and {"top":true} gives ?top=true.
        assertEquals("https://example.com/news?id=7", tap(push + ",\"push_param\":\"{\\\"id\\\":7}\"}").getStringExtra("webViewUrl"));
        assertEquals("https://example.com/news?top=true", tap(push + ",\"push_param\":\"{\\\"top\\\":true}\"}").getStringExtra("webViewUrl"));
        // without parameters the page opens all the same
        assertEquals(BannerDetailActivity.class.getName(), tap(push + "}").getComponent().getClassName());
    }

    @Test
    public void sdkStartStartsThePushServiceAndRegisters() {
        ((BaseApplication) app).initThirdPartySdks();
        // The service intent is taken from the shadow's queue, which only records it; the service
        // runs when the next line builds it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LYPushService.class.getName(), service.getComponent().getClassName());
        // Driving the service through create, startCommand with flags 0 and start id 1, and
        // destroy runs its whole lifecycle once.
        Robolectric.buildService(LYPushService.class, service).create().startCommand(0, 1).destroy();
        // the registration id reaches LYPushReceiver.onRegister, which only logs it (LogUtils prints nothing)
        shadowOf(Looper.getMainLooper()).idle();
    }
}
