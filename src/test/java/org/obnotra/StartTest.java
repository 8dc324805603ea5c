/*
 * Checks that the welcome screen, after two seconds of looper time, starts MainTabActivity and
 * that its tab host carries the four tabs film, cinema, user and more, each with its label in the
 * indicator's title view and an intent naming its screen.
 */
package org.obnotra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.cinema.CinemaOrderActivity;
import org.obnotra.film.FilmOrderActivity;
import org.obnotra.more.MoreActivity;
import org.obnotra.user.UserCenterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheFourTabs() {
		// Starts the replacement server with a reset store; the returned handle is not needed
		// here.
		AppTestSupport.server();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Lets the welcome screen's delayed work run so it has started the tab screen before
		// follow looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TabHost tabs = AppTestSupport.follow(welcome, MainTabActivity.class).getTabHost();
		String[] tags = { "film", "cinema", "user", "more" };
		String[] labels = { "影片", "影院", "用户", "更多" };
		Class<?>[] screens = { FilmOrderActivity.class, CinemaOrderActivity.class, UserCenterActivity.class,
				MoreActivity.class };
		// The three arrays are parallel: index i pairs a tag with its label and its target screen.
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
			assertEquals(labels[i], ((TextView) shadowOf(spec).getIndicatorAsView()
					.findViewById(org.obnotra.generic.R.id.title)).getText().toString());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
	}
}
