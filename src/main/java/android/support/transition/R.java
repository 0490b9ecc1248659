package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 0x7f090015;
        public static final int action_divider = 0x7f090017;
        public static final int action_image = 0x7f090018;
        public static final int action_text = 0x7f090023;
        public static final int actions = 0x7f090025;
        public static final int async = 0x7f09003d;
        public static final int blocking = 0x7f090043;
        public static final int chronometer = 0x7f090080;
        public static final int forever = 0x7f0900c6;
        public static final int ghost_view = 0x7f0900ca;
        public static final int icon = 0x7f0900e7;
        public static final int icon_group = 0x7f0900e8;
        public static final int info = 0x7f0900f9;
        public static final int italic = 0x7f0900fb;
        public static final int line1 = 0x7f09013a;
        public static final int line3 = 0x7f09013b;
        public static final int normal = 0x7f090169;
        public static final int notification_background = 0x7f09016b;
        public static final int notification_main_column = 0x7f09016c;
        public static final int notification_main_column_container = 0x7f09016d;
        public static final int parent_matrix = 0x7f090178;
        public static final int right_icon = 0x7f090193;
        public static final int right_side = 0x7f090194;
        public static final int save_image_matrix = 0x7f0901a4;
        public static final int save_non_transition_alpha = 0x7f0901a5;
        public static final int save_scale_type = 0x7f0901a6;
        public static final int tag_transition_group = 0x7f0901f8;
        public static final int text = 0x7f0901f9;
        public static final int text2 = 0x7f0901fa;
        public static final int time = 0x7f090204;
        public static final int title = 0x7f090205;
        public static final int transition_current_scene = 0x7f09020f;
        public static final int transition_layout_save = 0x7f090210;
        public static final int transition_position = 0x7f090211;
        public static final int transition_scene_layoutid_cache = 0x7f090212;
        public static final int transition_transform = 0x7f090213;
    }
}
