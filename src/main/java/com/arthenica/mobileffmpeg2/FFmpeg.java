package com.arthenica.mobileffmpeg2;

import java.util.ArrayList;
import java.util.List;

/**
 * Main class for running synchronous FFmpeg operations.
 *
 */
public class FFmpeg {

    /**
     * Synchronously executes FFmpeg with arguments provided.
     *
     * @param arguments FFmpeg command options/arguments as string array
     * @return return code of the native execution
     */
    public static int b(final String[] arguments) {
        // The native return code goes to Config.c before it is handed back unchanged.
        int rc = Config.nativeFFmpegExecute(arguments);

        Config.c(rc);

        return rc;
    }

    /**
     * Splits a command into arguments on spaces outside of single or double quotes.
     */
    static String[] c(final String arguments) {
        final List<String> argumentsArray = new ArrayList<>();
        final StringBuilder currentArgument = new StringBuilder();

        boolean singleQuoteStarted = false;
        boolean doubleQuoteStarted = false;

        Character previousChar;

        // Runs of spaces never make empty arguments. An empty string gives an empty array, and an
        // unclosed quote takes the rest of the input.
        for (int i = 0; i < arguments.length(); i++) {

            if (i > 0) {
                previousChar = arguments.charAt(i - 1);
            } else {
                // Index 0 has no previous character, so a leading quote always opens a quoted
                // argument.
                previousChar = null;
            }

            final char currentChar = arguments.charAt(i);
            if (currentChar == ' ') {
                if (singleQuoteStarted || doubleQuoteStarted) {
                    currentArgument.append(currentChar);
                } else if (currentArgument.length() > 0) {
                    argumentsArray.add(currentArgument.toString());
                    currentArgument.setLength(0);
                }
            } else if ((currentChar == '\'') && ((previousChar == null) || (previousChar != '\\'))) {
                if (singleQuoteStarted) {
                    singleQuoteStarted = false;
                } else if (doubleQuoteStarted) {
                    currentArgument.append(currentChar);
                } else {
                    singleQuoteStarted = true;
                }
            } else if ((currentChar == '\"') && ((previousChar == null) || (previousChar != '\\'))) {
                if (doubleQuoteStarted) {
                    doubleQuoteStarted = false;
                } else if (singleQuoteStarted) {
                    currentArgument.append(currentChar);
                } else {
                    doubleQuoteStarted = true;
                }
            } else {
                currentArgument.append(currentChar);
            }
        }

        // Flush the last argument, because the loop only adds one when it reaches a space. An
        // empty quoted "" yields nothing.
        if (currentArgument.length() > 0) {
            argumentsArray.add(currentArgument.toString());
        }

        return argumentsArray.toArray(new String[0]);
    }

    /**
     * Synchronously executes FFmpeg command provided. Space character is used to split command
     * into arguments. You can use single or double quote characters to specify arguments inside
     * your command.
     *
     * @param command FFmpeg command
     * @return return code of the native execution
     */
    public static int a(final String command) {
        return b(c(command));
    }

}
