// Stand-in for the unified-SDK host's order (the host program that loads this plug-in can't be had).
package com.zenvoza.usdk.api;

public class PayParams {

    private final String serverPayData;
    private final String productName;

    /** serverPayData: the server's pay data JSON (amount, serverid, extendsinfo, product_name, out_trade_no). */
    public PayParams(String serverPayData, String productName) {
        this.serverPayData = serverPayData;
        this.productName = productName;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public String getProductName() {
        return productName;
    }
}
