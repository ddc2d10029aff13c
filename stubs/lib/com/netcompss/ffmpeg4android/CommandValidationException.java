// Stand-in for ffmpeg4android's com.netcompss.ffmpeg4android.CommandValidationException: a refused ffmpeg command.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {
    public CommandValidationException(String message) {
        super(message);
    }
}
