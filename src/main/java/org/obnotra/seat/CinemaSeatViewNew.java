/*
 * Draws one section of a cinema hall as a grid of seat bitmaps that can be panned and
 * pinch-zoomed. The user taps seats to toggle them, up to a per-booking limit, and the lock button
 * asks a web service to lock the chosen seats before the order screen opens. initView must run
 * first: it loads the bitmaps, finds sibling widgets through the static
 * CinemaSeatActivity.seatActivity, picks the seat plan by show date, stores the matching section
 * in the static selectHallSection and fits the zoom to the layout width. Touches update the pan
 * offset startPoint and the zoom factor multiple; onDraw clamps that offset and uses it to place
 * every cell, and taps are mapped back to cells with the same cell size. Selection is held both in
 * each Seat's select flag and in newSelectSeatObjectList, and the gap check, the seat id string
 * and the lock request all read it.
 */
package org.obnotra.seat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Effective;
import org.obnotra.object.HallSection;
import org.obnotra.object.Point;
import org.obnotra.object.Seat;
import org.obnotra.object.SeatLock;
import org.obnotra.object.SeatPlan;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.order.OrderMethodNewActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.webservice.WebService;

public class CinemaSeatViewNew extends View implements OnClickListener {
	
	private RelativeLayout cinemaSeatViewLay;
	private TextView selectSeatView, cinemaMaxTicket;
	private Button checkLockBtn;
	private List<HallSection> listHallSection;
	private Effective currentEffective;
	/**
	 * Selected seats in the order they were picked; that order fixes the order of the summary text
	 * and of the seat id string sent when locking.
	 */
	private List<Seat> newSelectSeatObjectList;
	/**
	 * maxSelectSeats starts at 6 and initView replaces it only with a positive per-booking limit
	 * from the cinema; selectSeatCount is resynced to the list size on every selection change and
	 * is sent with the lock request.
	 */
	private int maxSelectSeats = 6, selectSeatCount = 0;
	private Section selectSection = null;
	
	private String orderNo = null;

	private Cinema cinemaObject = null;
	private Show showObject = null;
	private SeatPlan seatPlanObject = null;
	/**
	 * Static, so every instance shares it; onDraw and drawSeatMap do nothing while it is null.
	 */
	public static HallSection selectHallSection = null;
	/**
	 * The gaps are the pixel spacing between cells and are rescaled with multiple. picWith and
	 * picHeight hold the unscaled bitmap size after initImageResources and the scaled size after
	 * each onDraw. The two lengths are the largest column number and the row count of the section.
	 */
	private int gapW = 5, gapH = 5, picWith, picHeight, SeatMapRowLength, SeatMapColLength, currentSeatMapNum;

	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int ZOOM = 2;
	/**
	 * When two fingers are closer than this many pixels, a zoom neither starts nor continues.
	 */
	private static final float SCOPE = 10f;
	private int mode = NONE;
	/**
	 * Bounds for multiple; minMultiple is also the floor for the fit-to-width zoom.
	 */
	private final float maxMultiple = 3f;
	private float minMultiple = 0.6f;
	private final static int GAP = 5;
	/**
	 * oldDistance is the finger distance when the second pointer went down, and it stays the
	 * reference for the whole pinch.
	 */
	private float multiple = 1, oldDistance;
	/**
	 * Top-left pixel offset of the grid, which onDraw keeps at or below zero. initialPoint holds
	 * the offset at ACTION_DOWN and downPoint holds the finger position then, so a pan is computed
	 * from the whole drag rather than step by step.
	 */
	private final Point startPoint = new Point(0, 0);
	private final Point initialPoint = new Point(0, 0);
	private final Point downPoint = new Point();
	/**
	 * Latches true once the finger strays more than 10 pixels from downPoint; after that ACTION_UP
	 * selects nothing.
	 */
	private boolean deviatedFromDownPoint;

	//memory image
	private Bitmap pic_sell, pic_sold, pic_select, pic_love, pic_disabled, pic_repair;
	private Bitmap showPicSell, showPicSold, showPicSelect, showPicLove, showPicDisabled, showPicRepair;
	/**
	 * Grid cell of the last tap, with x as the column and y as the row.
	 */
	private Point touchAreaPoint = null;
	private boolean initMark = false;

	/**
	 * Each constructor sets only empty selection and layout state; no bitmaps or widgets exist
	 * until initView.
	 */
	public CinemaSeatViewNew(Context context) {
		super(context);
		newSelectSeatObjectList = new ArrayList<Seat>();
		currentSeatMapNum = 0;
		currentEffective = null;
		listHallSection = null;
		SeatMapRowLength = 0;
		SeatMapColLength = 0;
		initMark = false;
	}

	public CinemaSeatViewNew(Context argContext, AttributeSet argAttrs) {
		super(argContext, argAttrs);
		newSelectSeatObjectList = new ArrayList<Seat>();
		currentSeatMapNum = 0;
		currentEffective = null;
		listHallSection = null;
		SeatMapRowLength = 0;
		SeatMapColLength = 0;
		initMark = false;
	}

