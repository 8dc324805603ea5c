// Stand-in for the old Sina Weibo SDK, which no registry serves: a failed weibo call.
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}
}
