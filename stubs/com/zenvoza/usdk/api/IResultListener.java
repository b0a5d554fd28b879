// Stand-in for the unified-SDK host's result listener (the host program that loads this plug-in can't be had).
package com.zenvoza.usdk.api;

public interface IResultListener {

    /** type: "loginSuccess" with the UserInfo, "loginFailed" or "payFailed" with the message, "paySuccess" with null. */
    void onResult(String type, Object data);
}
