/*
 * Exercises the member card screens for user demo against the store held by the server that
 * AppTestSupport.server() returns. Tests also seed and check that store directly through
 * server.store. Before each test, demo is logged in and the card manager is opened from the member
 * centre, then the test waits until its one bound card is listed. openCard enters a password in
 * the first row's dialog and, on success, follows into the card centre, from which the other
 * screens are reached.
 */
package org.obnotra.memcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.obnotra.AppTestSupport.follow;
import static org.obnotra.AppTestSupport.waitUntil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.SessionManager;
import org.obnotra.common.Status.MemCardProcedureEnum;
import org.obnotra.generic.R;
import org.obnotra.object.User;
import org.obnotra.util.ListViewEx;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import stubserver.ReplacementServer;

/** Member cards from the user tab's member centre, as demo (card 6001000001 bound, password 123456). */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	/**
	 * Kept so that tests can seed and read card and relation records through server.store.
	 */
	private ReplacementServer server;
	/**
	 * The controller is kept, not just the activity, so a test can pause and resume the manager to
	 * make it reload its list.
	 */
	private ActivityController<MemberCardManagerActivity> manager;

	@Before
	public void openCardList() {
		server = AppTestSupport.server();
		User user = new User();
		user.setUserName("demo");
		// The set-up Activity only supplies a context for the login. demo must be logged in before
		// the manager asks for its cards.
		SessionManager.userLogin(Robolectric.buildActivity(Activity.class).setup().get(), user);
		manager = Robolectric.buildActivity(MemberCardManagerActivity.class,
				new Intent().putExtra("origin", MemCardProcedureEnum.MEMBER_CENTER)).setup();
		// The list loads asynchronously, so waiting for a count of 1 ensures the bound card is
		// listed before any test clicks it.
		waitUntil("the card list", () -> cards() == 1);
	}

	private int cards() {
		// Returns 0 while the adapter is not yet set, so waitUntil can poll this before the first
		// load.
		return manager.get().getListAdapter() == null ? 0 : manager.get().getListAdapter().getCount();
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private MemberCardCenterActivity openCard(String pass) {
		MemberCardManagerActivity m = manager.get();
		// A null view is enough for row 0's item click, which opens the card password dialog.
		m.getListView().performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.cardPass)).setText(pass);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 123456 is the card's seeded password. Any other password is expected to be refused with
		// a toast, and null is returned without leaving the manager.
		if (!pass.equals("123456")) {
			waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
			return null;
		}
		// The password is checked asynchronously, and the card centre is started only after the
		// check passes.
		waitUntil("the card check", () -> org.robolectric.Shadows.shadowOf(m).peekNextStartedActivity() != null);
		return follow(m, MemberCardCenterActivity.class);
	}

	@Test
	public void bindASeededCardAndSeeItListed() {
		manager.get().findViewById(R.id.memberCardManagement_add).performClick();
		AddMemberCardActivity add = follow(manager.get(), AddMemberCardActivity.class);
		Spinner cinemas = (Spinner) add.findViewById(R.id.addMemberCard_cinemaSelector);
		waitUntil("the cinemas of the city", () -> cinemas.getAdapter() != null && cinemas.getAdapter().getCount() == 2);
		// Index 1 is the city's second cinema, 南山影城, whose name then appears on the new card's row
		// in the list.
		cinemas.setSelection(1);
		setText(add, R.id.addMemberCard_account, "6002000001");
		setText(add, R.id.addMemberCard_password, "654321");
		setText(add, R.id.addMemberCard_idnum, "440301198505051234");
		setText(add, R.id.addMemberCard_regname, "李四");
		// Idling lets queued main-thread work, such as the spinner's selection callback, run
		// before the form is submitted.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		add.findViewById(R.id.title_lay_style3_submitBt).performClick();
		waitUntil("the binding", add::isFinishing);
		// Pausing and resuming the manager makes it load its cards again, now including the card
		// just bound.
		manager.pause().resume();
		waitUntil("two cards listed", () -> cards() == 2);
		assertEquals("南山影城", ((TextView) manager.get().getListAdapter().getView(1, null, null)
				.findViewById(R.id.memberCardItemOne)).getText().toString());
	}

	@Test
	public void wrongCardPasswordIsRefusedAndTheRightOneShowsTheDetails() {
		// The wrong password leads to no card centre, only the refusal toast.
		assertNull(openCard("111111"));
		assertEquals("会员卡号或者密码不正确!", ShadowToast.getTextOfLatestToast());
		MemberCardCenterActivity center = openCard("123456");
		center.findViewById(R.id.memberCardCenterMemberCardInfo).performClick();
		MemberCardInfoActivity info = follow(center, MemberCardInfoActivity.class);
		TableLayout table = (TableLayout) info.findViewById(R.id.memberCardInfoDataTable);
		// The details table is filled once the card info has loaded, and its first row holds the
		// card number.
		waitUntil("the card details", () -> table.getChildCount() > 0);
		assertEquals("6001000001", ((TextView) table.getChildAt(0).findViewById(R.id.memberCardInfoItemContent)).getText().toString());
	}

	@Test
	public void unbindTheCard() {
		MemberCardCenterActivity center = openCard("123456");
		center.findViewById(R.id.memberCardCenterMemberCardUnbind).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the unbinding", center::isFinishing);
		// After the unbind is confirmed, the store no longer holds a relation for card 6001000001.
		assertNull(server.store.find("relation", "cardFacadeCd", "6001000001"));
	}

	@Test
	public void holderDataEditIsReadBack() {
		// The card is set to female before opening, so the test can tell that the edit kept a
		// field it did not touch.
		server.store.find("card", "cardFacadeCd", "6001000001").put("sex", "F");
		MemberCardCenterActivity center = openCard("123456");
		center.findViewById(R.id.memberCardCenterMemberCardInfoUpdate).performClick();
		MemberCardInfoUpdateActivity update = follow(center, MemberCardInfoUpdateActivity.class);
		EditText address = (EditText) update.findViewById(R.id.memberCardInfoUpdateAddress);
		// The form is filled asynchronously, so a non-empty address means the holder data has
		// arrived.
		waitUntil("the holder data", () -> address.getText().length() > 0);
		address.setText("深圳市南山区新地址");
		update.findViewById(R.id.title_lay_style3_submitBt).performClick();
		waitUntil("the update", update::isFinishing);
		center.findViewById(R.id.memberCardCenterMemberCardInfoUpdate).performClick();
		MemberCardInfoUpdateActivity reread = follow(center, MemberCardInfoUpdateActivity.class);
		EditText again = (EditText) reread.findViewById(R.id.memberCardInfoUpdateAddress);
		waitUntil("the holder data again", () -> again.getText().length() > 0);
		assertEquals("深圳市南山区新地址", again.getText().toString());
		assertTrue("the holder stays female", ((CompoundButton) reread.findViewById(R.id.femaleRadioButton)).isChecked());
	}

	@Test
	public void ordersAndRecordsAreListedAfterACardPurchase() throws Exception {
		// A member-card hold with a fresh token is placed before the screens are opened, so each
		// record list has an entry. The hold must report result "0".
		String token = org.obnotra.util.dataparser.OtherDataParser.getToken().getToken();
		assertEquals("0", org.obnotra.util.dataparser.PosDataParser.fixPosMemberCardHold("C001", "L001", "demo", "G02", "2",
				"12.00", "0", "12.00", "6001000001", "123456", token).getResult());
		MemberCardCenterActivity center = openCard("123456");
		// Each row holds the button to press in the card centre, the list view to read on the
		// screen it opens, and the expected number of data rows.
		int[][] screens = {{R.id.memberCardCenterMemberCardOrderSearch, R.id.orderRecord_listView, 1},
				{R.id.memberCardCenterMemberCardRechargeSearch, R.id.rechargeRecordsListView, 1},
				{R.id.memberCardCenterMemberCardIntegrationSearch, R.id.rechargeRecordsListView, 1}};
		Class<?>[] types = {MemberCardOrdersActivity.class, MemberCardRechargeRecordsActivity.class, MemberCardMarkingRecordsActivity.class};
		for (int i = 0; i < types.length; i++) {
			center.findViewById(screens[i][0]).performClick();
			// asSubclass narrows the stored class to an Activity type so it can be passed to
			// follow.
			ListViewEx list = (ListViewEx) follow(center, types[i].asSubclass(Activity.class)).findViewById(screens[i][1]);
			int rows = screens[i][2];
			// ListViewEx adds its pull-to-refresh head as a header row
			waitUntil(types[i].getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		}
		assertTrue(server.store.find("card", "cardFacadeCd", "6001000001").get("balance").equals("280.00"));
	}

	@Test
	public void applyScreenShowsGradesAndFees() {
		manager.get().findViewById(R.id.memberCardManagement_apply).performClick();
		ApplyMemberCardActivity apply = follow(manager.get(), ApplyMemberCardActivity.class);
		TextView fee = (TextView) apply.findViewById(R.id.applyMemberCard_transactAmtMoney);
		waitUntil("the grade fees", () -> fee.getText().length() > 0);
		Spinner grades = (Spinner) apply.findViewById(R.id.applyMemberCard_gradeSelector);
		assertEquals(2, grades.getAdapter().getCount());
		// Fees are shown as ￥ followed by the amount with two decimals.
		assertEquals("￥20.00", fee.getText().toString());
		assertEquals("￥200.00", ((TextView) apply.findViewById(R.id.applyMemberCard_minInAmt)).getText().toString());
	}
}
