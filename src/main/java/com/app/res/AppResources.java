/*
 * Groups int identifiers for drawables and dimensions into two nested holder classes whose fields
 * callers read by qualified name, such as AppResources.DrawableRes.close. The class has no
 * methods. Fields given a literal initializer are compile-time constants, and the compiler copies
 * them into every class that reads them. Four fields, three in DrawableRes and one in DimenRes,
 * are declared blank and assigned in a static initializer. They are read at run time, and the
 * first such read triggers that holder's initialization. Within each holder the values rise in the
 * same order as the alphabetically sorted names.
 */
package com.app.res;

/**
 * Declared final, so it cannot be subclassed. It has no fields of its own, and each nested holder
 * is initialized separately, on its own first active use, such as the first read of one of its
 * blank fields.
 */
public final class AppResources {

    /**
     * Every field here holds a distinct value, and the values increase in the same order as the
     * names, from abc_ab_share_pack_mtrl_alpha at 2131230737 to tooltip_frame_light at 2131231146.
     */
    public static final class DrawableRes {

        /**
         * Starts a run of 84 abc_ fields, each exactly one above the field before it, so the run
         * ends at abc_vector_test with 2131230737 + 83 = 2131230820. These fields have literal
         * initializers, so a class compiled against them keeps its own copy of the number. A
         * changed value reaches those callers only once they are recompiled.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230737;

        public static final int abc_action_bar_item_background_material = 2131230738;

        public static final int abc_btn_borderless_material = 2131230739;

        public static final int abc_btn_check_material = 2131230740;

        public static final int abc_btn_check_to_on_mtrl_000 = 2131230741;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131230742;

        public static final int abc_btn_colored_material = 2131230743;

        public static final int abc_btn_default_mtrl_shape = 2131230744;

        public static final int abc_btn_radio_material = 2131230745;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230746;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230747;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230748;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230749;

        public static final int abc_cab_background_internal_bg = 2131230750;

        public static final int abc_cab_background_top_material = 2131230751;

        public static final int abc_cab_background_top_mtrl_alpha = 2131230752;

        public static final int abc_control_background_material = 2131230753;

        public static final int abc_dialog_material_background = 2131230754;

        public static final int abc_edit_text_material = 2131230755;

        public static final int abc_ic_ab_back_material = 2131230756;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230757;

        public static final int abc_ic_clear_material = 2131230758;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230759;

        public static final int abc_ic_go_search_api_material = 2131230760;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230761;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230762;

        public static final int abc_ic_menu_overflow_material = 2131230763;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230764;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230765;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131230766;

        public static final int abc_ic_search_api_material = 2131230767;

        public static final int abc_ic_star_black_16dp = 2131230768;

        public static final int abc_ic_star_black_36dp = 2131230769;

        public static final int abc_ic_star_black_48dp = 2131230770;

        public static final int abc_ic_star_half_black_16dp = 2131230771;

        public static final int abc_ic_star_half_black_36dp = 2131230772;

        public static final int abc_ic_star_half_black_48dp = 2131230773;

        public static final int abc_ic_voice_search_api_material = 2131230774;

        public static final int abc_item_background_holo_dark = 2131230775;

        public static final int abc_item_background_holo_light = 2131230776;

        public static final int abc_list_divider_material = 2131230777;

        public static final int abc_list_divider_mtrl_alpha = 2131230778;

        public static final int abc_list_focused_holo = 2131230779;

        public static final int abc_list_longpressed_holo = 2131230780;

        public static final int abc_list_pressed_holo_dark = 2131230781;

        public static final int abc_list_pressed_holo_light = 2131230782;

        public static final int abc_list_selector_background_transition_holo_dark = 2131230783;

        public static final int abc_list_selector_background_transition_holo_light = 2131230784;

        public static final int abc_list_selector_disabled_holo_dark = 2131230785;

        public static final int abc_list_selector_disabled_holo_light = 2131230786;

        public static final int abc_list_selector_holo_dark = 2131230787;

        public static final int abc_list_selector_holo_light = 2131230788;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230789;

        public static final int abc_popup_background_mtrl_mult = 2131230790;

        public static final int abc_ratingbar_indicator_material = 2131230791;

        public static final int abc_ratingbar_material = 2131230792;

        public static final int abc_ratingbar_small_material = 2131230793;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230794;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230795;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230796;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131230797;

        public static final int abc_scrubber_track_mtrl_alpha = 2131230798;

        public static final int abc_seekbar_thumb_material = 2131230799;

        public static final int abc_seekbar_tick_mark_material = 2131230800;

        public static final int abc_seekbar_track_material = 2131230801;

        /**
         * Like every literal-initialized field here, this value is a constant expression. It may
         * serve as a switch case label or as an annotation element value, which the blank fields
         * further down cannot.
         */
        public static final int abc_spinner_mtrl_am_alpha = 2131230802;

