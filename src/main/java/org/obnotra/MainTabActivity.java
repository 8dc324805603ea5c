/*
 * Builds the main screen's tab host: onCreateEx sets the layout, then adds four tabs in order.
 * Each tab shows its own activity, started through an Intent, under a custom indicator that holds
 * an icon and a label.
 */
package org.obnotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.obnotra.cinema.CinemaOrderActivity;
import org.obnotra.film.FilmOrderActivity;
import org.obnotra.generic.R;
import org.obnotra.more.MoreActivity;
import org.obnotra.user.UserCenterActivity;
import org.obnotra.util.extend.TabActivityEx;

/**
 * The main screen: four tabs, films, cinemas, user and more.
 */
public class MainTabActivity extends TabActivityEx {

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		// R.layout.main has to supply the TabHost and TabWidget that getTabHost and getTabWidget
		// look up, so it is set before either call.
		setContentView(R.layout.main);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "film", R.string.tab_film, R.drawable.tab_film, FilmOrderActivity.class);
		addTab(tabHost, "cinema", R.string.tab_cinema, R.drawable.tab_cinema, CinemaOrderActivity.class);
		addTab(tabHost, "user", R.string.tab_user, R.drawable.tab_user, UserCenterActivity.class);
		addTab(tabHost, "more", R.string.tab_more, R.drawable.tab_more, MoreActivity.class);
	}

	private void addTab(TabHost tabHost, String tag, int label, int icon, Class<?> screen) {
		// The TabWidget is passed only to supply layout params, and the view is not attached
		// (false), because tabHost.addTab attaches the indicator itself.
		View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.icon)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.title)).setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, screen)));
	}
}
