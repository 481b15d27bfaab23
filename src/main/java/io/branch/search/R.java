package io.branch.search;

public final class R {

    public static final class attr {
        public static final int font = 2130968784;
        public static final int fontProviderAuthority = 2130968786;
        public static final int fontProviderCerts = 2130968787;
        public static final int fontProviderFetchStrategy = 2130968788;
        public static final int fontProviderFetchTimeout = 2130968789;
        public static final int fontProviderPackage = 2130968790;
        public static final int fontProviderQuery = 2130968791;
        public static final int fontStyle = 2130968792;
        public static final int fontWeight = 2130968793;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int branch_deepview_background = 2131099729;
        public static final int branch_deepview_button_background = 2131099730;
        public static final int branch_deepview_button_text = 2131099731;
        public static final int branch_deepview_divider = 2131099732;
        public static final int branch_deepview_image_background = 2131099733;
        public static final int branch_deepview_loading = 2131099734;
        public static final int notification_action_color_filter = 2131100040;
        public static final int notification_icon_bg_color = 2131100042;
        public static final int notification_material_background_media_default_color = 2131100044;
        public static final int primary_text_default_material_dark = 2131100067;
        public static final int ripple_material_light = 2131100073;
        public static final int secondary_text_default_material_dark = 2131100084;
        public static final int secondary_text_default_material_light = 2131100085;

        private color() {
        }
    }

    public static final class dimen {
        public static final int branch_deepview_app_icon_corners = 2131165279;
        public static final int branch_deepview_app_icon_size = 2131165280;
        public static final int branch_deepview_app_name_text = 2131165281;
        public static final int branch_deepview_button_corners = 2131165282;
        public static final int branch_deepview_button_description_text = 2131165283;
        public static final int branch_deepview_button_elevation = 2131165284;
        public static final int branch_deepview_button_margin_bottom = 2131165285;
        public static final int branch_deepview_button_margin_horizontal = 2131165286;
        public static final int branch_deepview_button_margin_top = 2131165287;
        public static final int branch_deepview_button_text = 2131165288;
        public static final int branch_deepview_corners = 2131165289;
        public static final int branch_deepview_description_text = 2131165290;
        public static final int branch_deepview_image_corners = 2131165291;
        public static final int branch_deepview_image_padding = 2131165292;
        public static final int branch_deepview_loading_radius = 2131165293;
        public static final int branch_deepview_loading_stroke = 2131165294;
        public static final int branch_deepview_title_text = 2131165295;
        public static final int compat_button_inset_horizontal_material = 2131165309;
        public static final int compat_button_inset_vertical_material = 2131165310;
        public static final int compat_button_padding_horizontal_material = 2131165311;
        public static final int compat_button_padding_vertical_material = 2131165312;
        public static final int compat_control_corner_material = 2131165313;
        public static final int notification_action_icon_size = 2131165718;
        public static final int notification_action_text_size = 2131165719;
        public static final int notification_big_circle_margin = 2131165720;
        public static final int notification_content_margin_start = 2131165721;
        public static final int notification_large_icon_height = 2131165731;
        public static final int notification_large_icon_width = 2131165732;
        public static final int notification_main_column_padding_top = 2131165733;
        public static final int notification_media_narrow_margin = 2131165737;
        public static final int notification_right_icon_size = 2131165740;
        public static final int notification_right_side_padding_top = 2131165741;
        public static final int notification_small_icon_background_padding = 2131165742;
        public static final int notification_small_icon_size_as_large = 2131165743;
        public static final int notification_subtext_size = 2131165744;
        public static final int notification_top_pad = 2131165745;
        public static final int notification_top_pad_large_text = 2131165746;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int branch_deepview_background = 2131230856;
        public static final int branch_deepview_button_background = 2131230857;
        public static final int branch_deepview_close = 2131230858;
        public static final int notification_action_background = 2131231340;
        public static final int notification_bg = 2131231342;
        public static final int notification_bg_low = 2131231343;
        public static final int notification_bg_low_normal = 2131231344;
        public static final int notification_bg_low_pressed = 2131231345;
        public static final int notification_bg_normal = 2131231346;
        public static final int notification_bg_normal_pressed = 2131231347;
        public static final int notification_icon_background = 2131231348;
        public static final int notification_template_icon_bg = 2131231349;
        public static final int notification_template_icon_low_bg = 2131231350;
        public static final int notification_tile_bg = 2131231351;
        public static final int notify_panel_notification_icon_bg = 2131231352;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131361824;
        public static final int action_container = 2131361832;
        public static final int action_divider = 2131361834;
        public static final int action_image = 2131361836;
        public static final int action_text = 2131361842;
        public static final int actions = 2131361844;
        public static final int async = 2131361881;
        public static final int blocking = 2131361893;
        public static final int branch_deepview_app_icon = 2131361897;
        public static final int branch_deepview_app_name = 2131361898;
        public static final int branch_deepview_button = 2131361899;
        public static final int branch_deepview_button_description = 2131361900;
        public static final int branch_deepview_close = 2131361901;
        public static final int branch_deepview_description = 2131361902;
        public static final int branch_deepview_extra = 2131361903;
        public static final int branch_deepview_image = 2131361904;
        public static final int branch_deepview_title = 2131361905;
        public static final int cancel_action = 2131361940;
        public static final int chronometer = 2131361969;
        public static final int end_padder = 2131362083;
        public static final int forever = 2131362126;
        public static final int icon = 2131362208;
        public static final int icon_group = 2131362213;
        public static final int info = 2131362249;
        public static final int italic = 2131362251;
        public static final int line1 = 2131362282;
        public static final int line3 = 2131362283;
        public static final int media_actions = 2131362321;
        public static final int normal = 2131362358;
        public static final int notification_background = 2131362361;
        public static final int notification_main_column = 2131362363;
        public static final int notification_main_column_container = 2131362364;
        public static final int right_icon = 2131362433;
        public static final int right_side = 2131362434;
        public static final int status_bar_latest_event_content = 2131362544;
        public static final int text = 2131362569;
        public static final int text2 = 2131362570;
        public static final int time = 2131362586;
        public static final int title = 2131362593;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427334;
        public static final int google_play_services_version = 2131427382;
        public static final int status_bar_notification_info_maxnum = 2131427399;