        public static final int abc_spinner_textfield_background_material = 2131230803;

        public static final int abc_switch_thumb_material = 2131230804;

        public static final int abc_switch_track_mtrl_alpha = 2131230805;

        public static final int abc_tab_indicator_material = 2131230806;

        public static final int abc_tab_indicator_mtrl_alpha = 2131230807;

        public static final int abc_text_cursor_material = 2131230808;

        /**
         * The six text_select_handle fields take the consecutive values 2131230809 through
         * 2131230814, alternating between the dark and light names.
         */
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230809;

        public static final int abc_text_select_handle_left_mtrl_light = 2131230810;

        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230811;

        public static final int abc_text_select_handle_middle_mtrl_light = 2131230812;

        public static final int abc_text_select_handle_right_mtrl_dark = 2131230813;

        public static final int abc_text_select_handle_right_mtrl_light = 2131230814;

        public static final int abc_textfield_activated_mtrl_alpha = 2131230815;

        public static final int abc_textfield_default_mtrl_alpha = 2131230816;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230817;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131230818;

        public static final int abc_textfield_search_material = 2131230819;

        public static final int abc_vector_test = 2131230820;

        /**
         * Left without an initializer, so Java requires the static block below to assign it
         * exactly once, and dropping or duplicating that assignment is a compile error. It is not
         * a constant variable, so readers fetch 2131230841 at run time, and it cannot appear as a
         * switch case label.
         */
        public static final int close;

        /**
         * Also a blank final, under the same rules as close; its value, 2131230941, comes from the
         * static block.
         */
        public static final int hoteldad_widget_gradient_drawable;

        /**
         * The third blank final in this holder, set to 2131230949 in the static block, which is
         * still below the next literal value 2131231066.
         */
        public static final int ic_arrow_back_white_24dp;

        /**
         * Literal initializers resume here with 12 consecutive values, 2131231066 through
         * 2131231077 (2131231066 + 11), after a jump up from 2131230949.
         */
        public static final int notification_action_background = 2131231066;

        public static final int notification_bg = 2131231067;

        public static final int notification_bg_low = 2131231068;

        public static final int notification_bg_low_normal = 2131231069;

        public static final int notification_bg_low_pressed = 2131231070;

        public static final int notification_bg_normal = 2131231071;

        public static final int notification_bg_normal_pressed = 2131231072;

        public static final int notification_icon_background = 2131231073;

        public static final int notification_template_icon_bg = 2131231074;

        public static final int notification_template_icon_low_bg = 2131231075;

        public static final int notification_tile_bg = 2131231076;

        public static final int notify_panel_notification_icon_bg = 2131231077;

        /**
         * The last two fields, 2131231145 and 2131231146, are the largest values in this holder.
         */
        public static final int tooltip_frame_dark = 2131231145;

        public static final int tooltip_frame_light = 2131231146;

        static {
            // 2131230841 falls between abc_vector_test at 2131230820 and
            // hoteldad_widget_gradient_drawable at 2131230941, so the values still follow name
            // order.
            close = 2131230841;
            hoteldad_widget_gradient_drawable = 2131230941;
            // 2131230949 stays below notification_action_background at 2131231066, which keeps the
            // order increasing through all 101 drawable fields.
            ic_arrow_back_white_24dp = 2131230949;
        }

    }

    /**
     * Same layout as DrawableRes, but its values start at 2131165185. Every value is distinct, and
     * the values increase with the names, ending at tooltip_y_offset_touch with 2131165860.
     */
    public static final class DimenRes {

        /**
         * Starts a run of 75 consecutive abc_ values, from 2131165185 to 2131165259 (2131165185 +
         * 74), ending at abc_text_size_title_material_toolbar.
         */
        public static final int abc_action_bar_content_inset_material = 2131165185;

