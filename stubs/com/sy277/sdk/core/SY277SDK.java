// Stand-in for the SY277 channel SDK (a sign-in, billing and float-window service that can't be had):
// plain parts that answer the kept callback so the plug-in's jobs run.
package com.sy277.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SY277SDK {

    private static final String TAG = "SY277SDK";

    private static final SY277SDK instance = new SY277SDK();

    private SY277Callback callback;

    private boolean debug;

    private boolean paid;

    private GameDataParams gameData;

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

    /** Signs in the account named by the setting sy277.account, with a fresh token. */
    public void login(Activity activity) {
        String account = System.getProperty("sy277.account");
        Log.i(TAG, "login " + account);
        if (TextUtils.isEmpty(account)) {
            callback.onLogin(false, "", "", "no account signed in");
        } else {
            callback.onLogin(true, account, UUID.randomUUID().toString(), "login ok");
        }
    }

    public void submitGameData(GameDataParams params) {
        gameData = params;
        Log.i(TAG, "role data serverid=" + params.getServerid() + " servername=" + params.getServername()
                + " role=" + params.getRole_id() + "/" + params.getRole_name() + " level=" + params.getGame_level()
                + " op=" + params.getOp() + " username=" + params.getUsername());
    }

    public GameDataParams getGameData() {
        return gameData;
    }

    /** Only a test's own call sets the billing stand-in to answer paid; it answers unpaid otherwise. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, PayParams payParams) {
        Log.i(TAG, "pay amount=" + payParams.amount + " serverid=" + payParams.serverid
                + " out_trade_no=" + payParams.out_trade_no + " product_name=" + payParams.product_name
                + " role=" + payParams.role_id + "/" + payParams.role_name + " servername=" + payParams.servername);
        callback.onPay(paid, paid ? "paid" : "unpaid: this stand-in takes no payment");
    }

    /** The channel's exit prompt: confirming answers onExit(true), cancelling onExit(false). */
    public void exit(Activity activity, int orientation) {
        Log.i(TAG, "exit orientation=" + orientation);
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExit(true, "exit"))
                .setNegativeButton("取消", (dialog, which) -> callback.onExit(false, "cancelled"))
                .show();
    }

    /** The player logs out inside the channel's UI. */
    public void logout() {
        Log.i(TAG, "logout");
        callback.onUserLogout();
    }
}
