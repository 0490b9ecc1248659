package android.support.a;

public final class R {

    public static final class id {
        public static final int action_container = 2131296277;
        public static final int action_divider = 2131296279;
        public static final int action_image = 2131296280;
        public static final int action_text = 2131296291;
        public static final int actions = 2131296293;
        public static final int async = 2131296317;
        public static final int blocking = 2131296323;
        public static final int chronometer = 2131296384;
        public static final int forever = 2131296454;
        public static final int icon = 2131296487;
        public static final int icon_group = 2131296488;
        public static final int info = 2131296505;
        public static final int italic = 2131296507;
        public static final int line1 = 2131296570;
        public static final int line3 = 2131296571;
        public static final int normal = 2131296617;
        public static final int notification_background = 2131296619;
        public static final int notification_main_column = 2131296620;
        public static final int notification_main_column_container = 2131296621;
        public static final int right_icon = 2131296659;
        public static final int right_side = 2131296660;
        public static final int tag_transition_group = 2131296760;
        public static final int text = 2131296761;
        public static final int text2 = 2131296762;
        public static final int time = 2131296772;
        public static final int title = 2131296773;
    }


    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamily = new int[]{
                2130968746, 2130968747, 2130968748,
                2130968749, 2130968750, 2130968751
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        public static final int[] FontFamilyFont = new int[]{
                16844082, 16844083, 16844095, 2130968744,
                2130968752, 2130968753
        };
    }
}
