/*
 * Runs the film-detail share flows end to end under Robolectric, against the local replacement
 * server that AppTestSupport.server() starts. One test shares to Sina with no stored token, so it
 * goes through the web authorisation page first, then posts. Another test shares to Tencent with a
 * stored token and checks the 140-character limit and a post the service refuses. The last test
 * shows and revokes a Sina authorisation on the accounts screen. The tests observe results through
 * the stored tokens, the latest toast and the server's record store.
 */
package org.obnotra.weibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppConfig;
import org.obnotra.AppTestSupport;
import org.obnotra.film.FilmDetailActivity;
import org.obnotra.generic.R;
import org.obnotra.object.Film;
import org.obnotra.weibo.sina.SinaAuthoSharePreference;
import org.obnotra.weibo.sina.SinaWebViewActivity;
import org.obnotra.weibo.sina.SinaWeiboPlayActivity;
import org.obnotra.weibo.tencent.TencentAuthoSharePreference;
import org.obnotra.weibo.tencent.TencentWeiboPlayActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import stubserver.ReplacementServer;
import stubserver.Store.Rec;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	/**
	 * Opens the detail screen for one film passed under "filmUInfoObject". The film's name is
	 * where the "#星际穿越#" topic text asserted later comes from.
	 */
	private static FilmDetailActivity filmDetail() {
		Film film = new Film();
		film.setName("星际穿越");
		film.setPictureLinks(new java.util.ArrayList<org.obnotra.object.PictureLink>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class).putExtra("filmUInfoObject", film);
		return Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
	}

	/**
	 * Clicks the share button, then the chosen service in the most recently shown popup window, so
	 * the share menu must be the latest popup.
	 */
	private static void share(FilmDetailActivity detail, int button) {
		detail.findViewById(R.id.filmDetailShare).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void shareWithoutAuthorisationAuthorisesFirst() throws Exception {
		// Keeps the server so it can be stopped and restarted later in this test.
		ReplacementServer server = AppTestSupport.server();
		FilmDetailActivity detail = filmDetail();
		share(detail, R.id.share_menu_sina);
		SinaWebViewActivity auth = AppTestSupport.follow(detail, SinaWebViewActivity.class);
		// the authorisation page is on this machine; its redirect carries the token
		WebView web = (WebView) auth.findViewById(R.id.webview);
		// Fetches the authorisation page the WebView last loaded, without following redirects, so
		// that the 302 and its Location header can be read.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// Feeding the redirect target to the WebViewClient as a page start is what hands the token
		// to the activity; afterwards the result must be OK and the stored token must start with
		// "TOKEN".
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertTrue(SinaAuthoSharePreference.getToken(auth).startsWith("TOKEN"));

		// Robolectric does not deliver activity results by itself, so the intent the detail screen
		// started is replayed back to it with RESULT_OK.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		SinaWeiboPlayActivity play = AppTestSupport.follow(detail, SinaWeiboPlayActivity.class);
		// The post box starts with the film name wrapped in '#'.
		assertEquals("#星际穿越#", ((EditText) play.findViewById(R.id.etEdit)).getText().toString());

		// with the service unreachable the post fails and the screen stays
		server.stop();
		play.findViewById(R.id.title_lay_style3_submitBt).performClick();
		AppTestSupport.waitUntil("the failure", () -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(play.isFinishing());

		// the post goes with the token granted above and the saved poster
		ReplacementServer.start(server.port).store = server.store;
		play.findViewById(R.id.title_lay_style3_submitBt).performClick();
		AppTestSupport.waitUntil("the post", play::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// The stored post must carry the prefilled text, user "1001", and a Base64 image equal to
		// the bytes of the saved share image file.
		Rec post = server.store.find("weiboPost", "service", "sina");
		assertEquals("#星际穿越#", post.get("text"));
		assertEquals("1001", post.get("user"));
		assertArrayEquals(Files.readAllBytes(Paths.get(AppConfig.AppShareImageFile)), Base64.getDecoder().decode(post.get("pic")));
	}

	@Test
	public void withAStoredAuthorisationThePostScreenOpensAndRefusesOver140() {
		AppTestSupport.server();
		// Stores Tencent authorisation values so sharing skips straight to the post screen.
		TencentAuthoSharePreference.saveData(RuntimeEnvironment.getApplication(), "T1", "604800", "O1", "K1");
		FilmDetailActivity detail = filmDetail();
		share(detail, R.id.share_menu_tencent);
		TencentWeiboPlayActivity play = AppTestSupport.follow(detail, TencentWeiboPlayActivity.class);
		EditText text = (EditText) play.findViewById(R.id.tencentPlayMsg);
		assertEquals("#星际穿越#", text.getText().toString());
		// Fills the box with 141 copies of '字' by replacing the NUL characters of a 141-character
		// array, one over the limit.
		text.setText(new String(new char[141]).replace('\0', '字'));
		assertFalse(play.findViewById(R.id.title_lay_style3_submitBt).isEnabled());
		// performClick still runs the listener on a disabled view, so the activity's own length
		// check must show the toast.
		play.findViewById(R.id.title_lay_style3_submitBt).performClick();
		assertEquals("分享字数不能超过140！", ShadowToast.getTextOfLatestToast());
		assertFalse(play.isFinishing());

		// the service doesn't know the stored token: the refused post keeps the screen and its text
		text.setText("#星际穿越#");
		play.findViewById(R.id.title_lay_style3_submitBt).performClick();
		AppTestSupport.waitUntil("the refusal", () -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(play.isFinishing());
		assertEquals("#星际穿越#", text.getText().toString());
	}

	@Test
	public void accountsScreenShowsAndRemovesAStoredAuthorisation() {
		// Only a Sina token is saved here, so Sina shows as authorised and Tencent does not.
		SinaAuthoSharePreference.saveData(RuntimeEnvironment.getApplication(), "S1", "604800");
		WeiboAuthorizeActivity accounts = Robolectric.buildActivity(WeiboAuthorizeActivity.class).setup().get();
		assertEquals("已授权", ((TextView) accounts.findViewById(R.id.sinaWeiboMark)).getText().toString());
		assertEquals("未授权", ((TextView) accounts.findViewById(R.id.tencentWeiboMark)).getText().toString());
		// Tapping the Sina row asks for confirmation. After the positive button, idling the main
		// looper runs the posted work, and then the label and the stored token must both be
		// cleared.
		accounts.findViewById(R.id.sinaAuthrizeLoginLay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未授权", ((TextView) accounts.findViewById(R.id.sinaWeiboMark)).getText().toString());
		assertEquals("", SinaAuthoSharePreference.getToken(accounts));
	}
}
