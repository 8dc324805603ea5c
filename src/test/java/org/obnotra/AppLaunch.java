/*
 * Walks the app from its launcher under Robolectric: it resolves the launcher activity of package
 * org.obnotra, builds it, prints its visible text, then starts whatever each screen started next,
 * printing up to three screens. A TabActivity is not printed itself: its four tab labels are
 * printed on one line and its first tab's screen is started in its place. Nothing is asserted; the
 * run fails only if a step throws.
 */
package org.obnotra;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

/** The host's part of a start: launches the manifest's launcher and prints the screens (run by StartApp). */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

	@Test
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("org.obnotra");
		// Takes the first match; if the package declares no launcher activity, get(0) throws and
		// the run fails.
		ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName("org.obnotra", info.activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher).setup().get();
		for (int i = 0; i < 3 && screen != null; i++) {
			print(screen);
			// Two seconds of main-looper time let delayed posts run before the next started screen
			// is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// getNextStartedActivity removes the intent it returns; null means this screen started
			// nothing and the walk stops.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = start(next);
			if (screen instanceof TabActivity) {
				// the host runs each tab's screen: print the tabs, then open the first one
				TabHost tabHost = ((TabActivity) screen).getTabHost();
				StringBuilder labels = new StringBuilder();
				Intent first = null;
				// Tags are read in this fixed order, so labels list the tabs in that order and
				// first keeps the film tab's content intent.
				for (String tag : new String[] { "film", "cinema", "user", "more" }) {
					TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
					collect(shadowOf(spec).getIndicatorAsView(), labels);
					first = first == null ? shadowOf(spec).getContentAsIntent() : first;
				}
				System.out.println("== " + screen.getClass().getSimpleName() + " tabs: " + labels);
				// The first tab's screen becomes the current screen and is printed in the next
				// round.
				screen = start(first);
			}
		}
	}

	private static Activity start(Intent intent) throws Exception {
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// 50 rounds of idle plus a 40 ms sleep give about two seconds for work on other threads to
		// post back to the main looper.
		for (int wait = 0; wait < 50; wait++) { // lets the screen's background loading finish
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		return screen;
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		// A screen whose visible views hold no text prints the placeholder line instead of an
		// empty one.
		System.out.println(text.length() == 0 ? "(an image, no text)" : text.toString().trim());
	}

	private static void collect(View view, StringBuilder text) {
		// An invisible or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text add nothing; each text added ends with " | ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
