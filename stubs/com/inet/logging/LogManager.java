// Stand-in for the server's logging: hands out loggers that write through java.util.logging.
package com.inet.logging;

public class LogManager {
    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
