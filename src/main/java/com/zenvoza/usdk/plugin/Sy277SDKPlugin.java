/*
 * Adapts the SY277 SDK to the host's AbsSDKPlugin lifecycle. At application start it reads pid,
 * appKey and gameid from the SDK params. It then initializes the SDK with a single registered
 * callback, which relays login, pay, exit and logout results to the host through the notify
 * methods. Login can be requested before init finishes: login() sets isLoginRequested, and a later
 * successful onInit starts the SDK login. A successful SDK login is verified on a worker thread
 * through httpRequest with command 2101 before the host hears of it. The role and server values
 * recorded by onSubmitGameInfo are reused by pay, and the float window follows resume, stop and
 * destroy.
 */
package com.zenvoza.usdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.ui.FloatWindowManager;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sy277SDKPlugin extends AbsSDKPlugin {

    /**
     * Starts at "1" and is replaced only by a non-empty server id from onSubmitGameInfo; pay and
     * submitGameData fall back to it.
     */
    private String zoneId = "1";

    private String serverName="";

    private String roleId = "";

    private String roleName = "";

    private String roleLevel = "";

    private  String mPid;
    private  String mAppKey;
    private  String gameid;

    private boolean isInited; //sdk是否初始化成功
    private boolean isLoginRequested; //是否已请求登录(sdk初始化成功后据此弹出登录框)
    /**
     * thirdToken and thirdUsername hold the SY277 login result, set in onLogin before server
     * verification; they stay null until the first successful SDK login and are passed to pay and
     * submitGameData.
     */
    private String thirdToken;
    private String thirdUsername;
    boolean mIsInvokeLogin = false;

    public Sy277SDKPlugin(Context context) {
        super(context);
    }


    /**
     * The keys are read in order, so a missing pid or appKey also leaves the later fields null;
     * the exception is only printed, and init later receives those nulls.
     */
    @Override
    public void onApplicationCreate(Application application) {
        try{
            String params = getSDKParams();
            JSONObject json=new JSONObject(params);
            mPid=json.getString("pid");
            mAppKey=json.getString("appKey");
            gameid=json.getString("gameid");
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate(Activity act) {
        super.onCreate(act);

        // isInited becomes true only in a successful onInit, so a failed init is attempted again
        // on the next onCreate or login.
        if(!this.isInited){
            doSDKInit(act);
        }
    }

    /**
     * The callback is registered before init is called, and every SDK result arrives through it,
     * so the act captured here is the activity later used for a deferred login.
     */
    private void doSDKInit(final Activity act){
        SY277SDK.getInstance().registerCallback(new SY277Callback() {
            @Override
            public void onInit(boolean success,String msg) {
                Log.i("cgxsdk", "isInited---" + success+"message");
                if(!success){
                    showMsg(msg);
                }
                else{
                    isInited = true;
                    Log.i("cgxsdk", "isInited---");
                    // Covers a login() call made while init was still pending.
                    if(isLoginRequested){
                        SY277SDK.getInstance().login(act);
                    }
                }
            }

            @Override
            public void onLogin(boolean success, String username, String token, String message) {
                if(!success){
                    notifyLoginFailed(message);
                    return;
                }
                thirdToken=token;
                thirdUsername=username;
                Log.i("cgxsdk", "登录成功：username="+username);
                // The host is not told of success here; only tokenCheck reports the login outcome.
                tokenCheck(act,username,token);
            }

            @Override
            public void onPay(boolean success, String msg) {
                Log.e("cgxsdk", msg);
                if(success){
                    notifyPaySuccess();
                }
                else{
                    notifyPayFailed(msg);
                }

            }

            @Override
            public void onExit(boolean success, String msg) {
                // A failed exit does nothing, leaving the game running.
                if(success){
                    finishAllActivitys();
                    killProcess();
                }
            }

            @Override
            public void onUserLogout() {
                restartApp(mContext);
            }
        });
        SY277SDK.getInstance().setDebug(false);
        SY277SDK.getInstance().init(act, mPid, gameid, mAppKey);
    }

    @Override
    public void login(final Activity act) {
        // Set even when init is already done, so a later re-init also triggers login.
        isLoginRequested=true;
        Log.i("cgxsdk", "login---"+mPid+"--"+mAppKey);

        if(!isInited){
            doSDKInit(act);
        }
        else{
            SY277SDK.getInstance().login(act);
        }

    }

    //检验token
    private void tokenCheck(Activity act,String username,String token){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uniquekey= createUSDKUserId(username);
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    JSONObject infojsonObj = new JSONObject();
                    infojsonObj.put("uniquekey", uniquekey);
                    infojsonObj.put("username", username);
                    infojsonObj.put("token", token);

                    params.put("cmd", 2101);//用户信息验证
                    params.put("infojson", infojsonObj.toString());


                    String getMsg = httpRequest(params);
                    // The reply is a JSON array; entries with other cmd values are ignored, so a
                    // reply without a 2101 entry reports neither success nor failure.
                    JSONArray jsonArray=new JSONArray(getMsg);
                    int len=jsonArray.length();
                    for(int i=0;i<len;i++){
                        JSONObject loginjson=jsonArray.getJSONObject(i);
                        int cmd=loginjson.getInt("cmd");
                        int code=loginjson.getInt("code");
                        String loginMsg=loginjson.getString("message");

                        if(cmd==2101){
                            // Any code other than 1 is a failure, and the return skips the reset
                            // of mIsInvokeLogin at the end.
                            if (code != 1) {
                                loginMsg = "登录异常:" + loginMsg;
                                notifyLoginFailed(loginMsg);
                                showMsg(loginMsg);
                                return;
                            }
                            String gameToken;
                            String userId;
                            // Two reply layouts are accepted: a top-level token with uniquekey
                            // optionally inside data, falling back to the locally built key, or
                            // token and uniquekey both inside data.
                            if(loginjson.has("token")){
                                gameToken= loginjson.getString("token");
                                try{
                                    userId= loginjson.getJSONObject("data").optString("uniquekey",uniquekey);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    userId=uniquekey;
                                }
                            }
                            else{
                                JSONObject dataJson= loginjson.getJSONObject("data");
                                gameToken=dataJson.getString("token");
                                userId=dataJson.getString("uniquekey");
                            }

                            // Only the user id and game token are filled in; the other fields are
                            // empty strings.
                            UserInfo user=new UserInfo("",userId,"","","",gameToken);
                            setCurrentUser(user);
                            notifyLoginSuccess(user);
                        }
                    }


                }catch (Exception ex){
                    ex.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
                mIsInvokeLogin = false;
            }
        }).start();
    }

    @Override
    public void pay(Activity activity, PayParams orderInfo) {
        String extStr = orderInfo.getServerPayData();
        // With no server pay data the host is told pay failed and the SDK is not called.
        if(TextUtils.isEmpty(extStr)){
            notifyPayFailed("支付失败.");
            return;
        }
        try{
            JSONObject extJson= new JSONObject(extStr);
            // The amount is read as a double and narrowed to float.
            float amount=(float) extJson.getDouble("amount");
            String serverId="";
            try{
                // optString does not throw on a missing key, so the last submitted zoneId is used
                // instead.
                serverId=extJson.optString("serverid",zoneId);
            }catch (Exception ex){
            }

            String extendsinfo=extJson.optString("extendsinfo","");
            // out_trade_no is required; if it is missing, the outer catch reports pay failure.
            String tradeNo=extJson.getString("out_trade_no");
            com.sy277.sdk.model.PayParams payParams = new com.sy277.sdk.model.PayParams();
            payParams.extendsinfo = extendsinfo;
            payParams.username = thirdUsername;
            payParams.token = thirdToken;
            // A non-numeric serverid throws here and lands in the outer catch, so pay is never
            // launched and the host is told pay failed.
            payParams.serverid = Integer.valueOf(serverId);
            payParams.amount = amount;
            Log.i("cgxsdk", "payParams.amount = "+payParams.amount);
            payParams.role_id = roleId;
            payParams.role_name = roleName;
            // An empty product name is replaced by a fixed default label.
            payParams.product_name = TextUtils.isEmpty(orderInfo.getProductName()) ? "充值" : orderInfo.getProductName();
            payParams.servername = serverName;

            payParams.out_trade_no=tradeNo;

            SY277SDK.getInstance().pay(activity, payParams);
        }catch (Exception ex){
            ex.printStackTrace();
            notifyPayFailed("支付失败.");
        }
    }

    @Override
    public void exit(final Activity act, GameInfo gameInfo, final IExitGameListener exitGameListener) {
        Log.i("cgxsdk", "exit");
        // Before init succeeds the host's own exit dialog is shown; otherwise the SDK exit runs
        // and its result arrives in onExit.
        if(!isInited){
            showExitDialog(act,exitGameListener);
        }else{
            SY277SDK.getInstance().exit(act, this.getOrientation());
        }

    }

    @Override
    public void onSubmitGameInfo(GameInfo gameInfo) {
        super.onSubmitGameInfo(gameInfo);
        // For example, an empty server id keeps the previous zoneId, while "12" replaces it.
        zoneId = TextUtils.isEmpty(gameInfo.getServerId()) ? zoneId:gameInfo.getServerId();
        try{
            roleId=gameInfo.getRoleId();
        }catch (Exception ex){
        }
        // An empty role name falls back to roleId, and below, an empty server name falls back to
        // zoneId.
        roleName = TextUtils.isEmpty(gameInfo.getRoldName()) ? roleId : gameInfo.getRoldName();
        // An empty level becomes "1", which is parsed as the game level further down.
        roleLevel = TextUtils.isEmpty(gameInfo.getRoleLevel()) ? "1":gameInfo.getRoleLevel();

        serverName = TextUtils.isEmpty(gameInfo.getServerName()) ? zoneId : gameInfo.getServerName();
        Log.i("cgxsdk", "servername = " + serverName);
        GameDataParams params = new GameDataParams();
        params.setUsername(thirdUsername);
        params.setToken(thirdToken);
        try {
            // A non-numeric zoneId such as "s1" is sent as server id 1.
            params.setServerid(Integer.valueOf(zoneId));
        }catch (Exception ex){
            params.setServerid(1);
        }
        params.setServername(serverName);
        params.setRole_id(roleId);
        params.setRole_name(roleName);
        params.setOp(1);
        params.setGame_level(Integer.valueOf(roleLevel));
        SY277SDK.getInstance().submitGameData(params);

    }

    @Override
    public void onResume(Activity act) {
        // The float window is keyed to the application context; nothing happens when mContext is
        // null.
        if(mContext!=null){
            FloatWindowManager.getInstance(mContext.getApplicationContext()).showFloat();
        }
    }

    @Override
    public void onStop(Activity act) {
        if(mContext!=null){
            FloatWindowManager.getInstance(mContext.getApplicationContext()).hideFloat();
        }
    }

    @Override
    public void onDestroy(Activity act){
        if(mContext!=null){
            FloatWindowManager.getInstance(mContext.getApplicationContext()).destroyFloat();
        }
    }
}
