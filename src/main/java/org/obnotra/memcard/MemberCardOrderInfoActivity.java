/*
 * Shows the details of one member card order picked from the orders list. The order and the card
 * info both arrive as intent extras; if either is missing, a toast is shown and the screen closes.
 * Otherwise each text view is filled once from the order, and money values go through compute,
 * which applies the card's grade discount only under one upgrade policy code.
 */
package org.obnotra.memcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.UserOrder;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

/**
 * 会员卡消费记录详细
 *
 */
public class MemberCardOrderInfoActivity extends ActivityEx implements OnClickListener {
	@ViewId(R.id.title_lay_style2_backBt) private Button memberOrderInfoBack;
	@ViewId(R.id.title_lay_style2_title)  private TextView memberOrderInfoTitle;
	
	@ViewId(R.id.orderInfoFilmText)    private TextView orderInfoFilmText;
	@ViewId(R.id.orderInfoCinemaText)  private TextView orderInfoCinemaText;
	@ViewId(R.id.orderInfoDateText)    private TextView orderInfoDateText;
	@ViewId(R.id.orderInfoCountText)   private TextView orderInfoCountText;
	@ViewId(R.id.orderInfoMoneyText)   private TextView orderInfoMoneyText;
	@ViewId(R.id.orderInfoBalanceBeforeText)  private TextView orderInfoBalanceBeforeText;
	@ViewId(R.id.orderInfoBalanceAfterText)   private TextView orderInfoBalanceAfterText;
	@ViewId(R.id.orderInfoIntegrationText)  private TextView orderInfoIntegrationText;
	@ViewId(R.id.orderInfoRefundFlgText)    private TextView orderInfoRefundFlgText;
	private UserOrder memberOrder = null;
	private MemberCardInfo memberCardInfo = null;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.member_card_order_info);
		ComponentInitializer.initializeFields(this);
		initView();
	}
	
	/**
	 * 初始控件
	 */
	private void initView() {
		Intent intent = getIntent();
		memberOrder = (UserOrder) intent.getSerializableExtra("selectOrder");
		memberCardInfo = (MemberCardInfo) intent.getSerializableExtra("memberCardInfo");
		// Both extras are required; the back button listener is only set on this path.
		if(null != memberOrder && null != memberCardInfo) {
			memberOrderInfoBack.setOnClickListener(this);
			memberOrderInfoTitle.setText(getResources().getString(R.string.order_info));
			
			orderInfoFilmText.setText(memberOrder.getFilmName());
			orderInfoCinemaText.setText(memberOrder.getCinemaName());
			// Show date and formatted show time are joined with a single space.
			orderInfoDateText.setText(memberOrder.getShowDate() + " " + CommonMethod.getTimeFormate(memberOrder.getShowTime()));
			orderInfoCountText.setText(memberOrder.getTicketCount());
			// The amount is parsed to a float and turned back into text, so "30" becomes "30.0"
			// and shows as "￥30.0" when no discount applies.
			orderInfoMoneyText.setText("￥" + compute("" + Float.parseFloat(memberOrder.getAmt())));
			// Balances are passed to compute as the given strings, without the float round trip
			// used for the amount.
			orderInfoBalanceBeforeText.setText("￥" + compute(memberOrder.getBalanceBefore()));
			orderInfoBalanceAfterText.setText("￥" + compute(memberOrder.getBalanceAfter()));
			orderInfoIntegrationText.setText(memberOrder.getMarking());
			// Only exactly "Y" shows the refunded text; any other value shows not refunded.
			if(memberOrder.getRefundFlg().equals("Y")) {
				orderInfoRefundFlgText.setText("已退票");
			} else {
				orderInfoRefundFlgText.setText("未退票");
			}
		} else {
			CommonMethod.showToast(this, "数据异常，请重试！", "long");
			finish();
		}
	}
	
	/**
	 * @param blance
	 * @return 计算折扣
	 */
	private String compute(String blance) {
		// Reached only after initView has checked memberCardInfo for null; policy code "5" routes
		// the value through computeDiscountBalance with the grade discount, any other code returns
		// it as given.
		return "5".equals(memberCardInfo.getUpgradePolicyCd()) ? 
			   CommonMethod.computeDiscountBalance(blance, memberCardInfo.getGradeDiscount()) : 
			   blance;
	}
	
	@Override
	public void onClick(View v) {
		if(v == memberOrderInfoBack) {
			finish();
		}
	}
	
}
