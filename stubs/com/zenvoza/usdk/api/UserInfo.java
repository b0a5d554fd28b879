// Stand-in for the unified-SDK host's user (the host program that loads this plug-in can't be had).
package com.zenvoza.usdk.api;

public class UserInfo {

    private final String userId;
    private final String token;

    /** The plug-in fills only the user id and the game token; the host's other fields stay empty. */
    public UserInfo(String sdkUserId, String userId, String sdkUsername, String username, String extension, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
