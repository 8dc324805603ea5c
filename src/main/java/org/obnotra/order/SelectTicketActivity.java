/*
 * Shows the chosen film, cinema, hall, show time and locked seats, loads member ticket prices in
 * the background, and lets the user choose how many tickets of each ticket type to buy until that
 * total equals the number of locked seats. Setup runs onCreateEx, then preInitComponent, then
 * getParentParam, then GetMemberPriceTask, whose onPostExecute stores memberPrice and builds the
 * list. The Ticket objects in memberPrice's section list are the shared state: the dialog writes
 * each selectNum, and the totals, the fee string and the order strings all read it. Submitting
 * builds OrderObject and OrderShow and opens the voucher screen or the payment screen, depending
 * on the payment method.
 */
package org.obnotra.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.common.Prompt;
import org.obnotra.generic.R;
import org.obnotra.object.BookingType;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Cinema;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.MemberPrice;
import org.obnotra.object.OrderObject;
import org.obnotra.object.OrderShow;
import org.obnotra.object.Seat;
import org.obnotra.object.SeatLock;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.object.Ticket;
import org.obnotra.object.TicketList;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.OrderDataParser;
import org.obnotra.util.extend.ListActivityEx;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectTicketActivity extends ListActivityEx implements
		View.OnClickListener {

	private static final Logger LOGGER = LoggerFactory.getLogger("OrderTicketNewActivity");
	// 页面组件定义
	private TextView selectTicketTitleTv, selectTicket_filmName,
			selectTicket_cinemaName, selectTicket_filmLanguage,
			selectTicket_cinemaHall, selectTicket_showTime, selectTicket_seats,
			selectTicket_money, countdown_tips, orderNotice;
	private Button selectTicketSubmitBt, selectTicketBackBt;
	private ScrollView selectTicketContentLay;

	// 父Activity参数
	private static MemberCardInfo selectedCardInfo = null;
	/**
	 * Card relation from the global holder; its facade code becomes the order card number only for
	 * stored-value (MBC) payment.
	 */
	private CardRelation selectMemCard = null;

	private String orderNo = null;
	private String showTime = null;
	private String showHall = null;
	private Cinema cinemaObject = null;
	private Show showObject = null;
	private Section selectSection = null;
	private SeatLock lockSeats = null;
	private BookingType bookingType = null;
	/**
	 * Number of locked seats. The chosen ticket total must equal it before submit, and it also
	 * sets how many entries the fee string gets.
	 */
	private int selectTicketCount=0;
	/**
	 * Pipe-separated strings with one entry per ticket, filled by handleOrderPrice and
	 * getFeeListStr just before the order is built.
	 */
	private String ticketTypeList = null;
	private String priceList = null;
	private String feeList = null;
	/**
	 * Count of selected tickets whose favourable flag is "Y", recomputed by getTotalSelectDisTkts.
	 */
	private int disTicketCount = 0;

	// 当前Activity参数
	private MemberPrice memberPrice;
	/**
	 * Sum of price times selected count over all ticket types, recomputed in updateTotalMoney;
	 * fees are not included.
	 */
	private float ticketMoney;
	/**
	 * Set in getFeeListStr only for fee types "X" and "T"; for any other type it keeps its
	 * previous value, which starts at 0.
	 */
	private float feeMoney;
	private String totalMoney;
	private OrderObject orderObject = null;
	private OrderShow orderShow = null;

	private String ticketBuyList = null;
	/**
	 * These defaults stay in force only when no cinema object arrives; otherwise the cinema's
	 * values replace them.
	 */
	private String feeValue = "0"; // 手续费
	private String feeType = "T"; // 手续费类型 X ：按比例 T：按单价

	private String orderCardNum = "";
	private TicketList selectedTicket = null;

	// 流程控制参数
	private Handler handler = new Handler() {
		// Message 1 is posted after a count is picked in the dialog and rebuilds the ticket list
		// with the new counts.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initTicketTypeListView();
				break;

			}
		}
	};
	
	/**
	 * Makes the automatic discount preselection run only on the first list build, so later
	 * rebuilds keep the user's choices.
	 */
	private boolean isFirst=true;// 用来判断是否是第一次进入当前Activity

	/** Called when the activity is first created. */
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.select_ticket);
		// Must run before getParentParam, because InitComponent writes into the views found here.
		preInitComponent();
		getParentParam();

	}

	/**
	 * Reads the extras from the previous screen and the card data from the global holder, fills
	 * the header, and starts the price query only when cinema, show, section and booking type are
	 * all present.
	 */
	private void getParentParam() {
		Intent intent = this.getIntent();
		orderNo = intent.getStringExtra("orderNo");
		showTime = intent.getStringExtra("showTime");
		showHall = intent.getStringExtra("hallName");
		cinemaObject = (Cinema) intent.getSerializableExtra("cinemaObject");
		showObject = (Show) intent.getSerializableExtra("showObject");
		selectSection = (Section) intent.getSerializableExtra("selectSection");
		lockSeats = (SeatLock) intent.getSerializableExtra("lockSeats");
		bookingType = (BookingType) intent
				.getSerializableExtra("bookingType");
		selectedCardInfo = GlobalVariable.sharedGlobal(this)
				.getMemberCardInfo();
		selectMemCard = GlobalVariable.sharedGlobal(this).getCardRelation();
		
		// With no lock, the count stays 0, so submit passes only when nothing is chosen, and
		// getFeeListStr then shows its error toast.
		if(lockSeats!=null)
		selectTicketCount = lockSeats.getSeatList().size(); // 已经锁定的座位数

		if (cinemaObject != null) {
			feeValue = cinemaObject.getFeeValue();
			feeType = cinemaObject.getFeeType();
		}

		// On either error branch memberPrice stays null, so the list never appears and the submit
		// button does nothing.
		if (cinemaObject != null && showObject != null && selectSection != null) {
			// 整理界面
			InitComponent();
			if (bookingType != null) {
				// 是储值卡时传递储值卡卡号
				if (bookingType.getPaymentMethod().equals("MBC")&& selectMemCard != null) {
					orderCardNum = selectMemCard.getCardFacadeCd();
				}
				else
					orderCardNum = "";
				// The result arrives in GetMemberPriceTask.onPostExecute.
				new GetMemberPriceTask().loadTask();
			} else
				CommonMethod.showToast(getApplicationContext(), "数据出错", "long");
		} else
			CommonMethod.showToast(getApplicationContext(), "数据出错", "long");

	}

	/**
	 * Call order matters: getFeeListStr sets feeList and feeMoney, getTotalSelectDisTkts sets
	 * disTicketCount, handleOrderPrice builds the type and price strings, and handleShowTicket
	 * builds the display text. Every one of these must finish before the fields are copied below.
	 */
	private void setOrderObject() {
		getFeeListStr();
		getTotalSelectDisTkts();
		handleOrderPrice();
		handleShowTicket();
		orderObject = new OrderObject();
		orderObject.setPhoneUserName(SessionManager.getLoginUser().getUserName());
		orderObject.setOrderNo(orderNo);
		orderObject.setTicketCount(selectTicketCount);
		orderObject.setCinemaId(cinemaObject.getId());
		orderObject.setCinemaLinkId(cinemaObject.getLinkId());
		orderObject.setHallId(showObject.getHallId());
		orderObject.setFilmId(showObject.getFilm().getId());
		orderObject.setShowSeqNo(showObject.getShowSeqNo());
		orderObject.setShowDate(showObject.getDate());
		orderObject.setShowTime(showObject.getTime());
		orderObject.setTicketTypeList(ticketTypeList);
		orderObject.setPriceList(priceList);
		orderObject.setFeeList(feeList);
		orderObject.setCardFacadeCd(orderCardNum);
		orderObject.setDisTicketCount(disTicketCount + "");

		orderShow = new OrderShow();
		orderShow.setFilmName(showObject.getFilm().getName());
		orderShow.setBuySeats(formateSeatStr());
		orderShow.setBuyTickets(ticketBuyList);
		orderShow.setCardNum(orderCardNum);
		orderShow.setCinemaName(cinemaObject.getName());
		orderShow.setFilmLanguage(showObject.getFilm().getLanguage());
		orderShow.setShowHall(showHall);
		orderShow.setShowTime(showTime);
		// The total includes the fees, e.g. ticketMoney 95 plus feeMoney 15 is formatted as 110.
		totalMoney = CommonMethod.formateFloatData(ticketMoney + feeMoney);
		orderShow.setTicketMoney(CommonMethod.formateFloatData(ticketMoney));
		orderShow.setFeeMoney(CommonMethod.formateFloatData(feeMoney));
		orderShow.setTotalMoney(totalMoney);
		// True whenever the cinema has a non-null POS types value, whatever that value holds.
		orderShow.setPOS(cinemaObject.getPosTypes() != null);

	}

	/*
	 * 将选择的电影票信息格式化成订单显示对象
	 */
	private void handleShowTicket() {
		// Example: type 成人 with 2 selected and type 学生 with 1 gives "成人2张;学生1张". The value stays
		// null when nothing is selected.
		ticketBuyList = null;
		List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		for (int i = 0; i < listTicket.size(); i++) {
			if (listTicket.get(i).getSelectNum().intValue() > 0) {
				if (ticketBuyList != null )
					ticketBuyList = ticketBuyList
							+ ";"
							+ listTicket.get(i).getName()
							+ listTicket.get(i).getSelectNum() + "张";
				else
					ticketBuyList = listTicket.get(i).getName()
							+ listTicket.get(i).getSelectNum() + "张";
			}
		}
	}

	/*
	 * 整理票类与价格按规则向服务端传送
	 */
	private void handleOrderPrice() {
		// Repeats each type once per selected ticket. For example, 2 of 成人 at "35" and 1 of 学生 at
		// "25" give "成人|成人|学生" and "35|35|25". This yields one entry per seat, in step with
		// feeList, when the total equals selectTicketCount.
		selectedTicket = new TicketList();
		priceList = null;
		ticketTypeList = null;
		List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		for (int i = 0; i < listTicket.size(); i++) {
			int selectNum = listTicket.get(i).getSelectNum().intValue();
			for (int j = 0; j < selectNum; j++) {
				Ticket tempTicket = listTicket.get(i);
				if (ticketTypeList != null)
					ticketTypeList = ticketTypeList + "|"
							+ tempTicket.getName();
				else
					ticketTypeList = tempTicket.getName();
				if (priceList != null)
					priceList = priceList + "|" + tempTicket.getPrice();
				else
					priceList = tempTicket.getPrice();
			}
		}
		// Wraps the same list instance, so the selected counts travel to the voucher screen.
		selectedTicket.setTicketList(memberPrice.getSection().getListTicket());
		LOGGER.debug("票类字符串:{}",ticketTypeList);
		LOGGER.debug("价格字符串:{}",priceList);

	}

	/**
	 * Binds the title bar and content views; the two title buttons route their clicks to onClick.
	 */
	private void preInitComponent() {

		// 初始化标题部件
		selectTicketBackBt = (Button) findViewById(R.id.title_lay_style3_backBt);
		selectTicketBackBt.setOnClickListener(this);
		selectTicketSubmitBt = (Button) findViewById(R.id.title_lay_style3_submitBt);
		selectTicketSubmitBt.setOnClickListener(this);
		selectTicketTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
		selectTicketTitleTv.setText(getApplicationContext().getResources()
				.getString(R.string.select_ticket));

		// 初始化内容的组件
		selectTicket_filmName = (TextView) findViewById(R.id.orderConfirmation_filmName);
		selectTicket_cinemaName = (TextView) findViewById(R.id.orderConfirmation_cinemaName);
		selectTicket_filmLanguage = (TextView) findViewById(R.id.orderConfirmation_filmLanguage);
		selectTicket_cinemaHall = (TextView) findViewById(R.id.orderConfirmation_cinemaHall);
		selectTicket_showTime = (TextView) findViewById(R.id.orderConfirmation_showTime);
		selectTicket_seats = (TextView) findViewById(R.id.orderConfirmation_seats);
		selectTicket_money = (TextView) findViewById(R.id.orderConfirmation_money);

		countdown_tips = (TextView) findViewById(R.id.countDownTextView);
		orderNotice = (TextView) findViewById(R.id.orderNotice);

		selectTicketContentLay = (ScrollView) findViewById(R.id.selectTicketContentLay);
		selectTicketContentLay.setScrollbarFadingEnabled(true);

	}

	/**
	 * Needs bookingType to be non-null, which getParentParam checks first. The booking notice
	 * appears only for MBC payment with booking method 订票; every other combination gets the buy
	 * notice.
	 */
	private void InitComponent() {
		
		selectTicket_filmName.setText(showObject.getFilm().getName());
		selectTicket_cinemaName.setText(cinemaObject.getName());
		selectTicket_filmLanguage.setText(showObject.getFilm().getLanguage());
		selectTicket_cinemaHall.setText(showHall);
		selectTicket_showTime.setText(showTime);
		selectTicket_seats.setText(formateSeatStr());
		selectTicket_money.setText("总计:￥0.00");
		if (bookingType.getPaymentMethod().equals("MBC")
				&& bookingType.getBookingMethod().equals("订票")) {
			orderNotice.setText(GlobalVariable.sharedGlobal(this).getPromptInstance().getOrderNotice(Prompt.OrderNoticeType.MBC_BOOK));
		} else
			orderNotice.setText(GlobalVariable.sharedGlobal(this).getPromptInstance().getOrderNotice(Prompt.OrderNoticeType.MBC_BUY));
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until prices have loaded. "VOU" (voucher) payment goes to voucher
		// selection, and any other method goes straight to payment.
		if (v == selectTicketSubmitBt && memberPrice != null) {
			// 判断是否是代金券支付 走向不同流程
			if (bookingType.getPaymentMethod().equals("VOU")) 
				gotoScanBarcode();	
			else
				gotoOrderPay();
		}
		if (v == selectTicketBackBt) {
			finish();
		}

	}

	private void gotoScanBarcode() {
		// Passes only when the chosen tickets exactly match the locked seats; no more and no fewer
		// are allowed.
		if (selectTicketCount == getTotalSelectTickets()) {
			setOrderObject();
			Intent intent = new Intent();
			intent.putExtra("ticketList", selectedTicket);
			intent.putExtra("orderObject", orderObject);
			intent.putExtra("orderShow", orderShow);
			intent.putExtra("bookingType", bookingType);
			intent.setClass(this, SelectVoucherActivity.class);
			startActivity(intent);
		} else
			CommonMethod.showToast(getApplicationContext(), "请你正确选择电影票数量！", "short");		
	}

	private void gotoOrderPay() {
		if (selectTicketCount == getTotalSelectTickets()) {
			setOrderObject();
			Intent intent = new Intent();
			intent.putExtra("orderObject", orderObject);
			intent.putExtra("orderShow", orderShow);
			intent.putExtra("bookingType", bookingType);
			intent.setClass(this, OrderPayNewActivity.class);
			startActivity(intent);
			// Clears the countdown text on this screen once payment has started.
			countdown_tips.setText("");
		} else
			CommonMethod.showToast(getApplicationContext(), "请你正确选择电影票数量！", "short");		
	}

	/**
	 * Example: seats at row 5 column 8 and row 5 column 9 give "5排8号;5排9号;", trailing separator
	 * included; with no lock it returns an empty string.
	 */
	private String formateSeatStr() {
		String seatStr = "";
		if (lockSeats != null) {
			List<Seat> listSeat = lockSeats.getSeatList();
			for (int i = 0; i < listSeat.size(); i++) {
				String rowId = listSeat.get(i).getRowId();
				String colId = listSeat.get(i).getColumnId();
				seatStr = seatStr + rowId + "排" + colId + "号;";
			}
			return seatStr;
		}
		return seatStr;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		showSelectTicketDialog(position);
	}

	/*
	 * 通过position获得改票类所能选择的张数
	 */
	private String[] getSelectNum(int position) {
		// Builds the choices "0" to showNum for one ticket type. Example: 4 seats, 3 chosen in
		// total, 1 of them on this row, gives showNum 4-(3-1)=2. If this row is flagged "Y" with
		// section discount max 2 and 1 discount ticket already chosen (on this row), the remaining
		// discount is 2-1+1=2; with row maxTkts 1 the cap is min(1,2)=1, so the choices are
		// "0","1". A maxTkts of 0 means no per-row limit. Flags other than "Y" or "N" are capped
		// by seats only.
		String[] num = null;
		int tempMaxTkts;
		List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		int totalSelectTicketNum = getTotalSelectTickets();
		int totalSelectDicTicketNum = getTotalSelectDisTkts();
		// 除去本条记录所选张数后所选张数
		int selectNum = totalSelectTicketNum
				- listTicket.get(position).getSelectNum().intValue();
		// 最终可供选择的张数
		int showNum = selectTicketCount - selectNum;
		if (showNum > 0) {
			// 本条记录的优惠标记
			String tempFavorableFlg = listTicket.get(position)
					.getFavorableFlg();
			tempMaxTkts = CommonMethod.stringChangeNum(
					listTicket.get(position).getMaxTkts()).intValue();
			int tempMaxDisTkts = CommonMethod.stringChangeNum(
					memberPrice.getSection().getMaxDisTkts()).intValue();
			// 根据优惠代金券修正修正可选择的张数
			if ("Y".equals(tempFavorableFlg)) {
				int tempMaxSelectDisTkts = tempMaxDisTkts
						- totalSelectDicTicketNum
						+ listTicket.get(position).getSelectNum().intValue();
				// 本条记录最大可选张数不为0
				if (tempMaxTkts != 0) {
					int temp = tempMaxTkts > tempMaxSelectDisTkts ? tempMaxSelectDisTkts
							: tempMaxTkts;
					if (showNum > temp)
						showNum = temp;
				} else if (showNum > tempMaxSelectDisTkts)
					showNum = tempMaxSelectDisTkts;
			} else if ("N".equals(tempFavorableFlg)) {
				if (tempMaxTkts != 0) {
					if (showNum > tempMaxTkts)
						showNum = tempMaxTkts;
				}
			}
			num = new String[showNum + 1];
			for (int i = 0; i <= showNum; i++)
				num[i] = i + "";
		} else
			CommonMethod.showToast(getApplicationContext(), "座位数已选满！", "long");
		return num;
	}

	// 弹出可选的票数
	private void showSelectTicketDialog(final int position) {
		// Option i is the string of i, so the picked index is the count. It is written straight
		// into the shared Ticket, the list is rebuilt through the handler, and the total is
		// refreshed.
		final List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		final String[] num = getSelectNum(position);
		if (num != null) {
			new AlertDialog.Builder(this)
					.setTitle("请选择票数")
					.setSingleChoiceItems(num, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Number selectNum = CommonMethod
											.stringChangeNum(num[which]);
									listTicket.get(position).setSelectNum(selectNum);
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									updateTotalMoney();
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	// 更新合计
	private void updateTotalMoney() {
		// Example: price "35" with 2 selected and "25" with 1 gives 95, shown after the 总计 label.
		ticketMoney = 0;
		List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		for (int i = 0; i < listTicket.size(); i++) {
			Number tempTicketPrice = CommonMethod.stringChangeNum(listTicket
					.get(i).getPrice());
			Number tempTicketNum = listTicket.get(i).getSelectNum();
			float temp = tempTicketPrice.floatValue() * tempTicketNum.intValue();
			ticketMoney += temp;
		}
		String displayResult = CommonMethod.formateFloatData(ticketMoney);
		selectTicket_money.setText("总计:￥" + displayResult);
	}

	/**
	 * Also stores the result in disTicketCount, which setOrderObject relies on.
	 */
	private int getTotalSelectDisTkts() {
		disTicketCount = 0;
		List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		for (int i = 0; i < listTicket.size(); i++) {
			if (listTicket.get(i).getFavorableFlg().equals("Y"))
				disTicketCount += listTicket.get(i).getSelectNum().intValue();
		}
		return disTicketCount;
	}

	/*
	 * 获取已经选择的票数
	 */
	private int getTotalSelectTickets() {
		// Sums selectNum across all ticket types; compared against selectTicketCount on submit and
		// used for the remaining-seat cap.
		int total = 0;
		List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		for (int i = 0; i < listTicket.size(); i++) {
			total += listTicket.get(i).getSelectNum().intValue();
		}
		return total;
	}

	/**
	 * Builds one fee entry per locked seat. Type "X" treats feeValue as the order's total fee and
	 * splits it: each entry except the last gets floor(total/count) rounded to 2 places, and the
	 * last gets the remainder. For example, "10" over 3 seats gives "3.0|3.0|4.0". Type "T"
	 * charges feeValue per seat: "5" over 3 seats gives "5|5|5" and feeMoney 15. Any other type
	 * gives all zeros.
	 */
	private void getFeeListStr() {
		feeList = null;
		if (selectTicketCount > 0) {
			if (feeType.equals("X")) { // 按比例收费
				float ffee = CommonMethod.stringChangeNum(feeValue).floatValue(); // 原手续费总价
				feeMoney = ffee;
				double ifee = CommonMethod.stringChangeNum(feeValue).doubleValue();    //原手续费总价
				double firstValue = CommonMethod.doubleRound(Math.floor(ifee / selectTicketCount), 2);   //前面每张票的手续费
				double lastValue = CommonMethod.doubleRound(ffee - (selectTicketCount - 1) * firstValue, 2); //最后一张票的手续费
				for (int i = 0; i < selectTicketCount - 1; i++) {
					if (feeList != null)
						feeList = feeList + firstValue + "|";
					else
						feeList = firstValue + "|";
				}
				if (feeList != null)
					feeList = feeList + lastValue;
				else
					feeList = lastValue + "";
			} else if (feeType.equals("T")) { // 按单价收费 feeList = feeValue|feeValue|feeValue|feeValue
				feeMoney = CommonMethod.stringChangeNum(feeValue).floatValue()
						* selectTicketCount;
				for (int i = 0; i < selectTicketCount; i++) {
					if (feeList != null)
						feeList = feeList + "|" + feeValue;
					else
						feeList = feeValue + "";
				}
			} else {
				// feeList = 0|0|0|0
				for (int i = 0; i < selectTicketCount; i++) {
					if (feeList != null)
						feeList = feeList + "|" + "0";
					else
						feeList = "0";
				}
			}
			LOGGER.debug("手续费字符串:{}", feeList);
		} else
			CommonMethod.showToast(getApplicationContext(), "手续费数据出错", "short");
	}

	/*
	 * 初始化票类整理listView
	 */
	private void initTicketTypeListView() {
		// Preselection runs before the first total and before the adapter is created, so both
		// already show the preselected discount tickets.
		if(isFirst){
			autoSelectDisTicket();
			updateTotalMoney();
			isFirst=false;
		}
		// A new adapter is built on every refresh, over the same ticket list, followed by a height
		// recalculation.
		setListAdapter(new SelectTicketListAdapter(this, memberPrice.getSection().getListTicket(),selectedCardInfo));		
		setListViewHeight(getListView());	
	}
	
	/*
	 * 	解决ListView页面适应问题
	 */
	private void setListViewHeight(ListView listView) {  
        // The list sits inside a ScrollView, so its height is set to the sum of its rows. Each row
        // is measured unconstrained and the divider heights are added: three 60px rows with a 1px
        // divider give 182.
        ListAdapter adapter = listView.getAdapter();   
        if (adapter == null) {  
            return;  
        }  
        int count = adapter.getCount();  
        float total = 0;  
        for (int i = 0; i < count; i++) {  
            View listItem = adapter.getView(i, null, listView);  
            listItem.measure(0, 0);  
            total += listItem.getMeasuredHeight();  
        }  
        total+=(count-1)*listView.getDividerHeight();
        ViewGroup.LayoutParams lp = listView.getLayoutParams();  
        lp.height = (int) total;  
        listView.setLayoutParams(lp);  
	}
	
	/**
	 * Scans the ticket types in order. It removes each "Y" type while the section discount max is
	 * 0, and i-- keeps the scan on the element that moved into the removed slot. The first "Y"
	 * type kept gets the count min(seats, maxTkts if nonzero, discount max), and the method then
	 * returns. For example, 4 seats with discount max 2 and maxTkts 0 preselects 2.
	 */
	private void autoSelectDisTicket(){
		List<Ticket> listTicket = memberPrice.getSection().getListTicket();
		int showNum = selectTicketCount;
		boolean mark = false;
		int tempMaxTkts;
		for (int i = 0; i < listTicket.size(); i++) {
			tempMaxTkts = CommonMethod.stringChangeNum(
					listTicket.get(i).getMaxTkts()).intValue();
			String tempFavorableFlg = listTicket.get(i).getFavorableFlg();
			int tempMaxDisTkts = CommonMethod.stringChangeNum(
					memberPrice.getSection().getMaxDisTkts()).intValue();
			if ("Y".equals(tempFavorableFlg)) {
				if(tempMaxDisTkts==0){
					listTicket.remove(i);
					i--;
				}
				else if (!mark) {
					// 本条记录最大可选张数不为0
					if (tempMaxTkts != 0) {
						int temp = tempMaxTkts > tempMaxDisTkts ? tempMaxDisTkts
								: tempMaxTkts;
						if (showNum > temp)
							showNum = temp;
					} else if (showNum > tempMaxDisTkts)
						showNum = tempMaxDisTkts;
					listTicket.get(i).setSelectNum(showNum);
					return;
				}
			}
		}
		return;
	}
	
	@Override
	protected void onResumeEx() {
		super.onResumeEx();
		// Attaches the shared countdown timer, if one exists, to this screen's tips view each time
		// the screen resumes.
		if (MyCountDownTimer.globalTimer != null)
			MyCountDownTimer.globalTimer.setMyCountDownTimer(this, countdown_tips);
	}

	@Override
	protected String[] obtainInterestActions() {
		// Actions handed to the base class through this override.
		final String[] actions = { Config.Action.RETURN_TO_MAIN_ACTION, Config.Action.EXIT_PROGRAM_ACTION,
				Config.Action.RETURN_TO_SEAT_ACTION };
		return actions;
	}

	/**
	 * Fetches member ticket types and prices for the chosen show and section. Call loadTask once
	 * per instance; execution begins in it.
	 */
	private final class GetMemberPriceTask extends
			AsyncProgressiveTask<Void, MemberPrice> {

		public GetMemberPriceTask() {
			super(SelectTicketActivity.this);
		}

		public final GetMemberPriceTask loadTask() {
			this.execute();
			return this;
		}

		@Override
		protected MemberPrice doInBackground(Void... params) throws Exception {

			publishProgress(new String[] { "正在加载 . . ." });
			// The query uses cinema link id, cinema id, show date, film id, show time, hall,
			// section, the show's through flag and the order card number.
			return OrderDataParser.qryPrice(cinemaObject.getLinkId(),
					cinemaObject.getId(), showObject.getDate(), showObject
							.getFilm().getId(), showObject.getTime(),
					showObject.getHallId(), selectSection.getSectionId(),
					showObject.getThrough().getFlag(), orderCardNum);
		}

		@Override
		protected void onPostExecute(MemberPrice argMemberPrice) {

			// A result of "0" counts as success; anything else, or a null response, shows an error
			// toast with the server message when one is available.
			dismissProgressDialog();
			/* 判断是否加载数据 */
			if (argMemberPrice == null || argMemberPrice.getResult() == null
					|| !argMemberPrice.getResult().equals("0"))
				CommonMethod.showToast(getApplicationContext(), "获取票类出错,请重试！\n"
						+ (argMemberPrice != null ? argMemberPrice.getMessage() : ""), "long");
			else {
				memberPrice = argMemberPrice;
				initTicketTypeListView();
			}

		}

	}

}