        public static final int abc_action_bar_content_inset_with_nav = 2131165186;

        public static final int abc_action_bar_default_height_material = 2131165187;

        public static final int abc_action_bar_default_padding_end_material = 2131165188;

        public static final int abc_action_bar_default_padding_start_material = 2131165189;

        public static final int abc_action_bar_elevation_material = 2131165190;

        public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;

        public static final int abc_action_bar_overflow_padding_end_material = 2131165192;

        public static final int abc_action_bar_overflow_padding_start_material = 2131165193;

        public static final int abc_action_bar_stacked_max_height = 2131165194;

        public static final int abc_action_bar_stacked_tab_max_width = 2131165195;

        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;

        public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;

        public static final int abc_action_button_min_height_material = 2131165198;

        public static final int abc_action_button_min_width_material = 2131165199;

        public static final int abc_action_button_min_width_overflow_material = 2131165200;

        public static final int abc_alert_dialog_button_bar_height = 2131165201;

        public static final int abc_alert_dialog_button_dimen = 2131165202;

        public static final int abc_button_inset_horizontal_material = 2131165203;

        public static final int abc_button_inset_vertical_material = 2131165204;

        public static final int abc_button_padding_horizontal_material = 2131165205;

        /**
         * As in DrawableRes, each literal-initialized field here is copied into callers at compile
         * time. Changing one of these numbers therefore needs every reader recompiled, while the
         * single blank field below is always read fresh from this class.
         */
        public static final int abc_button_padding_vertical_material = 2131165206;

        public static final int abc_cascading_menus_min_smallest_width = 2131165207;

        public static final int abc_config_prefDialogWidth = 2131165208;

        public static final int abc_control_corner_material = 2131165209;

        public static final int abc_control_inset_material = 2131165210;

        public static final int abc_control_padding_material = 2131165211;

        public static final int abc_dialog_corner_radius_material = 2131165212;

        public static final int abc_dialog_fixed_height_major = 2131165213;

        public static final int abc_dialog_fixed_height_minor = 2131165214;

        public static final int abc_dialog_fixed_width_major = 2131165215;

        public static final int abc_dialog_fixed_width_minor = 2131165216;

        public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;

        public static final int abc_dialog_list_padding_top_no_title = 2131165218;

        public static final int abc_dialog_min_width_major = 2131165219;

        public static final int abc_dialog_min_width_minor = 2131165220;

        public static final int abc_dialog_padding_material = 2131165221;

        public static final int abc_dialog_padding_top_material = 2131165222;

        public static final int abc_dialog_title_divider_material = 2131165223;

        /**
         * abc_disabled_alpha_material_dark and the later disabled_alpha_material_dark are separate
         * fields with different values, 2131165224 and 2131165393, so the prefix matters when
         * choosing which one to read.
         */
        public static final int abc_disabled_alpha_material_dark = 2131165224;

        public static final int abc_disabled_alpha_material_light = 2131165225;

        public static final int abc_dropdownitem_icon_width = 2131165226;

        public static final int abc_dropdownitem_text_padding_left = 2131165227;

        public static final int abc_dropdownitem_text_padding_right = 2131165228;

        public static final int abc_edit_text_inset_bottom_material = 2131165229;

        public static final int abc_edit_text_inset_horizontal_material = 2131165230;

        public static final int abc_edit_text_inset_top_material = 2131165231;

        public static final int abc_floating_window_z = 2131165232;

        public static final int abc_list_item_padding_horizontal_material = 2131165233;

        public static final int abc_panel_menu_list_width = 2131165234;

        public static final int abc_progress_bar_height_material = 2131165235;

        public static final int abc_search_view_preferred_height = 2131165236;

        public static final int abc_search_view_preferred_width = 2131165237;

        public static final int abc_seekbar_track_background_height_material = 2131165238;

        public static final int abc_seekbar_track_progress_height_material = 2131165239;

        public static final int abc_select_dialog_padding_start_material = 2131165240;

        public static final int abc_switch_padding = 2131165241;

        public static final int abc_text_size_body_1_material = 2131165242;

        public static final int abc_text_size_body_2_material = 2131165243;

        public static final int abc_text_size_button_material = 2131165244;

        public static final int abc_text_size_caption_material = 2131165245;

