/*
 * Runs Sy277SDKPlugin through one whole session the way a host would. The session covers init, a
 * login checked by a USDKServer on loopback, role submit, pay, resume and stop, a logout made
 * inside SY277SDK, and exit. The result listener prints every result and queues its type, so the
 * main thread can wait for the login answer, which comes back after an HTTP post. The order of
 * calls matters: usdk.server must be set before login, and onApplicationCreate and onCreate must
 * come before login. The activity started by the logout must go through onCreate before exit, so
 * that it is recorded for finishing.
 */
package com.zenvoza.usdk.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.sy277.sdk.core.SY277SDK;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.server.USDKServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: does the host's part, under Robolectric, and prints what comes back at each step. Its
 * input is the settings usdk.params, sy277.account, role and order (README has the command).
 */
@RunWith(RobolectricTestRunner.class)
public class Sy277Example {

    @Test
    public void run() throws Exception {
        // Robolectric's Log output goes to stdout, so the lines that SY277SDK and
        // FloatWindowManager log appear between the printed results.
        ShadowLog.stream = System.out;
        USDKServer server = new USDKServer();
        // USDKServer binds a free loopback port, and AbsSDKPlugin.httpRequest reads usdk.server on
        // each post, so this must come before login.
        System.setProperty("usdk.server", server.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Sy277SDKPlugin plugin = new Sy277SDKPlugin(activity.getApplicationContext());
        BlockingQueue<String> logins = new LinkedBlockingQueue<String>();
        plugin.setResultListener((type, data) -> {
            System.out.println("result: " + type + " " + (data instanceof UserInfo
                    ? "userId=" + ((UserInfo) data).getUserId() + " token=" + ((UserInfo) data).getToken() : data));
            logins.add(type);
        });

        plugin.onApplicationCreate(activity.getApplication());
        plugin.onCreate(activity);
        plugin.login(activity);
        // Waits at most 10 s; on timeout poll gives null, which is ignored, and the run goes on.
        logins.poll(10, TimeUnit.SECONDS);
        // The -1 limit keeps trailing empty fields: "3,S3,r1,Hero," gives five entries with an
        // empty level, while the default split would give four and role[4] would throw.
        String[] role = System.getProperty("role").split(",", -1);
        plugin.onSubmitGameInfo(new GameInfo(role[0], role[1], role[2], role[3], role[4]));
        String order = System.getProperty("order");
        // The order text is used whole as the server pay data, and its product_name (or "" when
        // absent) as the product name; text that is not JSON throws here.
        plugin.pay(activity, new PayParams(order, new JSONObject(order).optString("product_name")));
        plugin.onResume(activity);
        plugin.onStop(activity);

        SY277SDK.getInstance().logout();
        // Expected to hold the intent that restarts the first recorded activity's class, or null
        // if nothing was started.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("logout: first activity finishing=" + activity.isFinishing() + ", started again: " + restart);
        // The new activity goes through onCreate so that the exit below can finish it.
        Activity restarted = Robolectric.buildActivity(Activity.class, restart).create().get();
        plugin.onCreate(restarted);

        plugin.exit(restarted, null, () -> System.out.println("exit: the host's dialog confirmed"));
        // Confirms whichever dialog exit showed last, then runs the work posted to the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric killProcess is only recorded, so the run goes on and can report it.
        System.out.println("exit: activity finishing=" + restarted.isFinishing()
                + ", process killed=" + ShadowProcess.wasKilled(Process.myPid()));
        plugin.onDestroy(restarted);
        server.stop();
    }
}
