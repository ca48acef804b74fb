package com.peldarex.ilauncher;

import android.graphics.drawable.Drawable;

/**
 * Host of a paged grid; pages are addressed by zero-based-looking index through getPage.
 */
public interface PagedHost {

  int getColumnCount();

  int getRowCount();

  ItemPage getPage(int pageIndex);

  int getCurrentPage();

  int getPageCount();

  int getPageSpacing();

  void scrollToPage(float speed, int page, Runnable onComplete);

  void animateToPage(float speed, int page, Runnable onComplete);

  boolean isScrolling();

  void setBackground(Drawable drawable);
}
