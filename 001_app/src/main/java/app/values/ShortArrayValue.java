/*
 * Holds the short array that ArrayCopies.copyShorts returns for the given values, passing true to
 * PrimitiveArrayValue.
 */
package app.values;

import model.PrimitiveArrayValue;
import util.ArrayCopies;

public final class ShortArrayValue extends PrimitiveArrayValue {
    public final short[] shorts;
    public ShortArrayValue(short[] values) {
        super(true);
        shorts = ArrayCopies.copyShorts(values);
    }
}
