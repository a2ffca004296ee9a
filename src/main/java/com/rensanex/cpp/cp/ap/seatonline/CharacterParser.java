package com.rensanex.cpp.cp.ap.seatonline;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a Chinese name into its full pinyin (lower case, no tones), e.g. 北京 → beijing, so that
 * cities can be put under their letter. Characters that are not Chinese are kept as they are.
 */
public class CharacterParser {

	private static CharacterParser instance;
	/** Characters whose reading in city names is not the first one pinyin4j gives. */
	private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();
	static {
		PLACE_READINGS.put('重', "chong");
		PLACE_READINGS.put('长', "chang");
		PLACE_READINGS.put('厦', "xia");
		PLACE_READINGS.put('都', "du");
		PLACE_READINGS.put('蚌', "beng");
		PLACE_READINGS.put('莞', "guan");
	}

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSpelling(String chinese) {
		StringBuilder sb = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		for (char c : chinese.toCharArray()) {
			String reading = PLACE_READINGS.get(c);
			if (reading == null) {
				try {
					String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (readings != null && readings.length > 0) {
						reading = readings[0];
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// The format above is a valid combination.
				}
			}
			sb.append(reading != null ? reading : String.valueOf(c));
		}
		return sb.toString();
	}
}