	public CinemaSeatViewNew(Context argContext, AttributeSet argAttrs, int argDefStyle) {
		super(argContext, argAttrs, argDefStyle);
		newSelectSeatObjectList = new ArrayList<Seat>();
		currentSeatMapNum = 0;
		currentEffective = null;
		listHallSection = null;
		SeatMapRowLength = 0;
		SeatMapColLength = 0;
		initMark = false;
	}
	
	/**
	 * Clears selection, zoom and pan before a plan is shown; the new list is empty, but Seat
	 * objects keep whatever select flag they already carry.
	 */
	private void initSeatMapData() {
		selectSeatCount = 0;
		orderNo = null;
		multiple = 1;
		startPoint.x = 0;
		startPoint.y = 0;
		initialPoint.set(startPoint);
		gapW = GAP;
		gapH = GAP;
		newSelectSeatObjectList = new ArrayList<Seat>();
	}
	
	/**
	 * The unscaled size of the sellable image becomes the reference cell size that
	 * initSectionSeatObject uses to fit the grid, so this must run before it.
	 */
	private void initImageResources() {
		pic_sell = BitmapFactory.decodeResource(getResources(), R.drawable.seat_sell);
		pic_sold = BitmapFactory.decodeResource(getResources(), R.drawable.seat_sold);
		pic_select = BitmapFactory.decodeResource(getResources(), R.drawable.seat_select);
		pic_repair = BitmapFactory.decodeResource(getResources(), R.drawable.seat_repair);
		pic_disabled = BitmapFactory.decodeResource(getResources(), R.drawable.seat_disabled);
		pic_love = BitmapFactory.decodeResource(getResources(), R.drawable.seat_love);

		picWith = pic_sell.getWidth();
		picHeight = pic_sell.getHeight();
	}

	/**
	 * Must be called once the activity's layout exists, because widgets are looked up through
	 * CinemaSeatActivity.seatActivity. The steps run in this order because the fit calculation
	 * needs both the decoded bitmaps and cinemaSeatViewLay.
	 */
	public void initView(SeatPlan argSeatPlanObject, Cinema argCinemaObject, Show argShowObject, Section argSelectSection) {
		initMark = true;
		initImageResources();
		initSeatMapData();
		
		cinemaSeatViewLay = (RelativeLayout)CinemaSeatActivity.seatActivity.findViewById(R.id.cinemaSeatView);
		checkLockBtn = (Button)CinemaSeatActivity.seatActivity.findViewById(R.id.checkAndLockSeat);
		checkLockBtn.setOnClickListener(this);
		
		this.seatPlanObject = argSeatPlanObject;
		this.cinemaObject = argCinemaObject;
		// A null or empty cinema limit keeps 6; a parsed value of zero or below leaves
		// maxSelectSeats and the label unchanged.
		int maxTickets = 6;
		if ((cinemaObject.getMaxTicketsPerBooking() != null) && (!"".equals(cinemaObject.getMaxTicketsPerBooking()))) {
			maxTickets = CommonMethod.stringChangeNum(cinemaObject.getMaxTicketsPerBooking()).intValue();
		}
		cinemaMaxTicket = (TextView)CinemaSeatActivity.seatActivity.findViewById(R.id.cinemaMaxSeat);
		if (maxTickets > 0) {
			this.maxSelectSeats = maxTickets;
			cinemaMaxTicket.setText("每次只能购买" + maxSelectSeats + "张影票");
		}
		this.showObject = argShowObject;
		this.selectSection = argSelectSection;

		// Without a plan or a section, the grid lengths and the zoom are not recomputed.
		if ((seatPlanObject != null) && (selectSection != null)) {
			initSectionSeatObject(seatPlanObject, selectSection);
		}
		setFocusable(true);
		setFocusableInTouchMode(true);

		selectSeatView = (TextView)CinemaSeatActivity.seatActivity.findViewById(R.id.selectSeatShow);
		selectSeatView.setText(R.string.cinema_seat_notice);

		postInvalidate();
	}
	
