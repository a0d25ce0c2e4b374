/*
 * Records raw audio buffers into a pair of files, one for input audio and one for output audio,
 * under a configured directory. setConfig stores the switch, directory and tag. generateFileNames
 * or resetFileNames then picks fresh timestamped names, and feed appends each buffer to one of
 * those files. feed writes nothing while dumping is off or before names exist, so names must be
 * generated after enabling.
 */
package com.quavador.libbase;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;

public class PcmDumper {
    private boolean enabled = false;
    private String inFileName;
    private String outFileName;
    private String dumpDir;
    private String fileTag;

    public void generateFileNames(String fileExtraTag) {
        if (enabled) {
            // With no directory configured, any earlier file names stay in place.
            if (TextUtils.isEmpty(dumpDir)) {
                return;
            }
            // Example: dumpDir /sdcard/dump, tag asr, extra tag wake and time 1700 give
            // /sdcard/dump/asr_wake_1700_in.pcm and /sdcard/dump/asr_wake_1700_out.pcm. An empty
            // extra tag drops its segment.
            long time = System.currentTimeMillis();
            StringBuilder builder = new StringBuilder();
            if (TextUtils.isEmpty(fileExtraTag)) {
                builder.append(dumpDir)
                        .append("/")
                        .append(fileTag)
                        .append("_")
                        .append(time);
            } else {
                builder.append(dumpDir)
                        .append("/")
                        .append(fileTag)
                        .append("_")
                        .append(fileExtraTag)
                        .append("_")
                        .append(time);
            }
            inFileName = builder.toString() + "_in.pcm";
            outFileName = builder.toString() + "_out.pcm";

            AILog.debug("PcmUtil", "InFileName = " + inFileName);
            AILog.debug("PcmUtil", "OutFileName = " + outFileName);

        }
    }


    public void setConfig(boolean enabled, String dumpDir, String fileTag) {
        this.enabled = enabled;
        this.dumpDir = dumpDir;
        this.fileTag = fileTag;
        isDirReady(dumpDir);
    }

    public void feed(byte[] buffer, int which) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(inFileName)) {
            return;
        }
        AILog.verbose("PcmUtil", "feed type = " + which);
        // 0 selects the input file and 1 the output file; any other value is ignored.
        if (which == 0) {
            FileIOUtils.writeFileFromBytesByChannel(inFileName, buffer, true, true);
        } else if (which == 1) {
            FileIOUtils.writeFileFromBytesByChannel(outFileName, buffer, true, true);
        }
    }

    private boolean isDirReady(String dumpDir) {
        return FileUtils.createOrExistsDir(dumpDir);
    }

    public void resetFileNames() {
        generateFileNames("");
    }
}
