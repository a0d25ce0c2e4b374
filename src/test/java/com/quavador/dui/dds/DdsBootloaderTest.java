/*
 * Builds two one-entry zip packages in the cache dir and checks that DdsBootloader.start returns 4
 * when the data partition reports too little free space for the duicore package.
 */
package com.quavador.dui.dds;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The kernel's boot unpacks its packages into the app's files. */
@RunWith(RobolectricTestRunner.class)
public class DdsBootloaderTest {

    /**
     * Writes a zip holding only the named entry, with two bytes of text. It also writes a sibling
     * file named after the zip path plus ".md5sum" that holds a short text.
     */
    private static File pack(File zip, String entry) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("--".getBytes(StandardCharsets.UTF_8));
        }
        try (FileOutputStream md5 = new FileOutputStream(zip.getPath() + ".md5sum")) {
            md5.write("2".getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    /** A new duicore package with 40 KB free: boot ends with code 4 (storage too small) before the unzip. */
    @Test
    public void lowStorageStopsTheDuicoreUnzip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reports 100 blocks in total, 10 free and 10 available for the data directory. With the
        // shadow's 4096-byte blocks, that is the 40 KB named above.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        File bin = pack(new File(context.getCacheDir(), "dds.bin"), "init/bus-server.lua");
        File duicore = pack(new File(context.getCacheDir(), "duicore.zip"), "init/main.lua");

        // Only the two package paths are set, since start is expected to stop at the storage
        // check.
        DDSConfig config = new DDSConfig().set("DDS_BIN", bin.getPath()).set("DUICORE_ZIP", duicore.getPath());
        assertEquals(4, new DdsBootloader(context, config).start());
    }
}
