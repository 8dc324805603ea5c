/*
 * Shows the logged-in user's member cards, asks for a card's password when its row is tapped, and
 * checks the password by loading that card's info. What happens next depends on the "showType"
 * extra: "selectMemberCard" continues to ticket selection, "selectMemberCard_forGoods" returns
 * RESULT_OK to the caller, and any other value opens the card center. Every onResumeEx repeats the
 * login check, which either reloads the card list or opens the login screen. A verified card and
 * its info are stored in GlobalVariable under the card's facade code, and the back button and back
 * key clear GlobalVariable. Most booking extras are only passed through to SelectTicketActivity.
 */
package org.obnotra.memcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.AppConfig;
import org.obnotra.SessionManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.common.Status.MemCardProcedureEnum;
import org.obnotra.generic.R;
import org.obnotra.object.BookingType;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Cinema;
import org.obnotra.object.Goods;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.SeatLock;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.object.User;
import org.obnotra.object.UserCards;
import org.obnotra.order.SelectTicketActivity;
import org.obnotra.user.UserLoginActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.extend.ListActivityEx;

/**
 * 会员卡列表页面-Activity
 *
 */
public class MemberCardManagerActivity extends ListActivityEx implements View.OnClickListener {

    private Button            memberCardManagement_back;
    private TextView          memberCardManagement_title;
    private LinearLayout      memberCardManagement_add;
    private LinearLayout      memberCardManagement_apply;

    /** 刷新按钮 */
    private ImageButton memberCardManagementRefreshBt;

    private RelativeLayout memCountDownTipsLay; 
    private TextView countdown_tips;

    /**
     * Selects the mode: "selectMemberCard", "selectMemberCard_forGoods", or anything else,
     * including null, for plain card management.
     */
    private String            showType;
    /**
     * This field and the booking fields that follow are read from the intent and passed on
     * unchanged when ticket selection starts.
     */
    private String            orderNo;
    private String            hallName;
    private String            showTime;
    private Cinema            cinemaObject;
    private Show              showObject;
    private Section           selectSection;
    private SeatLock          lockSeats;
    private BookingType       bookingType;
    private Goods             goods;

    /** 登录接口调用相关 */
    private User              loginUser         = null;
    
    /**
     * Set only after a successful list load; the password dialog picks its card from this list by
     * row position.
     */
    private UserCards         gUserCards        = null;

    /**
     * Field map handed to the parser when a card's info is verified.
     */
    private Map<String, Field> map = CommonMethod.introspectBean(MemberCardInfo.class);

    private View              memberCardManagement_line;

    // 入口
    private MemCardProcedureEnum origin = null;
    
