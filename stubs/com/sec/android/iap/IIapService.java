// Stand-in for the IAP app (package com.sec.android.iap): the interface of its billing service,
// which the helper binds to. In-process only: the service's Stub is handed back as it is.
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IIapService extends IInterface {

	Bundle init(int mode) throws RemoteException;

	Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException;

	Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException;

	abstract class Stub extends Binder implements IIapService {
		private static final String DESCRIPTOR = IIapService.class.getName();

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IIapService asInterface(IBinder binder) {
			// Remote binder gives null; generated AIDL stubs return a proxy instead.
			return binder == null ? null : (IIapService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
