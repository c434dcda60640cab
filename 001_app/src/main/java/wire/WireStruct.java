package wire;

/**
 * A fixed-layout structure that writes itself into, and reads itself from, a byte buffer at an
 * offset. Each method returns the number of bytes that the structure takes.
 */
public interface WireStruct {
    int writeTo(byte[] dst, int dstIndex);

    int readFrom(byte[] buffer, int bufferIndex, int available);

    int size();
}
