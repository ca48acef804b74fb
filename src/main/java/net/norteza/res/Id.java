/*
 * Lists int ids for views, one public static final field each. Values don't follow the order of
 * the names: complex_list_item_text holds the lowest, 2131427330, and navigation_right_button the
 * highest, 2131427367. The fourteen fields set in the static block, unlike the seven with
 * initializers, aren't compile-time constants and can't serve as switch case labels.
 */
package net.norteza.res;

public final class Id {
    public Id() {
    }

    public static final int button_cancel;
    public static final int button_ok;
    public static final int complex_list_item_edittext = 2131427331;
    public static final int complex_list_item_footer_image;
    public static final int complex_list_item_footer_text;
    public static final int complex_list_item_hint = 2131427335;
    public static final int complex_list_item_image = 2131427334;
    public static final int complex_list_item_slider = 2131427339;
    /**
     * The slider container, left image, right image and slider take 2131427336 to 2131427339 in
     * that order.
     */
    public static final int complex_list_item_slider_container = 2131427336;
    public static final int complex_list_item_slider_image_left = 2131427337;
    public static final int complex_list_item_slider_image_right = 2131427338;
    public static final int complex_list_item_switcher;
    public static final int complex_list_item_text;
    public static final int content_container;
    public static final int dialog_message;
    public static final int dialog_title;
    public static final int navigation_back_button;
    public static final int navigation_right_button;
    public static final int ok_cancel_container;
    public static final int preference_scroll_view;
    public static final int titlebar_text;

    static {
        button_cancel = 2131427345;
        button_ok = 2131427346;
        complex_list_item_footer_image = 2131427332;
        complex_list_item_footer_text = 2131427333;
        complex_list_item_switcher = 2131427340;
        complex_list_item_text = 2131427330;
        content_container = 2131427343;
        dialog_message = 2131427342;
        dialog_title = 2131427341;
        // 2131427363 and 2131427364 fall between preference_scroll_view and titlebar_text, and no
        // field here takes them.
        navigation_back_button = 2131427365;
        navigation_right_button = 2131427367;
        ok_cancel_container = 2131427344;
        preference_scroll_view = 2131427362;
        titlebar_text = 2131427366;
    }
}
