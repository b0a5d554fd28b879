// Stand-in for the SY277 channel SDK's float button (the channel SDK can't be had).
package com.sy277.sdk.ui;

import android.content.Context;

public class FloatWindowManager {

    private static FloatWindowManager instance;

    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void showFloat() {
    }

    public void hideFloat() {
    }

    public void destroyFloat() {
    }
}
