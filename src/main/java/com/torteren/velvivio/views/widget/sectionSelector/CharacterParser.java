/*
 * One shared instance sets up a single pinyin4j output format in its constructor and reuses it for
 * every conversion. convert looks up each char on its own, and getSpelling only forwards to it.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into lower-case pinyin without tones (first reading of each
 * character); other characters are kept as they are. For example "北京a" gives "beijinga".
 */
public class CharacterParser {
    /**
     * Created once when the class loads; the private constructor keeps it the only instance.
     */
    private static CharacterParser instance = new CharacterParser();
    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as "v", so 绿 comes out as "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    public String convert(String chs) {
        StringBuilder buffer = new StringBuilder();
        // chs must not be null, since toCharArray would throw.
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // Chars with no pinyin, such as Latin letters or digits, give null and fall
                // through to being appended as they are. A format exception is swallowed and has
                // the same result.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (pinyins != null && pinyins.length > 0) {
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    public String getSpelling(String chs) {
        return convert(chs);
    }
}
