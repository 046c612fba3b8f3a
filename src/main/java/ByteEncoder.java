/*
 * Computes an MD5 digest of the bytes given at construction and renders a digest as hex. encode
 * turns any failure of the digest lookup into a RuntimeException that carries only the exception's
 * text, so callers need no try block.
 */
import java.security.MessageDigest;

/**
 * The MD5 digest behind CommandHandler.encodeText.
 */
public final class ByteEncoder {

    private final byte[] data;

    public ByteEncoder(byte[] data) {
        this.data = data;
    }

    public final byte[] encode() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data, 0, data.length);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** The digest as 32 lower-case hex digits. */
    public static String toText(byte[] digest) {
        StringBuffer text = new StringBuffer();
        for (int a = 0; a < digest.length; a++) {
            // Each byte yields two digits, high nibble first. Masking with 15 drops the sign bits
            // that >> 4 keeps for negative bytes, so 0xAB (-85) gives "a" then "b".
            text.append(Integer.toHexString((digest[a] >> 4) & 15)).append(Integer.toHexString(digest[a] & 15));
        }
        return text.toString();
    }
}
