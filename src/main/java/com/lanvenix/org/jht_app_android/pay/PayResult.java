/*
 * Parses the Alipay SDK's result text once, in the constructor, with a single regular expression,
 * keeping only the resultStatus and result parts for the getters.
 */
package com.lanvenix.org.jht_app_android.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string of the Alipay SDK, resultStatus={9000};memo={...};result={...}, split into its
 * parts. A part that is missing stays null.
 */
public class PayResult {
	/**
	 * One part: a name, "={", the value, and the "}" that ends the string or comes before the next
	 * ";name={". A value may itself hold ";" or "}".
	 */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Trimming lets the $ lookahead match the last part. For example,
		// resultStatus={9000};memo={};result={a}b} gives "9000" and "a}b", because the lazy value
		// stops only where a new part or the end follows.
		Matcher matcher = PART.matcher(rawResult.trim());
		while (matcher.find()) {
			if ("resultStatus".equals(matcher.group(1))) {
				resultStatus = matcher.group(2);
			} else if ("result".equals(matcher.group(1))) {
				result = matcher.group(2);
			}
		}
	}

	/**
	 * "9000" paid, "8000" waiting for confirmation, anything else not paid (6001 cancelled, 4000
	 * failed).
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * The signed order details Alipay returns.
	 */
	public String getResult() {
		return result;
	}
}
