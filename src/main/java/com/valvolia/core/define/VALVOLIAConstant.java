/*
 * Shared constants: config file and key names, integer result codes used in callbacks, the field
 * names for code, msg and data, and one nested class per module. Each module class pairs a short
 * module name with a fully qualified class name.
 */
package com.valvolia.core.define;

public class VALVOLIAConstant {

    public static final String JOY_CONFIG = "joy_config.json";
    public static final String JOY_MODULE_CONFIG = "calrevia_config";
    public static final String MODULE_NAME = "module_name";
    public static final String IGNORE_MODULE_NAME = "common";

    /**
     * These are the values passed as the code argument of CallbackManager.callback; codes 0 to 7
     * run consecutively, while 1001 and 1003 stand apart.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int CANCEL = 2;
    public static final int SDKLoginError = 3;
    public static final int PLAY_TIME_LIMIT = 4;
    public static final int NETWORK_ERROR = 5;
    /**
     * ClassUtils.invoke reports this code for every reflection failure, not only for a missing
     * method.
     */
    public static final int CODE_INVOKE_NO_SUCH_FUNC = 6;     //侧重API   调用是否正确
    public static final int CODE_INVOKE_NO_OBJECT = 7;        //侧重初始化   等初始化类是否正常返回
    public static final int NEED_INSTALL_APP = 1001;        //需要安装app
    public static final int SKUS_DETAILS_LIST_EMPTY = 1003; //商品列表查询为空

    public static final class callback {
        /**
         * Each key names one of the three result values, code, msg and data, that callback also
         * takes as parameters.
         */
        public static final String CALLBACK_CODE_STR = "code";
        public static final String CALLBACK_MSG_STR = "msg";
        public static final String CALLBACK_DATA_STR = "data";
    }

    public static final class advert {
        public static final String MODULE_NAME = "advert";
        /**
         * Each nested module class keeps its short MODULE_NAME next to a fully qualified class
         * name, so both are changed in one place.
         */
        public static final String CLASS_NAME = "com.calrevia.sdk.joymaker.module.advert.AdvertModule";
    }

    public static final class platform {
        public static final String MODULE_NAME = "platform";
        public static final String CLASS_NAME = "com.calrevia.sdk.joymaker.module.platform.PlatformModule";
    }

    public static final class statistic {
        public static final String MODULE_NAME = "statistic";
        public static final String CLASS_NAME = "com.calrevia.sdk.joymaker.module.statistic.StatisticModule";
    }


}