        public static final int abc_text_size_display_1_material = 2131165246;

        public static final int abc_text_size_display_2_material = 2131165247;

        public static final int abc_text_size_display_3_material = 2131165248;

        public static final int abc_text_size_display_4_material = 2131165249;

        public static final int abc_text_size_headline_material = 2131165250;

        public static final int abc_text_size_large_material = 2131165251;

        public static final int abc_text_size_medium_material = 2131165252;

        public static final int abc_text_size_menu_header_material = 2131165253;

        public static final int abc_text_size_menu_material = 2131165254;

        public static final int abc_text_size_small_material = 2131165255;

        public static final int abc_text_size_subhead_material = 2131165256;

        public static final int abc_text_size_subtitle_material_toolbar = 2131165257;

        public static final int abc_text_size_title_material = 2131165258;

        public static final int abc_text_size_title_material_toolbar = 2131165259;

        /**
         * The only blank final in DimenRes. The static block at the end assigns it 2131165272, so
         * it is read at run time and, unlike the fields around it, cannot be used where a constant
         * expression is required.
         */
        public static final int android_status_bar_height;

        /**
         * Seven consecutive compat_ values, 2131165330 through 2131165336, after a gap above
         * 2131165272.
         */
        public static final int compat_button_inset_horizontal_material = 2131165330;

        public static final int compat_button_inset_vertical_material = 2131165331;

        public static final int compat_button_padding_horizontal_material = 2131165332;

        public static final int compat_button_padding_vertical_material = 2131165333;

        public static final int compat_control_corner_material = 2131165334;

        public static final int compat_notification_large_icon_max_height = 2131165335;

        public static final int compat_notification_large_icon_max_width = 2131165336;

        public static final int disabled_alpha_material_dark = 2131165393;

        public static final int disabled_alpha_material_light = 2131165394;

        /**
         * The highlight_ and hint_ fields form one consecutive run of seven values, 2131165492
         * through 2131165498, across the change of prefix.
         */
        public static final int highlight_alpha_material_colored = 2131165492;

        public static final int highlight_alpha_material_dark = 2131165493;

        public static final int highlight_alpha_material_light = 2131165494;

        public static final int hint_alpha_material_dark = 2131165495;

        public static final int hint_alpha_material_light = 2131165496;

        public static final int hint_pressed_alpha_material_dark = 2131165497;

        public static final int hint_pressed_alpha_material_light = 2131165498;

        /**
         * Fifteen consecutive notification_ values, 2131165680 through 2131165694 (2131165680 +
         * 14).
         */
        public static final int notification_action_icon_size = 2131165680;

        public static final int notification_action_text_size = 2131165681;

        public static final int notification_big_circle_margin = 2131165682;

        public static final int notification_content_margin_start = 2131165683;

        public static final int notification_large_icon_height = 2131165684;

        public static final int notification_large_icon_width = 2131165685;

        public static final int notification_main_column_padding_top = 2131165686;

        public static final int notification_media_narrow_margin = 2131165687;

        public static final int notification_right_icon_size = 2131165688;

        public static final int notification_right_side_padding_top = 2131165689;

        public static final int notification_small_icon_background_padding = 2131165690;

        public static final int notification_small_icon_size_as_large = 2131165691;

        public static final int notification_subtext_size = 2131165692;

        public static final int notification_top_pad = 2131165693;

        public static final int notification_top_pad_large_text = 2131165694;

        /**
         * Eight consecutive tooltip_ values close the holder, 2131165853 through 2131165860, the
         * largest values in DimenRes.
         */
        public static final int tooltip_corner_radius = 2131165853;

        public static final int tooltip_horizontal_padding = 2131165854;

        public static final int tooltip_margin = 2131165855;

        public static final int tooltip_precise_anchor_extra_offset = 2131165856;

        public static final int tooltip_precise_anchor_threshold = 2131165857;

        public static final int tooltip_vertical_padding = 2131165858;

        public static final int tooltip_y_offset_non_touch = 2131165859;

        public static final int tooltip_y_offset_touch = 2131165860;

        static {
            // 2131165272 lies between abc_text_size_title_material_toolbar at 2131165259 and
            // compat_button_inset_horizontal_material at 2131165330, matching the name order.
            android_status_bar_height = 2131165272;
        }

    }

}