	/**
	 * Chooses the seat plan valid for the show date, finds the chosen section in it, and derives
	 * the grid size and the starting zoom.
	 */
	private void initSectionSeatObject(SeatPlan seatPlanObject, Section selectSection) {
		getSeatMapByDate();
		currentEffective = seatPlanObject.getListEffective().get(currentSeatMapNum);
		listHallSection = currentEffective.getListSection();
		HallSection tempHallSection = getSelectHallSection(listHallSection, selectSection.getSectionId());
		if (null != tempHallSection) {
			SeatMapRowLength = getSeatMapRowLength(tempHallSection);
			SeatMapColLength = getSeatMapColLength(tempHallSection);
			
			// fit the seat map to the layout width, but never below the minimum zoom
			float temp = (float) (cinemaSeatViewLay.getWidth()) / ((picWith + GAP) * (SeatMapColLength + 2));
			if (temp < minMultiple) {
				temp = minMultiple;
			}
			// Example: a 720-pixel layout, a 40-pixel seat image and largest column 20 give 720 /
			// (45 × 22) ≈ 0.727, so the gaps become (int) 3.6 = 3. A layout not yet measured has
			// width 0, which clamps to 0.6.
			multiple = temp;
			gapH = (int) (multiple * GAP);
			gapW = (int) (multiple * GAP);
		} else {
			// With no match, selectHallSection is null and onDraw draws nothing.
			CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "暂无该场次座位数据,请返回!", "long");
		}
	}
	/**
	 * The match is written into the static selectHallSection shared by every instance, and the
	 * last matching entry wins. With no match, the field is cleared to null.
	 */
	private HallSection getSelectHallSection(List<HallSection> listHallSection, String selectSectionId) {
		selectHallSection = null;
		for (int i = 0; i < listHallSection.size(); i++) {
			if (listHallSection.get(i).getId().equals(selectSectionId)) {
				selectHallSection = listHallSection.get(i);
			}
		}
		return selectHallSection;
	}
	
	
	/**
	 * On every frame this rescales the bitmaps, clamps the pan offset to the grid's extent and
	 * then draws cell by cell. The extent is largest column + 2 cells wide and row count + 1 cells
	 * tall.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0);
		
		if ((null == selectHallSection) || (!initMark)) {return;}
		
		showPicSell = resizedBitmap(pic_sell, multiple);
		showPicSold = resizedBitmap(pic_sold, multiple);
		showPicSelect = resizedBitmap(pic_select, multiple);
		showPicLove = resizedBitmap(pic_love, multiple);
		showPicDisabled = resizedBitmap(pic_disabled, multiple);
		showPicRepair = resizedBitmap(pic_repair, multiple);

		// Cell size now follows the zoom, and getMapLocation divides by these same values to turn
		// a tap into a cell.
		picWith = showPicSell.getWidth();
		picHeight = showPicSell.getHeight();

		int seatWidth = ((SeatMapColLength + 2) * (picWith + gapW));
		int seatHeight = ((SeatMapRowLength + 1) * (picHeight + gapW));

		// A grid smaller than the layout is pinned to the left or top edge instead of sliding.
		if ((seatWidth < cinemaSeatViewLay.getWidth()) && (startPoint.x < 0)) {
			startPoint.x = 0;
		}
		if ((seatHeight < cinemaSeatViewLay.getHeight()) && (startPoint.y < 0)) {
			startPoint.y = 0;
		}

		// The grid's top-left corner never moves right of or below the view's origin.
		if (startPoint.x > 0) {
			startPoint.x = 0;
		}
		if (startPoint.y > 0) {
			startPoint.y = 0;
		}

		// Example: a grid 1000 pixels wide in a 720-pixel layout with offset -400 would end at 600
		// and leave a gap, so the offset becomes -280 and the right edge meets the layout edge.
		if ((seatWidth >= cinemaSeatViewLay.getWidth()) && ((startPoint.x + seatWidth) < cinemaSeatViewLay.getWidth())) {
			startPoint.x = -(seatWidth - cinemaSeatViewLay.getWidth());
		}
		if ((seatHeight >= cinemaSeatViewLay.getHeight()) && ((startPoint.y + seatHeight) < cinemaSeatViewLay.getHeight())) {
			startPoint.y = -(seatHeight - cinemaSeatViewLay.getHeight());
		}
		//画座位图
		for (int x = 0; x < (SeatMapRowLength + 1); x++ ) {
			// Rows run from 0 to the row count and columns from 0 to the largest column.
			// drawSeatMap scans the whole seat list for each cell, so a frame costs cells times
			// seats.
			for (int y = 0; y < (SeatMapColLength + 1); y++) {
				int px = (int) (startPoint.x + (y * (picWith + gapW)));
				int py = (int) (startPoint.y + (x * (picHeight + gapH)));

				drawSeatMap(canvas, x, y, px, py, showPicSell, showPicSold, showPicSelect, showPicLove, showPicDisabled, showPicRepair);
			}
		}
		// After every frame, passes the row count, vertical gap, scaled seat height and vertical
		// offset to scv.initColView.
		CinemaSeatActivity.seatActivity.scv.initColView(SeatMapRowLength, gapH, picHeight, startPoint.y);
	}
	
	/**
	 * Draws the seat whose row and column equal this cell; cells with no seat stay blank. The
	 * checks run in priority order, so a sold love seat shows as sold and a selected seat of type
	 * W shows as selected.
	 */
	private void drawSeatMap(Canvas canvas, int x, int y, int px, int py, Bitmap showPicSell, Bitmap showPicSold, Bitmap showPicSelect, Bitmap showPicLove, Bitmap showPicDisabled, Bitmap showPicRepair) {
		if (selectHallSection == null) {
			return;
		}
		List<Seat> tempListSeat = selectHallSection.getListSeat();
		for (int j = 0; j < tempListSeat.size(); j++ ) {
			Seat tempSeatObject = tempListSeat.get(j);
			int temRowNum = tempSeatObject.getRowNum();
			int temColNum = tempSeatObject.getColumnNum();
			if ((temRowNum == x) && (temColNum == y)) {
				// a sold seat may also be damaged
				if (tempSeatObject.getSoldMark()) {
					if (tempSeatObject.getDamagedFlg().equals("Y")) {
						canvas.drawBitmap(showPicRepair, px, py, new Paint());
					} else {
						canvas.drawBitmap(showPicSold, px, py, new Paint()); //已售出
					}
				} else if (tempSeatObject.getSelectMark()) {
					canvas.drawBitmap(showPicSelect, px, py, new Paint());//已选择
				} else if (tempSeatObject.getLoveInd().equals("1") || tempSeatObject.getLoveInd().equals("2")) {
					canvas.drawBitmap(showPicLove, px, py, new Paint());//情侣
				} else if (tempSeatObject.getTypeInd().equals("W")) {
					canvas.drawBitmap(showPicDisabled, px, py, new Paint());//残疾人
				} else {
					canvas.drawBitmap(showPicSell, px, py, new Paint());//可售出
				}
			}
		}
	}
	
	/**
	 * Toggles the seat at the tapped cell, where the point's y is the row and x the column; sold
	 * seats are never touched. Love seats flagged 1 pair with the next list entry and those
	 * flagged 2 with the previous one, so both halves change together. This relies on each pair
	 * sitting side by side in the list.
	 */
	private void filterUnUseSeat(Point currenTouchPoint) {
		List<Seat> tempListSeat = selectHallSection.getListSeat();
		for (int j = 0; j < tempListSeat.size(); j++) {
			Seat tempSeatObject = tempListSeat.get(j);
			int temRowNum = tempSeatObject.getRowNum();
			int temColNum = tempSeatObject.getColumnNum();
			if ((temRowNum == currenTouchPoint.y) && (temColNum == currenTouchPoint.x) && (!tempSeatObject.getSoldMark())) {
				if (tempSeatObject.getSelectMark()) {         //取消选择
					// When deselecting, the partner is toggled off first and then the tapped seat.
					if (tempSeatObject.getLoveInd().equals("1") &&  (tempListSeat.get(j + 1) != null)) {
						newProduceSelectSeatList(tempListSeat.get(j + 1), false);
					}else if(tempSeatObject.getLoveInd().equals("2") && (tempListSeat.get(j - 1) != null)) {
						newProduceSelectSeatList(tempListSeat.get(j - 1), false);
					}
					newProduceSelectSeatList(tempSeatObject, false);
				} else if ((newSelectSeatObjectList.size() >= maxSelectSeats) || ((tempSeatObject.getLoveInd().equals("1") || tempSeatObject.getLoveInd().equals("2")) && ((newSelectSeatObjectList.size() + 2) > maxSelectSeats))) {
					// Reached when the list is already full or when a love pair would overflow it.
					// Example: with a limit of 6 and 5 seats chosen, a normal seat is accepted but
					// a love seat is rejected, since 5 + 2 > 6.
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "选择的座位数不能超过" + maxSelectSeats + "张!", "short");
				} else {
					// When selecting, the partner is added before the tapped seat, so the two sit
					// together in the list.
					if (tempSeatObject.getLoveInd().equals("1") && (tempListSeat.get(j + 1) != null)) {
						newProduceSelectSeatList(tempListSeat.get(j + 1), true);
					}else if (tempSeatObject.getLoveInd().equals("2") && (tempListSeat.get(j - 1) != null)) {
						newProduceSelectSeatList(tempListSeat.get(j - 1), true);
					}
					newProduceSelectSeatList(tempSeatObject, true);
				}
			}
		}
	}
	
	/**
	 * Flips the seat's flag whatever argType says, so callers pass true only for an unselected
	 * seat and false only for a selected one. Adding appends to the list; removing drops the first
	 * entry with the same row and column. Every path ends by refreshing the summary text.
	 */
	private void newProduceSelectSeatList(Seat tempSeatObject, boolean argType) {
		tempSeatObject.setSelectMark(!tempSeatObject.getSelectMark());
		if (argType) {
			newSelectSeatObjectList.add(tempSeatObject);
		} else {
			if (!newSelectSeatObjectList.isEmpty()) {
				int orgSeatListSize = newSelectSeatObjectList.size();
				for (int i = 0; i < orgSeatListSize; i++) {
					Seat seatObject = newSelectSeatObjectList.get(i);
					if ((seatObject.getRowNum() == tempSeatObject.getRowNum()) && (seatObject.getColumnNum() == tempSeatObject.getColumnNum())) {
						newSelectSeatObjectList.remove(i);
						newShowSelectSeat();
						return;
					}
				}
			}
		}
		newShowSelectSeat();
	}
	
	/**
	 * Resyncs selectSeatCount and rebuilds the summary as one row-id and column-id fragment per
	 * seat, in list order; an empty list restores the notice string.
	 */
	private void newShowSelectSeat() {
		selectSeatCount = newSelectSeatObjectList.size();
		String showMsg = "";
		for (int i = 0; i < newSelectSeatObjectList.size(); i++) {
			Seat seatObject = newSelectSeatObjectList.get(i);
			String seatRowId = seatObject.getRowId();
			String seatColId = seatObject.getColumnId();
			showMsg += seatRowId + "排" + seatColId + "座; ";
		}
		if (showMsg.equals("")) {
			selectSeatView.setText(R.string.cinema_seat_notice);
		} else {
			selectSeatView.setText(showMsg);
		}
	}

	/**
	 * Returns the largest column number, not a count; it is 0 for a null section or an empty list.
	 */
	private int getSeatMapColLength(HallSection selectHallSection) {
		int resultColLength = 0;
		if (selectHallSection != null) {
			List<Seat> listSeat = selectHallSection.getListSeat();
			for (int j = 0; j < listSeat.size(); j++) {
				if (listSeat.get(j).getColumnNum() > resultColLength) {
					resultColLength = listSeat.get(j).getColumnNum();
				}
			}
			return resultColLength;
		}
		return resultColLength;
	}

	/**
	 * Takes the last seat's row number plus one, so it assumes the list ends with a seat in the
	 * highest row. Example: a last seat in row 11 gives 12.
	 */
	private int getSeatMapRowLength(HallSection selectHallSection) {
		int resultRowLength = 0;
		if (selectHallSection != null) {
			List<Seat> listSeat = selectHallSection.getListSeat();
			resultRowLength = listSeat.get(listSeat.size() - 1).getRowNum() + 1;
		}
		return resultRowLength;
	}
	
	/**
	 * Searches only when there is more than one plan and a known show, and takes the first plan
	 * dated after the show date. Example: plans dated one day before, three days after and seven
	 * days after the show give index 1. With no later plan, currentSeatMapNum keeps its earlier
	 * value.
	 */
	private int getSeatMapByDate() {
		if ((seatPlanObject != null) && (seatPlanObject.getListEffective().size() > 1) && (showObject != null)) {
			String showTime = showObject.getDate();
			List<Effective> listListEffective = seatPlanObject.getListEffective();
			for (int i = 0; i < listListEffective.size(); i++) {
				String seatMapTime = listListEffective.get(i).getDate();
				if (CommonMethod.stringChangeDate(showTime).before(CommonMethod.stringChangeDate(seatMapTime))) {
					currentSeatMapNum = i;
					return currentSeatMapNum;
				}
			}
		}
		return currentSeatMapNum;
	}
	
	/**
	 * Handles pan, pinch zoom and tap selection, and always returns true so the view receives the
	 * rest of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point touchPoint = new Point(event.getX(), event.getY());

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = MOVE;
			deviatedFromDownPoint = false;
			initialPoint.set(startPoint);
			downPoint.set(touchPoint);
			break;
		// A cell is selected only when the gesture never strayed and the mode is still MOVE; after
		// a pinch the mode is ZOOM or NONE, so lifting the last finger selects nothing.
		case MotionEvent.ACTION_UP:
			if (!deviatedFromDownPoint) {
				if (mode == MOVE) {
					selectSeatFunction(touchPoint);
					mode = NONE;
				}
			}
			postInvalidate();
			break;
		// There is no break here, so this event also runs the move handling below. In ZOOM mode
		// the new distance equals oldDistance, so the scale is 1 and nothing changes. If the
		// fingers are within SCOPE, the mode stays MOVE and the offset is recomputed from the
		// first finger.
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
			if (oldDistance > SCOPE) {
				mode = ZOOM;
			}
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			if (mode == MOVE) {
				checkDeviationFromDownPoint(touchPoint);
				// The offset is the offset at touch-down plus the total finger travel. Example: an
				// initial offset of -100, a finger down at 300 and now at 250 gives -150.
				startPoint.x = initialPoint.x + event.getX() - downPoint.x;
				startPoint.y = initialPoint.y + event.getY() - downPoint.y;
			} else if (mode == ZOOM) {
				float newDistance = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
				if (newDistance > SCOPE) {
					// The distance is compared with the one at the start of the pinch, not with
					// the previous event. So every move event while the fingers are wider apart
					// than at the start enlarges by another 3 percent. Example: three such events
					// take multiple from 1 to about 1.093.
					float scale = newDistance / oldDistance;
					if (scale > 1) {
						dtEnlargeView();
					} else if (scale < 1) {
						dtReduceView();
					}
				}
			}
			postInvalidate();
			break;
		// Lifting one of two fingers ends both pan and zoom; the remaining finger moves nothing
		// until the next ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * One zoom-in step of 3 percent, capped at 3; the gaps are truncated, so at the cap they are
	 * 15 pixels.
	 */
	public void dtEnlargeView() {
		multiple *= 1.03f;
		if (multiple >= maxMultiple) {
			multiple = maxMultiple;
		}
		gapH = (int) (multiple * GAP);
		gapW = (int) (multiple * GAP);
	}

	/**
	 * One zoom-out step of 3 percent, floored at 0.6, where the gaps truncate to 3 pixels.
	 */
	public void dtReduceView() {
		multiple *= 0.97f;
		if (multiple <= minMultiple) {
			multiple = minMultiple;
		}
		gapH = (int) (multiple * GAP);
		gapW = (int) (multiple * GAP);
	}

	/**
	 * Once set, the flag stays true until the next ACTION_DOWN; a movement of exactly 10 pixels on
	 * both axes still counts as a tap.
	 */
	private boolean checkDeviationFromDownPoint(Point nowPoint) {
		if (!deviatedFromDownPoint) {
			boolean xOutline = false;
			if ((nowPoint.x < (downPoint.x - 10)) || (nowPoint.x > (downPoint.x + 10))) {
				xOutline = true;
			}
			boolean yOutline = false;
			if ((nowPoint.y < (downPoint.y - 10)) || (nowPoint.y > (downPoint.y + 10))) {
				yOutline = true;
			}
			deviatedFromDownPoint = (xOutline || yOutline);
		}
		return deviatedFromDownPoint;
	}
	
	/**
	 * The redraw after a selection comes from ACTION_UP, not from here.
	 */
	private void selectSeatFunction(Point touchPoint) {
		touchAreaPoint = getMapLocation(new Point(touchPoint.x, touchPoint.y));
		if (touchAreaPoint != null) {
			filterUnUseSeat(touchAreaPoint);
		}
	}
	
	/**
	 * Subtracts the offset, divides by the scaled cell pitch and truncates. Example: with offset
	 * -50, 40-pixel seats and 5-pixel gaps, a tap at x 400 gives column 450 / 45 = 10. Column 0,
	 * row 0, the row equal to the row count and anything beyond the largest column are rejected
	 * with null.
	 */
	private Point getMapLocation(Point argEp) {
		Point point = null;
		int nx = (int) ((argEp.x - startPoint.x) / (picWith + gapW));
		if ((SeatMapColLength >= nx) && (nx > 0)) {
			int ny = (int) ((argEp.y - startPoint.y) / (picHeight + gapH));
			if ((SeatMapRowLength >= ny) && (ny > 0) && (ny != SeatMapRowLength)) {
				point = new Point(nx,ny);
			}
		}
		return point;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Scales to an exact target size with filtering. Example: a 40-pixel image at multiple 0.727
	 * targets (int) 29.08 = 29 pixels, a scale of 0.725.
	 */
	private Bitmap resizedBitmap(Bitmap argSourcePic, int argWidth, int argHeight) {
		int width = argSourcePic.getWidth();
		int height = argSourcePic.getHeight();
		// calculate the scale
		float scaleWidth = ((float) argWidth) / width;
		float scaleHeight = ((float) argHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(argSourcePic, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}
	
	private Bitmap resizedBitmap(Bitmap argSourcePic, float argMultiple) {
		int newWidth = (int) (argSourcePic.getWidth() * argMultiple);
		int newHeight = (int) (argSourcePic.getHeight() * argMultiple);
		return resizedBitmap(argSourcePic, newWidth, newHeight);
	}
	
	/**
	 * Reacts only to the lock button. An empty selection, or one that checkSelectSeat rejects,
	 * shows a toast; otherwise lockSeat runs.
	 */
	@Override
	public void onClick(View paramView) {
		if (checkLockBtn == paramView) {
			if (!newSelectSeatObjectList.isEmpty()) {
				boolean canLockMark = checkSelectSeat();
				if (canLockMark) {
					lockSeat();
				} else {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "不能留有单个空位,请重新选择！", "short");
				}
			} else {
				CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "请选择座位！", "short");
			}
		}	
	}
	
	/**
	 * Gathers the user name, the seat id string and a new order number, then locks the seats
	 * through CinemaDataParser.phoneLockSeat inside an AsyncProgressiveTask bound to the seat
	 * activity.
	 */
	private void lockSeat() {
		final String phoneUserName = SessionManager.getLoginUser().getUserName();
		final String seatIdStr = createSeatId();
		final String orderNo = getOrderNo();
		// Returns early only when the user name or the seat string is null, the order number is
		// null and at least one seat is counted; in every other case the request goes ahead.
		if (!((phoneUserName != null && seatIdStr != null) || (orderNo != null) || (selectSeatCount == 0))) {
			CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "请选择座位！", "short");
			return;
		}
		new AsyncProgressiveTask<Void, SeatLock>(CinemaSeatActivity.seatActivity) { 
			// Publishes a progress message and sends the cinema, hall, section, film, show
			// sequence, date, time, seat count and seat string, captured as final locals.
			@Override
			protected SeatLock doInBackground(Void... params) throws Exception {
				publishProgress("正在锁定座位 . . .");
				SeatLock result = CinemaDataParser.phoneLockSeat(phoneUserName, orderNo, selectSeatCount, cinemaObject.getId(), cinemaObject.getLinkId(), showObject.getHallId(), selectSection.getSectionId(), 
						showObject.getFilm().getId(), showObject.getShowSeqNo(), showObject.getDate(), showObject.getTime(), seatIdStr);
				return result;
			}
			
			@Override
			protected void onPostExecute(SeatLock seatLockResult) {
				dismissProgressDialog();
				actionLockSeatResult(seatLockResult);
			}
			
			// Result 0 shows success and opens the order screen. Each other listed code shows its
			// own failure toast, and any unknown code shows a generic failure followed by the
			// server's message.
			private void actionLockSeatResult(SeatLock seatLockResult) {
				if (seatLockResult.getResult().equals("0")) {                   
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座成功！", "short");
					turnToSelectTicket(seatLockResult);
				} else if (seatLockResult.getResult().equals("2")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：你选择的座椅正在维修，请重新选择!", "short");
				} else if (seatLockResult.getResult().equals("3")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：座位已被他人选择!", "short");
				} else if (seatLockResult.getResult().equals("4")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：没有足够的连续座位!", "short");
				} else if (seatLockResult.getResult().equals("5")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：请检查网络连接", "short");
				} else if (seatLockResult.getResult().equals("6")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：场次信息无效!", "short");
				} else if (seatLockResult.getResult().equals("10")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：日期区间超过2天!", "short");
				} else if (seatLockResult.getResult().equals("11")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：每次只能提交1个锁位请求!", "short");
				} else if (seatLockResult.getResult().equals("12")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：每笔订单最大锁位数为6个!", "short");
				} else if (seatLockResult.getResult().equals("13")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：不能锁定已开场的场次!", "short");
				} else if (seatLockResult.getResult().equals("105")) {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "锁座失败：无接口调用权限!", "short");
				} else {
					CommonMethod.showToast(CinemaSeatActivity.seatActivity.getApplicationContext(), "座位锁定失败，请重试！" + seatLockResult.getMessage(), "short");
				}
			}
			
			// Hands the order number, cinema, show, hall name, show time, section and lock result
			// to OrderMethodNewActivity, then calls MyCountDownTimer.initMyCountDownTimer after
			// starting it.
			private void turnToSelectTicket(SeatLock seatLockResult) {
				Intent intent = new Intent();
				intent.putExtra("orderNo", orderNo);
				intent.putExtra("cinemaObject", cinemaObject);
				intent.putExtra("showObject", showObject);
				intent.putExtra("hallName", CinemaSeatActivity.seatActivity.hallName);
				intent.putExtra("showTime", CinemaSeatActivity.seatActivity.showTime);
				intent.putExtra("selectSection", selectSection);
				intent.putExtra("lockSeats", seatLockResult);
				intent.setClass(CinemaSeatActivity.seatActivity, OrderMethodNewActivity.class);
				CinemaSeatActivity.seatActivity.startActivity(intent);
				MyCountDownTimer.initMyCountDownTimer();
			}
		}.execute();
	}
	
	/**
	 * Joins each selected seat's row id and column id as row:column, separated by |, in selection
	 * order; returns null when nothing is selected. Example: row id 5 with column ids 7 and 8
	 * gives 5:7|5:8.
	 */
	private String createSeatId() {
		String seatIdStr = null;
		if (!newSelectSeatObjectList.isEmpty()) {
			for (int i = 0; i < newSelectSeatObjectList.size(); i++) {
				Seat tempSeat = newSelectSeatObjectList.get(i);
				if (seatIdStr != null) {
					seatIdStr += "|" + tempSeat.getRowId() + ":" + tempSeat.getColumnId();
				} else {
					seatIdStr = tempSeat.getRowId() + ":" + tempSeat.getColumnId();
				}
			}
			return seatIdStr;
		} else {
			return seatIdStr;
		}
	}
	
	/**
	 * Each call asks WebService for a fresh number and overwrites the field, so every lock attempt
	 * uses a new order number.
	 */
	private String getOrderNo() {
		this.orderNo = WebService.generateOrderNo();
		return orderNo;
	}
	
	/**
	 * For each selected seat, takes the list entries one and two places before and after it as its
	 * left and right neighbours. It returns false as soon as checkLeftAndRight rejects either
	 * side, which treats list order as row-then-column seat order. With no selected seat it
	 * returns true.
	 */
	private boolean checkSelectSeat() {
		List<Seat> listSeat = selectHallSection.getListSeat();
		for (int j = 0; j < listSeat.size(); j++) {
			Seat seatObject = listSeat.get(j);

		 // 取排前一个座位和前两个座位
			Seat leftOneSeat = null;
			if ((j - 1) >= 0) {
				leftOneSeat = listSeat.get(j - 1);
			}
			Seat leftTwoSeat = null;
			if ((j - 2) >= 0) {
				leftTwoSeat = listSeat.get(j - 2);
			}

		 // 取排后一个座位和后两个座位
			Seat RightOneSeat = null;
			if ((j + 1) < listSeat.size()) {
				RightOneSeat = listSeat.get(j + 1);
			}
			Seat RightTwoSeat = null;
			if ((j + 2) < listSeat.size()) {
				RightTwoSeat = listSeat.get(j + 2);
			}

			if (seatObject.getSelectMark()) {
				int currentRowNum = seatObject.getRowNum();
				int currentColNum = seatObject.getColumnNum();
				boolean leftMark = checkLeftAndRight(j, currentRowNum, currentColNum, leftOneSeat, leftTwoSeat, "left");
				boolean rightMark = checkLeftAndRight(j, currentRowNum, currentColNum, RightOneSeat, RightTwoSeat, "right");
				if (!(leftMark && rightMark)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * tempNum is the neighbour's column offset: for left, the current column equals the
	 * neighbour's plus 1; for right, minus 1. Further checks happen only when the adjacent seat is
	 * free, unsold, in the same row and directly beside the current seat; every other case returns
	 * true.
	 */
	private boolean checkLeftAndRight(int position, int currentRowNum, int currentColNum, Seat oneSeat, Seat twoSeat, String type) {
		List<Seat> listSeat = selectHallSection.getListSeat();
		int tempNum = 0;
		if (type.equals("left")) {
			tempNum = 1;
		} else if (type.equals("right")) {
			tempNum = -1;
		}
		if ((oneSeat != null) && (currentRowNum == oneSeat.getRowNum()) && (currentColNum == (oneSeat.getColumnNum() + tempNum)) && (!oneSeat.getSelectMark()) && (!oneSeat.getSoldMark())) {
			// The three-part test reduces to this: the seat two places over exists, is in the same
			// row and continues the run of columns.
			if ((twoSeat != null) && ((currentRowNum != twoSeat.getRowNum()) || (currentColNum == (twoSeat.getColumnNum() + (tempNum * 2)))) && (currentRowNum == twoSeat.getRowNum())) {
				if ((twoSeat != null) && (currentRowNum == twoSeat.getRowNum()) && (currentColNum == (twoSeat.getColumnNum() + (tempNum * 2))) && (!twoSeat.getSelectMark()) && (!twoSeat.getSoldMark())) {
					return true;
				}
				// A selected seat two over would leave one free seat between two selected ones, so
				// the check fails.
				if ((twoSeat != null) && (currentRowNum == twoSeat.getRowNum()) && (currentColNum == (twoSeat.getColumnNum() + (tempNum * 2))) && (twoSeat.getSelectMark())) {
					return false;
				}
				// Here the seat two over is sold. Index position + tempNum lies on the opposite
				// side of the current seat, because list indexes run against tempNum's column
				// sense. The result is true when that entry is out of range, null, in another row,
				// sold or not directly adjacent.
				return ((position + tempNum) < 0) || ((position + tempNum) >= listSeat.size())
						|| (listSeat.get(position + tempNum) == null)
						|| (listSeat.get(position + tempNum).getRowNum() != currentRowNum)
						|| listSeat.get(position + tempNum).getSoldMark()
						|| ((listSeat.get(position + tempNum).getRowNum() == currentRowNum) && ((listSeat.get(position + tempNum).getColumnNum() - tempNum) != currentColNum));
			} else {
				// With no contiguous seat two over, the free neighbour sits at the row's end or
				// before a column gap. A sold seat directly on the opposite side passes; otherwise
				// every seat in the run from the current one toward the opposite side must be
				// selected or sold.
				if ((position + tempNum) > 0 && (position + tempNum) < listSeat.size() && (listSeat.get(position + tempNum).getSoldMark())) {
					return true;
				}
				// Example: in a row with columns 1 to 6, current seat 2 and free seat 1 to its
				// left, the run is columns 2 to 6, so maxColNum is 5 and the loop checks those
				// five entries.
				int maxColNum = getMaxSelectNum(position, currentRowNum, currentColNum, tempNum);
				for (int h = 0; h < maxColNum; h++ ) {
					if (!(listSeat.get((h * tempNum) + position).getSelectMark() || listSeat.get((h * tempNum) + position).getSoldMark())) {
						return false;
					}
				}
			}

		}
		return true;
	}
	
	/**
	 * Returns the length of the contiguous run that starts at the current seat and walks the list
	 * in tempNum's direction. It first counts same-row seats on that side: columns below the
	 * current one for -1, above it for 1.
	 */
	private int getMaxSelectNum(int position, int currentRowNum, int currentColNum, int tempNum) {
		int result = 0;
		List<Seat> listSeat = selectHallSection.getListSeat();

		int maxColNum = 0;
		for (int j = 0; j < listSeat.size(); j++ ) {
			if (listSeat.get(j).getRowNum() == currentRowNum) {
				if ((tempNum == -1) && (listSeat.get(j).getColumnNum() < currentColNum)) {
					maxColNum++;
				}
				if ((tempNum == 1) && (listSeat.get(j).getColumnNum() > currentColNum)) {
					maxColNum++;
				}
			}
		}

		// The walk stops at the first null entry, or same-row seat, whose column breaks the run,
		// and returns that step; an unbroken walk returns the count plus one. Example: columns 3,
		// 4 and 6 right of column 2 give a count of 3 and a break at step 3. With no seats on that
		// side, 0 is returned, so the caller's scan checks nothing and passes.
		for (int h = 1; h <= maxColNum; h++ ) {
			if ((listSeat.get(h * tempNum + position) == null) || ((listSeat.get(h * tempNum + position).getRowNum() == currentRowNum) && (listSeat.get(h * tempNum + position).getColumnNum() - h * tempNum) != currentColNum)) {
				result = h;
				break;
			}
			result = maxColNum + 1;
		}
		return result;
	}
	
}
