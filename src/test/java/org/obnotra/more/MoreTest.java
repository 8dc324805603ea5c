/*
 * Covers the screens of the more tab: the help and version pages, the update check and its
 * download service, the guide pages and the saved pickup codes. Each test builds a fresh
 * MoreActivity, clicks one of its entries and follows the activity that click started. The update
 * tests set AppConfig.AppFeatureCode to choose which build the server compares against. The pickup
 * code test clears the app database's ticket table before saving the one code it expects to see.
 */
package org.obnotra.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppConfig;
import org.obnotra.AppTestSupport;
import org.obnotra.generic.R;
import org.obnotra.persistence.DatabaseService;
import org.obnotra.service.UpdateService;
import org.obnotra.util.CommonMethod;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.os.Looper;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Creates the screen through setup(), so its entries are laid out and clickable.
	 */
	private static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void helpAndAboutShow() {
		MoreActivity more = more();
		more.findViewById(R.id.moreAppHelpLay).performClick();
		OrderHelpActivity help = AppTestSupport.follow(more, OrderHelpActivity.class);
		assertEquals("购票帮助", text(help, R.id.title_lay_style2_title));
		more.findViewById(R.id.moreAppVersionLay).performClick();
		AppVersionActivity about = AppTestSupport.follow(more, AppVersionActivity.class);
		assertEquals("软件版本：v1.0", text(about, R.id.app_version));
		// The update date line is built from AppConfig.AppUpdateTime, so the test uses the same
		// constant rather than a literal.
		assertEquals("更新日期：" + AppConfig.AppUpdateTime, text(about, R.id.app_update_time));
	}

	@Test
	public void aNewerVersionIsOfferedAndTheServiceDownloadsIt() throws Exception {
		AppTestSupport.server();
		AppConfig.AppFeatureCode = "ume"; // the server's ume build is version 2, this one is 1
		MoreActivity more = more();
		more.findViewById(R.id.moreAppUpdateLay).performClick();
		AppTestSupport.waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Restored before the offer is accepted. The download URL asserted below still ends in
		// ume.apk.
		AppConfig.AppFeatureCode = AppConfig.appFeature.toString();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click's queued work start UpdateService before the started service is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertTrue(UpdateService.downloadUrl.endsWith("/apk/ume.apk"));

		// The service is created and given a start command with flags 0 and start id 1, which
		// begins the download.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		NotificationManager notes = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download finishes by setting the notification's text to 下载完成，点击安装, so the wait polls
		// until that text appears.
		AppTestSupport.waitUntil("download", () -> shadowOf(notes).getNotification(UpdateService.NOTIFICATION_ID) != null
				&& "下载完成，点击安装".equals(shadowOf(shadowOf(notes).getNotification(UpdateService.NOTIFICATION_ID)).getContentText()));
		// The file is written to the download folder on external storage and named after
		// AppConfig.AppName.
		File apk = new File(new File(Environment.getExternalStorageDirectory(), AppConfig.AppDownloadFolder), AppConfig.AppName + ".apk");
		String body = new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8);
		assertTrue(body.startsWith("stand-in package ume.apk\n") && body.length() >= 8000);
	}

	@Test
	public void theSameVersionOffersNone() {
		AppTestSupport.server();
		AppConfig.AppFeatureCode = "generic"; // version 1, as installed
		MoreActivity more = more();
		more.findViewById(R.id.moreAppUpdateLay).performClick();
		// With matching versions, the answer comes as a toast instead of a dialog.
		AppTestSupport.waitUntil("answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已经是最新版本，不需要更新！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the progress dialog was shown
	}

	@Test
	public void theGuidePagesAndStartLeavesIt() {
		MoreActivity more = more();
		more.findViewById(R.id.moreAppGuideLay).performClick();
		GuideActivity guide = AppTestSupport.follow(more, GuideActivity.class);
		android.view.ViewGroup dots = (android.view.ViewGroup) guide.findViewById(R.id.llayout);
		// Clicking a dot moves to that page. The current page's dot becomes disabled and the other
		// dots stay enabled.
		dots.getChildAt(2).performClick();
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		guide.findViewById(R.id.startNow).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aSavedPickupCodeIsListedAndDeleted() {
		Context app = RuntimeEnvironment.getApplication();
		// The table is emptied first, so the saved code forms the only group and the list is empty
		// once that code is deleted.
		DatabaseService.getInstance(app).deleteTableAllData("ticket");
		CommonMethod.saveOrderTicketNum(app, "C001", "L001", "星河影城", "2026-01-01 19:30", "星际穿越", "880011");
		MoreActivity more = more();
		more.findViewById(R.id.moreAppTicketLay).performClick();
		AppTicketActivity tickets = AppTestSupport.follow(more, AppTicketActivity.class);
		ExpandableListView list = tickets.getExpandableListView();
		assertEquals("星河影城", list.getExpandableListAdapter().getGroup(0));
		android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("880011", ((TextView) row.findViewById(R.id.confirmChildItemOne)).getText().toString());
		// The row's third field asks to delete the code, and confirming the dialog removes it from
		// the database.
		row.findViewById(R.id.confirmChildItemThree).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the deletion and the list refresh run before both are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DatabaseService.getInstance(app).searchValidTicket().isEmpty());
		assertEquals(0, tickets.getExpandableListView().getExpandableListAdapter().getGroupCount());
	}
}
