/*
 * Binder interface whose single call reports whether the service is ready.
 */
package com.peldarex.ilauncher;

import android.os.IInterface;

public interface ReadyService extends IInterface {

  public abstract boolean isReady();

}
