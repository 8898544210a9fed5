/*
 * Resolves the advertising channel and caches it for the process. It checks the in-memory field
 * first, then the "ad_channel" preference through HLTools, then the channel that
 * WalleChannelReader reads from the package, and falls back to "official". A channel found in the
 * package is persisted, but the fallback is kept only in memory, so the next launch tries the
 * package again.
 */
package com.valvolia.core;

import com.hl.base.utils.HLLog;
import com.valvolia.core.utils.walle.WalleChannelReader;

public class VALVOLIAConf {

    private static final VALVOLIAConf instance = new VALVOLIAConf();

    private VALVOLIAConf() {
    }

    public static VALVOLIAConf getInstance() {
        return instance;
    }

    private static final String AD_CHANNEL_KEY = "ad_channel";
    private String adChannel = "";

    public String getAdChannel() {
        // 先取全局变量
        if (!"".equals(adChannel)) {
            return adChannel;
        }
        // 先从SharedPreference读取
        String channel = HLTools.getInstance().getUserDefaults(AD_CHANNEL_KEY, "");
        if (channel != null && !"".equals(channel)) {
            HLLog.i(VALVOLIAConf.class, "getAdChannel from local cache :" + channel);
            this.adChannel = channel;
            return channel;
        } else {
            // 再从walle渠道包读取
            channel = WalleChannelReader.getChannel(VALVOLIAProxy.getInstance().getActivity());
            HLLog.i(VALVOLIAConf.class, "getAdChannel from walle :" + channel);
            if (channel != null && !"".equals(channel)) {
                setAdChannel(channel);
            } else {
                this.adChannel = "official";
            }
        }
        return this.adChannel;
    }

    public void setAdChannel(String channel) {
        this.adChannel = channel;
        String tempChannel = HLTools.getInstance().getUserDefaults(AD_CHANNEL_KEY, "");
        // Only the first non-empty value is stored. A later setAdChannel changes the in-memory
        // value for this process but not the stored one, so the next launch reads the old channel.
        if (tempChannel == null || "".equals(tempChannel)) {
            HLTools.getInstance().saveUserDefaults(AD_CHANNEL_KEY, channel);
        }
    }

}
