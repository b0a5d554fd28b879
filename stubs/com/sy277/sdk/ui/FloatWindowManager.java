// Stand-in for the SY277 channel SDK's float button (the channel SDK can't be had): no window, it
// keeps whether the button is shown, hidden or destroyed, and logs each change.
package com.sy277.sdk.ui;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FloatWindowManager {

    private static final Map<Context, FloatWindowManager> instances = new HashMap<Context, FloatWindowManager>();

    private String state = "none";

    /** One instance per application context. */
    public static synchronized FloatWindowManager getInstance(Context context) {
        return instances.computeIfAbsent(context, key -> new FloatWindowManager());
    }

    private void setState(String state) {
        this.state = state;
        Log.i("FloatWindowManager", "float button " + state);
    }

    public String getState() {
        return state;
    }

    public void showFloat() {
        setState("shown");
    }

    public void hideFloat() {
        setState("hidden");
    }

    public void destroyFloat() {
        setState("destroyed");
    }
}
