/*
 * Opens the publishing notice page as a logged-in user against the test server. It waits for the
 * server's instructions to fill the content view, then checks that the confirm button finishes the
 * page.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** R2: the notice page shows the server's publishing instructions; "I know" closes it. */
@RunWith(RobolectricTestRunner.class)
public class PublishNoticeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.login("13900000222");
    }

    @After
    public void tearDown() {
        TestEnv.stopServer();
    }

    @Test
    public void r2_showsTheInstructionsFromTheServer() throws Exception {
        PublishNoticeActivity a = Robolectric.buildActivity(PublishNoticeActivity.class).setup().get();
        TextView text = a.findViewById(R.id.ll_content);
        // The text comes from the server asynchronously, so this polls for its heading instead of
        // reading it right after setup.
        TestEnv.waitUntil(() -> text.getText().toString().startsWith("发布须知"));
        a.findViewById(R.id.iknow).performClick();
        assertTrue(a.isFinishing());
    }
}
