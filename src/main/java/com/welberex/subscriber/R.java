package com.welberex.subscriber;

public final class R {
    public static final class color {
        public static final int white=0x7f050006;
        public static final int dark_grey=0x7f05000a;
    }
    public static final class dimen {
        public static final int welberex_subscriber_title_size=0x7f060012;
        public static final int welberex_subscriber_info_text_size=0x7f060013;
        public static final int welberex_subscriber_edit_text_size=0x7f060014;
        public static final int welberex_subscriber_button_text_size=0x7f060015;
        public static final int welberex_subscriber_thanks_text_size=0x7f060016;
        public static final int welberex_subscriber_privacy_text_size=0x7f060017;
    }
    public static final class drawable {
        public static final int welberex_subscriber_backgr=0x7f020000;
        public static final int welberex_subscriber_border=0x7f020001;
        public static final int welberex_subscriber_button_backtomenu=0x7f020002;
        public static final int welberex_subscriber_button_close=0x7f020003;
        public static final int welberex_subscriber_button_subscribe=0x7f020004;
        public static final int welberex_subscriber_left_border=0x7f020005;
        public static final int welberex_subscriber_top=0x7f020006;
    }
    public static final class id {
        public static final int welberex_subscriber_InfoTextView=0x7f0b000d;
        public static final int welberex_subscriber_BackButton=0x7f0b000c;
        public static final int welberex_subscriber_SubscribeLayout=0x7f0b000e;
        public static final int welberex_subscriber_NameEditText=0x7f0b000f;
        public static final int welberex_subscriber_EmailEditText=0x7f0b0010;
        public static final int welberex_subscriber_SubscribeButton=0x7f0b0011;
        public static final int welberex_subscriber_ThankLayout=0x7f0b0012;
        public static final int welberex_subscriber_ThankButton=0x7f0b0013;
        public static final int welberex_subscriber_PrivacyTextView=0x7f0b0014;
        public static final int NewsletterLayout=0x7f0b0095;
    }
    public static final class layout {
        public static final int subscriber_layout=0x7f03002b;
        public static final int welberex_subscriber_layout=0x7f030004;
    }
    public static final class string {
        public static final int welberex_subscriber_title=0x7f070069;
        public static final int welberex_subscriber_info=0x7f07006a;
        public static final int welberex_subscriber_privacy=0x7f07006b;
        public static final int welberex_subscriber_subscribe=0x7f07006c;
        public static final int welberex_subscriber_thanks=0x7f07006d;
        public static final int welberex_subscriber_accepted=0x7f07006e;
        public static final int welberex_subscriber_back=0x7f07006f;
        public static final int welberex_subscriber_email_hint=0x7f070070;
        public static final int welberex_subscriber_name_hint=0x7f070071;
        public static final int welberex_subscriber_wait=0x7f070072;
        public static final int welberex_subscriber_error_title=0x7f070073;
        public static final int welberex_subscriber_invalid_email_text=0x7f070074;
        public static final int welberex_subscriber_request_failed=0x7f070075;
        public static final int welberex_subscriber_ok=0x7f070076;
    }
}
