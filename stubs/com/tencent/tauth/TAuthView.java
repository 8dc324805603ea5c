// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves: the QQ authorisation page
// can't be reached, so this screen grants at once the token of this device's QQ user (made once, kept on the
// device) and answers with the SDK's "com.tencent.auth.BROWSER" broadcast.
package com.tencent.tauth;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TAuthView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("tauth_standin", MODE_PRIVATE);
		String token = prefs.getString("access_token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("access_token", token).commit();
		}
		Intent answer = new Intent("com.tencent.auth.BROWSER");
		answer.putExtra("access_token", token);
		answer.putExtra("expires_in", "7776000");
		sendBroadcast(answer);
		finish();
	}
}
