// Stands in for xUtils 2's MD5FileNameGenerator (written from the app's calls).
package com.lidroid.xutils.cache;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Names a cache file by the hex MD5 of its URL. */
public class MD5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
