package com.peldarex.ilauncher;

/**
 * Pairs an index with whether the hit was on the item's badge.
 */
public class IndexedFlag {
  public int index;
  public boolean badgeHit;

  public IndexedFlag() {
  }

  public IndexedFlag(int i, boolean b) {
    index = i;
    badgeHit = b;
  }
}
