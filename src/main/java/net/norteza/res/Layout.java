/*
 * Lists int ids for layout resources. Values rise with the names in alphabetical order, from
 * center_aligned_item 2130903040 to titlebar 2130903062, leaving 2130903053 to 2130903056 and
 * 2130903059 to 2130903060 unused here. The seven fields with initializers are compile-time
 * constants, while the ten set in the static block are not, so those ten can't be switch case
 * labels.
 */
package net.norteza.res;

public final class Layout {
    public Layout() {
    }

    public static final int center_aligned_item = 2130903040;

    public static final int complex_list_item_edittext = 2130903042;

    public static final int complex_list_item_header_image = 2130903045;

    public static final int complex_list_item_hint = 2130903046;

    public static final int complex_list_item_slider = 2130903047;

    public static final int dialog_button_default = 2130903051;

    public static final int simple_list_item_1 = 2130903061;

    public static final int complex_list_item;
    public static final int complex_list_item_footer_image;
    public static final int complex_list_item_footer_text;
    public static final int complex_list_item_switcher;
    public static final int dialog;
    public static final int dialog_button;
    public static final int dialog_edit_text;
    public static final int preference_activity;
    public static final int preference_content;
    public static final int titlebar;

    static {
        // complex_list_item takes 2130903041, between center_aligned_item and
        // complex_list_item_edittext, even though it is assigned here rather than declared with a
        // value.
        complex_list_item = 2130903041;
        complex_list_item_footer_image = 2130903043;
        complex_list_item_footer_text = 2130903044;
        complex_list_item_switcher = 2130903048;
        dialog = 2130903049;
        dialog_button = 2130903050;
        dialog_edit_text = 2130903052;
        preference_activity = 2130903057;
        preference_content = 2130903058;
        titlebar = 2130903062;
    }
}
