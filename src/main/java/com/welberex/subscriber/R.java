package com.welberex.subscriber;

public final class R {
    public static final class dimen {
        public static final int welberex_subscriber_button_text_size = 2131230723;
        public static final int welberex_subscriber_edit_text_size = 2131230722;
        public static final int welberex_subscriber_info_text_size = 2131230721;
        public static final int welberex_subscriber_privacy_text_size = 2131230725;
        public static final int welberex_subscriber_thanks_text_size = 2131230724;
        public static final int welberex_subscriber_title_size = 2131230720;
    }

    public static final class drawable {
        public static final int welberex_subscriber_backgr = 2130837504;
        public static final int welberex_subscriber_border = 2130837505;
        public static final int welberex_subscriber_button_backtomenu = 2130837506;
        public static final int welberex_subscriber_button_close = 2130837507;
        public static final int welberex_subscriber_button_subscribe = 2130837508;
        public static final int welberex_subscriber_left_border = 2130837509;
        public static final int welberex_subscriber_top = 2130837510;
    }

    public static final class string {
        public static final int welberex_subscriber_accepted = 2131099677;
        public static final int welberex_subscriber_back = 2131099678;
        public static final int welberex_subscriber_email_hint = 2131099679;
        public static final int welberex_subscriber_error_title = 2131099682;
        public static final int welberex_subscriber_info = 2131099673;
        public static final int welberex_subscriber_invalid_email_text = 2131099683;
        public static final int welberex_subscriber_name_hint = 2131099680;
        public static final int welberex_subscriber_ok = 2131099685;
        public static final int welberex_subscriber_privacy = 2131099674;
        public static final int welberex_subscriber_request_failed = 2131099684;
        public static final int welberex_subscriber_subscribe = 2131099675;
        public static final int welberex_subscriber_thanks = 2131099676;
        public static final int welberex_subscriber_title = 2131099672;
        public static final int welberex_subscriber_wait = 2131099681;
    }

    public static final class color {
        public static final int dark_grey = 2131296256;
        public static final int white = 2131296257;
    }

    public static final class id {
        public static final int NewsletterLayout = 2131427528;
        public static final int welberex_subscriber_BackButton = 2131427340;
        public static final int welberex_subscriber_EmailEditText = 2131427344;
        public static final int welberex_subscriber_InfoTextView = 2131427341;
        public static final int welberex_subscriber_NameEditText = 2131427343;
        public static final int welberex_subscriber_PrivacyTextView = 2131427348;
        public static final int welberex_subscriber_SubscribeButton = 2131427345;
        public static final int welberex_subscriber_SubscribeLayout = 2131427342;
        public static final int welberex_subscriber_ThankButton = 2131427347;
        public static final int welberex_subscriber_ThankLayout = 2131427346;
    }

    public static final class layout {
        public static final int welberex_subscriber_layout = 2130903044;
        public static final int subscriber_layout = 2130903082;
    }
}
