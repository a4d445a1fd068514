/*
 * Hashes a string with MD5: getMD5 encodes it as UTF-8, digests it, and byte2hex turns the 16
 * digest bytes into 32 lowercase hex characters.
 */
package com.tallarel.user.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * 计算字符串的MD5签名（UTF-8编码，小写十六进制）
     */
    public static String getMD5(String reqcontent) throws InvalidKeyException, NoSuchAlgorithmException, IllegalStateException, UnsupportedEncodingException {
        return md5(reqcontent, "UTF-8");
    }

    // 出错时原样返回输入
    private static String md5(String str, String charset) {
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(charset));
            str = byte2hex(digest);
        } catch (Exception e) {
        }
        return str;
    }
    public static String byte2hex(byte[] b) {
        String stmp = "";
        String str = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF reads the byte as unsigned, so byte -85 gives "ab" rather than
            // "ffffffab"; a one-digit result such as "5" is padded to "05".
            stmp = Integer.toHexString(b[n] & 0xFF);
            str = str + ((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return str.toLowerCase();
    }
}
