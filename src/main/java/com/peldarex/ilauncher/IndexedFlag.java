package com.peldarex.ilauncher;

/**
 * Pairs an index with a checked flag.
 */
public class IndexedFlag {
  public int index;
  public boolean checked;

  public IndexedFlag() {
  }

  public IndexedFlag(int i, boolean b) {
    index = i;
    checked = b;
  }
}
