package com.tornerel.ads.mediations;

public final class R {
    public static final class attr {
        public static final int font = 2130837619;
        public static final int fontProviderAuthority = 2130837621;
        public static final int fontProviderCerts = 2130837622;
        public static final int fontProviderFetchStrategy = 2130837623;
        public static final int fontProviderFetchTimeout = 2130837624;
        public static final int fontProviderPackage = 2130837625;
        public static final int fontProviderQuery = 2130837626;
        public static final int fontStyle = 2130837627;
        public static final int fontWeight = 2130837629;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }
    public static final class color {
        public static final int choc_button_bg_color = 2130968627;
        public static final int choc_button_text_color = 2130968628;
        public static final int notification_action_color_filter = 2130968651;
        public static final int notification_icon_bg_color = 2130968652;
        public static final int notification_material_background_media_default_color = 2130968653;
        public static final int primary_text_default_material_dark = 2130968658;
        public static final int ripple_material_light = 2130968663;
        public static final int secondary_text_default_material_dark = 2130968664;
        public static final int secondary_text_default_material_light = 2130968665;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034187;
        public static final int compat_button_inset_vertical_material = 2131034188;
        public static final int compat_button_padding_horizontal_material = 2131034189;
        public static final int compat_button_padding_vertical_material = 2131034190;
        public static final int compat_control_corner_material = 2131034191;
        public static final int notification_action_icon_size = 2131034203;
        public static final int notification_action_text_size = 2131034204;
        public static final int notification_big_circle_margin = 2131034205;
        public static final int notification_content_margin_start = 2131034206;
        public static final int notification_large_icon_height = 2131034207;
        public static final int notification_large_icon_width = 2131034208;
        public static final int notification_main_column_padding_top = 2131034209;
        public static final int notification_media_narrow_margin = 2131034210;
        public static final int notification_right_icon_size = 2131034211;
        public static final int notification_right_side_padding_top = 2131034212;
        public static final int notification_small_icon_background_padding = 2131034213;
        public static final int notification_small_icon_size_as_large = 2131034214;
        public static final int notification_subtext_size = 2131034215;
        public static final int notification_top_pad = 2131034216;
        public static final int notification_top_pad_large_text = 2131034217;
    }
    public static final class drawable {
        public static final int ic_tornerel_ads_close = 2131099740;
        public static final int ic_tornerel_ads_comm_star = 2131099741;
        public static final int ic_tornerel_ads_comm_star_fill = 2131099742;
        public static final int ic_tornerel_ads_exchange_close = 2131099743;
        public static final int ic_tornerel_ads_exchange_volume_off = 2131099744;
        public static final int ic_tornerel_ads_exchange_volume_on = 2131099745;
        public static final int ic_tornerel_ads_volume_off = 2131099746;
        public static final int ic_tornerel_ads_volume_on = 2131099747;
        public static final int ic_toutiao_pause_icon = 2131099748;
        public static final int notification_action_background = 2131099749;
        public static final int notification_bg = 2131099750;
        public static final int notification_bg_low = 2131099751;
        public static final int notification_bg_low_normal = 2131099752;
        public static final int notification_bg_low_pressed = 2131099753;
        public static final int notification_bg_normal = 2131099754;
        public static final int notification_bg_normal_pressed = 2131099755;
        public static final int notification_icon_background = 2131099756;
        public static final int notification_template_icon_bg = 2131099757;
        public static final int notification_template_icon_low_bg = 2131099758;
        public static final int notification_tile_bg = 2131099759;
        public static final int notify_panel_notification_icon_bg = 2131099760;
        public static final int tornerel_ads_exchange_volume_bg = 2131099761;
        public static final int tornerel_ads_native_button_bg = 2131099762;
        public static final int tornerel_ads_nativead_card_bg = 2131099763;
        public static final int tornerel_ads_ratingbar_progress = 2131099764;
        public static final int tornerel_ads_volume_bg = 2131099765;
    }
    public static final class id {
        public static final int action0 = 2131165190;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165225;
        public static final int blocking = 2131165227;
        public static final int cancel_action = 2131165230;
        public static final int choc_close_ads = 2131165235;
        public static final int choc_count_down = 2131165236;
        public static final int chronometer = 2131165237;
        public static final int end_padder = 2131165250;
        public static final int forever = 2131165256;
        public static final int icon = 2131165260;
        public static final int icon_group = 2131165261;
        public static final int imageView_endCover = 2131165264;
        public static final int imageView_mute = 2131165265;
        public static final int imageview_close = 2131165266;
        public static final int info = 2131165267;
        public static final int italic = 2131165268;
        public static final int layout_adview = 2131165269;
        public static final int layout_bottom = 2131165270;
        public static final int layout_button = 2131165271;
        public static final int layout_container = 2131165272;
        public static final int layout_info = 2131165273;
        public static final int layout_root = 2131165274;
        public static final int layout_title = 2131165275;
        public static final int layout_top = 2131165276;
        public static final int line1 = 2131165278;
        public static final int line3 = 2131165279;
        public static final int media_actions = 2131165282;
        public static final int normal = 2131165288;
        public static final int notification_background = 2131165289;
        public static final int notification_main_column = 2131165290;
        public static final int notification_main_column_container = 2131165291;
        public static final int right_icon = 2131165297;
        public static final int right_side = 2131165298;
        public static final int roundProgressBar = 2131165299;
        public static final int status_bar_latest_event_content = 2131165325;
        public static final int tornerel_ads_native_adchoices_layout = 2131165332;
        public static final int tornerel_ads_native_advertiser_text = 2131165333;
        public static final int tornerel_ads_native_body_text = 2131165334;
        public static final int tornerel_ads_native_calltoaction_text = 2131165335;
        public static final int tornerel_ads_native_icon_layout = 2131165336;
        public static final int tornerel_ads_native_mediaview_layout = 2131165337;
        public static final int tornerel_ads_native_mixfull_close = 2131165338;
        public static final int tornerel_ads_native_price_text = 2131165339;
        public static final int tornerel_ads_native_rating_text = 2131165340;
        public static final int tornerel_ads_native_ratingbar = 2131165341;
        public static final int tornerel_ads_native_store_text = 2131165342;
        public static final int tornerel_ads_native_subtitle_text = 2131165343;
        public static final int tornerel_ads_native_title_text = 2131165344;
        public static final int text = 2131165345;
        public static final int text2 = 2131165346;
        public static final int textView_time = 2131165349;
        public static final int time = 2131165350;
        public static final int title = 2131165351;
        public static final int videoView = 2131165472;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230724;
    }
    public static final class layout {
        public static final int activity_tornerel_ads_exchange_vast = 2131296284;
        public static final int notification_action = 2131296286;
        public static final int notification_action_tombstone = 2131296287;
        public static final int notification_media_action = 2131296288;
        public static final int notification_media_cancel_action = 2131296289;
        public static final int notification_template_big_media = 2131296290;
        public static final int notification_template_big_media_custom = 2131296291;
        public static final int notification_template_big_media_narrow = 2131296292;
        public static final int notification_template_big_media_narrow_custom = 2131296293;
        public static final int notification_template_custom_big = 2131296294;
        public static final int notification_template_icon_group = 2131296295;
        public static final int notification_template_lines_media = 2131296296;
        public static final int notification_template_media = 2131296297;
        public static final int notification_template_media_custom = 2131296298;
        public static final int notification_template_part_chronometer = 2131296299;
        public static final int notification_template_part_time = 2131296300;
        public static final int tornerel_ads_activity_mixfullad = 2131296305;
        public static final int tornerel_ads_activity_unity_splash = 2131296306;
        public static final int tornerel_ads_activity_vast = 2131296307;
        public static final int tornerel_ads_mute_layout = 2131296308;
        public static final int tornerel_ads_nativead_full_1 = 2131296309;
        public static final int tornerel_ads_nativead_full_2 = 2131296310;
        public static final int tornerel_ads_nativead_full_3 = 2131296311;
        public static final int tornerel_ads_nativead_full_4 = 2131296312;
        public static final int tornerel_ads_nativead_large_1 = 2131296313;
        public static final int tornerel_ads_nativead_large_2 = 2131296314;
        public static final int tornerel_ads_nativead_large_3 = 2131296315;
        public static final int tornerel_ads_nativead_large_4 = 2131296316;
        public static final int tornerel_ads_nativead_medium = 2131296317;
        public static final int tornerel_ads_nativead_small = 2131296318;
        public static final int tornerel_ads_timer_layout = 2131296319;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427421;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493100;
        public static final int TextAppearance_Compat_Notification_Info = 2131493101;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493102;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493103;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493104;
        public static final int TextAppearance_Compat_Notification_Media = 2131493105;
        public static final int TextAppearance_Compat_Notification_Time = 2131493106;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493107;
        public static final int TextAppearance_Compat_Notification_Title = 2131493108;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493109;
        public static final int Widget_Compat_NotificationActionContainer = 2131493217;
        public static final int Widget_Compat_NotificationActionText = 2131493218;
    }
    public static final class xml {
        public static final int toutiao_file_paths = 2131623938;
    }
    public static final class styleable {
        public static final int[] FontFamily = {
            2130837621, 2130837622, 2130837623, 2130837624, 2130837625, 2130837626
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130837619,
            2130837627, 2130837628, 2130837629, 2130837766
        };
    }
}
