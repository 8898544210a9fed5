package com.hl.wechat.core;

public interface WechatCallBack {
    /**
     * resultCode carries WechatCommon.SUCCESS, ERROR or CANCEL.
     */
    void callback(String sdkID, String action, int resultCode, String data, String message);
}
