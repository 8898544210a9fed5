/*
 * Holds the startup settings that arrive as a JSON string in VALVOLIAProxy.init: environment, game
 * and package codes, the API, web and login hosts, and region. parseInitData lets HLStringUtils
 * build a separate instance of this class from the JSON and copies its eight fields onto the
 * singleton. The getters therefore return null until init has run or when parsing fails.
 */
package com.valvolia.core;

import com.hl.base.utils.HLLog;
import com.hl.base.utils.HLStringUtils;

/**
 * 初始化配置管理类
 * 负责解析和缓存传入的初始化数据
 */
public class VALVOLIAInitConfig {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile VALVOLIAInitConfig instance;

    // 初始化数据字段
    private String env;
    private String gameCode;
    private String packageCode;
    private String apiHost;
    private String webHost;
    private String webLoginHost;
    private String joymakerLoginHost;
    private String region;

    private VALVOLIAInitConfig() {
    }

    /**
     * 获取单例实例
     */
    public static VALVOLIAInitConfig getInstance() {
        if (instance == null) {
            synchronized (VALVOLIAInitConfig.class) {
                if (instance == null) {
                    instance = new VALVOLIAInitConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 解析并保存初始化数据
     * @param initData 初始化 JSON 字符串
     */
    public void parseInitData(String initData) {
        if (initData == null || initData.isEmpty()) {
            HLLog.e("VALVOLIAInitConfig", "initData is empty");
            return;
        }

        try {
            VALVOLIAInitConfig config = HLStringUtils.jsonStringToObject(initData, VALVOLIAInitConfig.class);
            // A null result leaves all previous values in place. Otherwise every field is
            // overwritten with what the parsed copy holds, so a second call replaces earlier
            // values, even with null.
            if (config != null) {
                this.env = config.env;
                this.gameCode = config.gameCode;
                this.packageCode = config.packageCode;
                this.apiHost = config.apiHost;
                this.webHost = config.webHost;
                this.webLoginHost = config.webLoginHost;
                this.joymakerLoginHost = config.joymakerLoginHost;
                this.region = config.region;
            }
        } catch (Exception e) {
            HLLog.e("VALVOLIAInitConfig", "parseInitData error: " + e.getMessage());
        }
    }

    // ==================== Getters ====================

    /**
     * 获取环境
     */
    public String getEnv() {
        return env;
    }

    /**
     * 获取游戏代码
     */
    public String getGameCode() {
        return gameCode;
    }

    /**
     * 获取包代码
     */
    public String getPackageCode() {
        return packageCode;
    }

    /**
     * 获取 API 地址
     */
    public String getApiHost() {
        return apiHost;
    }

    /**
     * 获取 Web 页面地址
     */
    public String getWebHost() {
        return webHost;
    }

    /**
     * 获取 Web 登录 Host
     */
    public String getWebLoginHost() {
        return webLoginHost;
    }

    /**
     * 获取 Joymaker 登录 Host
     */
    public String getJoymakerLoginHost() {
        return joymakerLoginHost;
    }

    /**
     * 获取区域设置
     */
    public String getRegion() {
        return region;
    }
}
