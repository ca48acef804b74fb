/*
 * Holds int ids for eight animation resources. The four activity_* ids get their values in the
 * static block, so they aren't compile-time constants: other classes read them at run time and
 * can't use them as switch case labels.
 */
package net.norteza.res;

public final class Anim {
    public Anim() {
    }

    /**
     * Declared without a value; the static block below assigns all four during class
     * initialization, before any other code can read them.
     */
    public static final int activity_close_enter;
    public static final int activity_close_exit;
    public static final int activity_open_enter;
    public static final int activity_open_exit;

    public static final int app_exit = 2130968581;

    public static final int button_lightening_fade_out = 2130968582;

    public static final int dialog_in = 2130968583;

    public static final int dialog_out = 2130968584;

    static {
        // These four ids run 2130968576 to 2130968579, two below app_exit's 2130968581 range
        // start.
        activity_close_enter = 2130968576;
        activity_close_exit = 2130968577;
        activity_open_enter = 2130968578;
        activity_open_exit = 2130968579;
    }
}
