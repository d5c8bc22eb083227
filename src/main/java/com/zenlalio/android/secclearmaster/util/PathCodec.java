/*
 * Wraps URLEncoder and URLDecoder with UTF-8 and passes null through unchanged.
 */
package com.zenlalio.android.secclearmaster.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 路径编码转码: paths are stored URL-encoded (UTF-8), so any character of a path survives the
 * database as plain ASCII. decode(encode(p)) gives p back; null stays null.
 */
public class PathCodec {

	public static String encode(String path) {
		if (path == null) {
			return null;
		}
		try {
			// Spaces become '+' and '/' becomes %2F; decode maps both back.
			return URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the Java platform, so this wrap only satisfies the
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			return URLDecoder.decode(encoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
