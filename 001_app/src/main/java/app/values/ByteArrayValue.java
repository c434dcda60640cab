/*
 * Holds the byte array that ArrayCopies.copyBytes returns for the given values, passing false to
 * PrimitiveArrayValue.
 */
package app.values;

import model.PrimitiveArrayValue;
import util.ArrayCopies;

public final class ByteArrayValue extends PrimitiveArrayValue {
    public final byte[] bytes;
    public ByteArrayValue(byte[] values) {
        super(false);
        bytes = ArrayCopies.copyBytes(values);
    }
}
