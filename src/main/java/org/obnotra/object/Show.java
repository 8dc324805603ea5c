/*
 * Describes one screening: the list sequence number and the server show number, the date and time,
 * the hall id and name, and the Film shown with its section prices and through-show info. Shows
 * holds a list of these.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 场次. seqNo identifies the show in a list; showSeqNo is the number sent to the server.
 */
public class Show implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String seqNo; // 序号
	private String showSeqNo; // 场次号
	/**
	 * Date and time are separate strings, so ordering or comparing shows has to read both.
	 */
	private String date; // 放映日期
	private String time; // 放映时间
	private String hallId; // 影厅号
	private String hallName; // 影厅名称
	private Film film; // 影片
	/**
	 * Null until set; holds the per-section prices of this show only.
	 */
	private Price price; // 价格
	/**
	 * Null until set; its flag goes to the server as throughFlg in a price request.
	 */
	private Through through; // 连场
	
	public String getSeqNo() {
		return seqNo;
	}
	
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
	
	public String getShowSeqNo() {
		return showSeqNo;
	}
	
	public void setShowSeqNo(String showSeqNo) {
		this.showSeqNo = showSeqNo;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getHallId() {
		return hallId;
	}
	
	public void setHallId(String hallId) {
		this.hallId = hallId;
	}
	
	public String getHallName() {
		return hallName;
	}
	
	public void setHallName(String hallName) {
		this.hallName = hallName;
	}
	
	public Film getFilm() {
		return film;
	}
	
	public void setFilm(Film film) {
		this.film = film;
	}
	
	public Price getPrice() {
		return price;
	}
	
	public void setPrice(Price price) {
		this.price = price;
	}
	
	public Through getThrough() {
		return through;
	}
	
	public void setThrough(Through through) {
		this.through = through;
	}
	
}
