/* Stand-in for another app's AIDL interface (com.example.serveraidl): a service that loads pictures by URL; the client side of the generated code. */
package com.example.serveraidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IRemoteService extends IInterface {

	void loadpic(List<String> urls) throws RemoteException;

	/**
	 * Unlike generated AIDL code, this Stub has no constructor calling attachInterface and no
	 * onTransact, so a local subclass is never found by queryLocalInterface and serves no
	 * transactions.
	 */
	abstract class Stub extends Binder implements IRemoteService {

		private static final String DESCRIPTOR = "com.example.serveraidl.IRemoteService";
		static final int TRANSACTION_loadpic = IBinder.FIRST_CALL_TRANSACTION;

		public static IRemoteService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IRemoteService) {
				return (IRemoteService) iin;
			}
			return new Proxy(obj);
		}

		private static class Proxy implements IRemoteService {

			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void loadpic(List<String> urls) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStringList(urls);
					mRemote.transact(TRANSACTION_loadpic, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
