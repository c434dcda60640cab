package codec;

/**
 * Four-byte little-endian integers, the byte order of the UTF-16LE text that they count.
 */
public final class ByteCodec {
    private ByteCodec() {}

    public static void writeInt4(long value, int dstIndex, byte[] dst) {
        for (int i = 0; i < 4; i++) dst[dstIndex + i] = (byte) (value >> (8 * i));
    }

    public static int readInt4(byte[] src, int srcIndex) {
        int value = 0;
        for (int i = 0; i < 4; i++) value |= (src[srcIndex + i] & 0xFF) << (8 * i);
        return value;
    }
}