        private integer() {
        }
    }

    public static final class layout {
        public static final int branch_deepview = 2131558459;
        public static final int branch_deepview_button = 2131558460;
        public static final int branch_deepview_content = 2131558461;
        public static final int branch_deepview_toolbar = 2131558462;
        public static final int notification_action = 2131558697;
        public static final int notification_action_tombstone = 2131558698;
        public static final int notification_media_action = 2131558701;
        public static final int notification_media_cancel_action = 2131558702;
        public static final int notification_template_big_media = 2131558703;
        public static final int notification_template_big_media_custom = 2131558704;
        public static final int notification_template_big_media_narrow = 2131558705;
        public static final int notification_template_big_media_narrow_custom = 2131558706;
        public static final int notification_template_custom_big = 2131558707;
        public static final int notification_template_icon_group = 2131558708;
        public static final int notification_template_lines_media = 2131558709;
        public static final int notification_template_media = 2131558710;
        public static final int notification_template_media_custom = 2131558711;
        public static final int notification_template_part_chronometer = 2131558712;
        public static final int notification_template_part_time = 2131558713;

        private layout() {
        }
    }

    public static final class string {
        public static final int branch_deepview_button = 2131755098;
        public static final int branch_deepview_button_description = 2131755099;
        public static final int common_google_play_services_unknown_issue = 2131755154;
        public static final int status_bar_notification_info_overflow = 2131755948;

        private string() {
        }
    }

    public static final class style {
        public static final int BranchDeepViewFragment = 2131820717;
        public static final int TextAppearance_Compat_Notification = 2131820869;
        public static final int TextAppearance_Compat_Notification_Info = 2131820870;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820871;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820872;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820873;
        public static final int TextAppearance_Compat_Notification_Media = 2131820874;
        public static final int TextAppearance_Compat_Notification_Time = 2131820875;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820876;
        public static final int TextAppearance_Compat_Notification_Title = 2131820877;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820878;
        public static final int Widget_Compat_NotificationActionContainer = 2131821010;
        public static final int Widget_Compat_NotificationActionText = 2131821011;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968784, 2130968792, 2130968793};

        private styleable() {
        }
    }
}
