// Stand-in for the server's comparison session: properties that live as long as one comparison.
package com.inet.pdfc.thread;

import java.util.Properties;

public class PdfcSession {
    private static PdfcSession session;

    private final Properties sessionProperties = new Properties();

    /**
     * Starts the session of a new comparison; it becomes the current session.
     */
    public PdfcSession() {
        session = this;
    }

    public static PdfcSession getSession() {
        return session;
    }

    public Properties getSessionProperties() {
        return sessionProperties;
    }
}
