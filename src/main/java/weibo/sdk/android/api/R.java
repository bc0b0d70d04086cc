package weibo.sdk.android.api;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034116;
        public static final int weibosdk_dialog_bottom_margin = 2131034115;
        public static final int weibosdk_dialog_left_margin = 2131034112;
        public static final int weibosdk_dialog_right_margin = 2131034114;
        public static final int weibosdk_dialog_top_margin = 2131034113;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837607;
        public static final int weibosdk_dialog_bg = 2130837828;
    }

    public static final class id {
        public static final int action_settings = 2131230908;
    }

    public static final class layout {
        public static final int activity_main = 2130903042;
    }

    public static final class menu {
        public static final int main = 2131427329;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
