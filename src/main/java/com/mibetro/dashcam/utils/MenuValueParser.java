/*
 * Pulls the value for one key out of multi-line key=value text and hands it to a consumer, logging
 * the value or any failure under the given tag.
 */
package com.mibetro.dashcam.utils;

import android.text.TextUtils;

import com.mibetro.midrive.base.utils.AppLogger;

import callback.Consumer2;

public class MenuValueParser {

	public static void parseValueByKey(String key, Consumer2<String> objConsumer, String info, String tag) {
		try {
			// key + "=" is treated as a regular expression, so keys with characters such as . or +
			// match more than themselves; only the text after the first match is used, e.g. info
			// "a=1\nb=2" with key "b" gives sp[1] = "2".
			String[] sp = info.split(key + "=");
			if (sp.length > 1) {
				// The value ends at the first line separator, so "2\nc=3" yields "2".
				String[] s = sp[1].split(System.getProperty("line.separator"));
				if (s.length > 0) {
					String result = s[0];
					// Empty values are skipped and the consumer is not called.
					if (!TextUtils.isEmpty(result)) {
						AppLogger.debugTag(tag, key + " = " + result);
						objConsumer.accept(result);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a null info or from the consumer, is logged here
			// instead of propagated.
			e.printStackTrace();
			AppLogger.errorTag(tag, " menuKey | " + key + " | error!");
		}
	}
}
