/*
 * Supplies the gallery with one ImageView per film, each four-fifths of the screen width and full
 * height, showing the film's large picture loaded asynchronously. Views are built once per
 * position and cached, and convertView is not used.
 */
package org.obnotra.film;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.object.Film;
import org.obnotra.util.async.AsyncImageLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageAdapter extends BaseAdapter {

	private static final Logger LOGGER = LoggerFactory.getLogger("ImageAdapter");
	/**按位置缓存的图像视图*/
	private Map<Integer,ImageView> imageViews = new HashMap<Integer,ImageView>();
	/** Activity */
	private Activity mActivity = null;
	//移动设备屏幕的宽度 
	int screenWidth;
	private List<Film> listFilm;

	public ImageAdapter(Activity activity,List<Film> list) {
		mActivity = activity;
		listFilm = list;
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
        LOGGER.debug("屏幕的宽度：{}",screenWidth);
	}

	@Override
	public int getCount() {
		return listFilm.size();
	}

	@Override
	public Object getItem(int position) {
		return listFilm.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A cached view is returned as it is, so the image for a position is loaded only once per
		// adapter.
		ImageView imgView = imageViews.get(position);
		if(imgView == null){
			imgView = new ImageView(mActivity);
			// Example: a 480-pixel-wide screen gives 480*4/5 = 384 pixels per image.
			int imageShowWidth = screenWidth*4/5;
			imgView.setLayoutParams(new Gallery.LayoutParams(imageShowWidth, Gallery.LayoutParams.FILL_PARENT));
			AsyncImageLoader.loadImageByLinks(mActivity,listFilm.get(position).getPictureLinks(),imgView,"larger");
			// FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.put(position, imgView);
		}
		return imgView;
	}
}
