/*
 * Extracts resultStatus from a raw payment result string of semicolon-separated key={value} parts.
 * A null input leaves the status null.
 */
package com.caldavo.alipay;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus={")) {
				resultStatus = getValue(param, "resultStatus");
			}
		}
	}

	/** "9000" 支付成功，"8000" 支付结果确认中，其他为失败；没有时为 null */
	public String getResultStatus() {
		return resultStatus;
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value runs from the prefix to the last closing brace, e.g. "resultStatus={9000}"
		// gives substring(14, 18) = "9000".
		int end = content.lastIndexOf("}");
		if (end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}
}
