/*
 * Fetches the user's purchased items from the Samsung in-app purchase service and reports them to
 * the Unity object "IAPSamsungManager" as JSON, or reports a failure message. Control runs
 * onCreate → account activity → onActivityResult → getItemInboxListService (bind) → initIAP →
 * InitTask → safeGetItemInboxTask → GetInboxListTask. Success and most failure branches notify
 * Unity and finish the activity. The tasks share the helper, mErrorVO (written in the background,
 * read on the UI thread) and mProgressDialog, which the inbox task replaces with its own dialog.
 * onDestroy disposes the helper and cancels any unfinished task.
 */
package com.sec.android.iap.sample.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ErrorVO;
import com.sec.android.iap.sample.vo.InBoxVO;
import com.sec.android.iap.sample.vo.ItemVO;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class GetPurchasedItemsList extends Activity
{
	private static final String TAG = GetPurchasedItemsList.class.getSimpleName();
    private ErrorVO mErrorVO = null;
    private ProgressDialog mProgressDialog = null;
    private String mItemGroupId = null;
    private InitTask mInitTask = null;
    private SamsungIapHelper mSamsungIapHelper = null;
    private GetInboxListTask mGetInboxListTask = null;

    /**
     * These defaults apply only when the launching intent has no extras at all; once extras exist,
     * every field below is overwritten.
     */
    private int mMode = 1;
    private int mStartNum = 1;
    private int mEndNum = 100;
    private String mStartDate = "20130101";
    private String mEndDate = "99990101";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if( intent != null )
        {
        	Bundle extras = intent.getExtras();
        	if( extras!= null )
        	{
        		mItemGroupId = extras.getString("ItemGroupId");
        		// Bundle.getInt gives 0 and getString gives null for a missing key, so a partial
        		// extras bundle replaces these defaults with 0 or null, not with 1, 100 or the
        		// default dates.
        		mMode = extras.getInt("mode");
        		mStartNum = extras.getInt("StartNum");
        		mEndNum = extras.getInt("EndNum");
        		mStartDate = extras.getString("StartDate");
        		mEndDate = extras.getString("EndDate");
        		
        	}
        }
        
        // Shown before any check; the bind-failure path, the cancelled-account path and
        // InitTask.onPostExecute are what dismiss it.
        mProgressDialog = showProgressDialog( this );
        
        mSamsungIapHelper = new SamsungIapHelper( this );

        // Check if the In-app Purchase package is installed and valid on the device.
        if (mSamsungIapHelper.isInstalledIapPackage(this))
        {
            if (mSamsungIapHelper.isValidIapPackage(this)) {
                // The account result comes back in onActivityResult with REQUEST_CODE_ACCOUNT, and that
                // is what starts the bind and inbox flow.
                mSamsungIapHelper.startAccountActivity( this );
            } else {
                // The failure is reported to Unity, but this branch does not call finish().
                mSamsungIapHelper.showIapDialog(this, "In-app purchase",
                        "IAP Application installed in your device is not valid!",
                        true, null);
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "IAP Application installed in your device is not valid!");
            }
        }
        else
        {
        	// No Unity message is sent here; the activity stays open while the helper handles
        	// installation.
        	mSamsungIapHelper.installIapPackage(this);
        }
        
    }

    public void getItemInboxListService() {
        // The mode must reach the helper before binding so the bound service sees it.
        mSamsungIapHelper.setMode(mMode);
        mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
            @Override
            public void onBindIapFinished(int error_code) {
                // Only 0 counts as a successful bind; any other code dismisses the dialog, reports
                // the failure and closes the activity.
                if(error_code == 0) {
                    initIAP();
                } else {
                	dismissProgressDialog(mProgressDialog);
                	UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "In-app Purchase Service Bind failed." );
            		finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	// Result of the Samsung account authentication request
    	if( requestCode == SamsungIapHelper.REQUEST_CODE_ACCOUNT )
    	{
    		// Only RESULT_OK continues the flow and RESULT_CANCELED reports a cancellation; any
    		// other result code does nothing, leaving the activity and its dialog open.
    		if( RESULT_OK == resultCode )
    		{
                getItemInboxListService();
    		}
    		else if( resultCode == RESULT_CANCELED )
    		{
    			dismissProgressDialog(mProgressDialog);
    			UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "SamsungAccount authentication has been cancelled" );
        		finish();
    		}
    	}
    }

    
    /**
     * Reads the inbox for mItemGroupId within mStartNum..mEndNum and mStartDate..mEndDate, parses
     * each returned string into an InBoxVO off the UI thread, then builds and sends the JSON
     * result on the UI thread.
     */
    private class GetInboxListTask extends AsyncTask<String, Object, Boolean> {
        private Context mContext = null;
        private ArrayList<InBoxVO> mMoreInboxVOList = null;

        public GetInboxListTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before doInBackground runs, so each execution starts from
            // an empty list.
            mMoreInboxVOList = new ArrayList<InBoxVO>();

            // Overwrites the shared field; the dialog from onCreate was already dismissed by
            // InitTask.onPostExecute before this task is started.
            mProgressDialog = showProgressDialog(mContext);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                Bundle itemInboxBundle = mSamsungIapHelper.getItemsInbox(mItemGroupId, mStartNum, mEndNum, mStartDate, mEndDate);

                // A nonzero status, or a null RESULT_LIST, is only logged and the task still
                // returns true, so onPostExecute sees an empty list and reports "there is no list
                // of purchased items".
                int statusCode = itemInboxBundle.getInt("STATUS_CODE");
                if (statusCode == 0) {

                    ArrayList<String> inBoxTextArrayList = itemInboxBundle.getStringArrayList("RESULT_LIST");
                    if (inBoxTextArrayList != null) {
                        for (String inBoxText : inBoxTextArrayList) {
                            InBoxVO moreInBoxVO = new InBoxVO(inBoxText);
                            mMoreInboxVOList.add(moreInBoxVO);
                        }
                    } else {
                        Log.d(TAG, " Bundle Value 'RESULT_LIST' is null. \n");
                    }

                } else {
                    String errorString = itemInboxBundle.getString("ERROR_STRING");
                    Log.d(TAG, errorString);
                }

            } catch (Exception e) {
                // Any exception from the helper call or from building an InBoxVO makes the result
                // false, which onPostExecute reports as "get list of purchased items failed".
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            dismissProgressDialog(mProgressDialog);
            if (isSuccess) {
            	try
            	{
	                if( mMoreInboxVOList != null &&  mMoreInboxVOList.size() > 0 )
	                {
	                    Log.d(TAG, " get Purchaseditemlist success - list size: " + mMoreInboxVOList.size() );
	                    // Keys are "item0", "item1", … by list position, and each value is the
	                    // item's JSON already turned into a string, so with two items the output
	                    // looks like {"item0":"{\"itemId\":…}","item1":"{…}"} with nested objects
	                    // quoted as strings. Key order in the output is not fixed because a
	                    // HashMap backs it.
	                    Map<String,String> itemsListMap = new HashMap<String,String>(mMoreInboxVOList.size());
	                    for (int i=0; i< mMoreInboxVOList.size(); i++)
	                    {
	                    	// The assignment compiles only because InBoxVO is an ItemVO, so the
	                    	// inbox entries expose the same getters as items.
	                    	ItemVO vo = mMoreInboxVOList.get( i );
	                    	String item_id = vo.getItemId();
	                    	String item_name = vo.getItemName();
	                    	String item_desc = vo.getItemDesc();
	                    	String item_price = vo.getItemPriceString();
	                    	
	                    	Log.d(TAG, "itemInfo - ID:"+item_id+" Name:"+item_name+" Desc:"+item_desc+" Price:"+item_price );
	                    	
	                    	// Four fields per item are sent: itemId, itemName, itemDesc and
	                    	// itemPrice (the price string form, not a number).
	                    	Map<String, String> params = new HashMap<String, String>(4);
	                        params.put("itemId", item_id);
	                        params.put("itemName", item_name);
	                        params.put("itemDesc", item_desc);
	                        params.put("itemPrice", item_price);
	                        JSONObject itemParams = new JSONObject(params);
	
	                        itemsListMap.put("item"+i, itemParams.toString());
	                        
	                    }
	                    JSONObject allparams = new JSONObject( itemsListMap );
	                    UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoSuccess", allparams.toString() );
	                    finish();
	                }
	                else
	                {
	                	UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "there is no list of purchased items" );
	            		finish();
	                } 
            	}
            	catch( Exception e )
            	{
            		e.printStackTrace();
            		Log.e(TAG, e.getMessage());
            	}
            } else {
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "get list of purchased items failed" );
        		finish();
            }
        }
    }
    
    /**
     * Called from the bind callback once the service is bound.
     */
    public void initIAP() {
        safeInitTask();
    }

    /**
     * Cancels an earlier unfinished inbox task before starting a new one, so only the newest task
     * is expected to deliver a result. A RejectedExecutionException from a full executor is only
     * logged, and then no result reaches Unity.
     */
    private void safeGetItemInboxTask() {
        try {
            if (mGetInboxListTask != null) {
                if (mGetInboxListTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mGetInboxListTask.cancel(true);
                }
            }
            mGetInboxListTask = new GetInboxListTask(this);
            mGetInboxListTask.execute();
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "safeItemInboxTask()\n" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "safeItemInboxTask()\n" + e.toString());
        }
    }

    /**
     * Same cancel-then-restart pattern as safeGetItemInboxTask, applied to InitTask.
     */
    private void safeInitTask() {
        try {
            if (mInitTask != null) {
                if (mInitTask.getStatus() != AsyncTask.Status.FINISHED) {
                	mInitTask.cancel(true);
                }
            }
            mInitTask = new InitTask();
            mInitTask.execute();
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "safeInitTask()\n" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "safeInitTask()\n" + e.toString());
        }
    }

    /**
     * Runs mSamsungIapHelper.init() off the UI thread and leaves the result in mErrorVO for
     * onPostExecute to branch on.
     */
    private class InitTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings)
        {
            try
            {
                mErrorVO = mSamsungIapHelper.init();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Dismisses the dialog from onCreate before branching; the inbox task shows a new one
            // if it runs.
            dismissProgressDialog(mProgressDialog);
            if (isSuccess) {
                // Error code 0 proceeds to the inbox query, -1001 means the IAP package needs an
                // upgrade, and any other code is reported as an initialization failure.
                if (mErrorVO.getErrorCode() == 0) {
                    Toast.makeText( GetPurchasedItemsList.this, "SamsungAccount authentication and in-app billing initialization was successful.", Toast.LENGTH_SHORT).show();
                    safeGetItemInboxTask();
                } else if (mErrorVO.getErrorCode() == -1001) {
                    // The IAP package needs an upgrade
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            Intent intentLaunch = new Intent();
                            // The upgrade target is taken from mErrorVO's extra string as a URI
                            // and launched in a new task; if no activity can handle it the
                            // exception is only printed, and the failure is still sent and the
                            // activity finished.
                            intentLaunch.setData( Uri.parse(mErrorVO.getExtraString()) );
                            intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intentLaunch);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // run() executes synchronously on the UI thread; nothing is posted or
                    // scheduled.
                    runnable.run();
                    Log.e(TAG, mErrorVO.getErrorString());
                    UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "In-app Purchase upgrade is required." );
            		finish();
                } else {
                    Log.e(TAG, mErrorVO.getErrorString());
                    UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "Failed to initialize the in-app purchase." );
            		finish();
                }
            } else {
                Log.e(TAG, "initTask false...");
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "Failed to initialize the in-app purchase." );
        		finish();
            }
        }
    }

    public ProgressDialog showProgressDialog(Context context) {
        String message = "Waiting...";
        // Indeterminate dialog with an empty title, showing only the "Waiting..." message.
        return ProgressDialog.show(context, "", message, true);
    }

    public void dismissProgressDialog( ProgressDialog progressDialog )
    {
        try
        {
            // The null and isShowing checks let callers pass a dialog that was never created or is
            // already closed; any exception while dismissing is printed and swallowed.
            if( progressDialog != null && progressDialog.isShowing() )
                progressDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mSamsungIapHelper != null)
            mSamsungIapHelper.dispose();

        // cancel(true) may interrupt a running task, and a cancelled AsyncTask does not reach
        // onPostExecute, so a task stopped here sends nothing to Unity.
        if(mInitTask != null){
            if(mInitTask.getStatus() != AsyncTask.Status.FINISHED){
            	mInitTask.cancel(true);
            }
        }
        if (mGetInboxListTask != null) {
            if (mGetInboxListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mGetInboxListTask.cancel(true);
            }
        }
    }
}
