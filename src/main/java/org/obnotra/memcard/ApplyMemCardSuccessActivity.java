/*
 * Displays a newly applied member card: cinema name, card number, grade, balance and holder
 * details from intent extras, plus the card number drawn both as a 2D code and as a linear
 * barcode. The large image starts as the 2D code and the small one as the barcode; tapping the
 * small image swaps them, and flag2D records which one is large. The cinema and memberCardGrade
 * extras must be present, since initView reads their fields directly.
 */
package org.obnotra.memcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.MemberCardGrade;
import org.obnotra.util.BarcodeCreater;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

public class ApplyMemCardSuccessActivity extends ActivityEx implements
		View.OnClickListener {
	@ViewId(R.id.title_lay_style3_backBt)
	private Button back;
	@ViewId(R.id.title_lay_style3_submitBt)
	private Button submit;
	@ViewId(R.id.cinema)
	private TextView cinema;
	@ViewId(R.id.cardNum)
	private TextView cardNum;
	@ViewId(R.id.grade)
	private TextView grade;
	@ViewId(R.id.balance)
	private TextView balance;
	@ViewId(R.id.bigBarcode)
	private ImageView bigBarcode;
	@ViewId(R.id.smallBarcode)
	private ImageView smallBarcode;
	@ViewId(R.id.userName)
	private TextView userName;
	@ViewId(R.id.idNum)
	private TextView idNum;
	@ViewId(R.id.phoneNum)
	private TextView phoneNum;
	private Cinema cinemaObject;
	private String sCardId;
	private String sBalance;
	private String sName;
	private String sIdCard;
	private String sPhone;

	/**
	 * True while the large image holds the 2D code; flipped on each tap of the small image.
	 */
	private boolean flag2D = true;
	private MemberCardGrade memberCardGrade;

	@Override
	protected void onCreateEx(final Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.apply_mem_card_success);
		ComponentInitializer.initializeFields(this);
		this.smallBarcode.setOnClickListener(this);
		this.back.setOnClickListener(this);
		this.submit.setVisibility(View.GONE);
		getParams_2();
		initView();
	}

	/**
	 * A missing string extra leaves its text view blank; the two serialized extras are cast
	 * without checks.
	 */
	private void getParams_2() {
		this.sName = getIntent().getStringExtra("userName");
		this.sIdCard = getIntent().getStringExtra("IdNumber");
		this.sPhone = getIntent().getStringExtra("phone");
		this.sCardId = getIntent().getStringExtra("cardId");
		this.sBalance = getIntent().getStringExtra("balance");
		this.memberCardGrade = (MemberCardGrade) getIntent()
				.getSerializableExtra("memberCardGrade");
		this.cinemaObject = (Cinema) getIntent().getSerializableExtra("cinema");
	}

	private void initView() {
		this.cinema.setText(this.cinemaObject.getName());
		this.cardNum.setText(this.sCardId);
		this.grade.setText(this.memberCardGrade.getGradeDesc());
		this.balance.setText(this.sBalance);
		this.userName.setText(this.sName);
		this.idNum.setText(this.sIdCard);
		this.phoneNum.setText(this.sPhone);
		this.bigBarcode
				.setImageBitmap(BarcodeCreater.Create2DCode(this.sCardId));
		this.smallBarcode.setImageBitmap(BarcodeCreater
				.creatBarcode(this.sCardId));
	}

	@Override
	public void onClick(View v) {
		// Both images are regenerated from sCardId on every tap rather than moved between the
		// views.
		if (v == this.smallBarcode) {
			if (this.flag2D) {
				this.bigBarcode.setImageBitmap(BarcodeCreater
						.creatBarcode(this.sCardId));
				this.smallBarcode.setImageBitmap(BarcodeCreater
						.Create2DCode(this.sCardId));
				this.flag2D = false;
			} else {
				this.bigBarcode.setImageBitmap(BarcodeCreater
						.Create2DCode(this.sCardId));
				this.smallBarcode.setImageBitmap(BarcodeCreater
						.creatBarcode(this.sCardId));
				this.flag2D = true;
			}
		} else if (v == this.back) {
			finish();
		}
	}
}
