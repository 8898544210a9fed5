package com.hl.wechat.core;

public interface WechatCallBack {
    /**
     * resultCode carries WechatCommon.SUCCESS, ERROR or CANCER.
     */
    void callback(String sdkID, String action, int resultCode, String data, String message);
}
