/*
 * Reads an InputStream to its end in 1 KiB chunks and decodes the bytes with the platform default
 * charset. It returns null if reading fails and leaves the stream open for the caller.
 */
package com.seltanix.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TextFromStream {
	public static String getText(InputStream is) {
		String text = null;
		// 将InputStream转换成String
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		try {
			while ((len = is.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			text = new String(bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return text;
	}
}
