/*
 * Holds an allowed flag and a message, and converts them to and from a byte layout: one flag byte,
 * a four-byte length at offset 16, then the message as UTF-16LE from offset 20. The message-taking
 * constructor turns a null message into an empty string, so writeTo and size can rely on a
 * non-null message. The no-argument form leaves the fields at their defaults for readFrom to fill.
 */
package app.nas;

import android.os.BaseBundle;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public final class ErrorResponse implements wire.WireStruct {
    public boolean allowed;
    public String message;

    public ErrorResponse(String message, boolean allowed) {
        BaseBundle bundle = Bundle.EMPTY;
        this.allowed = allowed;
        this.message = message != null ? message : "";
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }
        // The detail values are read but not kept.
        bundle.getString("errorCode", "");
        bundle.getString("errorStage", "");
        bundle.getString("safeDetail", "");
        bundle.getBoolean("transient", false);
    }

    public ErrorResponse() {
    }

    // Layout: flag byte at the start, text length at +16, UTF-16LE text from +20.
    @Override
    public int writeTo(byte[] dst, int dstIndex) {
        dst[dstIndex] = (byte) (this.allowed ? 1 : 0);
        byte[] messageBytes = this.message.getBytes(StandardCharsets.UTF_16LE);
        codec.ByteCodec.writeInt4(messageBytes.length, dstIndex + 16, dst);
        System.arraycopy(messageBytes, 0, dst, dstIndex + 20, messageBytes.length);
        return messageBytes.length + 20;
    }

    @Override
    public int readFrom(byte[] buffer, int bufferIndex, int available) {
        this.allowed = buffer[bufferIndex] != 0;
        int messageLength = codec.ByteCodec.readInt4(buffer, bufferIndex + 16);
        // The length must fit both the caller's count and the array: with available 30, a length
        // of 10 passes (10 ≤ 30 − 20) and 12 is rejected.
        if (messageLength < 0
                || available < 20
                || messageLength > available - 20
                || messageLength > buffer.length - bufferIndex - 20) {
            throw new IllegalArgumentException("Invalid error message length: " + messageLength);
        }
        byte[] messageBytes = new byte[messageLength];
        System.arraycopy(buffer, bufferIndex + 20, messageBytes, 0, messageLength);
        this.message = new String(messageBytes, StandardCharsets.UTF_16LE);
        return messageLength + 20;
    }

    @Override
    public int size() {
        // Each UTF-16 char takes two bytes, so "ab" gives 2*2+20 = 24, the same as writeTo's
        // return.
        return this.message.length() * 2 + 20;
    }
}
