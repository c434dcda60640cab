/*
 * Defines three named presets, each pairing an integer code with a label string; building any
 * instance also constructs a BikeEngine for that code.
 */
package bike;

import core.BikeEngine;

public final class BikeParams {
    public static final BikeParams BIKE128 = new BikeParams(12323, "bike128");
    public static final BikeParams BIKE192 = new BikeParams(24659, "bike192");
    public static final BikeParams BIKE256 = new BikeParams(40973, "bike256");
    public final String name;
    public final int code;

    public BikeParams(int code, String name) {
        this.name = name;
        this.code = code;
        // The engine instance is not kept.
        new BikeEngine(code);
    }
}
