/*
 * Shows the chosen film, cinema, hall, show time and locked seats, then lists the cinema's booking
 * types for the tab the user picks (buy or order). Intent extras are read in getParentData, and
 * initComponent runs only when cinema, show and section are all present; it builds a sliding
 * highlight label over the two tabs and fills the list. Tapping a row sends the user to
 * member-card selection for "MBC" payment, or to ticket selection otherwise, passing on the same
 * extras plus the chosen booking type. A shared countdown timer is rebound to this screen on
 * resume and cancelled when the user leaves with back.
 */
package org.obnotra.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.AppConfig;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.common.Prompt;
import org.obnotra.common.Status;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.BookingType;
import org.obnotra.object.Cinema;
import org.obnotra.object.Seat;
import org.obnotra.object.SeatLock;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.MoveBg;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.extend.ActivityEx;

public class OrderMethodNewActivity extends ActivityEx implements View.OnClickListener{
	
	private RelativeLayout buyTicketLay;
	private RelativeLayout orderTicketLay;
	private RelativeLayout order_method_select_bar_lay;
	private TextView tv_front;
	private String buyTicket;
	private String orderTicket;
	private String orderNo = null;
	private Button orderMethodBackBt;
	private TextView orderMethodTitleTv;
	private ScrollView orderMethodContentLay;
	
	private TextView orderMethod_filmName;
	private TextView orderMethod_cinemaName;
	private TextView orderMethod_filmLanguage;
	private TextView orderMethod_cinemaHall;
	private TextView orderMethod_showTime;
	private TextView orderMethod_seats;
	private TextView countdown_tips;
	private TextView OrderNotice;
	private String showTime = null;
	private String showHall = null;
	/**
	 * Static so the static adapter class can read the cinema name; each getParentData call
	 * overwrites it, so all instances share the most recently received cinema.
	 */
	private static Cinema cinemaObject = null;
	private Show showObject = null;
	private Section selectSection = null;
	private SeatLock lockSeats = null;
	/**
	 * Makes the countdown dialog appear only on the first initComponent call of an instance.
	 */
	private boolean isFirst = true;
	/**
	 * Rows currently shown; the item-click handler indexes into this list by position, so it must
	 * always match the adapter set on listView.
	 */
	private List<BookingType> lastBookingTypeList;
	private ListView listView;
	private TextView textView;
	
