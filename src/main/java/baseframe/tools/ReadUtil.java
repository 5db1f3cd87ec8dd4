/*
 * Byte helpers for lock frames: slicing, big-endian int and short decoding, hex text in both
 * directions, and turning a colon-separated MAC into reversed bytes.
 */
package baseframe.tools;

/**
 * 车锁蓝牙数据帧的读取与转换
 */
public class ReadUtil {

	/**
	 * 从src的offset处复制length个字节
	 */
	public static byte[] readByteOff(byte[] src, int offset, int length) {
		return Util.readByteOff(src, offset, length);
	}

	/**
	 * 4个字节转int，高字节在前
	 */
	public static int bytesToInt4(byte[] b, int offset) {
		// Masking with 0xFF stops sign extension, so {0x00,0x00,0x01,0x2C} gives 300. The index
		// offset+3 must lie inside b.
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
				| ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
	}

	/**
	 * 每个字节转两位十六进制（无符号），不加分隔符，如 {0x01, 0x2C} 得 "012C"
	 */
	public static String bytesToHexString(byte[] src) {
		return Util.bytesToHexString(src);
	}

	/**
	 * MAC字符串（"AA:BB:CC:DD:EE:FF"）转字节，低字节在前
	 */
	public static byte[] getBackMAC(String mac) {
		String[] parts = mac.split(":");
		byte[] back = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Byte order is reversed, so "01:02:03" gives {0x03,0x02,0x01}. Parts above 7F wrap to
			// negative bytes.
			back[parts.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return back;
	}

	/**
	 * 每两个字节合成一个16位short，前一个字节为高位，供开锁密码计算
	 */
	public static short[] getMacShorts16(byte[] mac) {
		// An odd trailing byte is dropped, so {0x12,0x34,0x56} gives {0x1234}.
		short[] shorts = new short[mac.length / 2];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = (short) (((mac[2 * i] & 0xFF) << 8) | (mac[2 * i + 1] & 0xFF));
		}
		return shorts;
	}

	/**
	 * 十六进制字符串转字节，两位一个字节；位数为奇数时前面补0
	 */
	public static byte[] change(String hex) {
		// "ABC" becomes "0ABC" and then {0x0A,0xBC}. Non-hex characters throw
		// NumberFormatException.
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
