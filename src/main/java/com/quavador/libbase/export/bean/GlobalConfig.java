/*
 * Models a global configuration in which only the pickup section holds data: near and far pickup
 * settings, each with an enabled flag, a module value and a VAD flag. The other nested types
 * declare no members. All fields are reached through getters only, so unset sections read as null.
 */
package com.quavador.libbase.export.bean;

public class GlobalConfig {

    private PickupBean pickup;

    public PickupBean getPickup() {
        return pickup;
    }


    public static class DmBean {

        public static class OneShotBean {

        }

        public static class ErrorHandleBean {

        }
    }

    public static class WakeupBean {

    }

    public static class AsrBean {

        public static class CloudBean {

        }

        public static class LocalBean {

        }
    }

    public static class PickupBean {

        private FarNearBean near;
        private FarNearBean far;

        public FarNearBean getNear() {
            return near;
        }

        public FarNearBean getFar() {
            return far;
        }

        /**
         * Shared shape for both near and far pickup. module and vad are null when never filled,
         * while enabled and value fall back to false and 0.
         */
        public static class FarNearBean {

            private boolean enabled;
            private ModuleBeanX module;
            private VadBeanX vad;

            public ModuleBeanX getModule() {
                return module;
            }

            public VadBeanX getVad() {
                return vad;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public static class ModuleBeanX {

                private int value;
                public int getValue() {
                    return value;
                }
            }

            public static class VadBeanX {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }
            }

            public static class WakeupBeanX {

            }
        }
    }

    public static class VadBean {

    }

    public static class ModuleBean {

    }

    public static class TtsBean {

    }

    public static class MicBean {


    }
}
