package com.galvivo;

import com.galvivo.logger.LoggerImpl;

/** Public logger: hands on to LoggerImpl. */
public class Logger {
    public static void e(String tag, String msg) {
        LoggerImpl.e(tag, msg);
    }
}
