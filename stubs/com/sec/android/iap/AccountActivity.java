// Stand-in for the IAP app (package com.sec.android.iap): its account sign-in screen, which signs
// the user in.
package com.sec.android.iap;

import android.app.Activity;
import android.os.Bundle;

public class AccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
