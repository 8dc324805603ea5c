package org.obnotra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import org.obnotra.generic.R;
import org.obnotra.object.LocationObject;
import org.obnotra.persistence.DatabaseService;
import org.obnotra.util.extend.ActivityEx;

/**
 * The splash screen: sets the app up, then opens the tabs.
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
}
