package com.seltanix.utils;

/**
 * Alipay's pay result, "resultStatus={9000};memo={...};result={...}": the status ("9000" paid,
 * "8000" pending, anything else failed) and the signed result the server verifies.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split("\\};")) {
			int eq = part.indexOf("={");
			if (eq < 0) {
				continue;
			}
			String value = part.substring(eq + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			String key = part.substring(0, eq);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
