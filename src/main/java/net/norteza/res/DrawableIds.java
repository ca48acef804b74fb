/*
 * Lists int ids for drawable resources, one public static final field each. Values rise in the
 * same order as the names, from caret at 2130837559 to ui_slider_white at 2130837627, with gaps
 * such as 2130837562 to 2130837579 that no field here takes. The ten fields without an initializer
 * get their value in the static block, so they aren't compile-time constants: callers read them at
 * run time and can't use them as switch case labels. The public constructor allows instances even
 * though every member is static.
 */
package net.norteza.res;

public final class DrawableIds {
    public DrawableIds() {
    }

    public static final int caret = 2130837559;
    public static final int default_background = 2130837560;
    public static final int default_background_repeat = 2130837561;
    public static final int list_divider;
    public static final int list_divider_3d;
    public static final int list_selector = 2130837582;
    public static final int list_selector_bar;
    public static final int navigation_back = 2130837587;
    public static final int navigation_back_pressed = 2130837588;
    public static final int navigation_back_selector = 2130837589;
    public static final int navigation_button = 2130837590;
    public static final int navigation_button_pressed = 2130837591;
    public static final int navigation_button_selector = 2130837592;
    public static final int now_playing_volume_fill = 2130837593;
    public static final int now_playing_volume_thumb = 2130837594;
    public static final int now_playing_volume_track = 2130837595;
    public static final int rounded_corner_background = 2130837596;
    public static final int slider_handle = 2130837602;
    public static final int slider_handle_down = 2130837603;
    public static final int smallappicon_mask = 2130837604;
    public static final int smallappicon_outline = 2130837605;
    public static final int smallappicon_overlay = 2130837606;
    /**
     * The six switch_* ids take the consecutive values 2130837607 to 2130837612, in declaration
     * order.
     */
    public static final int switch_mask;
    public static final int switch_off;
    public static final int switch_on;
    public static final int switch_shadow;
    public static final int switch_thumb;
    public static final int switch_thumb_pressed;
    public static final int table_next = 2130837613;
    public static final int table_next_pressed = 2130837614;
    public static final int table_next_selector;
    public static final int titlebar_background = 2130837617;
    public static final int ui_alert_sheet_text_field_background = 2130837618;
    public static final int ui_popup_alert_sheet_background = 2130837619;
    public static final int ui_popup_alert_sheet_button = 2130837620;
    public static final int ui_popup_alert_sheet_button_default = 2130837621;
    public static final int ui_popup_alert_sheet_button_default_img = 2130837622;
    public static final int ui_popup_alert_sheet_button_normal = 2130837623;
    public static final int ui_popup_alert_sheet_button_press = 2130837624;
    public static final int ui_scroller_indicator_black = 2130837625;
    public static final int ui_slider_blue = 2130837626;
    public static final int ui_slider_white = 2130837627;

    static {
        // Each value assigned here still fits its name's place in the rising sequence, e.g.
        // list_divider 2130837580 sits just below list_selector 2130837582.
        list_divider = 2130837580;
        list_divider_3d = 2130837581;
        list_selector_bar = 2130837583;
        switch_mask = 2130837607;
        switch_off = 2130837608;
        switch_on = 2130837609;
        switch_shadow = 2130837610;
        switch_thumb = 2130837611;
        switch_thumb_pressed = 2130837612;
        table_next_selector = 2130837615;
    }
}
