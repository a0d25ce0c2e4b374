package com.quavador.dui.dds;

import static org.junit.Assert.assertEquals;

import com.quavador.example.VoiceExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DDS boots its kernel through the Java bootloader to ready, and leaves it on release. */
@RunWith(RobolectricTestRunner.class)
public class DDSTest {

    @Test
    public void initReachesReadyAndReleases() throws Exception {
        VoiceExample example = new VoiceExample(RuntimeEnvironment.getApplication());
        assertEquals(2, DDS.getInstance().getKernelState());
        example.release();
        assertEquals(0, DDS.getInstance().getKernelState());
    }
}
