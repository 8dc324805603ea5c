/*
 * Serializable cinema hall record with id, name, seat count and VIP flag, all stored as strings.
 */
package org.obnotra.object;

import java.io.Serializable;

public class Hall implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	/**
	 * seatcount and vipflag are text, so callers parse them before doing any arithmetic or boolean
	 * checks.
	 */
	private String seatcount;
	private String vipflag;
	
	public final String getId() {
		return id;
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getSeatcount() {
		return seatcount;
	}
	
	public final void setSeatcount(String seatcount) {
		this.seatcount = seatcount;
	}
	
	public final String getVipflag() {
		return vipflag;
	}
	
	public final void setVipflag(String vipflag) {
		this.vipflag = vipflag;
	}
	
	/**
	 * The output is headed "cinema", shows seatcount under the label linkId and vipflag under
	 * local, and ends with a newline.
	 */
	@Override
	public String toString() {
		return "cinema{" +
				"id=" + id +
				", name='" + name + '\'' +
				", linkId='" + seatcount + '\'' +
				", local='" + vipflag + '\'' +
				'}' + "\n";
	}
	
}
