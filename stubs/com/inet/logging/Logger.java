// Stand-in for the server's logger: debug is java.util.logging's FINE, error its SEVERE.
package com.inet.logging;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public boolean isDebug() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void error(Throwable error) {
        logger.log(Level.SEVERE, String.valueOf(error), error);
    }
}
