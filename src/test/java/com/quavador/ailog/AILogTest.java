package com.quavador.ailog;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** AILog prints from its level up, under "AIN-" tags. */
@RunWith(RobolectricTestRunner.class)
public class AILogTest {

    @After
    public void restore() {
        AILog.setLogLevel(Log.WARN);
    }

    private static List<String> printed() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AIN-t")) {
            lines.add(item.type + item.msg.trim());
        }
        ShadowLog.clear();
        return lines;
    }

    @Test
    public void filtersByLevel() {
        ShadowLog.clear();
        AILog.debug("t", "d");
        AILog.info("t", "i");
        AILog.warn("t", "w");
        AILog.error("t", "e");
        assertEquals(List.of(Log.WARN + "w", Log.ERROR + "e"), printed());

        AILog.setLogLevel(Log.DEBUG);
        AILog.verbose("t", "v");
        AILog.debug("t", "d");
        AILog.info("t", null);
        assertEquals(List.of(Log.DEBUG + "d"), printed());
    }
}
