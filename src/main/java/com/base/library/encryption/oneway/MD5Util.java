/*
 * Produces lowercase hexadecimal MD5 digests of strings, optionally salted or hashed repeatedly,
 * and of file contents. The string overloads lead into the salted one: the plain form passes an
 * empty salt, and the repeated form rehashes the previous hex output. Empty input, a path that is
 * not a file, or a failure while hashing gives an empty string instead of an exception.
 */
package com.base.library.encryption.oneway;

import android.support.annotation.NonNull;

import com.base.library.encryption.base.CloseUtils;
import com.base.library.encryption.base.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 根据一个被加密字符串，返回一个加密后字符串
     *
     * @param encryptStr 被加密字符串
     *
     * @return 加密后字符串
     */
    public static String md5(@NonNull String encryptStr) {
        if (TextUtils.isEmpty(encryptStr)) return "";
        return md5(encryptStr, "");
    }

    /**
     * @param encryptStr 被加密的字符串
     * @param salt       秘钥的盐
     *
     * @return 加密盐后的字符串
     */
    public static String md5(@NonNull String encryptStr, String salt) {
        if (TextUtils.isEmpty(encryptStr)) return "";

        try {
            // The salt is appended after the text, and getBytes uses the platform default charset,
            // so the digest of non-ASCII text depends on it.
            byte[] bytes = MessageDigest.getInstance("MD5").digest((encryptStr + salt).getBytes());
            String str = "";
            for (byte b : bytes) {
                // Masking with 0xFF stops negative bytes from sign-extending, and one-digit
                // results get a leading zero: byte -1 gives ff, byte 10 gives a, which becomes 0a.
                String s = Integer.toHexString(b & 0xFF);
                str += s.length() == 1 ? "0" + s : s;
            }
            return str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 字符串加密的次数
     *
     * @param encryptStr 被加密的字符串
     * @param times      加密次数
     */
    public static String md5(@NonNull String encryptStr, int times) {
        if (TextUtils.isEmpty(encryptStr)) return "";
        // If times is zero or negative, the loop never runs and the input comes back unhashed.
        for (int i = 0; i < times; i++) {
            encryptStr = md5(encryptStr);
        }
        return encryptStr;
    }


    /**
     * 根据一个被加密文件，返回一个加密后字符串
     *
     * @param file 被加密文件
     *
     * @return 加密后字符串
     */
    public static String md5(@NonNull File file) {
        if (!file.isFile()) return "";
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) digest.update(buffer, 0, len);
            // Signum 1 makes the digest a positive number, so the hex text has no minus sign.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // Padded to 32 hex digits, so a digest that begins with zeros keeps them.
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            CloseUtils.close(in);
        }
    }
}
