/*
 * Program-wide static registry of the ids of open connections, shared by every caller.
 */
package com.elrorio.ftpapplet;

import java.util.Vector;

/** The connections the program has open, by their id (user@host:port). */
public class ConnectionManager {

    private static Vector<String> connections = new Vector<String>();

    public static void register(String id) {
        // Duplicates are kept. If "u@h:21" is registered twice and unregistered once, isRegistered
        // still returns true, because remove drops only one occurrence.
        connections.add(id);
    }

    public static void unregister(String id) {
        connections.remove(id);
    }

    public static boolean isRegistered(String id) {
        return connections.contains(id);
    }
}
