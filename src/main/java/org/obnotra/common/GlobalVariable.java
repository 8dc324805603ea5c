package org.obnotra.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.obnotra.AppConfig;
import org.obnotra.object.CardRelation;
import org.obnotra.object.MemberCardInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one shared instance plus per-card caches keyed by card number, and remembers the last card
 * number set for each cache.
 */
public class GlobalVariable {
	public static final Logger LOGGER = LoggerFactory.getLogger( "AppConstant" );
	private static GlobalVariable global;
	private Map<String,MemberCardInfo> G_CACHE_CARD_INFO;
	private Map<String,CardRelation> G_CACHE_CARD_RELATION;
	private Activity context;
	
	private boolean   versionUpdate = false;                // 版本是否更新
	
	private String curCardInfoId = null;
	private String curCardRelationId = null;
	
	private Prompt prompt = null;
	
	/**
	 * 获取Global全局变量
	 * 
	 * @param ctx
	 * 		首次创建时使用的Activity context
	 * @return
	 */
	public static GlobalVariable sharedGlobal( Activity ctx ) {
		// The context is used only when the instance is first created; later calls ignore ctx and
		// return the existing instance.
		if( null == global ) {
			global = new GlobalVariable( ctx );
		}
		return global;
	}

	/**
	 * 创建全局变量并初始化缓存
	 * @param ctx
	 */
	public GlobalVariable( Activity ctx ) {
		context = ctx;
		this.G_CACHE_CARD_INFO = new HashMap<String, MemberCardInfo>();
		this.G_CACHE_CARD_RELATION = new HashMap<String, CardRelation>();
	}
	
	/**
	 * 销毁当前Global
	 */
	public void destroy() {
		// Only the static reference is cleared: this instance keeps its caches, and the next
		// sharedGlobal call builds a new, empty one.
		if( global != null ) {
			global = null;
		}
	}
	
	/**
	 * 设置版本升级状态
	 * @param updateFlag
	 */
	public void setUpdateFlag( boolean updateFlag ) {
		this.versionUpdate = updateFlag;
	}
	
	/**
	 * 获取版本升级状态
	 * @return
	 */
	public boolean getUpdateFlag() {
		return this.versionUpdate;
	}
	
	/**
	 * 获取某编号会员卡缓存信息
	 * @param mCardNumber
	 * @return
	 */
	public MemberCardInfo getMemberCardInfo( String mCardNumber ) {
		return this.G_CACHE_CARD_INFO.get( mCardNumber );
	}
	
	/**
	 * 获取最近一次使用的会员卡编号获取该会员卡缓存信息
	 * @return
	 */
	public MemberCardInfo getMemberCardInfo() {
		if( this.curCardInfoId != null ) {
			return this.getMemberCardInfo( this.curCardInfoId );
		} else {
			return null;
		}
	}
	
	/**
	 * 设置会员卡缓存信息
	 * @param mCardNumber
	 * @param info
	 */
	public void setMemberCardInfo( String mCardNumber, MemberCardInfo info ) {
		// The current id moves to mCardNumber, and the new info replaces any cached entry.
		this.curCardInfoId = mCardNumber;
		this.G_CACHE_CARD_INFO.put( mCardNumber, info );
	}
	
	/**
	 * 获取绑定卡信息
	 * @param mCardNumber
	 * @return
	 */
	public CardRelation getCardRelation( String mCardNumber ) {
		return this.G_CACHE_CARD_RELATION.get( mCardNumber );
	}
	
	/**
	 * 获取最近一次使用的绑定卡编号获取该绑定卡缓存信息
	 * @return
	 */
	public CardRelation getCardRelation() {
		if( this.curCardRelationId != null ) {
			return this.getCardRelation( this.curCardRelationId );
		} else {
			return null;
		}
	}
	
	/**
	 * 设置绑定卡缓存信息
	 * @param mCardNumber
	 * @param card
	 */
	public void setCardRelation( String mCardNumber, CardRelation card ) {
		// Same rule as setMemberCardInfo: the current id always moves, and the new relation is kept.
		this.curCardRelationId = mCardNumber;
		this.G_CACHE_CARD_RELATION.put( mCardNumber, card );
	}
	
	/**
	 * 清除缓存
	 */
	public void clear() {
		this.curCardInfoId = null;
		this.curCardRelationId = null;
		this.G_CACHE_CARD_INFO.clear();
		this.G_CACHE_CARD_RELATION.clear();
	}
	
	public boolean isEmptyForCardInfo() {
		boolean empty = true;
		if( this.G_CACHE_CARD_INFO.size() > 0 ) {
			empty = false;
		}
		return empty;
	}
	
	public boolean isEmptyForCardRelation() {
		boolean empty = true;
		if( this.G_CACHE_CARD_RELATION.size() > 0 ) {
			empty = false;
		}
		return empty;
	}
	
	public Prompt getPromptInstance() {
		// Created on first use with the context captured at construction and the feature read at
		// that moment.
		if( prompt == null ) {
			prompt = new Prompt( context, AppConfig.appFeature );
		}
		return prompt;
	}
}
