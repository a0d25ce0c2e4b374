package com.arthenica.mobileffmpeg2;

import android.util.Log;

/**
 * Main class for running synchronous FFprobe operations.
 *
 */
public class FFprobe {

    /**
     * Synchronously executes FFprobe with arguments provided.
     *
     * @param arguments FFprobe command options/arguments as string array
     * @return return code of the native execution
     */
    public static int b(final String[] arguments) {
        // The return code goes to Config.c before it is handed back unchanged.
        int rc = Config.nativeFFprobeExecute(arguments);

        Config.c(rc);

        return rc;
    }



    /**
     * Synchronously executes FFprobe command provided. Space character is used to split command
     * into arguments. You can use single or double quote characters to specify arguments inside
     * your command.
     *
     * @param command FFprobe command
     * @return return code of the native execution
     */
    public static int a(final String command) {
        // Uses FFmpeg's quote-aware splitter, so both command forms split the same way.
        return b(FFmpeg.c(command));
    }

    /**
     * Logs a value from the configuration; no media information is read.
     *
     * @return always null
     */
    public static MediaInformation c(final String path) {
        Log.i("mobile-ffmpeg", Config.b());

        return null;
    }
}
