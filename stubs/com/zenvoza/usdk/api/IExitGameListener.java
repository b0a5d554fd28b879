// Stand-in for the unified-SDK host's exit listener (the host program that loads this plug-in can't be had).
package com.zenvoza.usdk.api;

public interface IExitGameListener {

    void onExit();
}
