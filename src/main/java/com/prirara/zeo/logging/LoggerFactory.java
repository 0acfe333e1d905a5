/*
 * Makes a Logger tagged with the class's simple name.
 */
package com.prirara.zeo.logging;

public class LoggerFactory {

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }
}
