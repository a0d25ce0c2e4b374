/*
 * Groups callback types inherited by Fespa, Fespd, Fespl and fespCar. Both buffer classes hold one
 * static 3200-byte array for the whole process.
 */
package com.quavador.kernel;

public abstract class Fespx {
    
    public static class beamforming_callback {
        public static byte[] buffer = new byte[3200];     
    }

    public static class vprintcut_callback {
        public static byte[] buffer = new byte[3200];
    }

    public interface doa_callback {
    }
    
    public interface wakeup_callback {
    }

}
