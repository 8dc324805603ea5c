package org.obnotra;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;
import com.quanonix.cbs.webservice.AuthenticationServiceWebservice.UserCredentialType;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.obnotra.generic.R;
import org.obnotra.object.LocationObject;
import org.obnotra.object.User;
import org.obnotra.object.complex.PasswordCredential;
import org.obnotra.persistence.DatabaseService;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.extend.ActivityEx;

/**
 * The splash screen: sets the app up, restores the last login, then opens the tabs.
 */
public class WelcomeActivity extends ActivityEx {

	private static final long SPLASH_TIME = 1500;

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		setContentView(R.layout.welcome);
		DatabaseService.init(getApplicationContext());
		try {
			AppConfig.AppVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppConfig.AppVersionName = "";
		}
		initUserLocation();
		restoreLogin();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
				finish();
			}
		}, SPLASH_TIME);
	}

	/** The last position the device knows, if the app may read it. */
	private void initUserLocation() {
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					LocationObject locationObject = new LocationObject();
					locationObject.setLocationLat(location.getLatitude());
					locationObject.setLocationLon(location.getLongitude());
					SessionManager.setUserLocation(locationObject);
					return;
				}
			}
		} catch (SecurityException e) {
			// no permission: the location stays unknown until the user locates on the city screen
		}
	}

	/** Logs the saved user in again, off the main thread, as the login screen does for an account. */
	private void restoreLogin() {
		final User saved = SharedPreferencesService.getUser(this);
		if ("".equals(saved.getUserName()) || "".equals(saved.getUserPass())) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PasswordCredential credential = new PasswordCredential(saved.getUserName(), saved.getUserPass());
					PropertyInfo pi = new PropertyInfo();
					pi.setName("Credential");
					pi.setValue(credential);
					pi.setType(credential.getClass());
					SoapObject data = (SoapObject) ((SoapObject) AuthenticationServiceWebservice.callAuthenticate(
							UserCredentialType.GWACCOUNT, pi, PasswordCredential.class)).getProperty("Data");
					if ("0".equals(data.getProperty("Result").toString())) {
						saved.setAuthId(((SoapObject) data.getProperty("Detail")).getProperty("AuthId").toString());
						SessionManager.userLogin(WelcomeActivity.this, saved);
					}
				} catch (Exception e) {
					// offline: the user logs in again from the user tab
				}
			}
		}).start();
	}
}
