/*
 * Gives the plug-in activities one object for the IAP app: the package checks and store page come
 * first, then bindIapService, whose listener must report 0 before init, getItemList or
 * getItemsInbox is called, because until then mIapService is null and those calls throw
 * NullPointerException. mMode is read by init, getItemList and startPaymentActivity, so setMode
 * has to run before them. Results of the sign-in and payment screens come back to the calling
 * activity's onActivityResult under the two request codes. dispose undoes a bind that was started
 * and can be called at any time, even more than once.
 */
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.iap.IIapService;
import com.sec.android.iap.sample.vo.ErrorVO;

/**
 * Talks to the IAP app on the device: checks that it is there, binds its service, calls it for
 * this app's package, and starts its sign-in and payment screens for a result.
 */
public class SamsungIapHelper {
	private static final String TAG = SamsungIapHelper.class.getSimpleName();

	/**
	 * Every intent from iapIntent targets this package, and isInstalledIapPackage and
	 * installIapPackage use it too.
	 */
	private static final String IAP_PACKAGE_NAME = "com.sec.android.iap";
	private static final String IAP_SERVICE_NAME = "com.sec.android.iap.IapService";
	private static final String ACCOUNT_ACTIVITY_NAME = "com.sec.android.iap.AccountActivity";
	private static final String PAYMENT_ACTIVITY_NAME = "com.sec.android.iap.PaymentActivity";

	// The request codes that the activities' onActivityResult checks.
	public static final int REQUEST_CODE_PAYMENT = 1;
	public static final int REQUEST_CODE_ACCOUNT = 2;

	/**
	 * The only non-zero result this class gives the listener; a connected service is reported as
	 * 0.
	 */
	private static final int BIND_FAILED = -1;

	private Context mContext = null;
	/**
	 * Stays 0 until setMode; getItemsInbox does not pass it.
	 */
	private int mMode;
	/**
	 * Set in onServiceConnected and cleared on disconnect or dispose, so a non-null value means
	 * the service can be called.
	 */
	private IIapService mIapService = null;
	/**
	 * Non-null only while a bind is in progress or held, which is how dispose knows whether to
	 * unbind.
	 */
	private ServiceConnection mServiceConn = null;

	public interface OnIapBindListener {
		void onBindIapFinished( int result );
	}

	public SamsungIapHelper( Context context ) {
		mContext = context;
	}

	public void setMode( int mode ) {
		mMode = mode;
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, so
	 * reaching the return means it is present.
	 */
	public boolean isInstalledIapPackage( Context context ) {
		try {
			context.getPackageManager().getApplicationInfo( IAP_PACKAGE_NAME, 0 );
			return true;
		} catch ( PackageManager.NameNotFoundException e ) {
			return false;
		}
	}

	/**
	 * Valid when the installed IAP package serves the service that bindIapService binds.
	 */
	public boolean isValidIapPackage( Context context ) {
		// The intent names the exact component, so the list is empty unless that package declares
		// that service class.
		return !context.getPackageManager().queryIntentServices( iapIntent( IAP_SERVICE_NAME ), 0 ).isEmpty();
	}

	/**
	 * Opens the store's page of the IAP app.
	 */
	public void installIapPackage( Activity activity ) {
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + IAP_PACKAGE_NAME ) );
		try {
			// When no app handles market: links the exception is only logged and the caller sees a
			// normal return.
			activity.startActivity( intent );
		} catch ( ActivityNotFoundException e ) {
			Log.e( TAG, e.toString() );
		}
	}

	/**
	 * An alert whose OK runs onClick, when given, and finishes the activity when finishActivity.
	 */
	public void showIapDialog( final Activity activity, String title, String message, final boolean finishActivity, final Runnable onClick ) {
		new AlertDialog.Builder( activity )
				.setTitle( title )
				.setMessage( message )
				.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// The caller's action runs before finish, while the activity is still
						// alive.
						if ( onClick != null )
							onClick.run();
						if ( finishActivity )
							activity.finish();
					}
				} )
				.show();
	}

	/**
	 * Reports 0 once the service is connected, or BIND_FAILED at once when the bind can't start.
	 */
	public void bindIapService( final OnIapBindListener listener ) {
		// The connection is built first because bindService needs it and dispose later hands the
		// same object to unbindService.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected( ComponentName name, IBinder service ) {
				mIapService = IIapService.Stub.asInterface( service );
				listener.onBindIapFinished( 0 );
			}

			@Override
			public void onServiceDisconnected( ComponentName name ) {
				mIapService = null;
			}
		};
		// When bindService returns false, the connection is dropped so dispose will not unbind it,
		// and the listener hears BIND_FAILED before this method returns.
		if ( !mContext.bindService( iapIntent( IAP_SERVICE_NAME ), mServiceConn, Context.BIND_AUTO_CREATE ) ) {
			mServiceConn = null;
			listener.onBindIapFinished( BIND_FAILED );
		}
	}

	public ErrorVO init() throws RemoteException {
		// Bundle.getInt gives 0 and getString gives null for a key the service left out, so a
		// bundle with no STATUS_CODE yields error code 0.
		Bundle bundle = mIapService.init( mMode );
		ErrorVO errorVO = new ErrorVO();
		errorVO.setErrorCode( bundle.getInt( "STATUS_CODE" ) );
		errorVO.setErrorString( bundle.getString( "ERROR_STRING" ) );
		errorVO.setExtraString( bundle.getString( "IAP_UPGRADE_URL" ) );
		return errorVO;
	}

	public Bundle getItemList( String itemGroupId, int startNum, int endNum, String itemType ) throws RemoteException {
		// This app's own package name is sent so the service answers for this app.
		return mIapService.getItemList( mMode, mContext.getPackageName(), itemGroupId, startNum, endNum, itemType );
	}

	public Bundle getItemsInbox( String itemGroupId, int startNum, int endNum, String startDate, String endDate ) throws RemoteException {
		return mIapService.getItemsInbox( mContext.getPackageName(), itemGroupId, startNum, endNum, startDate, endDate );
	}

	public void startAccountActivity( Activity activity ) {
		activity.startActivityForResult( iapIntent( ACCOUNT_ACTIVITY_NAME ), REQUEST_CODE_ACCOUNT );
	}

	public void startPaymentActivity( Activity activity, String itemGroupId, String itemId ) {
		Intent intent = iapIntent( PAYMENT_ACTIVITY_NAME );
		intent.putExtra( "ItemGroupId", itemGroupId );
		intent.putExtra( "ItemId", itemId );
		// The payment screen gets the same mode as the service calls, so setMode must come first.
		intent.putExtra( "mode", mMode );
		activity.startActivityForResult( intent, REQUEST_CODE_PAYMENT );
	}

	public void dispose() {
		// The null check makes a second call, or a call after a failed bind, do nothing.
		if ( mServiceConn != null ) {
			mContext.unbindService( mServiceConn );
			mServiceConn = null;
			mIapService = null;
		}
	}

	private static Intent iapIntent( String className ) {
		// An explicit component, so the intent reaches only the IAP app's class of that name.
		return new Intent().setComponent( new ComponentName( IAP_PACKAGE_NAME, className ) );
	}
}
