/*
 * Checks row text for a UTF-8 round trip and for blanks, and only logs what it finds; neither
 * check changes the text.
 */
package com.zenlalio.android.secclearmaster.util;

import java.nio.charset.Charset;

/**
 * Text of the cache rows, as it came from the push platform.
 */
public class CacheTextUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** 转为UTF-8能表示的文本: what UTF-8 cannot carry (a lone surrogate) becomes '?' */
	public static String toUtf8(String text) {
		if (text == null) {
			return null;
		}
		// Encoding and decoding again is what replaces unrepresentable characters, so equality
		// with the input means the text came through unchanged.
		return new String(text.getBytes(UTF_8), UTF_8);
	}

	/** 检查文本: logs a text that does not survive UTF-8 unchanged */
	public static void checkText(String text) {
		if (text != null && !text.equals(toUtf8(text))) {
			AppLog.d("CacheTextUtils: text is not valid UTF-8: " + toUtf8(text));
		}
	}

	/** 处理文本: logs an empty type, which the cache lists show without a label */
	public static void processText(String text) {
		// trim makes text of only spaces count as empty too.
		if (text == null || text.trim().length() == 0) {
			AppLog.d("CacheTextUtils: empty text");
		}
	}
}
