package com.sec.android.iap.sample.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Buys one item through the IAP app's payment screen and reports it to Unity through
 * IAPSamsungManager; every path that ends the activity sends either a success or a failure message
 * first.
 */
public class PurchaseOneItem extends Activity
{
    private ProgressDialog mProgressDialog = null;
    private SamsungIapHelper mSamsungIapHelper = null;
    private String mItemGroupId = null;
    private String mItemId = null;
    private int mMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without extras the item ids stay null and the mode stays 1.
        Bundle extras = getIntent().getExtras();
        if( extras != null )
        {
            mItemGroupId = extras.getString("ItemGroupId");
            mItemId = extras.getString("ItemId");
            // getInt gives 0 when "mode" is absent, replacing the default 1.
            mMode = extras.getInt("mode");
        }

        // The dialog stays up through sign-in and payment.
        mProgressDialog = ProgressDialog.show(this, "", "Waiting...", true);

        mSamsungIapHelper = new SamsungIapHelper( this );

        // Check if the In-app Purchase package is installed and valid on the device.
        if (mSamsungIapHelper.isInstalledIapPackage(this))
        {
            if (mSamsungIapHelper.isValidIapPackage(this)) {
                // The account result comes back in onActivityResult with REQUEST_CODE_ACCOUNT.
                mSamsungIapHelper.startAccountActivity( this );
            } else {
                // The message goes to Unity now; the activity finishes only when the user presses
                // OK.
                mSamsungIapHelper.showIapDialog(this, "In-app purchase",
                        "IAP Application installed in your device is not valid!",
                        true, null);
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "purchaseItemFailure", "IAP Application installed in your device is not valid!");
            }
        }
        else
        {
            // Opens the store page only; no message goes to Unity and the activity stays open.
            mSamsungIapHelper.installIapPackage(this);
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Result of the Samsung account authentication request
        if( requestCode == SamsungIapHelper.REQUEST_CODE_ACCOUNT )
        {
            // A result code other than OK or CANCELED is ignored, leaving the dialog up.
            if( RESULT_OK == resultCode )
            {
                // The payment result comes back with REQUEST_CODE_PAYMENT.
                mSamsungIapHelper.setMode(mMode);
                mSamsungIapHelper.startPaymentActivity(this, mItemGroupId, mItemId);
            }
            else if( resultCode == RESULT_CANCELED )
            {
                mProgressDialog.dismiss();
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "purchaseItemFailure", "SamsungAccount authentication has been cancelled" );
                finish();
            }
        }
        // Result of the payment request
        else if( requestCode == SamsungIapHelper.REQUEST_CODE_PAYMENT )
        {
            // Dismissed on every payment result, before Unity hears of it.
            mProgressDialog.dismiss();
            // Success needs RESULT_OK, a result intent and STATUS_CODE 0; an absent STATUS_CODE
            // reads as -1.
            if( RESULT_OK == resultCode && data != null && data.getIntExtra("STATUS_CODE", -1) == 0 )
            {
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "purchaseItemSuccess", data.getStringExtra("RESULT_OBJECT") );
            }
            else
            {
                // With a result intent its ERROR_STRING is sent, null if absent; with none, a
                // fixed cancel text.
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "purchaseItemFailure",
                        data != null ? data.getStringExtra("ERROR_STRING") : "Payment has been cancelled" );
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This activity never binds the service, so dispose finds no connection to release.
        if(mSamsungIapHelper != null)
            mSamsungIapHelper.dispose();
    }
}
