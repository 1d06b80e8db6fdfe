/*
 * Converts text to and from lowercase hex of its UTF-8 bytes; decode(encode(s)) returns s for any
 * string.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * 请求参数与返回数据的编码：UTF-8字节的小写十六进制
 */
public class CodecUtil {

    /**
     * 编码，例如 "ab" 得到 "6162"
     */
    public static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops sign extension: byte 0xE4 (-28) gives high digit e and
            // low digit 4, so "e4".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * 解码，末尾的一个引号忽略。不是十六进制时抛出NumberFormatException
     */
    public static String decode(String hex) {
        // Only one trailing quote is removed; a leading quote is kept and makes decoding throw.
        if (hex.endsWith("\"")) {
            hex = hex.substring(0, hex.length() - 1);
        }
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new NumberFormatException("not hex: " + hex);
            }
            // For "e4", high is 14 and low is 4, so the byte is 0xE4.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
