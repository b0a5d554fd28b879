/*
 * Checks each job of Sy277SDKPlugin under Robolectric through what SY277SDK and FloatWindowManager
 * record. SY277SDK's log lines under its tag count init, login and pay calls, getGameData gives
 * the last role sent, and every listener result is queued as "type:data". System properties and
 * the SY277SDK singleton are shared by the whole JVM. So setUp puts back usdk.params,
 * sy277.account and the paid flag before building a fresh activity and plug-in. Login tests point
 * usdk.server at a loopback server: either USDKServer, or a bare HttpServer that returns whatever
 * reply holds.
 */
package com.zenvoza.usdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.ui.FloatWindowManager;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.server.USDKServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Sy277SDKPluginTest {

    /**
     * The listener may run on the thread that did the login post, so login results are awaited
     * with a timeout; pay tests use the untimed poll, so they expect the result before pay
     * returns.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    /**
     * Volatile because the HttpServer handler thread reads it while the test thread sets it.
     */
    private volatile String reply;
    private Activity activity;
    private Sy277SDKPlugin plugin;

    @Before
    public void setUp() {
        System.setProperty("usdk.params", "{\"pid\":\"7\",\"appKey\":\"k1\",\"gameid\":\"g9\"}");
        System.clearProperty("sy277.account");
        // SY277SDK is a static singleton, so a paid flag set by one test would otherwise carry
        // into the next.
        SY277SDK.getInstance().setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        plugin = new Sy277SDKPlugin(activity.getApplicationContext());
        plugin.setResultListener((type, data) -> results.add(type + ":" + data));
    }

    /** Starts the plug-in as the host does. */
    private void start() {
        plugin.onApplicationCreate(activity.getApplication());
        plugin.onCreate(activity);
    }

    private String nextResult() throws InterruptedException {
        // Gives null after 10 s with no result, which then fails the assertion or throws on
        // startsWith.
        return results.poll(10, TimeUnit.SECONDS);
    }

    /** How often the SDK stand-in was asked to init, to log in, or to pay. */
    private int sdkCalls(String call) {
        int count = 0;
        // SY277SDK logs "init pid=…", "login …" or "pay amount=…" before answering, so failed
        // calls count too; "logout" does not match "login".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SY277SDK")) {
            count += item.msg.startsWith(call) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initJobInitsOnceThenLogsInDirectly() {
        start();
        // A second activity's onCreate must not init again, and login must go straight to
        // SY277SDK.login.
        plugin.onCreate(Robolectric.buildActivity(Activity.class).create().get());
        plugin.login(activity);
        assertEquals(1, sdkCalls("init"));
        assertEquals(1, sdkCalls("login"));
    }

    @Test
    public void initBranches() {
        // A missing key: init fails, its message is shown, and login tries init again.
        System.setProperty("usdk.params", "{\"pid\":\"7\",\"gameid\":\"g9\"}");
        start();
        // showMsg posts its Toast to the main looper, so the Toast is not shown until the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("appKey"));
        plugin.login(activity);
        // Two inits: one from start and one retried by login; no login, since the retry fails too.
        assertEquals(2, sdkCalls("init"));
        assertEquals(0, sdkCalls("login"));

        // A login asked before init is carried out once init succeeds.
        System.setProperty("usdk.params", "{\"pid\":\"7\",\"appKey\":\"k1\",\"gameid\":\"g9\"}");
        Sy277SDKPlugin early = new Sy277SDKPlugin(activity.getApplicationContext());
        early.onApplicationCreate(activity.getApplication());
        early.login(activity);
        // Counts add up within the test: the third init is this plug-in's, and its one login runs
        // once that init succeeds.
        assertEquals(3, sdkCalls("init"));
        assertEquals(1, sdkCalls("login"));
    }

    @Test
    public void loginJobReachesListenerWithServersUserAndToken() throws Exception {
        USDKServer server = new USDKServer();
        System.setProperty("usdk.server", server.getUrl());
        // With an account set, SY277SDK.login succeeds with a random token.
        System.setProperty("sy277.account", "alice");
        start();
        plugin.login(activity);
        assertTrue(nextResult().startsWith("loginSuccess:"));
        // The expected id is the name-based UUID of "alice", the same on every login; 36 is the
        // length of a UUID string.
        assertEquals(plugin.createUSDKUserId("alice"), plugin.getCurrentUser().getUserId());
        assertEquals(36, plugin.getCurrentUser().getToken().length());
        server.stop();
    }

    @Test
    public void loginBranches() throws Exception {
        // Port 0 takes any free port; every path gets status 200 and the reply set at that moment.
        HttpServer replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        replies.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        replies.start();
        System.setProperty("usdk.server", "http://127.0.0.1:" + replies.getAddress().getPort() + "/");
        System.setProperty("sy277.account", "bob");
        start();
        // Refused by the server: the host is told, and the message is shown.
        reply = "[{\"cmd\":2101,\"code\":0,\"message\":\"bad token\"}]";
        plugin.login(activity);
        assertEquals("loginFailed:登录异常:bad token", nextResult());
        // Up to 100 rounds of 50 ms, 5 s in all: the Toast may be posted after the result arrives,
        // so the looper is run again until it appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("登录异常:bad token", ShadowToast.getTextOfLatestToast());
        // A reply that is not the expected array gives a fixed failure text with no server
        // message.
        reply = "{}";
        plugin.login(activity);
        assertEquals("loginFailed:登录失败.", nextResult());

        // A top-level token takes the user id from data.uniquekey, else the one built here.
        reply = "[{\"cmd\":2101,\"code\":1,\"message\":\"ok\",\"token\":\"t1\",\"data\":{\"uniquekey\":\"u1\"}}]";
        plugin.login(activity);
        assertTrue(nextResult().startsWith("loginSuccess:"));
        assertEquals("u1 t1", plugin.getCurrentUser().getUserId() + " " + plugin.getCurrentUser().getToken());
        // Without data, the id falls back to the one built from the account "bob".
        reply = "[{\"cmd\":2101,\"code\":1,\"message\":\"ok\",\"token\":\"t2\"}]";
        plugin.login(activity);
        assertTrue(nextResult().startsWith("loginSuccess:"));
        assertEquals(plugin.createUSDKUserId("bob"), plugin.getCurrentUser().getUserId());
        replies.stop(0);
    }

    /** The role data the SDK stand-in last received. */
    private String sdkRole() {
        // Null until some role data has been submitted, which makes this throw.
        GameDataParams data = SY277SDK.getInstance().getGameData();
        return data.getServerid() + "|" + data.getServername() + "|" + data.getRole_id() + "|"
                + data.getRole_name() + "|" + data.getGame_level();
    }

    @Test
    public void roleDataReachesSdk() {
        // No start() here: role data is expected to reach SY277SDK even before init.
        plugin.onSubmitGameInfo(new GameInfo("3", "S3", "r1", "Hero", "12"));
        assertEquals("3|S3|r1|Hero|12", sdkRole());
    }

    @Test
    public void roleFallbacks() {
        // Trace: the empty server id gives serverid 1, the empty server name "1", the empty role
        // name the role id "r1", and the empty level 1.
        plugin.onSubmitGameInfo(new GameInfo("", "", "r1", "", ""));
        assertEquals("1|1|r1|r1|1", sdkRole());
        // Trace: the non-numeric "x" can't fill the int serverid, so it becomes 1, while the empty
        // server name takes the raw "x"; level "2" parses to 2.
        plugin.onSubmitGameInfo(new GameInfo("x", "", "r1", "Hero", "2"));
        assertEquals("1|x|r1|Hero|2", sdkRole());
    }

    @Test
    public void payJobReachesSdkWithRoleFieldsAnsweredUnpaidThenPaid() {
        start();
        plugin.onSubmitGameInfo(new GameInfo("3", "S3", "r1", "Hero", "12"));
        // The product name is empty, so a fixed default is expected; role and server name come
        // from the GameInfo sent above, not from the order.
        PayParams order = new PayParams("{\"amount\":6,\"serverid\":\"3\",\"out_trade_no\":\"T1\"}", "");
        plugin.pay(activity, order);
        assertEquals("payFailed:unpaid: this stand-in takes no payment", results.poll());
        // The pay line is expected at index 2, after the init line and the role-data line.
        assertTrue(ShadowLog.getLogsForTag("SY277SDK").get(2).msg
                .endsWith("=3 out_trade_no=T1 product_name=充值 role=r1/Hero servername=S3"));
        SY277SDK.getInstance().setPaid(true);
        plugin.pay(activity, order);
        // paySuccess carries null data, which the listener's concatenation prints as "null".
        assertEquals("paySuccess:null", results.poll());
    }

    @Test
    public void payWithoutServerDataOrWithNonNumericServeridCallsNoSdkAndFails() {
        start();
        plugin.pay(activity, new PayParams("", "gem"));
        assertEquals("payFailed:支付失败.", results.poll());
        // Serverid "s3" is not numeric, so this order, like the empty one, is expected to fail
        // before any SY277SDK.pay call.
        plugin.pay(activity, new PayParams("{\"amount\":6,\"serverid\":\"s3\",\"out_trade_no\":\"T1\"}", "gem"));
        assertEquals("payFailed:支付失败.", results.poll());
        assertEquals(0, sdkCalls("pay"));
    }

    private void answerExitDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work that the button's listener posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitBeforeInitShowsHostDialogWhoseConfirmCallsListener() {
        // Without init, the expected dialog is AbsSDKPlugin.showExitDialog, whose confirm button
        // calls the host's listener.
        plugin.exit(activity, null, () -> results.add("exit"));
        answerExitDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("exit", results.poll());
    }

    @Test
    public void exitAfterInitShowsSdkDialog() {
        start();
        plugin.exit(activity, null, () -> results.add("host exit"));
        // Cancel answers onExit(false), so nothing may be finished.
        answerExitDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        plugin.exit(activity, null, () -> results.add("host exit"));
        answerExitDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirm answers onExit(true): the activities are finished and the process is killed, and
        // the host's listener is never called.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(results.isEmpty());
    }

    @Test
    public void floatButtonFollowsResumeStopDestroy() {
        // FloatWindowManager keeps one instance per context, so this sees the plug-in's changes
        // only if both use the application context.
        FloatWindowManager floatWindow = FloatWindowManager.getInstance(activity.getApplicationContext());
        plugin.onResume(activity);
        assertEquals("shown", floatWindow.getState());
        plugin.onStop(activity);
        assertEquals("hidden", floatWindow.getState());
        plugin.onDestroy(activity);
        assertEquals("destroyed", floatWindow.getState());
    }

    @Test
    public void logoutStartsFirstActivityAgain() {
        start();
        // SY277SDK.logout calls onUserLogout. The plug-in is then expected to restart the first
        // recorded activity's class as a new task, with exactly these two flags, and to finish the
        // old activity.
        SY277SDK.getInstance().logout();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertTrue(activity.isFinishing());
    }
}
