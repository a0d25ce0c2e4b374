// Stand-in for the kernel's Lua runtime (native library "lasa" running bus-server.lua, the Lua
// bootloader and the duicore/init node scripts, none of which are in this tree). It lets the SDK's
// Java run: "bus-server" starts BusServer at LBRIDGE_ADDR, "bootloader" (the Lua boot path) starts
// it and posts the kernel's sticky ready message, and any other script joins the bus as the node it
// is run for.
package com.quavador;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libbase.config.PathConfig;

public class lasa {

    /** Runs a script under a name and returns its exit code, 0 on success. */
    public static int execute(String script, final String name) {
        if (script == null) {
            return 1;
        }
        final String address = PathConfig.getInstance().getOrDefault("LBRIDGE_ADDR", BusClient.defaultAddress);
        if (name.equals("bus-server")) {
            return BusServer.start(address) ? 0 : 1;
        }
        if (name.equals("bootloader")) {
            if (!BusServer.start(address)) {
                return 1;
            }
            BusServer.publishSticky("sys.kernel.ready");
            return 0;
        }
        new BaseNode() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAddress() {
                return address;
            }
        }.start();
        return 0;
    }
}
