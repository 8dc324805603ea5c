/*
 * Shows a cinema passed in the launching Intent on a Baidu map, with its name and address above
 * the map and a marker at its position. onCreateEx sets the layout, then initView binds the
 * widgets and starts the map manager, and only then does getParentsParam read the cinema, because
 * placing it needs the views already bound. Stored coordinates are used directly; otherwise the
 * address is geocoded on a background task, and if neither works a fixed fallback center is shown.
 * The route button opens directions from the session's user location to the cinema's coordinates.
 */
package org.obnotra.cinema;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.LocationObject;
import org.obnotra.util.BaiduMapHelper;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.MapActivityEx;

public class BaiduMapActivity extends MapActivityEx implements View.OnClickListener
{
    private Button baiduMapTrafficRoutes;//线路查询
    private Button baiduMapBackBt;//返回按钮
    private MapView mapView;
    private TextView baiduMapCinemaName;//电影院名称
    private TextView baiduMapCinemaAddress;//电影院地址
    /**
     * Cinema read from the Intent extra "cinema"; a successful geocode writes its latitude and
     * longitude back here so the route query can use them.
     */
    private Cinema cinemaObject;
    @Override
    public void onCreateEx(Bundle savedInstanceState)
    {
        super.onCreateEx(savedInstanceState);
        setContentView(R.layout.baidu_map);
        initView();//获取控件及添加单击事件
        getParentsParam();//获取父类传输过来的参数,并做相应的解析
    }

