/*
 * Picks a user-facing notice text from Android string resources according to the app variant given
 * at construction. Each getter switches on that variant and reads the matching resource through
 * the stored context; any variant without a case falls to default and returns an empty string.
 * Only order notices also depend on an argument. The feature must not be null, since a switch on a
 * null enum throws NullPointerException.
 */
package org.obnotra.common;

import android.content.Context;

import org.obnotra.AppConfig;
import org.obnotra.generic.R;

public class Prompt {
	/**
	 * These types change the text only for the ume variant; generic and cinecube return the same
	 * notice for both.
	 */
	public enum OrderNoticeType {
		MBC_BOOK, MBC_BUY
	}
	private Context context = null;
	private AppConfig.APPFeature feature = null;
	
	/**
	 * The context is used on every getter call to resolve resources, not at construction.
	 */
	public Prompt( Context context, AppConfig.APPFeature feature ) {
		this.context = context;
		this.feature = feature;
	}
	
	public String getBindCardNotice() {
		String tips = "";
		switch( this.feature ) {
			case ume:
				tips = context.getResources().getString( R.string.bind_card_notice_ume );
				break;
			case generic:
				tips = context.getResources().getString( R.string.bind_card_notice_generic );
				break;
			case cinecube:
				tips = context.getResources().getString( R.string.bind_card_notice_cinecube );
				break;
			default:
				break;
		}
		return tips;
	}
	
	public String getOrderNotice( OrderNoticeType type ) {
		String tips = "";
		switch( this.feature ) {
		case ume:
			// For ume, a null type matches neither branch and leaves the empty string.
			if( type == OrderNoticeType.MBC_BOOK ) {
				tips = context.getResources().getString( R.string.book_order_notice_ume );
			} else if( type == OrderNoticeType.MBC_BUY ) {
				tips = context.getResources().getString( R.string.buy_order_notice_ume );
			}
			break;
		case generic:
			tips = context.getResources().getString( R.string.order_notice_generic );
			break;
		case cinecube:
			tips = context.getResources().getString( R.string.order_notice_cinecube );
			break;
		default:
			break;
		}
		return tips;
	}
	
	public String getSeatNotice() {
		String tips = "";
		switch( this.feature ) {
		case ume:
			tips = context.getResources().getString( R.string.seat_notice_ume );
			break;
		case generic:
			tips = context.getResources().getString( R.string.seat_notice_generic );
			break;
		case cinecube:
			tips = context.getResources().getString( R.string.seat_notice_cinecube );
			break;
		default:
			break;
		}
		return tips;
	}
	
	public String getOrderSuccessMsgMemcardFixNotice() {
		String tips = "";
		switch( this.feature ) {
		case ume:
			tips = context.getResources().getString( R.string.order_success_msg_memcard_fix_ume );
			break;
		case generic:
			tips = context.getResources().getString( R.string.order_success_msg_memcard_fix_generic );
			break;
		case cinecube:
			tips = context.getResources().getString( R.string.order_success_msg_memcard_fix_cinecube );
			break;
		default:
			break;
		}
		return tips;
	}
}
