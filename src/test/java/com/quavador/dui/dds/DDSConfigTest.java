/*
 * Checks DDSConfig.validate. A config with the five required keys passes, and removing any one of
 * them fails with a message naming that key. Two optional keys are each refused without a partner
 * key.
 */
package com.quavador.dui.dds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kernel refuses to boot unless the config holds its required keys. */
@RunWith(RobolectricTestRunner.class)
public class DDSConfigTest {

    private static DDSConfig complete() {
        return new DDSConfig().set("DATA_HOME", "/data/dds").set("PRODUCT_ID", "p1").set("USER_ID", "a b")
                .set("ALIAS_KEY", "prod").set("API_KEY", "k");
    }

    private static void assertInvalid(DDSConfig config, String message) {
        try {
            config.validate();
            fail("accepted: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals("DDS config is invalid, " + message, e.getMessage());
        }
    }

    @Test
    public void requiredKeysAndPairs() {
        DDSConfig config = complete();
        config.validate();
        // The stored USER_ID comes back with its space turned into "+", as in URL form encoding.
        assertEquals("a+b", config.get("USER_ID"));

        for (String key : new String[]{"DATA_HOME", "PRODUCT_ID", "USER_ID", "ALIAS_KEY", "API_KEY"}) {
            DDSConfig missing = complete();
            // Reaches the values map directly to drop a key, which set cannot do.
            missing.values.remove(key);
            assertInvalid(missing, "lost needed param:" + key);
        }
        // CACHE_PATH without CACHE_SIZE is refused, and so is PRODUCT_KEY without PRODUCT_SECRET.
        assertInvalid(complete().set("CACHE_PATH", "/c"), "lost CACHE_SIZE");
        assertInvalid(complete().set("PRODUCT_KEY", "pk"), "lost PRODUCT_SECRET");
    }
}
