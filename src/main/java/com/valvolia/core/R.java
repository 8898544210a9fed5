package com.valvolia.core;

/** @noinspection ALL*/
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int icon_back = 2131165296;

        public static final int icon_close = 2131165297;

        public static final int icon_forward = 2131165298;
    }

    public static final class id {
        private id() {}

        public static final int iv_left_back = 2131230836;

        public static final int iv_left_forward = 2131230837;

        public static final int iv_right_close = 2131230838;

        public static final int m_web_view = 2131230844;

        public static final int tv_title = 2131230920;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_web_view = 2131427357;

        public static final int common_title_bar = 2131427360;
    }

    public static final class style {
        private style() {}

        public static final int WebViewTheme = 2131624220;
    }

    public static final class xml {
        private xml() {}

        public static final int calrevia_file_paths = 2131755008;
    }
}
