/*
 * Opens the goods screen of cinema L001 the way its films screen would, with a logged-in user and
 * the cinema detail set in the static CinemaDataManager field. The tests check the goods listing,
 * the refusal of an empty order, and a card payment. The card-payment test walks the goods screen,
 * the card manager, the pay screen and the server in that order: the count gallery sets the
 * quantity, a reflective click starts the card choice, and the card result is fed back by hand.
 * After that the pay screen shows the member price and places the hold, and the server's card,
 * goods and posHold records are read back.
 */
package org.obnotra.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.obnotra.AppTestSupport.follow;
import static org.obnotra.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.SessionManager;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.Goods;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.User;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.dataparser.OtherDataParser;
import org.obnotra.util.dataparser.PosDataParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import stubserver.ReplacementServer;

/** Goods of 星河影城 (L001) as opened from its films screen, paid with demo's card 6001000001. */
@RunWith(RobolectricTestRunner.class)
public class CinemaPosTest {

	private ReplacementServer server;
	private CinemaPosNewActivity pos;

	@Before
	public void openGoods() throws Exception {
		server = AppTestSupport.server();
		User user = new User();
		user.setUserName("demo");
		// Only the user name is set. SessionManager takes an activity, so a bare one is built for
		// the login.
		SessionManager.userLogin(Robolectric.buildActivity(Activity.class).setup().get(), user);
		// The cinema detail is kept in the static field and also passed to the screen as the
		// cinemaObject extra.
		CinemaDataManager.cinemaObject = CinemaDataParser.qryCinemaDetail("L001", "C001");
		Goods goods = new Goods();
		goods.setCinemaId("C001");
		goods.setCinemaLinkId("L001");
		pos = Robolectric.buildActivity(CinemaPosNewActivity.class, new Intent().putExtra("goods", goods)
				.putExtra("cinemaObject", CinemaDataManager.cinemaObject)
				.putExtra("showType", "selectMemberCard_forGoods")).setup().get();
		// Goods classes load asynchronously, so each test starts only once the class list has an
		// adapter.
		waitUntil("the goods classes", () -> pos.getListAdapter() != null);
	}

	/** The goods row of the first class (小食), once its goods have loaded. */
	private View firstGood() {
		// getView builds the row for class 0 anew, and its goods layout fills in later, hence the
		// wait for children below.
		LinearLayout goods = (LinearLayout) pos.getListAdapter().getView(0, null, pos.getListView())
				.findViewById(R.id.cinemaGoodsItem_showLay);
		waitUntil("the goods of the class", () -> goods.getChildCount() > 0);
		return goods.getChildAt(0);
	}

	@Test
	public void goodsAreListedByClass() {
		// This cinema has three goods classes.
		assertEquals(3, pos.getListAdapter().getCount());
		View good = firstGood();
		assertEquals("爆米花(大)", ((TextView) good.findViewById(R.id.listGoodsNameTv)).getText().toString());
		assertEquals("￥25.00", ((TextView) good.findViewById(R.id.listGoodsPriceTv)).getText().toString());
	}

	@Test
	public void anOrderWithNoGoodsIsRefused() {
		firstGood();
		// Tapping submit while every count is still zero is refused with a toast.
		pos.findViewById(R.id.title_lay_style3_submitBt).performClick();
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberCardPurchaseDebitsTheCardAndLowersTheStock() throws Exception {
		// the card was chosen before, and a ticket purchase has lowered its balance since
		GlobalVariable.sharedGlobal(pos).setMemberCardInfo("6001000001", MemberDataParser.getMemberCardInfo("L001",
				"6001000001", "123456", CommonMethod.introspectBean(MemberCardInfo.class)));
		// Only the server's balance is changed here; the global card info set above still holds
		// what was read before.
		server.store.find("card", "cardFacadeCd", "6001000001").put("balance", "280.00");
		Gallery count = (Gallery) firstGood().findViewById(R.id.listGoodsNumGallery);
		// Gallery position 2 stands for a count of two, which the wait checks through the
		// activity's listGood.
		count.setSelection(2);
		waitUntil("the count", () -> !pos.listGood.isEmpty() && pos.listGood.get(0).getSelectNum() == 2);
		pos.findViewById(R.id.title_lay_style3_submitBt).performClick();
		// memberCardPay is a private field, so reflection is used to reach the button and click
		// it.
		Field button = CinemaPosNewActivity.class.getDeclaredField("memberCardPay");
		button.setAccessible(true);
		((View) button.get(pos)).performClick();
		MemberCardManagerActivity cards = follow(pos, MemberCardManagerActivity.class);
		waitUntil("the card list", () -> cards.getListAdapter() != null);
		cards.getListView().performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.cardPass)).setText("123456");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the card choice", cards::isFinishing);
		// The card manager was started for a result, so the test hands RESULT_OK to the goods
		// screen itself after the card screen finishes.
		shadowOf(pos).receiveResult(shadowOf(pos).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		CinemaPosPayActivity pay = follow(pos, CinemaPosPayActivity.class);
		TextView total = (TextView) pay.findViewById(R.id.cinemaGoodsPayTotalMoney);
		waitUntil("the member price", () -> total.getText().length() > 0);
		// Two items at 25.00 make 50.00, and at the card's 0.8 that becomes 40.00.
		assertEquals("￥40.00(32.00点)", total.getText().toString());
		assertEquals("余额：224.00点", ((TextView) pay.findViewById(R.id.memberCardBlance)).getText().toString());
		pay.findViewById(R.id.title_lay_style3_submitBt).performClick();
		TextView pickup = (TextView) pay.findViewById(R.id.cinemaGoodsPayGetPass);
		waitUntil("the goods order", () -> pickup.getText().length() > 0);
		// The hold id is the order-number text with its label removed. It keys the posHold record,
		// whose pass must match the shown pickup password.
		String hold = ((TextView) pay.findViewById(R.id.cinemaGoodsPayGetNum)).getText().toString().replace("订货单号:", "");
		assertEquals("取货密码:" + server.store.find("posHold", "id", hold).get("pass"), pickup.getText().toString());
		// 280.00 - 40.00 = 240.00 is left on the server after the payment.
		assertEquals("240.00", server.store.find("card", "cardFacadeCd", "6001000001").get("balance"));
		assertEquals("48", server.store.find("goods", "cinemaLinkId", "L001", "id", "G01").get("stock"));
		// A direct hold call with the card password 000000 must not come back with result 0.
		assertNotEquals("0", PosDataParser.fixPosMemberCardHold("C001", "L001", "demo", "G01", "1", "25.00", "0",
				"25.00", "6001000001", "000000", OtherDataParser.getToken().getToken()).getResult());
	}
}
