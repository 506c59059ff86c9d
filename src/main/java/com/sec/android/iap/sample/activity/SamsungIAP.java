/*
 * Exposes a singleton that a Unity game calls to list Samsung in-app purchase items and to start
 * the purchase and purchased-items activities. GetItemList stores the query, checks the IAP
 * package, and binds the service. A successful bind runs an AsyncTask that fetches the item bundle
 * off the UI thread and reports to the Unity object "IAPSamsungManager" through UnitySendMessage,
 * either as JSON items or as a failure string with the status code. The helper, progress dialog
 * and query fields are instance state shared by these steps, so GetItemList must run before
 * getItemListService. The Activity used for dialogs and intents is read reflectively from
 * UnityPlayer.currentActivity, with the static m_CurrentActivity as fallback.
 */
package com.sec.android.iap.sample.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.buongiorno.wrapper.StartActivity;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ErrorVO;
import com.sec.android.iap.sample.vo.ItemVO;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class SamsungIAP {
	/**
	 * Fallback returned by getCurrentActivity when the reflected UnityPlayer field is missing or
	 * cannot be read.
	 */
	public static Activity m_CurrentActivity;

	private static final String  TAG		= "SamsungIAP";

	private boolean bVerbose				= true;
	public static SamsungIAP m_Instance = null;

	private static Class<?> 	 m_ClassUnityPlayer = null;		// This is a reference to the UnityPlayer class type
	/**
	 * Stays null if the lookup in instance() fails, which makes getCurrentActivity return
	 * m_CurrentActivity.
	 */
	private static Field  	 m_CurrentActivityFieldUnityPlayer = null;
	private SamsungIapHelper mSamsungIapHelper = null;
	private ProgressDialog 	 mProgressDialog = null;
	private GetItemListTask  mGetItemListTask = null;

	private String 	mItemGroupId = null;
	private String 	mItemType = null;
	/**
	 * Default range of 1 to 100, overwritten by every GetItemList call that passes the package
	 * checks.
	 */
	private int		mStartNum = 1;
	private int		mEndNum = 100;

	/**
	 * The reflection lookup runs only when the singleton is first created. Lookup failures are
	 * only logged, so an instance is returned either way.
	 */
	public static SamsungIAP instance() {
		if( m_Instance == null ) {

			// Retrieve the UnityPlayer class and the static field "currentActivity" from the java runtime
			try
			{
				m_ClassUnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
				m_CurrentActivityFieldUnityPlayer = m_ClassUnityPlayer.getField("currentActivity");
			} catch (NoSuchFieldException e) {
				Log.d("SamsungiapActivity", "No field found for unity player!");
			} catch (ClassNotFoundException e) {
				Log.d("SamsungiapActivity", "Unity player class not found!");
			} catch (Exception e) {
				Log.d("SamsungiapActivity", "Generic exception on instance setup!");
			}
			m_Instance = new SamsungIAP();
		}
		return m_Instance;
	}


	private Activity getCurrentActivity() {
		if (m_CurrentActivityFieldUnityPlayer != null) {
			try {
				// The field is static, so Field.get ignores the receiver argument.
				return (Activity) m_CurrentActivityFieldUnityPlayer.get(m_ClassUnityPlayer);
			} catch (Exception e) {
				if (bVerbose) {
					Log.d("Samsungiap", "plasmaIAP no activity!");
				}
			}
		}
		return m_CurrentActivity;

	}


	/**
	 * Binding is asynchronous. A result of 0 starts the item fetch. Any other result dismisses the
	 * progress dialog and shows a bind-failure dialog, and Unity receives no message.
	 */
	public void getItemListService() {
		mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished( int nResult ) {
				if ( nResult == 0 ) {
					safeGetItemListTask();
				} else {
					dismissProgressDialog(mProgressDialog);
					mSamsungIapHelper.showIapDialog(getCurrentActivity(), "In-app purchase",  "In-app Purchase Service Bind failed.", false, null);
				}
			}
		});
	}

	/**
	 * Accepts null, which matters because the bind-failure path can run before any dialog was
	 * shown. Exceptions from dismiss are printed and swallowed.
	 */
	public void dismissProgressDialog(ProgressDialog pd) {
		try {
			if ( pd != null && pd.isShowing() ) {
				pd.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void safeGetItemListTask() {
		try {
			// Cancels an unfinished earlier fetch, so only the newest task reaches onPostExecute.
			// A cancelled AsyncTask does not call onPostExecute.
			if ( mGetItemListTask != null && mGetItemListTask.getStatus() != AsyncTask.Status.FINISHED )
				mGetItemListTask.cancel(true);

			mGetItemListTask = new GetItemListTask(getCurrentActivity());
			mGetItemListTask.execute();
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "safeGetItemListTask()\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "safeGetItemListTask()\n" + e.toString());
		}
	}

	/**
	 * onPreExecute shows the dialog on the UI thread. doInBackground fills mMoreItemVOList and
	 * mErrorVO. onPostExecute reads both on the UI thread to choose the Unity message.
	 */
	private class GetItemListTask extends AsyncTask<String, Object, Boolean> {
		private Context mContext = null;
		private ArrayList<ItemVO> mMoreItemVOList = null;
		private ErrorVO mErrorVO = new ErrorVO();

		public GetItemListTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMoreItemVOList = new ArrayList<ItemVO>();
			mProgressDialog = showProgressDialog(mContext);
		}

		@Override
		protected Boolean doInBackground(String... strs) {

			try {
				// This is a blocking service call, which is why it runs inside doInBackground.
				Bundle itemList = mSamsungIapHelper.getItemList( mItemGroupId, mStartNum, mEndNum, mItemType );
				mErrorVO.setErrorCode(itemList.getInt("STATUS_CODE"));
				mErrorVO.setErrorString(itemList.getString("ERROR_STRING"));
				mErrorVO.setExtraString(itemList.getString("IAP_UPGRADE_URL"));

				// A nonzero STATUS_CODE makes onPostExecute send retrieveItemInfoFailure with that
				// code.
				if (mErrorVO.getErrorCode() != 0) {
					Log.d(TAG, itemList.getString("ERROR_STRING"));
					return false;
				}

				ArrayList<String> resultList = itemList.getStringArrayList( "RESULT_LIST" );
				// A missing RESULT_LIST still returns true with an empty list. That case is
				// handled by the empty-list branch in onPostExecute.
				if (null != resultList) {
					for (String item: resultList){
						ItemVO vo = new ItemVO(item);
						mMoreItemVOList.add(vo);
					}
				} else {
					Log.d(TAG, "Bundle Value 'RESULT_LIST' is null.\n");
				}

				return true;

			} catch (Exception e){
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog(mProgressDialog);

			if (result) {
				try {

					// On success with no items, retrieveItemInfoFailure is sent only if the error
					// string is non-empty. Otherwise Unity receives nothing.
					if (mMoreItemVOList == null || mMoreItemVOList.size() <= 0) {
						if (!TextUtils.isEmpty(mErrorVO.getErrorString())) {
							Log.d(TAG,  "samsung IAP productInformationReceived failure" );
							Log.d(TAG, "Error: " + mErrorVO.getErrorString() );
							UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrieveItemInfoFailure", "  Error code: " + mErrorVO.getErrorCode() );

						}
					} else {
						Log.d(TAG,  " get itemlist success - list size: " + mMoreItemVOList.size() );

						// Each value is a JSON string, not a nested object. For example, two items
						// give {"item0":"{\"itemId\":...}","item1":"..."}, so the receiver has to
						// parse each value again.
						Map<String,String> objectsMap = new HashMap<String,String>(mMoreItemVOList.size());
						for ( int i = 0; i < mMoreItemVOList.size(); i++ ) {
							ItemVO itemVO = mMoreItemVOList.get(i);
							String itemId = itemVO.getItemId();
							String itemName = itemVO.getItemName();
							String itemDesc = itemVO.getItemDesc() ;
							String itemPrice = itemVO.getItemPriceString();

							Log.d(TAG, "itemInfo - ID:" + itemId + " Name:" + itemName + " Desc:" + itemDesc + " Price:" + itemPrice);

							Map<String,String> itemMap = new HashMap<String,String>(4);
							itemMap.put("itemId",itemId);
							itemMap.put("itemName",itemName);
							itemMap.put("itemDesc",itemDesc);
							itemMap.put("itemPrice",itemPrice);
							JSONObject jsonItem = new JSONObject(itemMap);

							objectsMap.put("item" + i, jsonItem.toString());
						}
						JSONObject json = new JSONObject(objectsMap);

						UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrieveItemInfoSuccess", json.toString());
					}

				} catch (Exception e) {
					// An exception while building the JSON is only logged, and no message is sent
					// to Unity.
					e.printStackTrace();
					Log.e( TAG, e.getMessage() );
				}
			} else {
				Log.d(TAG,  "samsung IAP productInformationReceived failure" );
				Log.d(TAG, "Error: " + mErrorVO.getErrorString() );
				UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrieveItemInfoFailure", "  Error code: " + mErrorVO.getErrorCode() );

			}
		}
	}

	public ProgressDialog showProgressDialog(Context context) {
		// The dialog is indeterminate, with an empty title.
		return ProgressDialog.show(context, "", "Waiting...", true);
	}

	/**
	 * A new helper is created on every call. If the IAP package is not installed or not valid, the
	 * InstallIap activity starts instead, no fetch happens, and Unity receives nothing.
	 */
	public void GetItemList(int mode, String itemType, String itemGroupId, int startNum, int endNum) {
		mSamsungIapHelper = new SamsungIapHelper(getCurrentActivity());
		if (mSamsungIapHelper.isInstalledIapPackage(getCurrentActivity())) {
			if (mSamsungIapHelper.isValidIapPackage(getCurrentActivity())) {
				mSamsungIapHelper.setMode(mode);
				mItemGroupId = itemGroupId;
				mItemType = itemType;
				mStartNum = startNum;
				mEndNum = endNum;
				getItemListService();
			} else {
				Intent intent = new Intent(getCurrentActivity(), InstallIap.class);
				StartActivity.startActivity(getCurrentActivity(), intent);
			}
		} else {
			Intent intent = new Intent(getCurrentActivity(), InstallIap.class);
			StartActivity.startActivity(getCurrentActivity(), intent);
		}
	}

	/**
	 * Only starts GetPurchasedItemsList with these arguments as extras. No result is reported to
	 * Unity from this class.
	 */
	public void GetPurchasedItemList(int mode, String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
		// itemType is not passed, so the entire list is requested
		Log.d("SamsungiapActivity", "itemGroupId: " + itemGroupId);

		Intent intent = new Intent(getCurrentActivity(), GetPurchasedItemsList.class);

		intent.putExtra("ItemGroupId", itemGroupId);
		intent.putExtra("mode", mode);
		intent.putExtra("StartNum", startNum);
		intent.putExtra("EndNum", endNum);
		intent.putExtra("StartDate", startDate);
		intent.putExtra("EndDate", endDate);
		StartActivity.startActivity(getCurrentActivity(), intent);
	}

	/**
	 * Only starts PurchaseOneItem with the group id, item id and mode as extras. No result comes
	 * back through this class.
	 */
	public void GetPurchaseOneItem(int mode, String itemGroupId, String itemId) {
		Log.d("SamsungiapActivity", "itemGroupId: " + itemGroupId + "  itemID: " + itemId);

		Intent intent = new Intent(getCurrentActivity(), PurchaseOneItem.class);

		intent.putExtra("ItemGroupId", itemGroupId);
		intent.putExtra("ItemId", itemId);
		intent.putExtra("mode", mode);
		StartActivity.startActivity(getCurrentActivity(), intent);
	}


}
