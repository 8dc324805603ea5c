/*
 * Runs the member-card application screen: the user picks a city, cinema, card grade and payment
 * method, fills in password, name, ID number, phone and birthday, and pays the opening cost
 * through Alipay. Data loads in a chain of background tasks, each step feeding the next: city
 * list, cinema list, cinema detail, grade list, then the chosen grade's policy detail with its
 * amounts. On submit the form is validated, the three amounts are summed, and PaymentHelper
 * receives three serialized operations (create card, set balance, bind card to the logged-in
 * user); PaymentCallback then reports the outcome and moves to the success screen. A second flow
 * requests a token, creates a payment, launches the secure app or the WAP page, and polls the
 * payment status through the shared PaymentId.
 */
package org.obnotra.memcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanonix.cbs.webservice.KsoapWebserviceUtil;
import com.quanonix.cbs.webservice.PaymentServiceWebservice;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.AlipayType;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.ExternalOrderStatus;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.OperationStatus;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.OperationType;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.PayMethod;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.AppConfig;
import org.obnotra.SessionManager;
import org.obnotra.alipay.AliPayManager;
import org.obnotra.alipay.BaseHelper;
import org.obnotra.alipay.PaymentCallback;
import org.obnotra.alipay.PaymentHelper;
import org.obnotra.alipay.ResultChecker;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.Status.MemCardProcedureEnum;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.LocationObject;
import org.obnotra.object.MemberCardGrade;
import org.obnotra.object.complex.AlipayTradeInfo;
import org.obnotra.object.complex.PaymentOperation;
import org.obnotra.object.complex.PaymentOperations;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.PhoneHelper;
import org.obnotra.util.PhoneMessageHelper;
import org.obnotra.util.StringUtil;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.extend.HintableSpinner.HintableSpinnerArrayAdapter;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;
import org.obnotra.webservice.Configure;
import org.obnotra.webservice.WebService;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApplyMemberCardActivity extends ActivityEx implements
        View.OnClickListener {
	
	/**
	 * Logger used for the raw Alipay and QueryPayment responses, the parsed card number, and the
	 * inconsistent cinema/city case in initCinemaData.
	 */
	private static final Logger LOGGER = LoggerFactory
	        .getLogger("ApplyMemberCardActivity");

	/**
	 * Request code for ApplyAlipayWapActivity, matched in onActivityResult; it must differ from
	 * PaymentHelper.ALIPAY_WAP_REQUEST_CODE, since both are case labels in the same switch.
	 */
	private static final int ALIPAY_WAP_REQUEST_CODE = 0;
	
    @ViewId(R.id.title_lay_style3_backBt)
	private Button applyMemberCardBackBt;

    @ViewId(R.id.title_lay_style3_title)
	private TextView applyMemberCardTitleTv;

    @ViewId(R.id.title_lay_style3_submitBt)
	private Button applyMemberCardSubmitBt;
    
    @ViewId(R.id.title_lay_style3_submitBt_invalid)
	private ImageView title_lay_style3_submitBt_invalid;

	/**
	 * Cinema chosen in the spinner; loadCinemaDetailData replaces it with the fetched detail, and
	 * its id, link id, name and SMS settings are read by every later request.
	 */
	private Cinema cinemaObject = null;
	/**
	 * Set on each pay call and used again in onActivityResult to query status after the
	 * PaymentHelper WAP page returns, so it is null until the user has submitted once.
	 */
	private PaymentHelper ph;
	/**
	 * Backs the cinema spinner; selection positions are used directly as indexes into this list,
	 * so it must be filled in the same order as the adapter.
	 */
	private List<Cinema> cinemaList = null;
	/**
	 * Starts as the grade picked from the list, then is replaced by the policy detail from
	 * loadMemberCardInfo; pay, getMap and the SMS text read its amounts, policy id and
	 * description.
	 */
	private MemberCardGrade memberCardGrade = null;
	/**
	 * Grade list for the selected cinema; the grade spinner's position indexes into it, so
	 * initGradeArrayAdapter adds descriptions in list order.
	 */
	private List<MemberCardGrade> memberCardGradeList = null;

    @ViewId(R.id.applyMemberCard_cinemaSelector)
    private Spinner cinemaSelector;
	
    @ViewId(R.id.applyMemberCard_birthday)
    private EditText birthday;
	// 显示日期

    @ViewId(R.id.applyMemberCard_gradeSelector)
    private Spinner memcardGradeSelector;
    
    @ViewId(R.id.applyMemberCard_citySelector)
    private Spinner citySelector;

    @ViewId(R.id.applyMemberCard_transactAmtMoney)
    private TextView applyMemberCardTransactAmtMoneyTv;

    @ViewId(R.id.applyMemberCard_transactFee)
    private TextView applyMemberCardTransactFeeTv;

    @ViewId(R.id.applyMemberCard_minInAmt)
    private TextView applyMemberCardMinInAmtTv;

	/**
	 * Supplies today's year, month and day as the date picker's starting value.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Each adapter shows a hint text until the user chooses; the city and cinema adapters are
	 * rebuilt whenever their lists are reloaded.
	 */
	private HintableSpinnerArrayAdapter<CharSequence> cinemaArrayAdapter;
	private HintableSpinnerArrayAdapter<CharSequence> cityArrayAdapter;
	private HintableSpinnerArrayAdapter<CharSequence> gradeArrayAdapter;
	private HintableSpinnerArrayAdapter<CharSequence> payMethodArrayAdapter;

    @ViewId(R.id.applyMemberCard_password)
	private EditText password;

    @ViewId(R.id.applyMemberCard_regname)
	private EditText regname;

    @ViewId(R.id.applyMemberCard_idnum)
	private EditText idnumber;

    @ViewId(R.id.applyMemberCard_phone)
	private EditText phonenum;

    @ViewId(R.id.applyMemberCardPayMethodSelector)
    private Spinner memcardPayMethodSelector;

    private org.obnotra.common.Status.MemCardProcedureEnum origin = null; // 页面激活的来源类型

    /**
     * Cinema passed in by the caller; when it is present, the cinema spinner holds only this one
     * cinema and no cinema search is run.
     */
    private Cinema cinema = null;

	/**
	 * Order matters: initView reads the intent and binds the views before origin is tested, and
	 * initCity needs origin and the bound spinners.
	 */
	@Override
	protected void onCreateEx(Bundle argSavedInstanceState) {
		super.onCreateEx(argSavedInstanceState);
		this.setContentView(R.layout.member_card_apply);
		initView();
        initBirthDialog();
        // Outside the member-center flow the city and cinema are fixed by the caller or the stored
        // location, so the user cannot change them.
        if (origin != MemCardProcedureEnum.MEMBER_CENTER) {
            citySelector.setEnabled(false);
            cinemaSelector.setEnabled(false);
        }
        // Starts the load chain; everything after the city step is driven by spinner selection
        // listeners.
        initCity();
	}

	/**
	 * Opens the birthday date picker on today's date, taken from the calendar field when the
	 * activity was created.
	 */
	private void initBirthDialog() {
		CommonMethod.initDatePicker(birthday, this, calendar.get(Calendar.YEAR),
		        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

    // 个性化
    private void specilize() {
        	// The luxin feature build accepts any text as card password; every other build
        	// restricts input to digits.
        	if(AppConfig.appFeature==AppConfig.APPFeature.luxin){
        		password.setInputType(InputType.TYPE_CLASS_TEXT);
        	}else{
        		password.setInputType(InputType.TYPE_CLASS_NUMBER);
        	}
    }
	private void initView() {
        Intent intent = this.getIntent();
        // Both extras may be missing, leaving cinema and origin null; a null origin is treated
        // like any non-member-center origin in the checks below.
        cinema = (Cinema) intent.getSerializableExtra("cinemaObject");

        // 获取页面传递过来的参数，对页面逻辑作出相应的改变
        origin = (MemCardProcedureEnum) intent.getSerializableExtra("origin");

        // Must run before specilize and the listener setup, since those calls dereference the
        // @ViewId-annotated fields.
        ComponentInitializer.initializeFields(this);
        specilize();
        
        applyMemberCardTitleTv.setText(this.getApplicationContext()
                .getResources().getString(R.string.member_card_apply_title));
        applyMemberCardBackBt.setOnClickListener(this);
        applyMemberCardSubmitBt.setOnClickListener(this);

        CharSequence txtInitSelectCinema = this
                .getText(R.string.member_card_select_cinema);
        cinemaArrayAdapter = new HintableSpinnerArrayAdapter<CharSequence>(
                this, R.layout.simple_spinner_item);
        cinemaArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cinemaArrayAdapter.setHint(txtInitSelectCinema);

		CharSequence txtInitSelectCardGrade = this
		        .getText(R.string.member_card_select_grade);
        gradeArrayAdapter = new HintableSpinnerArrayAdapter<CharSequence>(this,
                R.layout.simple_spinner_item);
		gradeArrayAdapter
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gradeArrayAdapter.setHint(txtInitSelectCardGrade);

        CharSequence txtInitSelectOrderMethod = this
                .getText(R.string.member_card_select_order_method);
        payMethodArrayAdapter = new HintableSpinnerArrayAdapter<CharSequence>(this,
                R.layout.simple_spinner_item);
        payMethodArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payMethodArrayAdapter.setHint(txtInitSelectOrderMethod);
        
        //自动获取电话号码
        PhoneHelper ph=new PhoneHelper(this);
        // The phone lookup result arrives through cBack, which fills the phone field only when a
        // number was found.
        ph.setCallBack(cBack);
        ph.getPhoneName();
        
        // The payment-method adapter is filled immediately, because its entries come from the
        // PayMethod enum rather than from a request.
        initOrderMethodArrayAdapter();
	}

    /**
     * One entry per PayMethod value, in enum order; onClick and selectAlipayAction later compare
     * the stored display string with each method's getValue().
     */
    private void initOrderMethodArrayAdapter() {
        for (PayMethod method : PayMethod.values()) {
            payMethodArrayAdapter.add(method.getValue());
        }

        memcardPayMethodSelector.setAdapter(payMethodArrayAdapter);
        payMethodArrayAdapter.notifyDataSetChanged();
        memcardPayMethodSelector
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // payMethod stays null until the first selection event, and onClick calls
                        // equals on it.
                        payMethod = (String) payMethodArrayAdapter.getItem(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }
     //初始化城市下拉框
    private void initCity() {

        // The member-center entry lets the user choose from every city on the server; other
        // entries get a single city and start loading cinemas at once.
        if (origin == MemCardProcedureEnum.MEMBER_CENTER) {
            getAllCity(); // 获取所有城市
        } else {
            // Builds a one-element list from the locally stored city name, so the city spinner
            // shows only that city.
            locationList = new ArrayList<LocationObject>();
            String localName = SharedPreferencesService.getLocal(this);
            LocationObject lo = new LocationObject();
            lo.setCityName(localName);
            locationList.add(lo);
            initCityArrayAdapter(); // 初始化城市
            // Passing null means either the caller's cinema is used directly or the cinema search
            // runs with a null city name.
            initCinemaData(null);
        }
    }

    /**
     * Rebuilds the city adapter from locationList in list order, so a selected position maps to
     * the same LocationObject.
     */
    private void initCityArrayAdapter() {
        // 城市信息选择器
        cityArrayAdapter = null;
        CharSequence txtInitSelectCity = this
                .getText(R.string.member_card_select_city);
        cityArrayAdapter = new HintableSpinnerArrayAdapter<CharSequence>(this,
                R.layout.simple_spinner_item);
        cityArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        cityArrayAdapter.setHint(txtInitSelectCity);
        // Empty locationList leaves only the hint in the spinner, and no cinema load is triggered
        // by this adapter.
        for (int i = 0; i < locationList.size(); i++) {
            cityArrayAdapter.add(locationList.get(i).getCityName());
        }

        citySelector.setAdapter(cityArrayAdapter);
        cityArrayAdapter.notifyDataSetChanged();

        citySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only the member-center flow reloads cinemas on city change; elsewhere the single
                // city's cinemas were already requested in initCity.
                if (origin == MemCardProcedureEnum.MEMBER_CENTER) {
                    initCinemaData(locationList.get(position).getCityName());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Set either to the server's city list or to the one-element local list; the city listener
     * indexes into it.
     */
    private List<LocationObject> locationList = null;

    /**
     * Fetches all cities off the main thread, showing a progress dialog; a null result shows a
     * load-failed toast and leaves the city spinner empty.
     */
    private void getAllCity() {
        new AsyncProgressiveTask<Void, List<LocationObject>>(this) {
            @Override
            protected List<LocationObject> doInBackground(Void... params)
                    throws Exception {
                publishProgress("正在加载 . . .");
                List<LocationObject> listCity = CinemaDataParser.qryLocation();
                return listCity;
            }

            @Override
            protected void onPostExecute(List<LocationObject> listCity) {
                dismissProgressDialog();
                // Only a non-null list replaces locationList; an empty list still rebuilds the
                // adapter with no cities.
                if (listCity != null) {
                    locationList = listCity;
                    initCityArrayAdapter();
                } else {
                    CommonMethod.showToast(getContext(), "数据加载失败！", "short");
                }
            };
        }.execute();
    }

	/**
	 * Three cases: no caller cinema means search by city (null city included); a caller cinema
	 * with no city gives a one-cinema list; a caller cinema combined with a chosen city is only
	 * logged.
	 */
	private void initCinemaData(String localName) {
        if (cinema == null) { // cinema为空的时候，才执行获取影院信息的动作
            getCinemaData(localName);
        } else if (localName == null) { // 已经跳转获取到了影院信息
            cinemaList = new ArrayList<Cinema>();
            cinemaList.add(cinema);
            initCinemaArrayAdapter();
        } else {
            // Reached when the member-center flow received a cinema and the user then picks a
            // city; the cinema spinner is left as it was.
            LOGGER.error("if you see this message indicated some data are wrong");
        }
	}

    /**
     * The city name is captured by the background task; the returned list is stored as is and
     * handed to initCinemaArrayAdapter.
     */
    private void getCinemaData(String localName) {
        new AsyncProgressiveTask<Void, List<Cinema>>(this) {
            @Override
            protected List<Cinema> doInBackground(Void... params)
                    throws Exception {
                publishProgress("正在加载 . . .");
                List<Cinema> listCinema = CinemaDataParser
                        .qrySearchCinema(localName);
                return listCinema;
            }

            @Override
            protected void onPostExecute(List<Cinema> listCinema) {
                dismissProgressDialog();
                // No null check here, so initCinemaArrayAdapter must receive a non-null list from
                // qrySearchCinema.
                cinemaList = listCinema;
                initCinemaArrayAdapter();
            }

        }.execute();
    }

	/**
	 * Replaces the cinema adapter each time so that cinemas from an earlier city do not remain;
	 * the selection listener then starts the detail load.
	 */
	private void initCinemaArrayAdapter() {
	    cinemaArrayAdapter = null;
		CharSequence txtInitSelectCinema = this
		        .getText(R.string.member_card_select_cinema);
        cinemaArrayAdapter = new HintableSpinnerArrayAdapter<CharSequence>(this,
                R.layout.simple_spinner_item);
		cinemaArrayAdapter
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cinemaArrayAdapter.setHint(txtInitSelectCinema);
		// Adds names in cinemaList order so that the spinner position equals the list index used
		// in onItemSelected.
		for (int i = 0; i < cinemaList.size(); i++) {
			cinemaArrayAdapter.add(cinemaList.get(i).getName());
		}

		cinemaSelector.setAdapter(cinemaArrayAdapter);
		cinemaArrayAdapter.notifyDataSetChanged();

		cinemaSelector
		        .setOnItemSelectedListener(new OnItemSelectedListener() {

			        @Override
			        public void onItemSelected(AdapterView<?> parent,
			                View view, int position, long id) {
				        // Every selection, including the one the spinner fires after a new adapter
				        // is set, triggers a fresh detail request.
				        cinemaObject = cinemaList.get(position);
				        loadCinemaDetailData();
			        }

			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {
			        }
		        });
	}

	/**
	 * Fetches the full cinema by link id and id, then enables or disables the submit button
	 * depending on whether the cinema allows opening a card by phone.
	 */
	private void loadCinemaDetailData() {
        new AsyncTaskEx<Void, Void, Cinema>(this) {
            @Override
            protected Cinema doInBackground(Void... params) throws Exception {
                return CinemaDataParser.qryCinemaDetail(
                        cinemaObject.getLinkId(), cinemaObject.getId());
            }

            @Override
            protected void onPostExecute(Cinema result) {
                // The detail becomes the activity's cinema and is also stored in
                // CinemaDataManager.cinemaObject for other screens.
                cinemaObject = result;
                CinemaDataManager.cinemaObject = cinemaObject;
                // A null flag is treated as false, so only an explicit true lets the grade list
                // load and the submit button be enabled.
                if(cinemaObject.getCreateMemberCard()!=null && cinemaObject.getCreateMemberCard()){
                    applyMemberCardSubmitBt.setEnabled(true);
                    title_lay_style3_submitBt_invalid.setVisibility(View.GONE);
                    loadMemberCardGradeData();
                    memcardGradeSelector.setClickable(true);
                }else{
                    applyMemberCardSubmitBt.setEnabled(false);
                    title_lay_style3_submitBt_invalid.setVisibility(View.VISIBLE);
                    CommonMethod.showDialog(ApplyMemberCardActivity.this, "该影院不支持手机开卡功能！");
                    // Clearing the grades prevents a grade of an earlier cinema from being
                    // submitted against this one.
                    gradeArrayAdapter.clear();
                    gradeArrayAdapter.notifyDataSetChanged();
                    memcardGradeSelector.setClickable(false);
                } 
            }
        }.execute();
    }

    /**
     * Loads the grades for the current cinemaObject; a null result disables submit and shows a
     * toast, anything else fills the grade spinner.
     */
    private void loadMemberCardGradeData() {
        new AsyncProgressiveTask<Void, List<MemberCardGrade>>(this) {
            @Override
            protected List<MemberCardGrade> doInBackground(Void... params)
                    throws Exception {
                publishProgress("正在加载 . . .");
                return MemberDataParser.qryGradeList(cinemaObject.getId(),
                        cinemaObject.getLinkId());
            }

            @Override
            protected void onPostExecute(final List<MemberCardGrade> argListMemberCardGrade) {
				dismissProgressDialog();
                // Only null is treated as failure; an empty list enables submit with no grade to
                // pick, and validation then stops at the grade check.
                if (argListMemberCardGrade == null) {
                    applyMemberCardSubmitBt.setEnabled(false);
                    title_lay_style3_submitBt_invalid.setVisibility(View.VISIBLE);
                    CommonMethod.showToast(getApplicationContext(), "该影院暂无会员卡等级！", "short");
                } else {
                applyMemberCardSubmitBt.setEnabled(true);
                title_lay_style3_submitBt_invalid.setVisibility(View.GONE);
                memberCardGradeList = argListMemberCardGrade;
				initGradeArrayAdapter();
                }
			}

		}.execute();
    }

	/**
	 * Reuses the grade adapter created in initView rather than replacing it, so its hint is kept.
	 */
	private void initGradeArrayAdapter() {
        gradeArrayAdapter.clear(); // 更新数据前，先清空等级列表
		for (int i = 0; i < memberCardGradeList.size(); i++) {
			gradeArrayAdapter.add(memberCardGradeList.get(i).getGradeDesc());
		}
		memcardGradeSelector.setAdapter(gradeArrayAdapter);
		gradeArrayAdapter.notifyDataSetChanged();

		memcardGradeSelector
		        .setOnItemSelectedListener(new OnItemSelectedListener() {

			        @Override
			        public void onItemSelected(AdapterView<?> parent,
			                View view, int position, long id) {
                        // The list entry becomes memberCardGrade at once, and loadMemberCardInfo
                        // reads its usePolicyId before the detail arrives.
                        memberCardGrade = memberCardGradeList.get(position);
				        loadMemberCardInfo(); // 加载会员卡信息
			        }

			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {
			        }
		        });
	}

	/**
	 * Queries the usage-policy detail for the chosen grade; the submit button and the three amount
	 * labels depend on the outcome.
	 */
	private void loadMemberCardInfo() {
        new AsyncProgressiveTask<Void, MemberCardGrade>(this) {
            @Override
            protected MemberCardGrade doInBackground(Void... params)
                    throws Exception {
                publishProgress("正在加载数据....");
                return MemberDataParser.qryUsePolicyDetail(
                        cinemaObject.getId(), cinemaObject.getLinkId(),
                        memberCardGrade.getUsePolicyId());
            }

            // A failed request disables submit and blanks the amounts so that the previous grade's
            // figures are not shown.
            @Override
            protected void onCancelled(Exception e) {
                applyMemberCardSubmitBt.setEnabled(false);
                title_lay_style3_submitBt_invalid.setVisibility(View.VISIBLE);
                applyMemberCardTransactAmtMoneyTv.setText("");
                applyMemberCardTransactFeeTv.setText("");
                applyMemberCardMinInAmtTv.setText("");
            }
            @Override
            protected void onPostExecute(final MemberCardGrade argMemberCardGrade) {
                // The detail counts as valid only when its result code is the string "0"; null,
                // missing or any other code disables submit.
                if (argMemberCardGrade == null || argMemberCardGrade.getResult()==null || !(argMemberCardGrade.getResult().equals("0"))) {
                    applyMemberCardSubmitBt.setEnabled(false);
                    title_lay_style3_submitBt_invalid.setVisibility(View.VISIBLE);
                    CommonMethod.showToast(getApplicationContext(), "查询会员卡等级详情出错！", "short");
                    applyMemberCardTransactAmtMoneyTv.setText("");
                    applyMemberCardTransactFeeTv.setText("");
                    applyMemberCardMinInAmtTv.setText("");
                } else {
                    applyMemberCardSubmitBt.setEnabled(true);
                    title_lay_style3_submitBt_invalid.setVisibility(View.GONE);
                    // Copies the description from the list entry onto the detail, because
                    // replaceAllMsg and the success screen read it from memberCardGrade.
                    argMemberCardGrade.setGradeDesc(memberCardGrade.getGradeDesc());
                    memberCardGrade = argMemberCardGrade;
                    initMemberCardGradeInfo();
                }
            }
        }.execute();
    }

    /**
     * Shows the three amounts as returned, prefixed with the yuan sign; pay later adds the same
     * three values to get the charge.
     */
    private void initMemberCardGradeInfo() {
        applyMemberCardTransactAmtMoneyTv.setText("￥"
                + memberCardGrade.getTransactAmtMoney());
        applyMemberCardTransactFeeTv.setText("￥"
                + memberCardGrade.getTransactFee());
        applyMemberCardMinInAmtTv.setText("￥" + memberCardGrade.getMinInAmt());

    }

	/**
	 * Submit runs validation first, then dispatches on the chosen method's display string; a
	 * string matching neither method does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == applyMemberCardBackBt) {
			this.finish();
		} else if (v == applyMemberCardSubmitBt) {
            // Validation guarantees a selected cinema and a grade carrying all three amounts
            // before pay parses them.
            if (checkParameterIsValue()) {
                if (payMethod.equals(PayMethod.AlipaySecurity.getValue())) {
                    pay(PayMethod.AlipaySecurity);
                } else if (payMethod.equals(PayMethod.AlipayWAP.getValue())) {
                    pay(PayMethod.AlipayWAP);
                }
            }
        }
	}
	
    /**
     * Wraps three operations to run once payment completes and calls RequestToken with them; the
     * first string parameter is not placed in the request.
     */
    private Object callCWebserviceRequestToken(String operationStr1,
            String operationStr2, String operationStr3, String operationStr4)
            throws IOException, XmlPullParserException {
        PaymentOperations arrayOfPaymentOperation = new PaymentOperations();

        // Operation names are the same keys getMap uses, each paired with the XML parameter string
        // built by the matching get...Parameter method.
        PaymentOperation applyOperation = new PaymentOperation(
                "createMemberCard", operationStr2);
        PaymentOperation updateOperation = new PaymentOperation(
                "modifyMemberCardBalance", operationStr3);
        PaymentOperation bindOperation = new PaymentOperation(
                "phoneUserCardRelationConditional", operationStr4);

        arrayOfPaymentOperation.add(applyOperation);
        arrayOfPaymentOperation.add(updateOperation);
        arrayOfPaymentOperation.add(bindOperation);

        // The property name and the class list let ksoap serialize the PaymentOperations container
        // and its PaymentOperation items.
        PropertyInfo pi = new PropertyInfo();
        pi.setName("OperationsOnPayDone");
        pi.setValue(arrayOfPaymentOperation);
        pi.setType(arrayOfPaymentOperation.getClass());

        List<Class> listClass = new ArrayList<Class>();
        listClass.add(PaymentOperations.class);
        listClass.add(PaymentOperation.class);

        // The raw response is returned to applyMemberCardRequestToken, which reads Data/Detail as
        // the token.
        Object result = PaymentServiceWebservice.callRequestToken(
                "RequestToken", OperationType.MEMBERCARD_CREATE, pi, listClass);
        return result;
    }

    /**
     * 生成WebService RequestToken中的参数信息
     * 
     * @return
     */
    private String getGetTokenParameter() {
        // Builds the parameter XML from the base map alone, with no fields added.
        Map<String, String> parameters = KsoapWebserviceUtil
                .createParameterMapKsoap();

        String xmlSource = KsoapWebserviceUtil
                .gernerateParameterStrKsoap(parameters);

        return xmlSource;
    }

    /**
     * 生成WebService 开卡中的参数信息
     * 
     * @param argCinemaId
     * @param argCinemaLinkId
     * @param argCardPass
     * @param argUsePolicyId
     * @param argCardUserId
     * @param argBalance
     * @param argIdCard
     * @param argAddress
     * @param argMobilePhone
     * @param argBirthdate
     * @param argMailAddress
     * @param argPhone
     * @return
     */
    private String getCreateMemberCardParameter(String argCinemaId,
            String argCinemaLinkId, String argCardPass, String argUsePolicyId,
            String argCardUserId, String argBalance, String argIdCard,
            String argAddress, String argMobilePhone, String argBirthdate,
            String argMailAddress, String argPhone) {
        // Each call starts from a fresh base map, adds the card fields and a random key, and
        // serializes it to the XML string sent as one operation's parameters.
        Map<String, String> parameters = KsoapWebserviceUtil
                .createParameterMapKsoap();
        parameters.put("cinemaId", argCinemaId);
        parameters.put("cinemaLinkId", argCinemaLinkId);
        parameters.put("cardPass", argCardPass);
        parameters.put("usePolicyId", argUsePolicyId);
        parameters.put("cardUserId", argCardUserId);
        parameters.put("balance", argBalance);
        parameters.put("idCard", argIdCard);
        parameters.put("address", argAddress);
        parameters.put("mobilePhone", argMobilePhone);
        parameters.put("birthdate", argBirthdate);
        parameters.put("mailAddress", argMailAddress);
        parameters.put("phone", argPhone);
        
        parameters.put("randKey", WebService.generateRandom());
        
        // The token entry is added with a null value, so the key is present in the map before
        // serialization.
        parameters.put("token", null);
        String xmlSource = KsoapWebserviceUtil
                .gernerateParameterStrKsoap(parameters);

        return xmlSource;
    }

    /**
     * 生成WebService 更新会员卡余额中的参数信息
     * 
     * @param cinemaLinkId
     * @param cardPass
     * @param balance
     * @param payment
     * @return
     */
    private String getModifyMemberCardBalanceParameter(String cinemaLinkId,
            String cardPass, String balance, String payment) {
        // Carries the initial balance, which getMap and applyMemberCardRequestToken set to the
        // grade's minimum top-up, and the payment channel label "Ali".
        Map<String, String> parameters = KsoapWebserviceUtil
                .createParameterMapKsoap();
        parameters.put("cinemaLinkId", cinemaLinkId);
        parameters.put("cardPass", cardPass);
        parameters.put("balance", balance);
        parameters.put("payment", payment);
        parameters.put("randKey", WebService.generateRandom());

        String xmlSource = KsoapWebserviceUtil
                .gernerateParameterStrKsoap(parameters);

        return xmlSource;
    }

    /**
     * 生成WebService 添加会员绑定关系中的参数信息
     * 
     * @param phoneUserName
     * @param cinemaLinkId
     * @param cardPass
     * @param bindKey
     * @param bindValue
     * @return
     */
    private String getPhoneUserCardRelationParameter(String phoneUserName,
            String cinemaLinkId, String cardPass, String bindKey,
            String bindValue) {
        // Unlike the other two builders, no random key is added to the binding parameters.
        Map<String, String> parameters = KsoapWebserviceUtil
                .createParameterMapKsoap();
        parameters.put("phoneUserName", phoneUserName);
        parameters.put("cinemaLinkId", cinemaLinkId);
        parameters.put("cardPass", cardPass);
        parameters.put("bindKey", bindKey);
        parameters.put("bindValue", bindValue);

        String xmlSource = KsoapWebserviceUtil
                .gernerateParameterStrKsoap(parameters);

        return xmlSource;
    }
    /**
     * Charges the sum of minimum top-up, fee and transaction amount; BigDecimal throws
     * NumberFormatException if any amount string is not numeric.
     */
    private void pay(PayMethod method) {
        BigDecimal minAmt = new BigDecimal(memberCardGrade.getMinInAmt());
        BigDecimal transactFee = new BigDecimal(memberCardGrade
                .getTransactFee());
        BigDecimal transactAmt = new BigDecimal(memberCardGrade
                .getTransactAmtMoney());
        // For example, a minimum of "100", fee "5" and amount "20" give 100 + 5 + 20 = 125 passed
        // to PaymentHelper.
        BigDecimal totalMoney = minAmt.add(transactFee).add(transactAmt);

        ph = new PaymentHelper(this, method, totalMoney);
        ph.setBaseInfo(cinemaObject, "星河影城手机电影票", "会员卡开卡费用");
        ph.setCallback(pc);
        // getMap is evaluated here, so the form contents at the moment of submission are what get
        // serialized.
        ph.placeOrder(getMap(), OperationType.MEMBERCARD_CREATE);
    }

    /**
     * Reads the form, stores name, ID number and phone in fields for turnToSuccess, and returns
     * the three operations keyed by name in insertion order.
     */
    private Map<String, String> getMap() {
		// Uses the spinner position as an index into cinemaList; validation rejects
		// INVALID_POSITION before this runs.
		int arrayIndex = cinemaSelector.getSelectedItemPosition();
		Cinema cinema = cinemaList.get(arrayIndex);

        String cardPass = password.getText().toString().trim();
		cardUserName = regname.getText().toString().trim();
        cardIdCard = idnumber.getText().toString().trim();
        cardPhone = phonenum.getText().toString().trim();
        String cardBirthday = birthday.getText().toString().trim();

        String parameterStr2 = ApplyMemberCardActivity.this
                .getCreateMemberCardParameter(cinema.getId(),
                        cinema.getLinkId(), cardPass,
                        memberCardGrade.getUsePolicyId(), cardUserName, "0",
                        cardIdCard, "", cardPhone, cardBirthday, "", "");
        String parameterStr3 = ApplyMemberCardActivity.this
                .getModifyMemberCardBalanceParameter(cinema.getLinkId(),
                        cardPass, memberCardGrade.getMinInAmt(), "Ali");

        // Requires a logged-in user, since the binding operation is tied to that user's name.
        String userName = SessionManager.getLoginUser().getUserName();
        String bindKey = "I;N";
        // Joins the ID number and the name with a semicolon; for ID "123" and name "Ann" the value
        // is "123;Ann".
        String bindValue = new StringBuilder(String.valueOf(cardIdCard))
                .append(";").append(cardUserName).toString();
        String parameterStr4 = ApplyMemberCardActivity.this
                .getPhoneUserCardRelationParameter(userName, cinema.getLinkId(),
                        cardPass, bindKey, bindValue);

        // LinkedHashMap keeps the order create, set balance, bind when PaymentHelper iterates the
        // map.
        Map<String, String> hm = new LinkedHashMap<String, String>();
        hm.put("createMemberCard", parameterStr2);
        hm.put("modifyMemberCardBalance", parameterStr3);
        hm.put("phoneUserCardRelationConditional", parameterStr4);

        return hm;
	}

    /**
     * PaymentHelper reports through these methods; only operation success leaves this screen, and
     * the other outcomes show a toast.
     */
    private PaymentCallback pc = new PaymentCallback() {

        @Override
        public void qryCallbackByUnkown(Object result) {
            CommonMethod.showToast(ApplyMemberCardActivity.this,
                    getResources().getString(R.string.unkown_error), "short");
        }

        @Override
        public void qryCallbackByRfSuccess(Object result) {
            CommonMethod.showToast(ApplyMemberCardActivity.this, getResources()
                    .getString(R.string.refund_success_cc), "short");
        }

        @Override
        public void qryCallbackByRfFailed(Object result) {
            CommonMethod.showToast(ApplyMemberCardActivity.this, getResources()
                    .getString(R.string.refund_failed_cc), "short");
        }

        @Override
        public void qryCallbackByOpSuccess(Object result) {
            CommonMethod.showToast(ApplyMemberCardActivity.this, "开卡成功！",
                    "long");
            // The first entry's OpResult is an XML fragment; getValue pulls the card number from
            // its cardFacadeCd element.
            String opResult = ((SoapObject) ((SoapObject) result)
                    .getProperty(0)).getProperty("OpResult").toString();
            String cardId = getValue(opResult.toString());
            // An SMS with the card details goes out only when the cinema's SMS settings enable it
            // for createMemberCard.
            if (CommonMethod.isOpenSms("createMemberCard",
                    cinemaObject.getSmsIdentitys())) {
                sendPhoneMessage(replaceAllMsg(cardId), null);
            }

            // 开卡弹出面值
            String mbOpResult = ((SoapObject) ((SoapObject) result)
                    .getProperty(1)).getProperty("OpResult").toString();
            // The second entry's OpResult carries the balance element, which is shown on the
            // success screen.
            String balance = getValue(mbOpResult);

            // 跳转到开卡成功的页面
            turnToSuccess(cardId, balance);
            // turnToSuccess has already called finish, so this second call has no further effect
            // on the activity.
            finish();
        }

    };

    // 需要显示的信息
    private String cardUserName;
    /**
     * Filled by getMap at submit time and passed to the success screen.
     */
    private String cardIdCard;
    private String cardPhone;
    /**
     * Display string of the selected PayMethod, compared against getValue() in onClick,
     * callWebserviceCreatePayment and selectAlipayAction.
     */
    private String payMethod;

    /**
     * Passes card id, balance, applicant details, the cinema and the grade to
     * ApplyMemCardSuccessActivity, then closes this screen.
     */
    private void turnToSuccess(String cardId, String balance) {
        Intent intent = new Intent();
        intent.setClass(this, ApplyMemCardSuccessActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("balance", balance);
        intent.putExtra("userName", cardUserName);
        intent.putExtra("IdNumber", cardIdCard);
        intent.putExtra("phone", cardPhone);
        intent.putExtra("cinema", cinemaObject);
        intent.putExtra("memberCardGrade", memberCardGrade);
        startActivity(intent);
        this.finish();
    }
	/**
	 * Token flow: validates, builds the same three operation strings as getMap off the main
	 * thread, requests a token, then creates the payment with it.
	 */
	private void applyMemberCardRequestToken() {
        if (checkParameterIsValue()) {
			new AsyncProgressiveTask<Void, Object>(this) {
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Object doInBackground(Void... params) throws Exception {
					publishProgress("正在加载 . . .");
					
					// The spinners and text fields are read inside doInBackground, so the values
					// are whatever they hold when the task runs.
					int arrayIndex = cinemaSelector.getSelectedItemPosition();
					Cinema cinema = cinemaList.get(arrayIndex);
					String cardPass = password.getText().toString().trim();
					String cardUserName = regname.getText().toString().trim();
					String cardIdCard = idnumber.getText().toString().trim();
					String cardPhone = phonenum.getText().toString().trim();
					String cardBirthday = birthday.getText().toString().trim();
					
                    String parameterStr1 = ApplyMemberCardActivity.this
                            .getGetTokenParameter();
                    String parameterStr2 = ApplyMemberCardActivity.this
                            .getCreateMemberCardParameter(cinema.getId(),
                                    cinema.getLinkId(), cardPass,
                                    memberCardGrade.getUsePolicyId(),
                                    cardUserName, "0", cardIdCard, "",
                                    cardPhone, cardBirthday, "", "");
                    String parameterStr3 = ApplyMemberCardActivity.this
                            .getModifyMemberCardBalanceParameter(
                                    cinema.getLinkId(), cardPass,
                                    memberCardGrade.getMinInAmt(),
                                    "Ali");

                    String userName = SessionManager.getLoginUser()
                            .getUserName();
                    String bindKey = "I;N";
                    String bindValue = new StringBuilder(String
                            .valueOf(cardIdCard)).append(";").append(cardUserName).toString();
                    String parameterStr4 = ApplyMemberCardActivity.this
                            .getPhoneUserCardRelationParameter(userName,
                                    cinema.getLinkId(), cardPass, bindKey,
                                    bindValue);

                    // Any exception here is handled by the task class, and onPostExecute then
                    // receives whatever result the task delivers.
                    Object result = callCWebserviceRequestToken(parameterStr1,
                            parameterStr2, parameterStr3, parameterStr4);
					return result;
				}
				@Override
				protected void onPostExecute(Object result) {
					dismissProgressDialog();
					if (result != null) {
						// The token sits in Data/Detail of the response; a null response shows a
						// retry toast instead.
						String token = ((SoapObject) ((SoapObject) result).getProperty("Data")).getProperty("Detail").toString();
						getAlipaySignToken(token);
					} else {
						CommonMethod.showToast(getApplicationContext(),"请求失败，请重试！","short");
					}

				}
			}.execute();
		} 
	}

    /**
     * Second step of the token flow: creates the payment, stores its external order id in
     * PaymentId, then hands the request string to the chosen Alipay channel.
     */
    private void getAlipaySignToken(final String token) {
		new AsyncProgressiveTask<Void, Object>(this) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				publishProgress("正在加载 . . .");

                Object result = callWebserviceCreatePayment(token);

				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();
				// Casts assume the response shape Data/Detail holding RequestString and
				// ExternalOrderInfo; a missing part throws during these reads.
				SoapObject ccob = (SoapObject)((SoapObject)((SoapObject) result)
                        .getProperty("Data")).getProperty("Detail");
				String orderInfo = ccob.getProperty("RequestString").toString();
				SoapObject cccob = (SoapObject)ccob.getProperty("ExternalOrderInfo");
				// PaymentId must be set here before queryPaymentStatus runs, since the status
				// query sends it as the order id.
				PaymentId = Integer.parseInt(cccob.getProperty("Id").toString());
				selectAlipayAction(orderInfo);
			}

		}.execute();
	}

    /**
     * Builds the trade info with the same total as pay and calls CreatePayment with the token from
     * the previous step.
     */
    private Object callWebserviceCreatePayment(String token) throws IOException,
            XmlPullParserException {

        // Any method other than the secure app, including a null-free but unknown string, is sent
        // as WAP.
        AlipayType alipayType;
        if (payMethod.equals(PayMethod.AlipaySecurity.getValue())) {
            alipayType = AlipayType.SECURE_APP;
        } else {
            alipayType = AlipayType.WAP;
        }

        // Repeats pay's sum, so both flows charge minimum top-up plus fee plus transaction amount.
        BigDecimal minAmt = new BigDecimal(memberCardGrade.getMinInAmt());
        BigDecimal transactFee = new BigDecimal(memberCardGrade
                .getTransactFee());
        BigDecimal transactAmt = new BigDecimal(memberCardGrade
                .getTransactAmtMoney());
        BigDecimal totalMoney = minAmt.add(transactFee).add(transactAmt);

        AlipayTradeInfo alipayTradeInfo = new AlipayTradeInfo("星河影城手机电影票",
                "会员卡开卡费用", totalMoney, Configure.getUserId(),
                cinemaObject.getLinkId(),
                SessionManager.getLoginUser().getUserName(), alipayType);

        PropertyInfo pi = new PropertyInfo();
        pi.setName("TradeInfo");
        pi.setValue(alipayTradeInfo);
        pi.setType(alipayTradeInfo.getClass());

        Object result = PaymentServiceWebservice.callCreatePayment(
                "CreatePayment", token, pi, AlipayTradeInfo.class);
        return result;
    }

	/**
	 * External order id from CreatePayment; stays 0 until getAlipaySignToken succeeds.
	 */
	private int PaymentId;

	/**
	 * The secure app reports back through mHandler; the WAP page returns through onActivityResult
	 * with ALIPAY_WAP_REQUEST_CODE.
	 */
	private void selectAlipayAction(String orderInfo) {
        if (payMethod.equals(PayMethod.AlipaySecurity.getValue())) {
            AliPayManager apm = new AliPayManager(this);
			apm.applyAlipayService(orderInfo, mHandler);
        } else if (payMethod.equals(PayMethod.AlipayWAP.getValue())) {
            Intent intent = new Intent();
            intent.putExtra("orderInfo", orderInfo);
            intent.setClass(this, ApplyAlipayWapActivity.class);
            this.startActivityForResult(intent, ALIPAY_WAP_REQUEST_CODE);
        }

	}

    /**
     * Two WAP return paths: this activity's own page polls with PaymentId, and PaymentHelper's
     * page is polled through ph.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ALIPAY_WAP_REQUEST_CODE:
                // Polling starts only when the page returned result code 0 with a non-empty
                // outTradeNo extra.
                if (resultCode == 0 && data != null) {
                    String outTradeNo = data.getExtras().getString(
                            "outTradeNo");
                    if (outTradeNo != null && !"".equals(outTradeNo)) {
                        queryPaymentStatus();
                    }
                }
                break;
            // ph is set by pay, so this branch relies on pay having run before the PaymentHelper
            // page was opened.
            case PaymentHelper.ALIPAY_WAP_REQUEST_CODE:
                if (resultCode == 0 && data != null) {
                    ph.qryPaymentStatus();
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Receives the secure-app result string; only message code 1 is handled, and any exception is
	 * caught and printed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            try {
                // A non-String obj would throw here and end up in the outer catch.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        ApplyMemberCardActivity.LOGGER.debug(
                                "Response from [alipay] : {}", strRet);
                        try {
                            // Extracts the status between "resultStatus={" and "};memo="; for
                            // "resultStatus={9000};memo=..." the start is 0 + 14 and the end is
                            // 18, giving "9000".
                            String tradeStatus = "resultStatus={";
							int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
                            ResultChecker resultChecker = new ResultChecker(
                                    strRet);
                            // A check result of 1 shows the sign-check-failed dialog and no status
                            // query is made.
                            if (resultChecker.checkSign() == 1) {
                                BaseHelper
                                        .showDialog(
                                                ApplyMemberCardActivity.this,
                                                "提示",
                                                getResources()
                                                        .getString(
                                                                R.string.check_sign_failed),
                                                android.R.drawable.ic_dialog_alert);
							} else {
                                // Only status "9000" is treated as paid and starts the payment
                                // status query; every other code shows a payment-failed dialog.
                                if (tradeStatus.equals("9000")) {
                                    CommonMethod.showToast(
                                            ApplyMemberCardActivity.this
                                                    .getApplicationContext(),
                                            "支付成功!", "long");
                                    queryPaymentStatus();
								} else {
                                    BaseHelper.showDialog(
                                            ApplyMemberCardActivity.this, "提示",
                                            "支付失败!", R.drawable.infoicon);
								}
							}
                        } catch (Exception e) {
                            // Missing markers make substring throw, and the raw response is then
                            // shown in a dialog.
                            e.printStackTrace();
                            BaseHelper.showDialog(
                                    ApplyMemberCardActivity.this, "提示",
                                    strRet, R.drawable.infoicon);
                        }
					}
						break;
				}
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	};

    /**
     * Walks the XML and returns the text of the last cardFacadeCd or balance element met; for
     * "<r><cardFacadeCd>88</cardFacadeCd></r>" it returns "88", and null if neither appears or
     * parsing fails.
     */
    private String getValue(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        String value = null;
        try {
            parser.setInput(reader);

            int type;
            type = parser.getEventType();
            // Both tags are checked on each start tag, and a later match overwrites an earlier
            // value.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("cardFacadeCd".equals(parser.getName())) {
                            value = parser.nextText();
                            LOGGER.debug("cardId;{}", value);
                        }
                        if ("balance".equals(parser.getName())) {
                            value = parser.nextText();
                        }
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            LOGGER.debug(e.toString());
            e.printStackTrace();
		} catch (IOException e) {
            LOGGER.debug(e.toString());
			e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return value;
    }
    
    /**
     * Fills the phone field with the detected number; a null number leaves whatever the user
     * typed.
     */
    private PhoneHelper.CallBack cBack=new PhoneHelper.CallBack() {
        
        @Override
        public void getPhoneNumberAfter(String phoneNumber) {
            if (phoneNumber != null) {
                phonenum.setText(phoneNumber);
            }
        }
    }; 
    // 查询支付结果
    private void queryPaymentStatus() {
        // Queries the order by PaymentId off the main thread and passes the raw response to
        // actionQueryPaymentStatus.
        new AsyncProgressiveTask<Void, Object>(this) {

            @Override
            protected Object doInBackground(Void... params) throws Exception {
                publishProgress("正在加载 . . .");

                // The true flag is passed through to the service with the stored order id.
                return PaymentServiceWebservice.callQueryPaymentForAll(
                        "QueryPayment", PaymentId, true);
            }

            @Override
            protected void onPostExecute(Object result) {
                dismissProgressDialog();
                actionQueryPaymentStatus(result);
            }

        }.execute();
    }

    /**
     * Distinguishes full success, paid but not all operations done, and payment failure; a Result
     * other than "0" shows nothing.
     */
    private void actionQueryPaymentStatus(Object result) {
        LOGGER.debug("Response from [QueryPayment] : {}", result.toString());
        SoapObject dob = (SoapObject) ((SoapObject) result)
                .getProperty("Data");
        String actionResult = dob.getProperty("Result").toString();
        // Result "0" means the query itself succeeded; Detail/Success then says whether every
        // operation completed.
        if ("0".equals(actionResult)) {
            SoapObject ccob = (SoapObject) dob.getProperty("Detail");
            String orderResult = ccob.getProperty("Success").toString();
            // On success the card number is read from the first internal operation's OpResult, as
            // in qryCallbackByOpSuccess.
            if ("true".equals(orderResult)) {
                CommonMethod.showToast(getApplicationContext(), "开卡成功!", "long");
                String opResult = ((SoapObject) ((SoapObject) ccob
                        .getProperty("InternalOrderInfo")).getProperty(0))
                        .getProperty("OpResult").toString();
                String cardId = getValue(opResult.toString());
                if (CommonMethod.isOpenSms("createMemberCard",
                        cinemaObject.getSmsIdentitys())) {
                    sendPhoneMessage(replaceAllMsg(cardId), null);
                }
                finish();
            } else {
                // 1.存在订单支付失败的状况
                // 2.可能存在支付成功，但是开卡失败的状况
                String eos = ((SoapObject) ccob
                        .getProperty("ExternalOrderInfo")).getProperty(
                        "Status").toString();
                // The external order succeeded, so the money was taken; parserStatus walks the
                // internal operations to find the one that has not succeeded.
                if (eos.equals(ExternalOrderStatus.ORDER_SUCCESS.toString())) {
                    SoapObject io = (SoapObject) ccob
                            .getProperty("InternalOrderInfo");
                    LOGGER.debug("propertyCount:{}", io.getPropertyCount());
                    parserStatus(io, 0, io.getPropertyCount());
                } else {// 订单支付失败
                    CommonMethod.showToast(getApplicationContext(),
                            "开卡失败：付款失败！", "long");
                }
            }
        }
    }

    /**
     * Checks internal operations in order from index i: ready re-queries the payment, failed or
     * unknown shows the operation name and stops, success moves to i + 1, and any other status
     * stops silently.
     */
    private void parserStatus(SoapObject io, int i, int count) {
        SoapObject ioo = (SoapObject) io.getProperty(i);
        String ioos = ioo.getProperty("Status").toString();
        // A ready operation has not run yet, so the whole payment query is repeated, which can
        // repeat as long as the server reports ready.
        if (ioos.equals(OperationStatus.OPERATION_READY.toString())) {
            queryPaymentStatus();
        } else if (ioos.equals(OperationStatus.OPERATION_FAILED.toString())
                || ioos.equals(OperationStatus.OPERATION_UNKNOWN.toString())) {
            String message = ioo.getProperty("OpName").toString();
            CommonMethod.showToast(getApplicationContext(), "开卡失败："
                    + message + " fail !", "long");

        } else if (ioos.equals(OperationStatus.OPERATION_SUCCESS.toString())) {
            // For count 3 with statuses success, failed, the walk checks index 0, then shows index
            // 1's name; all three succeeding ends with no toast.
            if (i + 1 < count) {
                parserStatus(io, (i + 1), count);
            }
        }
    }

	// 发送短信息
    private void sendPhoneMessage(String msg, String identity) {
		// Sends to the number in the phone field at send time, not the number captured by getMap.
		String number = phonenum.getText().toString();
        // Empty or invalid numbers return without sending or telling the user.
        if (number == null || number.equals("")
                || !CommonMethod.validateMoblie(number)) {
			return;
		}
        PhoneMessageHelper pmh = new PhoneMessageHelper(this,
                cinemaObject.getLinkId(), number, msg,
                PhoneMessageHelper.InvokeType.CREATEMEMBERCARD, identity,
                PhoneMessageHelper.SystemType.WAP);
		pmh.setCallBack(new PhoneMessageHelper.CallBack() {
            @Override
            public void PostExcecut(org.obnotra.object.Message result) {
			}
        });
		pmh.sendMessage();
	}

    /**
     * The message template uses "@@" for the cinema name, "##" for the card number and "CR" for
     * the grade description. The values are put in literally, the cinema name last, so the
     * inserted text is not replaced again.
     */
    private String replaceAllMsg(String cardId) {
        // Replacements run over the whole template and replace every occurrence, ## first, then
        // CR, then @@.
        String msg = getResources().getString(
                R.string.msg_content_create_card);
        // Because @@ is replaced last, an "@@" inside the card number or grade description is also
        // replaced by the cinema name.
        msg = msg.replace("##", cardId).replace("CR", memberCardGrade.getGradeDesc());
        return msg.replace("@@", cinemaObject.getName());
	}

	// 校验数据
	private boolean checkParameterIsValue() {
        // Checks run in a fixed order and only the first failing field gets a toast; true is
        // returned only when every check passes.
        if (StringUtil.isEmpty(password.getText().toString().trim())) {
            CommonMethod.showToast(getApplicationContext(), "请输入会员卡密码！",
                    "short");
        } else {
            String pass = password.getText().toString().trim();
            // Rejects passwords shorter than 6 characters; longer ones pass this check.
            if (pass.length() < 6) {
                CommonMethod.showToast(getApplicationContext(), "会员卡密码必须为6位！",
                        "short");
            } else if (StringUtil.isEmpty(regname.getText().toString().trim())) {
                CommonMethod.showToast(getApplicationContext(), "请输入您的姓名！",
                        "short");
            } else if (StringUtil.isEmpty(phonenum.getText().toString().trim())) {
                CommonMethod.showToast(getApplicationContext(), "请输入您的手机号！",
                        "short");
            } else {
                String phone = phonenum.getText().toString().trim();
                if (phone != null && !"".equals(phone)
                        && !CommonMethod.validateMoblie(phone)) {
                    CommonMethod.showToast(this, "无效的手机号码！", "short");
                } else if (StringUtil.isEmpty(idnumber.getText().toString()
                        .trim())) {
                    CommonMethod.showToast(getApplicationContext(),
                            "请输入您的身份证号！", "short");
                } else {
                    String idCard = idnumber.getText().toString().trim();
                    if (idCard != null && !"".equals(idCard)
                            && !CommonMethod.validateIdCard(idCard)) {
                        CommonMethod.showToast(this, "无效的身份证号！", "short");
                    } else if (StringUtil.isEmpty(birthday.getText()
                            .toString().trim())) {
                        CommonMethod.showToast(getApplicationContext(),
                                "请输入您的生日！", "short");
                    } else {
                        // INVALID_POSITION means nothing is selected, which also happens when the
                        // cinema list is empty.
                        int position1 = cinemaSelector
                                .getSelectedItemPosition();
                        if (position1 == Spinner.INVALID_POSITION) {
                            CommonMethod
                                    .showToast(getApplicationContext(), "请选择影院！", "short");
                        } else {
                            int position2 = memcardGradeSelector
                                    .getSelectedItemPosition();
                            if (position2 == Spinner.INVALID_POSITION) {
                    CommonMethod.showToast(getApplicationContext(),
                                        "请选择会员卡等级！", "short");
                            } else {
                                // Requires the three amounts that pay parses to be non-empty;
                                // their numeric form is not checked here.
                                if (memberCardGrade != null
                                        && memberCardGrade.getTransactAmtMoney() != null
                                        && !memberCardGrade.getTransactAmtMoney()
                                                .equals("")
                                        && memberCardGrade.getTransactFee() != null
                                        && !memberCardGrade.getTransactFee()
                                                .equals("")
                                        && memberCardGrade.getMinInAmt() != null
                                        && !memberCardGrade.getMinInAmt()
                                                .equals("")) {
                                    return true;
                                } else {
                                    CommonMethod
                                            .showToast(
                                                    getApplicationContext(),
                                                    "会员卡等级信息有误，请返回重试！",
                                                    "short");
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every branch that shows a toast falls through to this return.
        return false;
	}

}
