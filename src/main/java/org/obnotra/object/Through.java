package org.obnotra.object;

import java.io.Serializable;

/**
 * 连场信息 of a show; flag is sent as throughFlg when asking ticket prices.
 */
public class Through implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String flag;
	
	public String getFlag() {
		return flag;
	}
	
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
}
