// Stand-in for the WeChat SDK (touches no network): a reply from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	/** Not ERR_OK unless set: a reply counts as unpaid by default (-2 is WeChat's user cancel). */
	public int errCode = -2;
}
