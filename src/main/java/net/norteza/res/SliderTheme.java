/*
 * Holds two slider theme ids; slider_theme_default is set in the static block, so it isn't a
 * compile-time constant.
 */
package net.norteza.res;

public final class SliderTheme {
    public SliderTheme() {
    }

    public static final int slider_theme_default;
    public static final int slider_theme_now_playing = 2131099650;

    static {
        slider_theme_default = 2131099649;
    }
}
