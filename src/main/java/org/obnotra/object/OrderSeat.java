/*
 * Describes one seat on a placed order: its ticket number, section, row and column labels, printed
 * flag, last change time and status.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 订单座位.
 */
public class OrderSeat implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String ticketNo;
	private String sectionId;
	private String rowId;
	private String columnId;
	/**
	 * The flags and the time are kept as the server's strings; nothing here parses or checks them.
	 */
	private String printedFlg;
	private String lastModifyTime;
	private String statusInd;
	
	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}
	
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	
	public void setPrintedFlg(String printedFlg) {
		this.printedFlg = printedFlg;
	}
	
	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	
	public void setStatusInd(String statusInd) {
		this.statusInd = statusInd;
	}
	
}
