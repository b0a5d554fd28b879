// Stand-in for the SY277 channel SDK (a sign-in, billing and float-window service that can't be had):
// plain parts that answer the kept callback so the plug-in's jobs run.
package com.sy277.sdk.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;

import java.util.ArrayList;
import java.util.List;

public class SY277SDK {

    private static final String TAG = "SY277SDK";

    private static final SY277SDK instance = new SY277SDK();

    private SY277Callback callback;

    private boolean debug;

    public static SY277SDK getInstance() {
        return instance;
    }

    public void registerCallback(SY277Callback callback) {
        this.callback = callback;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Inits when pid, gameid and appKey are all given, else fails naming what is missing. */
    public void init(Activity activity, String pid, String gameid, String appKey) {
        List<String> missing = new ArrayList<String>();
        if (TextUtils.isEmpty(pid)) {
            missing.add("pid");
        }
        if (TextUtils.isEmpty(gameid)) {
            missing.add("gameid");
        }
        if (TextUtils.isEmpty(appKey)) {
            missing.add("appKey");
        }
        Log.i(TAG, "init pid=" + pid + " gameid=" + gameid + " debug=" + debug);
        if (missing.isEmpty()) {
            callback.onInit(true, "init ok");
        } else {
            callback.onInit(false, "init failed, missing " + TextUtils.join(", ", missing));
        }
    }

    public void login(Activity activity) {
        Log.i(TAG, "login");
    }

    public void pay(Activity activity, PayParams payParams) {
    }

    public void exit(Activity activity, int orientation) {
    }
}
