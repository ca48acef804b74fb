/*
 * Supplies a typeface, always the platform default bold; the constructor ignores its context.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.graphics.Typeface;

public class FontProvider {

  public FontProvider(Context context) {
  }

  /**
   * Gets the preferred font.
   */
  public Typeface getTypeface() {
    return Typeface.DEFAULT_BOLD;
  }

}
