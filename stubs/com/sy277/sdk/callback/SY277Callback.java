// Stand-in for the SY277 channel SDK's callback (the channel's sign-in and billing SDK can't be had).
package com.sy277.sdk.callback;

public interface SY277Callback {

    void onInit(boolean success, String msg);

    void onLogin(boolean success, String username, String token, String message);

    void onPay(boolean success, String msg);

    void onExit(boolean success, String msg);

    void onUserLogout();
}