    @Override
    public void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        setContentView(R.layout.member_card_management);
        // Only extras and views are set up here; card data loads in onResumeEx so that it reruns
        // after login or after a card is added.
        preInitView();
    }

    /**
     * 预初始化页面
     */
    private void preInitView() {
        // 接收外部传过来的参数
        Intent intent = getIntent();
        showType = intent.getStringExtra("showType");
        goods = (Goods) intent.getSerializableExtra("goods");

        orderNo = intent.getStringExtra("orderNo");
        hallName = intent.getStringExtra("hallName");
        showTime = intent.getStringExtra("showTime");
        bookingType = (BookingType) intent.getSerializableExtra("bookingType");
        cinemaObject = (Cinema) intent.getSerializableExtra("cinemaObject");
        showObject = (Show) intent.getSerializableExtra("showObject");
        selectSection = (Section) intent.getSerializableExtra("selectSection");
        lockSeats = (SeatLock) intent.getSerializableExtra("lockSeats");
        
        // 获取来源
        origin = (MemCardProcedureEnum) intent.getSerializableExtra("origin");
        
        // 初始化页面，赋值并设置事件监听器
        memberCardManagement_back = (Button) findViewById(R.id.memberCardManagementBackBt);
        memberCardManagement_back.setOnClickListener(this);
        memberCardManagement_title = (TextView) findViewById(R.id.memberCardManagementTitle);

        memberCardManagementRefreshBt = (ImageButton) findViewById(R.id.memberCardManagementRefresh);
        memberCardManagementRefreshBt.setOnClickListener(this);

        memberCardManagement_line = findViewById(R.id.memberCardManagement_line);

        memberCardManagement_add = (LinearLayout) findViewById(R.id.memberCardManagement_add);
        memberCardManagement_add.setOnClickListener(this);

        memberCardManagement_apply = (LinearLayout) findViewById(R.id.memberCardManagement_apply);
        memberCardManagement_apply.setOnClickListener(this);

        // Both select modes share the title and the apply-button rule; all other modes use the
        // string resource title.
        if (showType != null && (showType.equals("selectMemberCard") || showType.equals("selectMemberCard_forGoods"))) {
            memberCardManagement_title.setText("选择会员卡");
            // 影院不支持办卡时，无法申请会员卡
            if (cinemaObject == null || cinemaObject.getCreateMemberCard() == null || !cinemaObject.getCreateMemberCard()) {
                memberCardManagement_line.setVisibility(View.GONE);
                memberCardManagement_apply.setVisibility(View.GONE);
            } else {
                memberCardManagement_line.setVisibility(View.VISIBLE);
                memberCardManagement_apply.setVisibility(View.VISIBLE);
            }
        } else {
            memberCardManagement_title.setText(getApplicationContext().getResources().getString(R.string.member_card_management_title));
        }
        
        // Runs after the block above, so for this feature code the apply entry stays hidden in
        // every mode.
        if (AppConfig.AppFeatureCode.equals(AppConfig.APPFeature.ume.toString())) {
            // 如果是UME，则不显示申请会员卡按钮
            memberCardManagement_line.setVisibility(View.GONE);
            memberCardManagement_apply.setVisibility(View.GONE);
        }
    }

    /**
     * 获取登录用户的会员卡信息
     */
    private void getLoginUserCardData() {
        // 调用接口
        new AsyncProgressiveTask<Void, UserCards>(this) {
            @Override
            protected UserCards doInBackground(Void... params) throws Exception {
                publishProgress("正在加载 . . .");

                // loginUser is set by checkLoginUser; the refresh button calls this method
                // directly as well.
                UserCards userCards = MemberDataParser.phoneUserCardRelationList(loginUser.getUserName());
                return userCards;
            }

            @Override
            protected void onPostExecute(UserCards userCards) {
                // A null reply, a result other than "0" or an empty list clears the list and shows
                // "no member card".
                if (userCards == null || !"0".equals(userCards.getResult())
                        || userCards.getCardList().isEmpty()) {
                    setListAdapter(null);

                    CommonMethod.showToast(getApplicationContext(), "无会员卡!", "short");
                } else {
                    // The list must be stored before the adapter is built, because the adapter and
                    // the password dialog both read it.
                    gUserCards = userCards;

                    userCardListView();
                }
                // Dismissed after the list is updated, on both success and failure.
                dismissProgressDialog();
            }
        }.execute();
    }

    /**
     * 验证登录用户
     */
    private void checkLoginUser() {
        // -1. 取用户登录信息
        boolean login = SessionManager.getLoginStatus();
        loginUser = SessionManager.getLoginUser();

        // Both a true login flag and a user object are needed. Otherwise the login screen opens,
        // and returning from it triggers onResumeEx, which checks again.
        if (login && loginUser != null) {
            getLoginUserCardData();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 初始化会员卡列表
     */
    private void userCardListView() {
        setListAdapter(new MemCardListAdapter(this, gUserCards));
    }

    @Override
    protected void onResumeEx() {
        checkLoginUser();
        
        // The countdown appears only in "selectMemberCard" mode. countdown_tips is assigned only
        // here, and gotoOrderTicketActivity, which clears it, is reached only in the same mode.
        if (showType != null && showType.equals("selectMemberCard")) {
            this.memCountDownTipsLay = (RelativeLayout) findViewById(R.id.memCountDownTipsLay);
            this.countdown_tips = (TextView) findViewById(R.id.memCountDownTextView);
            
            MyCountDownTimer.globalTimer.setMyCountDownTimer(this, countdown_tips);
            
            this.memCountDownTipsLay.setVisibility(View.VISIBLE);
        }
    }

    private static class MemCardListAdapter extends BaseAdapter {
        private LayoutInflater          mInflater;
        private List<CardRelation>           listCard;
        /**
         * Rows keyed by position. Each position is inflated once for the life of this adapter, and
         * convertView is not used. A fresh adapter is created on every successful load, which
         * empties this cache.
         */
        private Map<Integer,View> rowViews= new HashMap<Integer, View>();

        public MemCardListAdapter(Activity argActivity,  UserCards userCards) {
            mInflater = LayoutInflater.from(argActivity);
            // Keeps the same list held in gUserCards, so row positions match the indices the
            // password dialog uses.
            listCard = userCards.getCardList();
        }

        @Override
        public int getCount() {
            return listCard.size();
        }

        @Override
        public Object getItem(int position) {
            return listCard.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, and so does the position passed to onListItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = rowViews.get(position);
            if (rowView == null) {

                android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                rowView = mInflater.inflate(R.layout.member_card_management_item, null);

                rowView.setLayoutParams(lp);

                // Odd rows use bg1 and even rows use bg2; for example, position 3 gets bg1 and
                // position 2 gets bg2.
                if ((position & 1) != 0) {
                    rowView.setBackgroundResource(R.drawable.cinema_item_bg1);
                } else {
                    rowView.setBackgroundResource(R.drawable.cinema_item_bg2);
                }

                ViewHolder holder = new ViewHolder();
                // cardType receives the cinema name and cardNum receives the card's facade code.
                holder.cardType = (TextView) rowView.findViewById(R.id.memberCardItemOne);
                holder.cardNum = (TextView) rowView.findViewById(R.id.memberCardItemTwo);

                holder.cardType.setText(listCard.get(position).getCinemaName());// 影院名
                holder.cardNum.setText(listCard.get(position).getCardFacadeCd());// 卡号
                rowViews.put(position, rowView);
            }
            return rowView;
        }

        static class ViewHolder {
            TextView cardType;
            TextView cardNum;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // 输入密码对话框
        memberCardPassDialog(position);
    }

    /**
     * 输入密码对话框
     * 
     * @param position
     */
    private void memberCardPassDialog(final int position) {
        LayoutInflater factory = LayoutInflater.from(this);
        // 输入密码的对话框
        final View DialogView = factory.inflate(R.layout.cardpass_input, null);

        new AlertDialog.Builder(this).setTitle("请输入会员卡密码").setView(DialogView).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pass;
                        EditText passEdit = (EditText) DialogView.findViewById(R.id.cardPass);
                        pass = passEdit.getText().toString().trim();
                        // The text is trimmed first, so a password made only of spaces counts as
                        // empty and no request is sent.
                        if (pass.equals("")) {
                            CommonMethod.showToast(getApplicationContext(), "密码不能为空!", "short");
                        } else {
                            // Uses the tapped row's position as the index into the list held in
                            // gUserCards.
                            CardRelation selectCard = gUserCards.getCardList().get(position);
                            getMemeberCardInfo(selectCard, pass, position);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // 取消弹出框
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 获取会员卡详细信息
     * 
     * @param selectCard
     * @param pass
     * @param position
     */
    private void getMemeberCardInfo(final CardRelation selectCard, final String pass, int position) {

        new AsyncProgressiveTask<Void, MemberCardInfo>(this) {
            @Override
            protected MemberCardInfo doInBackground(Void... params) throws Exception {
                MemberCardInfo memberCardInfo = null;

                // 取电影票会员卡信息
                memberCardInfo = MemberDataParser.getMemberCardInfo(selectCard.getCinemaLinkId(), selectCard
                        .getCardFacadeCd(), pass, map);

                return memberCardInfo;
            }

            @Override
            protected void onPostExecute(MemberCardInfo memberCardInfo) {
                super.onPostExecute(memberCardInfo);
                // Any result other than "0", or a null reply, is shown as a wrong card number or
                // password, and nothing is stored.
                if (memberCardInfo == null || memberCardInfo.getResult() == null
                        || !memberCardInfo.getResult().equals("0")) {
                    // 密码不对。
                    CommonMethod.showToast(getApplicationContext(), "会员卡号或者密码不正确!", "long");
                } else {
                    // Builds a copy that carries the password just entered in place of the one
                    // from the list. This copy is what gets stored and passed on.
                    CardRelation selectedCard = new CardRelation();
                    selectedCard.setCardFacadeCd(selectCard.getCardFacadeCd());
                    selectedCard.setCardPass(pass);
                    selectedCard.setCinemaLinkId(selectCard.getCinemaLinkId());
                    selectedCard.setCinemaId(selectCard.getCinemaId());
                    selectedCard.setCinemaName(selectCard.getCinemaName());
                    selectedCard.setCreateTime(selectCard.getCreateTime());

                    // The card info and the card relation are both stored under the facade code,
                    // so later screens can look up either one by card number.
                    GlobalVariable.sharedGlobal(MemberCardManagerActivity.this).setMemberCardInfo(
                            selectedCard.getCardFacadeCd(), memberCardInfo);

                    GlobalVariable.sharedGlobal(MemberCardManagerActivity.this).setCardRelation(
                            selectedCard.getCardFacadeCd(), selectedCard);

                    // The mode is compared exactly; a showType of null or any other value opens
                    // the card center.
                    if (showType != null && showType.equals("selectMemberCard")) {
                        // 跳转到订票流程的界面
                        gotoOrderTicketActivity();
                    } else if (showType != null && showType.equals("selectMemberCard_forGoods")) {
                        // 产品采购回到购买界面
                        gotoCinemaPosPayActivity();
                    } else {
                        // 跳转到会员卡中心界面
                        gotoMemberCardCenterActivity(selectedCard, memberCardInfo);
                    }
                }
            }
        }.execute();
    }

    private void gotoCinemaPosPayActivity() {
        // The caller gets only RESULT_OK; the chosen card is available to it through
        // GlobalVariable.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 跳转到订票流程的界面
     */
    private void gotoOrderTicketActivity() {
        // 封装参数
        Intent intent = new Intent();

        // These values are passed on exactly as preInitView read them from the incoming intent.
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("cinemaObject", cinemaObject);
        intent.putExtra("showObject", showObject);
        intent.putExtra("hallName", hallName);
        intent.putExtra("showTime", showTime);
        intent.putExtra("selectSection", selectSection);
        intent.putExtra("lockSeats", lockSeats);
        intent.putExtra("bookingType", bookingType);

        intent.setClass(this, SelectTicketActivity.class);
        startActivity(intent);

        // 清空倒计时提示
        this.countdown_tips.setText("");
    }

    /**
     * 跳转到会员卡中心界面
     */
    private void gotoMemberCardCenterActivity(CardRelation selectCard, MemberCardInfo memberCardInfo) {
        Intent intent = new Intent();
        intent.setClass(this, MemberCardCenterActivity.class);
        // Passes the copy carrying the verified password together with the info just loaded.
        intent.putExtra("selectCard", selectCard);
        intent.putExtra("memberCardInfo", memberCardInfo);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == memberCardManagement_back) {
            // Discards the stored cards and info before closing, the same as the back key does.
            GlobalVariable.sharedGlobal(this).clear();
            finish();
        } else if (v == memberCardManagement_add) {
            gotoAddMemberCardActivity();
        } else if (v == memberCardManagement_apply) {
            gotoApplyMemberCardActivity();
        } else if (v == memberCardManagementRefreshBt) {
            // 获取登录用户的会员卡信息
            getLoginUserCardData();
        }
    }

    /**
     * 导入会员卡操作
     */
    private void gotoAddMemberCardActivity() {
        // 跳转到导入会员卡界面
        Intent intent = new Intent();

        intent.putExtra("cinemaObject", cinemaObject);
        // Passes the entry point on, so the add screen gets the same origin this screen received.
        intent.putExtra("origin", origin);

        intent.setClass(this, AddMemberCardActivity.class);

        startActivity(intent);
    }

    /**
     * 申请新会员卡操作
     */
    private void gotoApplyMemberCardActivity() {
        // 跳转到申请新会员卡界面
        Intent intent = new Intent();

        intent.putExtra("cinemaObject", cinemaObject);
        // Passes the same cinema and origin that the add-card path receives.
        intent.putExtra("origin", origin);

        intent.setClass(this, ApplyMemberCardActivity.class);

        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key clears GlobalVariable; default key handling then runs for every
            // key and its result is returned.
            GlobalVariable.sharedGlobal(this).clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String[] obtainInterestActions() {
        return new String []{Config.Action.RETURN_TO_MAIN_ACTION, Config.Action.EXIT_PROGRAM_ACTION, Config.Action.RETURN_TO_SEAT_ACTION};
    }
}
