package ft.mobile.bank.utils;

public class FTOneKeyTools {

	/**
	 * The first len bytes of b as hex, two digits a byte.
	 */
	public static String Bytes2HexString(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