	/**
	 * 选择焦点图标动画
	 */
	private View.OnClickListener onClickListener= new View.OnClickListener() {	
		
		// Holds the highlight's current x offset so the next animation starts from where the label
		// sits: 0 over the buy tab, the tab width over the order tab.
		int startX;	
		@Override
		public void onClick(View v) {
			
			// The buy tab's width is used as the order tab's x offset, which assumes both tabs are
			// the same width.
			int avg_width = findViewById(R.id.order_method_buy_ticket).getWidth();
			
	        switch (v.getId()) {
	        
	        case R.id.order_method_buy_ticket:
				
				MoveBg.moveFrontBg(tv_front, startX, 0 ,0 , 0);
				startX = 0;
				tv_front.setText(buyTicket);
				// Rebuilds the list with the buy-tab label, which also brings in ALI rows (see
				// initOrderMethodListView).
				initOrderMethodListView("\u8d2d\u7968");
				break;
			
			case R.id.order_method_order_ticket:
				MoveBg.moveFrontBg(tv_front, startX, avg_width,0,0);
				startX = avg_width;
				tv_front.setText(orderTicket);
				initOrderMethodListView("\u8ba2\u7968");
				break;
			}	
			
		}
	};
	View v = null;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.order_method_new);
		// preInitComponent must run first because initComponent, reached through getParentData,
		// writes to views that preInitComponent looks up.
		preInitComponent();
		getParentData();
	}
	
	/**
	 * 获取父Activity数据
	 */
	private void getParentData() {
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderNo");
		showTime = intent.getStringExtra("showTime");
		showHall = intent.getStringExtra("hallName");
		cinemaObject = (Cinema) intent.getSerializableExtra("cinemaObject");
		CinemaDataManager.cinemaObject = cinemaObject;
		
		showObject = (Show) intent.getSerializableExtra("showObject");
		selectSection = (Section) intent.getSerializableExtra("selectSection");
		lockSeats = (SeatLock) intent.getSerializableExtra("lockSeats");
		// lockSeats may be null, in which case formateSeatStr returns an empty string. If any of
		// the three required objects is missing, only a long toast is shown: the screen stays
		// empty and the tab listeners are never set.
		if(null == cinemaObject || null == showObject || null == selectSection) {
			CommonMethod.showToast(OrderMethodNewActivity.this.getApplicationContext(), "\u6570\u636e\u51fa\u9519", "long");
		} else {
			initComponent();
		}
	}
	
	private void preInitComponent() {
		orderMethodBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		orderMethodBackBt.setOnClickListener(this);
		orderMethodTitleTv = (TextView) findViewById(R.id.title_lay_style2_title);
		orderMethodTitleTv.setText(getApplicationContext().getResources().getString(R.string.order_method));
		
		orderMethod_filmName = (TextView) findViewById(R.id.orderMethod_filmName);
		orderMethod_cinemaName = (TextView) findViewById(R.id.orderMethod_cinemaName);
		orderMethod_filmLanguage = (TextView)findViewById(R.id.orderMethod_filmLanguage);
		orderMethod_cinemaHall = (TextView) findViewById(R.id.orderMethod_cinemaHall);
		orderMethod_showTime = (TextView) findViewById(R.id.orderMethod_showTime);
		orderMethod_seats = (TextView) findViewById(R.id.orderMethod_seats);
		countdown_tips = (TextView)findViewById(R.id.countDownTextView);
		OrderNotice = (TextView)findViewById(R.id.orderNotice);
		textView = (TextView) findViewById(R.id.textView);
		listView = (ListView) findViewById(R.id.orderMethodListView);
        // The clicked position indexes straight into lastBookingTypeList, which
        // initOrderMethodListView rebuilds together with the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					turnToNextActivity(lastBookingTypeList.get(arg2));
			}
		});
        orderMethodContentLay = (ScrollView)findViewById(R.id.orderMethodContentLay);
        orderMethodContentLay.setScrollbarFadingEnabled(true);
	}
	private void initComponent() {
		
		buyTicket = getResources().getString(R.string.buy_ticket);
		orderTicket = getResources().getString(R.string.order_ticket);
		order_method_select_bar_lay = (RelativeLayout) findViewById(R.id.order_method_select_bar);
		buyTicketLay = (RelativeLayout) findViewById(R.id.order_method_buy_ticket);
		orderTicketLay = (RelativeLayout) findViewById(R.id.order_method_order_ticket);
		buyTicketLay.setOnClickListener(onClickListener);
		orderTicketLay.setOnClickListener(onClickListener);

		Display display = getWindowManager().getDefaultDisplay(); 
		// Screen width minus 10 pixels, halved below so the highlight covers one of the two tabs;
		// for example, a 720-pixel screen gives (720 - 10) / 2 = 355 pixels.
		int screenWidth = display.getWidth() - 10;		
		tv_front = new TextView(this);
		tv_front.setBackgroundResource(R.drawable.toolbar);
		tv_front.setTextColor(Color.WHITE);
		tv_front.setText(buyTicket);
		tv_front.setTextSize(16);
		tv_front.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		// The label starts over the buy tab at x = 0, which matches the initial startX of 0.
		order_method_select_bar_lay.addView(tv_front, param);
		
		orderMethod_filmName.setText(this.showObject.getFilm().getName());
		orderMethod_cinemaName.setText(cinemaObject.getName());
		orderMethod_filmLanguage.setText(this.showObject.getFilm().getLanguage());
		orderMethod_cinemaHall.setText(showHall);
		orderMethod_showTime.setText(showTime);
		orderMethod_seats.setText(formateSeatStr());
		// The same notice text is both displayed on the page and shown in the one-time countdown
		// dialog.
		OrderNotice.setText(GlobalVariable.sharedGlobal(this).getPromptInstance().getOrderNotice(Prompt.OrderNoticeType.MBC_BUY));
		if(isFirst){
			String message = GlobalVariable.sharedGlobal(this).getPromptInstance().getOrderNotice(Prompt.OrderNoticeType.MBC_BUY);
			CommonMethod.showCountDownDialog(this, message);
			isFirst = false;
		}
		
		// The buy tab is the default selection, matching the label text set on tv_front above.
		initOrderMethodListView("\u8d2d\u7968");
	}
	
	/**
	 * 初始化订票方式列表
	 * @param bookingMethod
	 */
	private void initOrderMethodListView(String bookingMethod){
		    // When the cinema has no booking types, this shows a toast and returns without
		    // touching the list or lastBookingTypeList, so any earlier adapter stays in place.
		    if(cinemaObject.getBookingTypes() == null || cinemaObject.getBookingTypes().isEmpty() ){
		    	 CommonMethod.showToast(getApplicationContext(), "\u8be5\u5f71\u9662\u672a\u5f00\u901a\u624b\u673a\u652f\u4ed8\uff0c\u65e0\u6cd5\u7ee7\u7eed\u8d2d\u7968\uff01", "long");
		    	 return;
		    }
		    
		    // A fresh list on each call keeps rows from the other tab from piling up when the user
		    // switches tabs.
		    lastBookingTypeList = new ArrayList<BookingType>();
		    List<BookingType> bookingTypeList = cinemaObject.getBookingTypes();		
			for(int i = 0; i < bookingTypeList.size(); i++){
				BookingType bookingType = bookingTypeList.get(i);
				if(bookingMethod.equals(bookingType.getBookingMethod())){
					lastBookingTypeList.add(bookingType);
				}
				
				/**将支付宝订票加入到购票里面**/
				if("\u8d2d\u7968".equals(bookingMethod)&&"ALI".equals(bookingType.getPaymentMethod())&&!bookingMethod.equals(bookingType.getBookingMethod())){
					lastBookingTypeList.add(bookingType);
				}
			}
			
			listView.setAdapter(new bookingTypeListAdapter(this, lastBookingTypeList));
			if(lastBookingTypeList.size() == 0){
				textView.setText("\u8be5\u5f71\u9662\u6682\u65e0\u5f00\u901a\u8ba2\u7968\u3002");
				textView.setVisibility(View.VISIBLE);
			}else{
				textView.setVisibility(View.GONE);
			}
			// The list sits inside a ScrollView, so it is given an explicit height to show every
			// row instead of scrolling on its own.
			setListViewHeight(listView);
    }
	/**
	 * 设置list长度
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int count = adapter.getCount();
			float totalHeight = 0.0f;
			// Each row is measured with no size limit. Because the adapter caches row views by
			// position, these same views are later reused for display.
			for (int i = 0; i < count; i++) {
				View temp = adapter.getView(i, null, listView);
				temp
						.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED));
				totalHeight += temp.getMeasuredHeight();
			}
			// Dividers only appear between rows. For example, three 60-pixel rows with 2-pixel
			// dividers give 180 + 30 + 4 = 214 pixels.
			int paddingHeight = (count - 1) * listView.getDividerHeight();
			//加上30的偏移量
			totalHeight = totalHeight + 30 + paddingHeight;
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			layoutParams.height = (int) totalHeight;
			listView.setLayoutParams(layoutParams);
		} else {
			return;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == orderMethodBackBt) {
			OrderMethodNewActivity.this.finish();
			// Cancelling the shared timer stops it from updating this screen's countdown text
			// after the activity has finished.
			if(MyCountDownTimer.globalTimer != null)
				MyCountDownTimer.globalTimer.cancel();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// The back key acts like the title back button and consumes the event; every other key
    	// goes to the default handling.
    	if( keyCode == KeyEvent.KEYCODE_BACK ) {
    		OrderMethodNewActivity.this.finish();
    		  if(MyCountDownTimer.globalTimer != null)
                  MyCountDownTimer.globalTimer.cancel();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    /**
     * 组装座位列表字符串
     * @return
     */
    private String formateSeatStr(){
    	
    	String seatStr = "";
    	
    	// Each seat adds its row id, a fixed marker, its column id, another marker and a
    	// semicolon, so the string ends with a semicolon. It stays empty when no seats are locked.
    	if(lockSeats != null) {
	    	List<Seat> listSeat = lockSeats.getSeatList();
	    	String rowId = null;
	    	String colId = null;
	    	for(int i = 0; i < listSeat.size(); i++) {
	    		rowId = listSeat.get(i).getRowId();
	    		colId = listSeat.get(i).getColumnId();
	    		seatStr = seatStr + rowId + "\u6392" + colId + "\u53f7;";
	    	}
    	}
    	
    	return seatStr;
    }
    /**
     * 组装信息跳转进入选择Ticket页面
     */
    private void turnToNextActivity(BookingType tempBookType){
    	// A null type shows a toast and "MBC" goes to member-card selection; every other payment
    	// method, including CASH, ALI and VOU, goes to ticket selection. getPaymentMethod must not
    	// return null here.
    	if(tempBookType == null){
	    	  CommonMethod.showToast(getApplicationContext(), "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f", "long");
	      }else if(tempBookType.getPaymentMethod().equals("MBC")){//跳转选择会员卡页面 
	    	  turnToSelectMemberCard(tempBookType); 
	      }else{//跳转到票型选择页面
	    	  turnToSelectTicket(tempBookType);
	      }
    }
  
    /**
     * 跳转到选择票型选择页面
     * @param tempBookType
     */
    private void turnToSelectTicket(BookingType tempBookType){
    	// Passes on every extra this activity received, under the same keys getParentData reads,
    	// plus the chosen booking type.
    	Intent intent = new Intent();
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("cinemaObject", cinemaObject);
		intent.putExtra("showObject", showObject);
		intent.putExtra("hallName", showHall);
		intent.putExtra("showTime", showTime);
		intent.putExtra("selectSection", selectSection);
		intent.putExtra("lockSeats", lockSeats);
		intent.putExtra("bookingType",tempBookType);
		
		intent.setClass(OrderMethodNewActivity.this, SelectTicketActivity.class);
		startActivity(intent);
		// Clears the countdown text once the next screen has started; onResumeEx rebinds the timer
		// to this view when the user returns.
		countdown_tips.setText("");
    }
    
    /**
     * 跳转到会员卡查询页面
     * @param tempBookType
     */
    private void turnToSelectMemberCard(BookingType tempBookType){
    	Intent intent = new Intent();
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("cinemaObject", cinemaObject);
		intent.putExtra("showObject", showObject);
		intent.putExtra("hallName", showHall);
		intent.putExtra("showTime", showTime);
		intent.putExtra("selectSection", selectSection);
		intent.putExtra("lockSeats", lockSeats);
		// Unlike the ticket screen's intent, this one adds showType and origin extras for the
		// member-card screen.
		intent.putExtra("showType", "selectMemberCard");
		intent.putExtra("bookingType",tempBookType);
		intent.putExtra("origin", Status.MemCardProcedureEnum.FILM_ORDER);
		
		intent.setClass(OrderMethodNewActivity.this, MemberCardManagerActivity.class);
		startActivity(intent);
		countdown_tips.setText("");
    }
    
    @Override
    protected void onResumeEx() {
		super.onResumeEx();
		
			// Rebinds the shared global timer to this activity and its countdown view on every
			// resume, so the countdown shows again after returning from a later screen.
			if (MyCountDownTimer.globalTimer != null)
				MyCountDownTimer.globalTimer.setMyCountDownTimer(this,countdown_tips);
			
	}
    
    /**
     * 监听广播通知
     */
	@Override
	protected String[] obtainInterestActions() {
		// Returned to ActivityEx to declare the broadcast actions this screen listens for: return
		// to main, exit program and return to seat.
		String[] actions = new String[]{Config.Action.RETURN_TO_MAIN_ACTION, Config.Action.EXIT_PROGRAM_ACTION, Config.Action.RETURN_TO_SEAT_ACTION};
		return actions;
	}
	
    //ListAdapter
	private static class bookingTypeListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private List<BookingType> listData;

		/**
		 * Caches row views by position for the adapter's lifetime. Each tab switch creates a new
		 * adapter, so the cache never outlives its list; convertView is ignored and each row is
		 * inflated only once.
		 */
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();

		public bookingTypeListAdapter(Activity argActivity,List<BookingType> bookingTypeList) {
			mInflater = LayoutInflater.from(argActivity);
			listData = bookingTypeList;

		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = rowViews.get(position);
			if (null == rowView) {
				// 定义一个视图就按ListView的宽直接设定的
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

				rowView = mInflater.inflate(R.layout.order_method_item, null);
				rowView.setLayoutParams(lp);

				ViewHolder holder = new ViewHolder();
				holder.bookingTypeName = (TextView) rowView.findViewById(R.id.orderMethodItemOne);
				holder.noticeTv = (TextView) rowView.findViewById(R.id.orderMethodItemThree);

				// The row's text is fixed at inflation time, because later getView calls for the
				// same position return the cached view unchanged.
				BookingType temp = listData.get(position);

				String bookingTypeName = "";
				String noticeStr = "";
				// The row title is a payment-method prefix followed by the booking method; an
				// unknown payment method gets no prefix and an empty notice.
				if (temp.getPaymentMethod().equals("CASH")) {
					bookingTypeName = "\u73b0\u91d1";
					noticeStr = "\u9700\u63d0\u524d30\u5206\u949f\u5230\u5f71\u57ce\u4ed8\u6b3e\u53d6\u7968\u3002";
				} else if (temp.getPaymentMethod().equals("MBC")) {
					bookingTypeName = "\u4f1a\u5458\u5361";
					// Reads the static cinemaObject of the outer class, which this static nested
					// adapter can reach only because that field is static.
					noticeStr = "\u9700\u6301\u6709\u201c" + cinemaObject.getName() + "\u201d\u50a8\u503c\u4f1a\u5458\u5361\u3002";

					if (temp.getBookingMethod().equals("\u8ba2\u7968")) {
						
						// For member-card rows with the order-tab booking method, the notice is
						// replaced completely when the build's feature code equals ume; otherwise
						// a second line is appended after a newline.
						if(AppConfig.AppFeatureCode.equals(AppConfig.APPFeature.ume.toString())) {
							noticeStr = "\u672a\u6263\u6b3e\uff0c\u8bf7\u60a8\u5728\u5f71\u7247\u5f00\u573a\u524d30\u5206\u949f\u6301\u4f1a\u5458\u5361\u5230\u4f1a\u5458\u533a\u5237\u5361\u53d6\u7968\uff0c\u8fc7\u65f6\u7cfb\u7edf\u81ea\u52a8\u53d6\u6d88\u8ba2\u7968\u3002";
						} else {
							noticeStr += "\n"
								+ "\u9700\u63d0\u524d30\u5206\u949f\uff0c\u6301\u4f1a\u5458\u5361\u5230\u5f71\u57ce\u4ed8\u6b3e\u53d6\u7968\u3002";
						}
						
						
					}
				} else if(temp.getPaymentMethod().equals("ALI")){
					bookingTypeName = "\u652f\u4ed8\u5b9d";
					// ALI rows choose between two notices depending on whether the booking method
					// equals one specific label.
					if(temp.getBookingMethod().equals("\u5b89\u5168\u8d2d\u7968")){
						noticeStr = "\u9700\u5b89\u88c5\u652f\u4ed8\u5b9d\u5b89\u5168\u5ba2\u6237\u7aef\u3002";	
					}else{
						noticeStr = "\u9700\u6301\u6709\u652f\u4ed8\u5b9d\u8d26\u53f7\u3002";
					}
				} else if (temp.getPaymentMethod().equals("VOU")) {
					bookingTypeName = "\u52b5";
					noticeStr = "\u9700\u8981\u6709\u793c\u54c1\u52b5\u6216\u8d60\u52b5\u3002";
				}
				bookingTypeName +=  temp.getBookingMethod();
				holder.bookingTypeName.setText(bookingTypeName);
				holder.noticeTv.setText(noticeStr);
				rowViews.put(position, rowView);
			}
			return rowView;
		}

		/**
		 * Holds the two text views found in the inflated row; it is not attached to the row as a
		 * tag, since the rows are cached by position.
		 */
		static class ViewHolder {
			TextView bookingTypeName;
			TextView noticeTv;
		}

	}
}
