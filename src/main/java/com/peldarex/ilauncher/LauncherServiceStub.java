/*
 * Binder base for a launcher service that answers one remote query, whether the launcher is ready,
 * and leaves isReady to subclasses.
 */
package com.peldarex.ilauncher;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LauncherServiceStub extends Binder implements ReadyService {

	public LauncherServiceStub() {
		attachInterface(this, "com.peldarex.ilauncher.ILauncherService");
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION :
				reply.writeString("com.peldarex.ilauncher.ILauncherService");
				return true;
			// Checks the interface token, writes the no-exception header, and then replies 1 or 0;
			// other codes fall through to Binder.
			case FIRST_CALL_TRANSACTION : {
				data.enforceInterface("com.peldarex.ilauncher.ILauncherService");
				final boolean isLauncherReady = isReady();
				reply.writeNoException();
				reply.writeInt(isLauncherReady ? 1 : 0);
				return true;
			}
		}
		
		return super.onTransact(code, data, reply, flags);
	}
}
