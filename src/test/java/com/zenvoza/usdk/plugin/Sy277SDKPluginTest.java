package com.zenvoza.usdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Sy277SDKPluginTest {

    private Activity activity;
    private Sy277SDKPlugin plugin;

    @Before
    public void setUp() {
        System.setProperty("usdk.params", "{\"pid\":\"7\",\"appKey\":\"k1\",\"gameid\":\"g9\"}");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        plugin = new Sy277SDKPlugin(activity.getApplicationContext());
    }

    /** How often the SDK stand-in was asked to init, and to log in. */
    private int sdkCalls(String call) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SY277SDK")) {
            count += item.msg.startsWith(call) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initJobInitsOnceThenLogsInDirectly() {
        plugin.onApplicationCreate(activity.getApplication());
        plugin.onCreate(activity);
        plugin.onCreate(Robolectric.buildActivity(Activity.class).create().get());
        plugin.login(activity);
        assertEquals(1, sdkCalls("init"));
        assertEquals(1, sdkCalls("login"));
    }

    @Test
    public void initBranches() {
        // A missing key: init fails, its message is shown, and login tries init again.
        System.setProperty("usdk.params", "{\"pid\":\"7\",\"gameid\":\"g9\"}");
        plugin.onApplicationCreate(activity.getApplication());
        plugin.onCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("appKey"));
        plugin.login(activity);
        assertEquals(2, sdkCalls("init"));
        assertEquals(0, sdkCalls("login"));

        // A login asked before init is carried out once init succeeds.
        System.setProperty("usdk.params", "{\"pid\":\"7\",\"appKey\":\"k1\",\"gameid\":\"g9\"}");
        Sy277SDKPlugin early = new Sy277SDKPlugin(activity.getApplicationContext());
        early.onApplicationCreate(activity.getApplication());
        early.login(activity);
        assertEquals(3, sdkCalls("init"));
        assertEquals(1, sdkCalls("login"));
    }
}
