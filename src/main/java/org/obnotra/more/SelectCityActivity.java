/*
 * Lets the user pick a city in three ways: tapping an entry of a list loaded in the background,
 * typing a name and submitting it, or locating the device with the Baidu location client, which
 * fills in the typed name. A picked or submitted city is saved to shared preferences and returned
 * to the caller as the cityName extra with RESULT_OK. The locations field holds the loaded list so
 * that list clicks can map a position to a city. locationClient holds the latest client so it can
 * be stopped on a new request or on destroy.
 */
package org.obnotra.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.LocationObject;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.extend.ListActivityEx;

/**
 * 切换城市Activity
 */
public class SelectCityActivity extends ListActivityEx implements View.OnClickListener{
	
	private EditText SelectCity_cityName;
	private Button SelectCity_submit;
	private LinearLayout SelectCity_position;
	
	private ProgressBar loadingBar;
	private LinearLayout selectCityLoadingLay;
	
	private String resultCity;
	
	private LocationClient locationClient;
	/**
	 * Null until the background load finishes; list rows exist only after that, so clicks index
	 * into a filled list.
	 */
	private List<LocationObject> locations = null;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.select_city);
		
		this.initComponents();
		this.getLocation();
	}

	private void initComponents() {
		
		// A caller can prefill the text box through the same cityName extra this screen returns; a
		// null or empty value leaves the box as the layout has it.
		resultCity = getIntent().getStringExtra("cityName");
		SelectCity_cityName = (EditText) findViewById(R.id.SelectCity_cityName);
		if (resultCity != null && !"".equals(resultCity)){
			SelectCity_cityName.setText(resultCity);
		}
		
		SelectCity_submit = (Button)findViewById(R.id.SelectCity_submit);
		SelectCity_submit.setOnClickListener(this);
		
		SelectCity_position = (LinearLayout)findViewById(R.id.SelectCity_position);
		SelectCity_position.setOnClickListener(this);
		
		selectCityLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);
		loadingBar = (ProgressBar)findViewById(R.id.selectCityLoading);
	}
	
	/**
	 * 获取Locations
	 */
	private void getLocation(){
		new AsyncTaskEx<Void, Void, List<LocationObject>>(this) {

			@Override
			protected List<LocationObject> doInBackground(Void... params)
					throws Exception {
				return CinemaDataParser.qryLocation();
			}

			@Override
			protected void onPreExecute(){
				// The loading layout is shown before the fetch and hidden on both the cancel path
				// and the success path.
				selectCityLoadingLay.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected void onCancelled(Exception e) {
				selectCityLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(List<LocationObject> listLocation) {
				selectCityLoadingLay.setVisibility(View.GONE);
				
				// Stored before the adapter is set, so a row click always finds the same list
				// behind it.
				locations = listLocation;
				
				initListView(listLocation);
			}
		}.execute();
		
	}
	
	private void initListView(List<LocationObject> listLocation) {
		SimpleAdapter simpleAdapter = listLocationSimpleAdapter(listLocation);
    	setListAdapter(simpleAdapter);
	}
	
	/**
	 * 城市列表的适配器
	 */
	private SimpleAdapter listLocationSimpleAdapter(List<LocationObject> listLocation){
		List<HashMap<String, Object>> listData = loadListViewData(listLocation);
        SimpleAdapter simpleAdapter = new SimpleAdapter(
        		this,  
        		listData, 
                 R.layout.select_city_item, 
                 new String[] { "name"  }, 
				new int[] { R.id.cityName });
		return simpleAdapter;
	}
	
	private List<HashMap<String, Object>> loadListViewData(List<LocationObject> listLocation) {  
        List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();  
        HashMap<String, Object> map = null;
        // One map per location in list order, so row position i matches locations.get(i).
        for (int i = 0; i < listLocation.size(); i++) {
            map = new HashMap<String, Object>();  
            map.put("name", listLocation.get(i).getCityName());
            listData.add(map); 
        }  
        return listData;  
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String selectCityName = this.locations.get(position).getCityName();
		goback(selectCityName);
	}
	
	private void goback(String cityName){
		// The choice is saved locally before the result is set and the screen closes.
		SharedPreferencesService.saveLocal(SelectCityActivity.this, cityName);
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
    	setResult(Activity.RESULT_OK, intent);
    	finish();
	}

	@Override
	public void onClick(View v) {
		if(SelectCity_submit == v){
			positionCityByYourSelf();
		}
		if(SelectCity_position == v){
			locationActionByBaidu(SelectCityActivity.this);
		}
	}
	
	// ------------------------------------------- 程序逻辑 -----------------------------------------------
	// 自行定位
	private void positionCityByYourSelf(){
		String cityName = SelectCity_cityName.getText().toString().trim();
		
		// An empty or whitespace-only entry, such as "  ", shows a long toast and keeps the screen
		// open; otherwise the trimmed name is returned.
		if(cityName == null || cityName.equals("")){
			CommonMethod.showToast(getApplicationContext(), "请输入您想查询的城市！", "long");
		} else {
			goback(cityName);
		}
	}

	// 定位
	private void locationActionByBaidu(final Context context) {
		loadingBar.setVisibility(View.VISIBLE);

		// 使用百度坐标
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		final LocationClient mLocationClient = new LocationClient(context);
		locationClient = mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);
		option.setProdName("CBS");
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation poiLocation) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {

					Double lat = location.getLatitude();
					Double lon = location.getLongitude();
					String city = location.getCity();
					String addr = null;
					// The address is read only when the location type equals 161; for any other
					// type addr stays null and the check below drops the whole fix.
					if (location.getLocType() == 161) {
						addr = location.getAddrStr();
					}

					// Only a fix with coordinates, city and address is used; incomplete fixes are
					// ignored and the client keeps running.
					if (lat != null && lon!= null	&& city != null
							&& addr != null) {
						LocationObject locationObject = new LocationObject();
						locationObject.setLocationLat(lat);
						locationObject.setLocationLon(lon);
						locationObject.setCityName(CommonMethod.getCityString(city));
						locationObject.setAddress(addr);
						
						SessionManager.setUserLocation(locationObject);
						Log.i("定位成功：", SessionManager.getUserLocation().getCityName());
						
						// 定位成功，停止定位
						if (mLocationClient != null && mLocationClient.isStarted()) {
							mLocationClient.stop();
							
							SessionManager.setUserLocation(locationObject);
	
							CommonMethod.showToast(SelectCityActivity.this,"定位成功", "long");
							SelectCity_cityName.setText(locationObject.getCityName());
							loadingBar.setVisibility(View.GONE);
						}
					}
				}

			}
		});
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the latest client so location requests do not continue after the screen is gone.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
        	// Back finishes without setting a result, so the caller receives RESULT_CANCELED and
        	// no city is saved.
        	this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
