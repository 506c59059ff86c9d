/*
 * Checks whether the Samsung IAP package is present and usable, showing a "Waiting..." progress
 * dialog while it does. If the package is missing, the helper starts its installation; if it is
 * installed but invalid, a dialog is shown and a failure is sent to Unity under the same callback
 * the purchased-items flow uses. A valid installed package triggers nothing further, and the
 * activity does not finish itself.
 */
package com.sec.android.iap.sample.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.unity3d.player.UnityPlayer;

public class InstallIap extends Activity
{
    private SamsungIapHelper mSamsungIapHelper = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if( intent != null )
        {
        	intent.getExtras();
        }
        
        // The returned dialog is not stored, so nothing in this class dismisses it.
        showProgressDialog( this );
        
        mSamsungIapHelper = new SamsungIapHelper( this );

        // Check if the In-app Purchase package is installed and valid on the device.
        if (mSamsungIapHelper.isInstalledIapPackage(this))
        {
            if (!mSamsungIapHelper.isValidIapPackage(this)) {
                mSamsungIapHelper.showIapDialog(this, "In-app purchase",
                        "IAP Application installed in your device is not valid!",
                        true, null);
                // The message goes to retrievePurchasedItemInfoFailure, so Unity cannot tell this
                // check apart from a failed purchased-items request.
                UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "IAP Application installed in your device is not valid!");
            }
        }
        else
        {
        	mSamsungIapHelper.installIapPackage(this);
        }
        
    }

    /**
     * Same indeterminate, untitled "Waiting..." dialog as in GetPurchasedItemsList.
     */
    public ProgressDialog showProgressDialog(Context context) {
        String message = "Waiting...";
        return ProgressDialog.show(context, "", message, true);
    }

}
