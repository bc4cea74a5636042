/*
 * Percent-encodes only the non-ASCII characters of a URL, walking it one Unicode code point at a
 * time.
 */
package com.telmera.homework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 地址里带中文(如中文文件名)时的处理
 */
public class UrlUtils {

    /**
     * 只把非 ASCII 字符按 UTF-8 转成 %XX，地址的其余部分原样保留，
     * 如 "http://a/b/第一课.mp3" 变成 "http://a/b/%E7%AC%AC%E4%B8%80%E8%AF%BE.mp3"
     */
    public static String encodeUrlWithChinese(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            // codePointAt and charCount treat a surrogate pair as one character, so a character
            // outside the BMP is encoded from both halves together and becomes four %XX groups.
            int cp = url.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp < 0x80) {
                // ASCII is copied as is, including spaces and reserved characters such as ? and &.
                sb.append((char) cp);
            } else {
                try {
                    sb.append(URLEncoder.encode(url.substring(i, i + n), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            i += n;
        }
        return sb.toString();
    }
}
