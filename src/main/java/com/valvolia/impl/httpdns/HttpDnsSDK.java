/*
 * Configures and uses the Alibaba Cloud HTTPDNS client from a map of string parameters.
 * initHttpDns reads the parameters, builds an InitConfig and stores the account id in a static
 * field. cleanCache and getHostByNameAsync reuse that id and do nothing useful until it is set, so
 * initHttpDns must run first. Lookups run on a new thread and report back through the callback
 * inherited from SDKBase.
 */
package com.valvolia.impl.httpdns;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HTTPDNSResult;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.InitConfig;
import com.alibaba.sdk.android.httpdns.Region;
import com.alibaba.sdk.android.httpdns.RequestIpType;
import com.hl.base.utils.HLLog;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.define.SDKBase;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsSDK extends SDKBase {

    private static String TAG = "HttpDns";


    private static final String SECRET_KEY = "secret_key";
    private static final String ACCOUNT_ID = "account_id";
    /**
     * Static, so every instance shares the account id last passed to initHttpDns.
     */
    private static String accountId;
    private static final String AES_SECRET_KEY = "aes_secret_key";
    private static final String REGION_KEY = "region";
    private static final String ENABLE_CACHE_IP = "enable_cache_ip";
    private static final String IP_RANKING_LIST = "ip_ranking_list";
    private static final String PRE_RESOLVE_AFTER_NETWORK_CHANGED = "pre_resolve_after_network_changed";
    private static final String CONFIG_CACHE_TTL_CHANGER = "config_cache_ttl_changer";
    private static final String ENABLE_EXPIRED_IP = "enable_expired_ip";






    /**
     * Returns true without reading params; the client is configured later, in initHttpDns.
     */
    public boolean sdkInstall(Map<String, String> params) {
        return true;
    }

    @Override
    public void onCreate(Application app, String productInfo) {
        HLLog.i(HttpDnsSDK.class, "onCreate()");
        HLLog.i(TAG, "onActivityCreate");
    }

    @Override
    public void init(Activity activity) {
        HLLog.i(HttpDnsSDK.class, "init()");
    }


    public void initHttpDns(Map<String, String> params) {
        try {
            // 获取参数
            String secretKey = params.get(SECRET_KEY);
            // The id is stored before the emptiness check, so an empty account_id also clears any
            // earlier id and turns the other methods into no-ops.
            accountId = params.get(ACCOUNT_ID);
            String aesSecretKey = params.get(AES_SECRET_KEY);
            String region = params.get(REGION_KEY);
            String enableIp = params.get(ENABLE_CACHE_IP);
            String preResolveAfterNetworkChanged = params.get(PRE_RESOLVE_AFTER_NETWORK_CHANGED);
            String enableTTLChanger = params.get(CONFIG_CACHE_TTL_CHANGER);
            String enableExpiredIp = params.get(ENABLE_EXPIRED_IP);

            // 如果 accountId 为空，直接返回
            if (TextUtils.isEmpty(accountId)) {
                return;
            }

            // 创建 InitConfig.Builder
            InitConfig.Builder builder = new InitConfig.Builder();

            // 设置 secretKey
            if (!TextUtils.isEmpty(secretKey)) {
                builder.setSecretKey(secretKey);
            }

            // 设置 aesSecretKey
            if (!TextUtils.isEmpty(aesSecretKey)) {
                builder.setAesSecretKey(aesSecretKey);
            }

            // 设置注册的区域
            builder.setRegion(getRegion(region));

            // 是否开启 IP 缓存
            if (!TextUtils.isEmpty(enableIp)) {
                // Only "true", in any letter case, enables the option; any other non-empty text
                // explicitly disables it, and an empty value leaves the builder's default.
                builder.setEnableCacheIp(enableIp.equalsIgnoreCase("true"));
            }

            // 设置网络环境变化时是否重新查询
            if (!TextUtils.isEmpty(preResolveAfterNetworkChanged)) {
                builder.setPreResolveAfterNetworkChanged(preResolveAfterNetworkChanged.equalsIgnoreCase("true"));
            }

            // 设置是否返回过期 IP
            if (!TextUtils.isEmpty(enableExpiredIp)) {
                builder.setEnableExpiredIp(enableExpiredIp.equalsIgnoreCase("true"));
            }

            // 开启 HTTPS 请求
            builder.setEnableHttps(true);

            // 初始化
            InitConfig initConfig = builder.setContext(VALVOLIAProxy.getInstance().getApplicationContext())
                    .build();
            // 初始化 HttpDns
            HttpDns.init(accountId, initConfig);
        }catch (Exception e){
            HLLog.e(TAG,"initHttpDns error: " + e.getMessage());
        }
    }
    // 清除缓存的方法
    public void cleanCache(Map<String, String> params) {
        // The params argument is not read.
        if (!TextUtils.isEmpty(accountId)) {
            // 清除所有的缓存
            HttpDns.getService(accountId).cleanHostCache(null);
            HLLog.i(TAG, "cleanCache() called");
        } else {
            HLLog.e(TAG, "cleanCache() accountId is null or empty");
        }
    }

    public void getHostByNameAsync(final Map<String, String> params){
        // These checks return silently, so the caller gets no callback for a missing domain or an
        // uninitialized account.
        if(params == null || params.get("domain") == null || TextUtils.isEmpty(accountId)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String domain = params.get("domain");
                // Blocking lookup with automatic IPv4/IPv6 choice, which is why it runs on its own
                // thread.
                HTTPDNSResult result = HttpDns.getService(accountId).getHttpDnsResultForHostSync(domain, RequestIpType.auto);
                JSONObject keyValueJson = new JSONObject();
                try {
                    keyValueJson.put("domain", result.getHost());
                    // Address keys are added only when non-empty, so a result with no addresses
                    // yields JSON containing just "domain".
                    if (result.getIps() != null && result.getIps().length > 0) {
                        keyValueJson.put("ipv4", new JSONArray(result.getIps()));
                    }
                    if (result.getIpv6s() != null && result.getIpv6s().length > 0) {
                        keyValueJson.put("ipv6", new JSONArray(result.getIpv6s()));
                    }
                    // Reports code 0 and the JSON text under the name "getHostByNameAsync"; this
                    // runs on the worker thread, not the caller's.
                    HttpDnsSDK.this.callback("getHostByNameAsync", 0, "success", keyValueJson.toString());
                } catch (JSONException e) {
                    // If building the JSON fails, the error is only logged and no callback is
                    // sent.
                    HLLog.e(TAG, "error HTTPDNSResult:" + result.toString());
                }
            }
        }).start();
    }


    private Region getRegion(String region) {
        if (region == null) {
            return Region.SG;
        }
        // Matching ignores case, so "HK" and "hk" both give Region.HK; null or any unlisted code
        // gives Region.SG.
        String regionString = region.toLowerCase();
        switch (regionString) {
            case "hk":
                return Region.HK;
            case "de":
                return Region.DE;
            case "sg":
                return Region.SG;
            case "us":
                return Region.US;
            default:
                return Region.SG;
        }
    }

}
