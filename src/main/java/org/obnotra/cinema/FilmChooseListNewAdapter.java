/*
 * Adapter that turns a list of films into fixed 120 by 160 ImageView cells sized for a Gallery,
 * one poster per film. Views are recycled through convertView. A null film list is treated as
 * empty.
 */
package org.obnotra.cinema;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import org.obnotra.object.Film;
import org.obnotra.util.async.AsyncImageLoader;

public class FilmChooseListNewAdapter extends BaseAdapter {

	private Activity context ;
	
	private List<Film> filmList ;

	public FilmChooseListNewAdapter(Activity activity,List<Film> films) {
		this.context = activity ;
		this.filmList = films ;
	}
	
	public int getCount() {
		// A null list yields zero items, so getView is not called for it.
		return filmList == null ? 0 : filmList.size();
	}

	public Object getItem(int position) {
		return filmList == null ? null : filmList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new cell gets its layout parameters; a recycled cell keeps the ones it already
		// has.
		if (convertView ==null) {
			convertView = new ImageView(context);
			Gallery.LayoutParams params = new Gallery.LayoutParams(120, 160);
			convertView.setLayoutParams(params);
		}
		// Runs on every call, because a recycled view may still show another film's poster.
		AsyncImageLoader.loadImageByLinks(context, filmList.get(position).getPictureLinks(), (ImageView) convertView, "small");
		
		return convertView;
	}

}
