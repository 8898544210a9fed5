package com.valvolia.impl.aliphoneauth;

public final class R {

    private R() { }

    public static final class id{
        public static final int container_icon = 2131230811;
        public static final int btn_close = 2131230803;
        public static final int btn_close_icon = 2131230804;

        public static final int text_another_login = 2131230912;
        public static final int jy_phone_auth_bg = 2131230839;

        private id() {}
    }

    public static final class style {
        public static final int AppTheme = 2131623941;
        public static final int Theme_Immersive_Dialog_Transparent = 2131624207;
        public static final int Theme_ImmersiveEdgeToEdge_Transparent = 2131624208;
        public static final int AppTheme_Normal = 2131623942;

        private style() {}
    }

    public static final class layout{
        public static final int custom_port_dialog_action_bar = 2131427362;

        private layout() {}
    }

    public static final class drawable {

        public static final int btn_uncheck = 2131165290;
        public static final int btn_checked = 2131165282;
        public static final int btn_close = 2131165284;
        public static final int bg = 2131165275;
        public static final int bg_click_login = 2131165276;
        public static final int bg_two = 2131165277;
        public static final int btn_clickable = 2131165283;
        public static final int btn_un_clickable = 2131165289;
        public static final int close = 2131165294;


        //弹窗背景
        public static final int dialog_page_background = 2131165295;

        public static final int logo = 2131165299;

        private drawable() {}

    }

    public static final class string {
        public static final int switch_msg = 2131558442;
        public static final int login = 2131558439;
        public static final int tips = 2131558443;

        public static final int custom_toast = 2131558437;

        private string() {}
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int colorPrimary = 2131034155;
        public static final int colorPrimaryDark = 2131034156;
        public static final int colorAccent = 2131034154;
        public static final int white = 2131034208;
        public static final int navColor = 2131034181;
        public static final int md_grey_700 = 2131034180;
        public static final int huanle_yellow = 2131034167;

        private color() {}
    }

    public static final class xml {
        public static final int network_security_config = 2131755009;

        private xml() {}
    }

    public static final class anim {
        public static final int in_activity = 2130771994;
        public static final int out_activity = 2130771995;
        public static final int protocol_shake = 2130771996;

        private anim() {}
    }


}
