/*
 * Base for values that carry a privacy flag, passed to PrimitiveArrayValue, and one parameter
 * object held as Object. Each as* accessor casts that object to one parameter type, so callers
 * must know which kind was stored. The HashParameters constructor always marks the value private.
 */
package bike;

public abstract class KemValue extends crypto.PrimitiveArrayValue {
    public final Object value;

    public KemValue(hashing.HashParameters value) {
        super(true);
        this.value = value;
    }

    public KemValue(boolean isPrivate, Object value) {
        super(isPrivate);
        this.value = value;
    }

    /**
     * Unlike the other constructors, this one rejects a null MatrixParameters with
     * NullPointerException.
     */
    public KemValue(boolean priv, matrix.MatrixParameters pb_params) {
        super(priv);
        this.value = pb_params;
        if (pb_params == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Throws ClassCastException if value holds another type, for example a RingParameters.
     */
    public BikeParams asBike() {
        return (BikeParams) this.value;
    }

    public ring.RingParameters asRing() {
        return (ring.RingParameters) this.value;
    }

    public modular.ModularParameters asModular() {
        return (modular.ModularParameters) this.value;
    }

    public lattice.LatticeParameters asLattice() {
        return (lattice.LatticeParameters) this.value;
    }

    public hashing.HashParameters asHash() {
        return (hashing.HashParameters) this.value;
    }

    public tree.TreeParameters asTree() {
        return (tree.TreeParameters) this.value;
    }

    public tree.TreeSettings asTreeSettings() {
        return (tree.TreeSettings) this.value;
    }

    public matrix.MatrixParameters asMatrix() {
        return (matrix.MatrixParameters) this.value;
    }
}
