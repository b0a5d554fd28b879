// Stand-in for the unified-SDK host's plug-in base class: the host program that loads this plug-in
// can't be had, so this holds only the members that the plug-in calls and overrides.
package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsSDKPlugin {

    protected Context mContext;

    private final List<Activity> activities = new ArrayList<Activity>();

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

    public void notifyLoginSuccess(UserInfo user) {
    }

    public void notifyLoginFailed(String msg) {
    }

    public void notifyPaySuccess() {
    }

    public void notifyPayFailed(String msg) {
    }

    public void setCurrentUser(UserInfo user) {
    }

    public String createUSDKUserId(String username) {
        return username;
    }

    public String httpRequest(Map<String, Object> params) throws IOException {
        throw new IOException("no server");
    }

    public void showExitDialog(Activity activity, IExitGameListener listener) {
    }

    public int getOrientation() {
        return mContext.getResources().getConfiguration().orientation;
    }

    public void finishAllActivitys() {
    }

    public void killProcess() {
    }

    public void restartApp(Context context) {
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
