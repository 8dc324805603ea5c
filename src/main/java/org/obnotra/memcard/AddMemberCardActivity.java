/*
 * Lets a logged-in user bind an existing member card to a cinema. On create it reads an optional
 * cinema and an origin from the intent, hides the ID, name and phone rows for the luxin feature,
 * and fills the city spinner. From the member centre, cities are fetched and each city pick
 * fetches its cinemas. From any other origin, both spinners are locked to the stored local city
 * and to either the passed cinema or every cinema found. Picking a cinema sets the field that
 * submit needs; submit validates input, builds the bindKey/bindValue pair and posts the binding in
 * the background.
 */
package org.obnotra.memcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.AppConfig;
import org.obnotra.AppConfig.APPFeature;
import org.obnotra.SessionManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.common.Status.MemCardProcedureEnum;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.LocationObject;
import org.obnotra.object.Message;
import org.obnotra.object.User;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.StringUtil;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.extend.HintableSpinner.HintableSpinnerArrayAdapter;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AddMemberCardActivity extends ActivityEx implements
		View.OnClickListener {
	private final Logger LOGGER = LoggerFactory
			.getLogger("AddMemberCardActivity");

	/**
	 * Fields marked with ViewId are filled from the inflated layout by
	 * ComponentInitializer.initializeFields, so they must not be used before onCreateEx has called
	 * it.
	 */
	@ViewId(R.id.title_lay_style3_backBt)
	private Button addMemberCardBackBt;
	@ViewId(R.id.title_lay_style3_submitBt)
	private Button addMemberCardSubmitBt;
	@ViewId(R.id.title_lay_style3_title)
	private TextView addMemberCardTitleTv;
	@ViewId(R.id.addMemberCard_cinemaSelector)
	private Spinner cinemaSelector;
	@ViewId(R.id.addMemberCard_citySelector)
	private Spinner citySelector;
	@ViewId(R.id.addMemberCard_account)
	private EditText account;
	@ViewId(R.id.addMemberCard_password)
	private EditText password;
	@ViewId(R.id.addMemberCard_idnum)
	private EditText idnumber;
	@ViewId(R.id.addMemberCard_regname)
	private EditText regname;
	@ViewId(R.id.addMemberCard_phone)
	private EditText phoneNum;
	@ViewId(R.id.addMemberCard_message)
	private TextView addMemberCard_message;
	@ViewId(R.id.tip)
	private ImageView tip;
	@ViewId(R.id.idCardLay)
	private TableRow idCardLay;
	@ViewId(R.id.reNameLay)
	private TableRow reNameLay;
	@ViewId(R.id.phoneLay)
	private TableRow phoneLay;

	/**
	 * Cinema handed in by the caller; when present and no city is given, the cinema spinner lists
	 * only this one.
	 */
	private Cinema cinemaObject = null;
	/**
	 * Which screen opened this one; anything but MEMBER_CENTER locks both spinners and skips the
	 * remote city list.
	 */
	private MemCardProcedureEnum origin = null;

	/**
	 * Backing list for the cinema spinner, added to the adapter in the same order, so a spinner
	 * position is read directly as an index into it.
	 */
	private List<Cinema> cinemaList = null;
	private HintableSpinnerArrayAdapter<CharSequence> cityArrayAdapter;
	private HintableSpinnerArrayAdapter<CharSequence> cinemaArrayAdapter;
	/**
	 * Cinema chosen in the spinner; it stays null until a selection fires, and submit stops with a
	 * toast while it is null.
	 */
	private Cinema cinema = null;
	/**
	 * Bind type and values sent along with the card; checkInputValue sets them just before each
	 * bind request, and both are empty for luxin.
	 */
	private String bindKey = "";
	private String bindValue = "";
	/**
	 * Backing list for the city spinner, indexed by spinner position in the same way as
	 * cinemaList.
	 */
	private List<LocationObject> locationList;

	@Override
	protected void onCreateEx(final Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.member_card_add);

		// Retrieve Parameters From Intent
		final Intent intent = this.getIntent();
		// Either extra may be absent, leaving the field null; a null origin is treated the same as
		// any origin other than the member centre.
		this.cinemaObject = (Cinema) intent
				.getSerializableExtra("cinemaObject");
		this.origin = (MemCardProcedureEnum) intent
				.getSerializableExtra("origin");

		// Runs after setContentView so the ViewId fields can be found in the layout, and before
		// any of them is touched.
		ComponentInitializer.initializeFields(this);
		initLayout();
		tip.setOnClickListener(this);
		this.addMemberCardTitleTv.setText(getApplicationContext()
				.getResources().getString(
						R.string.member_card_management_add_title));
		this.addMemberCardBackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AddMemberCardActivity.this.finish();
			}
		});

		// Submit runs checkData first (cinema chosen, account and password filled), then
		// checkInputValue on the trimmed extra fields, and only then starts the bind request.
		this.addMemberCardSubmitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				{ // Check data
					if (checkData()) { // 所有的标记均未设定
						final String cardNum = AddMemberCardActivity.this.account
								.getText().toString().trim();
						final String cardPass = AddMemberCardActivity.this.password
								.getText().toString().trim();
						final String idCard = AddMemberCardActivity.this.idnumber
								.getText().toString().trim();
						final String memberName = AddMemberCardActivity.this.regname
								.getText().toString().trim();
						final String phone = AddMemberCardActivity.this.phoneNum
								.getText().toString().trim();

						// checkInputValue also stores bindKey and bindValue, which
						// userBindCardAction reads, so it must run before the request is started.
						if (checkInputValue(idCard, memberName, phone)) {
							final String cinemaLinkId = AddMemberCardActivity.this.cinema
									.getLinkId();
							userBindCardAction(cardNum, cardPass, cinemaLinkId);
						} else {
							CommonMethod.showToast(getApplicationContext(),
									"请按要求填写信息！", "short");
						}
					}
				}
			}

			// Returns true only when a cinema is chosen and both account and password are
			// non-blank; each failure shows its own toast.
			private boolean checkData() { // 检查用户是否填写数据,并做相应提示
				boolean result = false;
				if (AddMemberCardActivity.this.cinema == null) {
					CommonMethod.showToast(getApplicationContext(),
							"请选择影院！", "short");
					return result;
				}
				AddMemberCardActivity.this.cinemaArrayAdapter
						.notifyDataSetChanged();

				boolean empty;
				// The || short-circuits, so a blank account is reported alone and the password is
				// not checked until the account is filled.
				empty = checkEmpty(AddMemberCardActivity.this.account)
						|| checkEmpty(AddMemberCardActivity.this.password);
				if (!empty) {
					result = true;
				}
				return result;
			}

			// Returns true when the trimmed text is empty, after showing a centred toast built
			// from the field's hint.
			private boolean checkEmpty(final EditText editText) { // 判断用户数据是否已填写
				boolean result = false; // 初始状态为“没有标志未被设定”、即数据“不为空”
				if (StringUtil.isEmpty(editText.getText().toString().trim())) {
					final String message = "请" + editText.getHint() + "！";
					final Toast toast = Toast.makeText(
							AddMemberCardActivity.this, message,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					result = true;
				}
				return result;
			}

		});

		// A null origin also takes this branch, so only an explicit MEMBER_CENTER origin leaves
		// the spinners usable.
		if (this.origin != MemCardProcedureEnum.MEMBER_CENTER) { // If from
																	// other
																	// procedure
																	// (e.g.
																	// arrow
																	// back
																	// from
																	// order),
			this.cinemaSelector.setEnabled(false); // disabled cinema selector;
			this.citySelector.setEnabled(false);
		}
		// Runs last so both spinners already have their enabled state when their adapters are
		// filled.
		initCity();

	}

	/**
	 * For luxin the identity rows and their message are hidden, matching checkInputValue, which
	 * then sends empty bind fields.
	 */
	private void initLayout() {
		if (AppConfig.appFeature == APPFeature.luxin) {
			addMemberCard_message.setVisibility(View.GONE);
			idCardLay.setVisibility(View.GONE);
			reNameLay.setVisibility(View.GONE);
			phoneLay.setVisibility(View.GONE);
		} else {
			addMemberCard_message.setVisibility(View.VISIBLE);
			idCardLay.setVisibility(View.VISIBLE);
			reNameLay.setVisibility(View.VISIBLE);
			phoneLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks which two of ID number, name and phone are sent, checked in that order. No ID needs
	 * both name and phone ("N;M"); an ID without a name needs the phone ("I;M"); an ID with a name
	 * is enough on its own ("I;N"). It returns false when the required pair is incomplete, leaving
	 * bindKey and bindValue as they were. Example: ID "A1", name "", phone "555" gives bindKey
	 * "I;M" and bindValue "A1;555".
	 */
	private boolean checkInputValue(String idCard, String memberName,
			String phone) {
		boolean result = true;

		if (AppConfig.appFeature == APPFeature.luxin) {
			bindKey = "";
			bindValue = "";
		} else {
			if (idCard == null || "".equals(idCard)) {
				if (memberName != null && !"".equals(memberName) && phone != null
						&& !"".equals(phone)) {
					bindKey = "N;M";
					bindValue = memberName + ";" + phone;
				} else {
					result = false;
				}
			} else {
				if (memberName == null || "".equals(memberName)) {
					if (idCard != null && !"".equals(idCard) && phone != null
							&& !"".equals(phone)) {
						bindKey = "I;M";
						bindValue = idCard + ";" + phone;
					} else {
						result = false;
					}
				} else {
					// With ID and name both present, either branch sends the same "I;N" pair, so a
					// blank phone still succeeds.
					if (phone != null && !"".equals(phone)) {
						bindKey = "I;N";
						bindValue = idCard + ";" + memberName;
					} else if (memberName != null && !"".equals(memberName)
							&& idCard != null && !"".equals(idCard)) {
						bindKey = "I;N";
						bindValue = idCard + ";" + memberName;
					} else {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * With no cinema passed in, fetches the cinemas for the given city (null when not from the
	 * member centre). With a cinema passed in and no city, lists just that cinema. A city together
	 * with a passed cinema is only logged.
	 */
	private void initCinemaData(String localName) {

		if (this.cinemaObject == null) {
			getAllCinemaInfo(localName); // 街即调用获取所有影院信息
		} else { // otherwise, it will go the else branch, that is, if come from
					// place order procedure
			if (localName == null) {
				this.cinemaList = new ArrayList<Cinema>();
				this.cinemaList.add(this.cinemaObject);
				initCinemaArrayAdapter();
				showNoticeDialog();
			} else {
				LOGGER.error("if you see this message indicated some data are wrong");
			}
		}
	}

	/**
	 * From the member centre the cities come from the server; otherwise the only city is the
	 * locally stored one, and cinemas load at once without waiting for a city pick.
	 */
	private void initCity() {
		if (origin == MemCardProcedureEnum.MEMBER_CENTER) {
			getAllCity();
		} else {
			locationList = new ArrayList<LocationObject>();
			String localName = SharedPreferencesService.getLocal(this);
			LocationObject lo = new LocationObject();
			lo.setCityName(localName);
			locationList.add(lo);
			initCityArrayAdapter();
			initCinemaData(null);
		}
	}

	/**
	 * The query runs off the main thread; onPostExecute dismisses the progress dialog before
	 * touching views, and a null list leaves the city spinner unfilled with a failure toast.
	 */
	private void getAllCity() {

		new AsyncProgressiveTask<Void, List<LocationObject>>(this) {
			protected List<LocationObject> doInBackground(final Void... voids)
					throws Exception {
				publishProgress(new String[] { "正在加载 . . ." });
				final List<LocationObject> listCity = CinemaDataParser
						.qryLocation();
				return listCity;
			}

			protected void onPostExecute(final List<LocationObject> listCity) {
				dismissProgressDialog();
				if (listCity != null) {
					locationList = listCity;
					initCityArrayAdapter();
				} else {
					CommonMethod.showToast(getContext(), "数据加载失败！", "short");
				}
			}
		}.execute(new Void[] {});
	}

	/**
	 * Rebuilds the city adapter from locationList, with the select-city text as its hint, and
	 * attaches a listener that reloads cinemas only from the member centre.
	 */
	private void initCityArrayAdapter() {
		this.cityArrayAdapter = null;
		final CharSequence txtInitSelectCity = getText(R.string.member_card_select_city);
		this.cityArrayAdapter = new HintableSpinnerArrayAdapter<CharSequence>(
				this, R.layout.simple_spinner_item);
		this.cityArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		this.cityArrayAdapter.setHint(txtInitSelectCity);
		for (int i = 0; i < locationList.size(); i++) {
			this.cityArrayAdapter.add(locationList.get(i).getCityName());
		}
		this.citySelector.setAdapter(this.cityArrayAdapter);
		this.cityArrayAdapter.notifyDataSetChanged();

		this.citySelector.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (origin == MemCardProcedureEnum.MEMBER_CENTER) {
					// Each city pick starts a fresh cinema fetch, whose result replaces cinemaList
					// and the cinema adapter.
					initCinemaData(locationList.get(position).getCityName());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Must be called after cinemaList is assigned, since it reads the list's size and names to
	 * fill the adapter.
	 */
	private void initCinemaArrayAdapter() {
		this.cinemaArrayAdapter = null;
		final CharSequence txtInitSelectCinema = getText(R.string.member_card_select_cinema);
		this.cinemaArrayAdapter = new HintableSpinnerArrayAdapter<CharSequence>(
				this, R.layout.simple_spinner_item);
		this.cinemaArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.cinemaArrayAdapter.setHint(txtInitSelectCinema);
		for (int i = 0; i < this.cinemaList.size(); i++) {
			this.cinemaArrayAdapter.add(this.cinemaList.get(i).getName());
		}
		this.cinemaSelector.setAdapter(this.cinemaArrayAdapter);
		this.cinemaArrayAdapter.notifyDataSetChanged();

		this.cinemaSelector
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// The tip icon and dialog appear only when the chosen cinema's link ID
						// equals "719"; any other cinema hides the icon.
						AddMemberCardActivity.this.cinema = AddMemberCardActivity.this.cinemaList
								.get(position);
						if ("719"
								.equals(AddMemberCardActivity.this.cinema
										.getLinkId())) {
							tip.setVisibility(View.VISIBLE);
							showTip(getResources().getString(
									R.string.bind_card_notice_719));
						} else {
							tip.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
					}
				});
	}

	/**
	 * localName is captured by the task and passed to the server query unchanged, null included.
	 */
	private void getAllCinemaInfo(String localName) {
		new AsyncProgressiveTask<Void, List<Cinema>>(this) {
			protected List<Cinema> doInBackground(final Void... voids)
					throws Exception {
				publishProgress(new String[] { "正在加载 . . ." });
				final List<Cinema> listCinema = CinemaDataParser
						.qrySearchCinema(localName);
				return listCinema;
			}

			protected void onPostExecute(final List<Cinema> listCinema) {
				dismissProgressDialog();
				if (listCinema != null) {
					AddMemberCardActivity.this.cinemaList = listCinema;
					initCinemaArrayAdapter();
					// The notice dialog follows every successful cinema load, so each city change
					// in the member centre can show it again.
					showNoticeDialog();
				} else {
					CommonMethod.showToast(getContext(), "数据加载失败！", "short");
				}
			}
		}.execute(new Void[] {});
	}

	/**
	 * Shows the shared bind-card notice from the global prompt settings, and skips it when that
	 * text is the empty string.
	 */
	private void showNoticeDialog() {
		if (!"".equals(GlobalVariable.sharedGlobal(this).getPromptInstance()
				.getBindCardNotice())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(GlobalVariable.sharedGlobal(this)
					.getPromptInstance().getBindCardNotice());
			builder.setTitle("提示");
			builder.setPositiveButton("我知道了",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	/**
	 * The logged-in user is read on the calling thread before the task starts. The task then sends
	 * the user name, cinema link ID, card number and password together with the current bindKey
	 * and bindValue.
	 */
	private void userBindCardAction(final String cardNum,
			final String cardPass, final String cinemaLinkId) {
		final User loginUser = SessionManager.getLoginUser();
		new AsyncProgressiveTask<Void, Message>(this) {
			protected Message doInBackground(final Void... voids)
					throws Exception {
				publishProgress(new String[] { "正在绑定. . ." });
				final Message resulMessage = MemberDataParser
						.phoneUserCardRelation(loginUser.getUserName(),
								cinemaLinkId, cardNum, cardPass, bindKey,
								bindValue);
				return resulMessage;
			}

			protected void onPostExecute(final Message message) {
				dismissProgressDialog();
				// Only a result of "0" counts as success and closes the screen; a null message or
				// any other result shows a long toast, with the server's message on a new line
				// when there is one.
				if (message != null && "0".equals(message.getResult())) {
					CommonMethod.showToast(getApplicationContext(),
							"绑定成功!", "short");
					AddMemberCardActivity.this.finish();
				} else
					CommonMethod.showToast(getApplicationContext(),
							"绑定失败,请重试!\n"
									+ (message != null ? message.getMessage() : ""),
							"long");
			}
		}.execute(new Void[] {});
	}

	/**
	 * Handles taps on the tip icon, which is visible only for the one cinema link ID checked
	 * above.
	 */
	@Override
	public void onClick(View v) {
		if (v == tip) {
			showTip(getResources().getString(R.string.bind_card_notice_719));
		}
	}

	/**
	 * Each call builds a new dialog, so isShowing is still false at this point and the dialog is
	 * shown.
	 */
	private void showTip(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(tips);
		builder.setIcon(R.drawable.item_select_icon);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		if (!ad.isShowing()) {
			ad.show();
		} else {
			ad.dismiss();
		}
	}

}
