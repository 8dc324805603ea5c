/*
 * Describes one seat of a hall: its row and seat labels, its grid position, its damage, couple and
 * type indicators, and two client-side flags for selected and sold. HallSection and SeatLock hold
 * lists of these.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 座位. rowNum/columnNum are grid positions; rowId/columnId are the labels sent to the server.
 */
public class Seat implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String rowId; // 排号
	private String columnId; // 座号
	/**
	 * Primitive ints default to 0, so a seat whose position was never set sits at row 0, column 0
	 * of the grid.
	 */
	private int rowNum; // 行位置
	private int columnNum; // 列位置
	private String damagedFlg; // 损坏标记 Y/N
	private String loveInd; // 情侣座 1/2
	private String typeInd; // 座位类型
	/**
	 * Both flags are primitive booleans that default to false, so a fresh seat reads as neither
	 * selected nor sold until set.
	 */
	private boolean selectMark; // 已选
	private boolean soldMark; // 已售
	
	public String getRowId() {
		return rowId;
	}
	
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	
	public String getColumnId() {
		return columnId;
	}
	
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	
	public int getRowNum() {
		return rowNum;
	}
	
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}
	
	public int getColumnNum() {
		return columnNum;
	}
	
	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}
	
	public String getDamagedFlg() {
		return damagedFlg;
	}
	
	public void setDamagedFlg(String damagedFlg) {
		this.damagedFlg = damagedFlg;
	}
	
	public String getLoveInd() {
		return loveInd;
	}
	
	public void setLoveInd(String loveInd) {
		this.loveInd = loveInd;
	}
	
	public String getTypeInd() {
		return typeInd;
	}
	
	public void setTypeInd(String typeInd) {
		this.typeInd = typeInd;
	}
	
	public boolean getSelectMark() {
		return selectMark;
	}
	
	public void setSelectMark(boolean selectMark) {
		this.selectMark = selectMark;
	}
	
	public boolean getSoldMark() {
		return soldMark;
	}
	
	public void setSoldMark(boolean soldMark) {
		this.soldMark = soldMark;
	}
	
}
