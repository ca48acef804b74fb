/*
 * Contract for a paged view of item pages. It exposes scroll position, page width and count, page
 * lookup, animated page stepping with a completion callback, busy state and background.
 */
package com.peldarex.ilauncher;

import android.graphics.drawable.Drawable;

public interface PagedHost {

  int getCurrentPageIndex();

  int getScrollX();

  ItemPage getPage(int pageIndex);

  int getScrollY();

  int getPageWidth();

  int getAppPageCount();

  void scrollToPreviousPage(float speed, int page, Runnable onComplete);

  void scrollToNextPage(float speed, int page, Runnable onComplete);

  boolean isScrolling();

  void setBackground(Drawable drawable);
}
