// Stand-in for the unified-SDK host's plug-in base class: the host program that loads this plug-in
// can't be had, so this holds only the members that the plug-in calls and overrides.
package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.IResultListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AbsSDKPlugin {

    protected Context mContext;

    private final List<Activity> activities = new ArrayList<Activity>();

    private IResultListener resultListener;

    private UserInfo currentUser;

    public AbsSDKPlugin(Context context) {
        this.mContext = context;
    }

    /** The channel's parameter JSON, from the setting usdk.params. */
    public String getSDKParams() {
        return System.getProperty("usdk.params");
    }

    /** Shows a Toast on the main thread, from whatever thread calls it. */
    public void showMsg(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The host's one listener for login and pay results. */
    public void setResultListener(IResultListener listener) {
        this.resultListener = listener;
    }

    private void notifyResult(String type, Object data) {
        if (resultListener != null) {
            resultListener.onResult(type, data);
        }
    }

    public void notifyLoginSuccess(UserInfo user) {
        notifyResult("loginSuccess", user);
    }

    public void notifyLoginFailed(String msg) {
        notifyResult("loginFailed", msg);
    }

    public void notifyPaySuccess() {
        notifyResult("paySuccess", null);
    }

    public void notifyPayFailed(String msg) {
        notifyResult("payFailed", msg);
    }

    public void setCurrentUser(UserInfo user) {
        this.currentUser = user;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /** The host's unique key for a channel user: the same for the same username. */
    public String createUSDKUserId(String username) {
        return UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** POSTs the params, form-encoded, to the setting usdk.server and returns the reply's body. */
    public String httpRequest(Map<String, Object> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("usdk.server")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Asks whether to exit: confirming calls the listener, cancelling closes the dialog. */
    public void showExitDialog(Activity activity, final IExitGameListener listener) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> listener.onExit())
                .setNegativeButton("取消", null)
                .show();
    }

    public int getOrientation() {
        return mContext.getResources().getConfiguration().orientation;
    }

    /** Finishes every activity that onCreate recorded. */
    public void finishAllActivitys() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void killProcess() {
        Process.killProcess(Process.myPid());
    }

    /** Finishes the recorded activities and starts the first one's class again as a new task. */
    public void restartApp(Context context) {
        if (activities.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, activities.get(0).getClass());
        finishAllActivitys();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void onApplicationCreate(Application application) {
    }

    /** Records the activity, for finishAllActivitys and restartApp. */
    public void onCreate(Activity activity) {
        activities.add(activity);
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams);

    public abstract void exit(Activity activity, GameInfo gameInfo, IExitGameListener listener);

    public void onSubmitGameInfo(GameInfo gameInfo) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
