// Stand-in for the SY277 channel SDK's role data (the channel SDK can't be had).
package com.sy277.sdk.model;

/**
 * Holds role fields written through setters and read back through getters; the token is stored,
 * but no getter returns it.
 */
public class GameDataParams {

    private String username;
    private String token;
    private int serverid;
    private String servername;
    private String role_id;
    private String role_name;
    private int op;
    private int game_level;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public String getUsername() {
        return username;
    }

    public int getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public int getOp() {
        return op;
    }

    public int getGame_level() {
        return game_level;
    }
}
