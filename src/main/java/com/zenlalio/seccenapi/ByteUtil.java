/*
 * Converts between a long and eight bytes at an offset, so getLong on bytes written by putLong
 * gives the same value back.
 */
package com.zenlalio.seccenapi;

//字节数组与long的转换，高位在前（网络字节序）

public class ByteUtil {

	/*把long写入b[offset]起的8个字节*/
	public static void putLong(byte[] b, long value, int offset) {
		for (int i = 0; i < 8; i++) {
			// For example, i=0 stores bits 56 to 63 and i=7 stores bits 0 to 7.
			b[offset + i] = (byte) (value >>> (56 - 8 * i));
		}
	}

	/*从b[offset]起的8个字节读出long*/
	public static long getLong(byte[] b, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// The & 0xFF stops a negative byte from sign-extending into the high bits.
			value = (value << 8) | (b[offset + i] & 0xFF);
		}
		return value;
	}
}
