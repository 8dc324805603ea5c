// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves: the answer of a call.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);

	void onCancel(int flag);
}
