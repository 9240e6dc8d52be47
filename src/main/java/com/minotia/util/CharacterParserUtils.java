package com.minotia.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (through pinyin4j); other characters pass through.
 */
public class CharacterParserUtils {

    private static CharacterParserUtils instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParserUtils() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParserUtils getInstance() {
        if (instance == null) {
            instance = new CharacterParserUtils();
        }
        return instance;
    }

    /**
     * Pinyin of each Chinese character (first reading), other characters unchanged. An empty or
     * null text gives "#", so the result always has at least one character.
     */
    public String getSelling(String text) {
        if (text == null || text.isEmpty()) {
            return "#";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                builder.append(pinyins[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
