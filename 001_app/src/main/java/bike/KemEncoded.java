/*
 * Holds an encoded byte array, stored through ArrayCopies.copy, and marks it non-private with its
 * BikeParams.
 */
package bike;

import arrays.ArrayCopies;

public final class KemEncoded extends KemValue {
    public final byte[] data;

    public KemEncoded(BikeParams bikeParams, byte[] emitHeader) {
        super(false, bikeParams);
        this.data = ArrayCopies.copy(emitHeader);

    }
}
