// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.core;

public class PluginLogger {
    public static void error(String message) {
        System.err.println("ERROR " + message);
    }

    public static void debug(String message) {
        System.err.println("DEBUG " + message);
    }
}