    /***
     * 初始化控件及添加控件单击事件
     */
    private void initView()
    {
        baiduMapTrafficRoutes = (Button)findViewById(R.id.baiduMapTrafficRoutes);//线路查询
        baiduMapTrafficRoutes.setOnClickListener(this);
        baiduMapBackBt = (Button)findViewById(R.id.baiduMapBackBt);//返回
        baiduMapBackBt.setOnClickListener(this);
        baiduMapCinemaName = (TextView)findViewById(R.id.baiduMapCinemaName);//电影院名称
        baiduMapCinemaAddress = (TextView)findViewById(R.id.baiduMapCinemaAddress);//电影院地址
        // The map manager is started and handed to the base activity before the MapView's
        // controller is touched.
        initBMap();//初始化百度地图
        mapView = (MapView) findViewById(R.id.map_view);//显示区域
        mapView.getController().setZoom(15);
        mapView.setBuiltInZoomControls(true);//设置启用内置的缩放控件
    }
    /***
     * 初始化百度地图
     */
    private void initBMap()
    {
    	BaiduMapHelper bmh=new BaiduMapHelper(this);
    	if (bmh != null)
        {
    		bmh.start();
            super.initMapActivity(bmh.getBMap());
        }
    }
  /***
   * 获取父类传输过来的参数,并进行解析
   */
	private void getParentsParam()
	{
		// If the extra is absent, nothing below runs and the labels and map stay as laid out.
		cinemaObject = (Cinema) getIntent().getSerializableExtra("cinema");//获取传递过来的电影院对象
		if (cinemaObject != null)
		{
			baiduMapCinemaName.setText(cinemaObject.getName());// 电影院名称
			baiduMapCinemaAddress.setText(cinemaObject.getAddress());
			// Coordinates take priority and must both be non-null and non-empty; otherwise the
			// address is geocoded, and if the address is empty too, a toast is shown and the map
			// is centered on a fixed point with no marker.
			if(cinemaObject.getLatitude()!=null&&cinemaObject.getLongitude()!=null&&!cinemaObject.getLatitude().equals("")&&!cinemaObject.getLongitude().equals(""))
			{
				positionInMap(cinemaObject.getLatitude(), cinemaObject.getLongitude());
			}
			else if(cinemaObject.getAddress()!=null&&!cinemaObject.getAddress().equals(""))
			{
				getCinemaAddressPosition(cinemaObject.getAddress());
			}
			else
			{
				CommonMethod.showToast(getApplicationContext(), "影院地址有误！", "long");
				//默认定位一个地址
				mapView.getController().setCenter(new GeoPoint(39971036, 116314659));//设置缩放中心
			}
		}

	}
	/***
	 * 是否显示路径
	 */
	@Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }
	/**
	 * 获取电影院地址经纬度
	 */
	private void getCinemaAddressPosition(final String cinemaAddress)
	{
		new AsyncProgressiveTask<Void, LocationObject>(this)
		{

			@Override
			protected LocationObject doInBackground(Void... params) throws Exception 
			{
				// Text for the progress dialog while the lookup runs off the UI thread.
				publishProgress(new String[] { "正在搜索. . ." });
				LocationObject locationObject=CommonMethod.getAddressLatAndLongitude(cinemaAddress);
				return locationObject;
			}
			@Override
			protected void onPostExecute(LocationObject result) 
			{
				// The dialog is dismissed before the branch, so it closes on both success and
				// failure.
				dismissProgressDialog();
				// A null result or a missing latitude or longitude leads to the toast and the
				// fixed center.
				if(result!=null&&result.getLocationLat()!=null&&result.getLocationLon()!=null)
				{
					cinemaObject.setLatitude(result.getLocationLat());//获取电影院的纬度
					cinemaObject.setLongitude(result.getLocationLon());//获取电影院的经度
					//已知一个位置
					positionInMap(result.getLocationLat(),result.getLocationLon());//在地图上定位
				}
				else
				{
					CommonMethod.showToast(getApplicationContext(), "无法定位该影院的位置！", "long");
					mapView.getController().setCenter(new GeoPoint(39971036, 116314659));//设置缩放中心
				}
			}
		}.execute();
	}
	/**
	 * 根据经纬度在地图上定位
	 * @param baiduMapLat
	 * @param baiduMapLog
	 */
	private void positionInMap(double baiduMapLat,double baiduMapLog)
	{
		//已知一个位置
		GeoPoint geoPoint = new GeoPoint((int) (baiduMapLat* 1E6), (int) (baiduMapLog * 1E6));
		// The GeoPoint holds degrees times 1E6, truncated to int; for example, latitude 39.9710365
		// becomes 39971036.
		mapView.getController().setCenter(geoPoint);//设置缩放中心
		List<Overlay> overlays = mapView.getOverlays();
		// Each call adds another marker, and earlier overlays stay in the list.
		overlays.add(new PositionOverlay(geoPoint,this,R.drawable.position_cinema));

	}
	/***
	 * 单击事件监听器
	 */
    @Override
    public void onClick(View v)
    {
       // Buttons are matched by reference, and the two checks are independent ifs.
       if(v == baiduMapBackBt)//后退返回按钮
        {
        	finish();
        }
       if(v == baiduMapTrafficRoutes)//线路查询
        {
       	 toCallGoogleMapTraffic();
        }
    }
    /**
     * 传输入所要去的地址
     */
    private void toCallGoogleMapTraffic() 
    {
    	LocationObject location = SessionManager.getUserLocation();
		// The cinema's coordinates may come from the Intent or from an earlier geocode.
		if (location != null&&cinemaObject!=null&&cinemaObject.getLatitude()!=null&&cinemaObject.getLongitude()!=null) 
		{
			// The start is the user's lat,lon and the destination the cinema's lat,lon, each pair
			// joined with a comma.
			Uri uri = Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr="
							+ location.getLocationLat()
							+ ","
							+ location.getLocationLon()
							+ "&daddr="
							+ cinemaObject.getLatitude()
							+ ","
							+ cinemaObject.getLongitude()
							+ "&hl=zh");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else 
		{
			CommonMethod.showToast(getApplicationContext(), "位置信息出错，无法进行线路查询！", "long");
		}
	}
	 /**
	  * Marker overlay that draws one drawable resource at a fixed GeoPoint.
	  */
	 class PositionOverlay extends Overlay
     {
		private GeoPoint geoPoint;
		private Context context;
		private int drawable;
		public PositionOverlay(GeoPoint geoPoint,Context context,int drawable)
		{
			super();
			this.geoPoint=geoPoint;
			this.context=context;
			this.drawable=drawable;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) 
   		{
			Projection projection = mapView.getProjection();
			Point point=new Point();
			projection.toPixels(geoPoint,point);
			// The bitmap is decoded from the resource on each draw call.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
			// The image is offset so its bottom center sits on the point: a 40x60 bitmap at pixel
			// (100,200) gets its top-left corner at (80,140).
			canvas.drawBitmap(bitmap, point.x-bitmap.getWidth()/2,point.y-bitmap.getHeight(), null);//画图
			super.draw(canvas, mapView, shadow);
		}
    }
}
