/*
 * Maps a hard-coded URL onto the base held in a system property, falling back to the built-in base
 * when the property is unset.
 */
package com.zalrimex.iamprogrammer.fundis;

/**
 * The scheme and host of the servers are settings: the system properties fundis.server and
 * fundis.orders replace those of a given URL when a request is made; the path stays.
 */
public class Servers {
    static final String APP_SERVER = "https://app-server.example";
    static final String ORDERS = "https://orders.example";

    public static String url(String given) {
        // ORDERS is checked first. Any other URL is treated as an app-server URL and loses its
        // first APP_SERVER.length() characters, so a login path is appended unchanged to the
        // fundis.server value.
        if (given.startsWith(ORDERS)) {
            return System.getProperty("fundis.orders", ORDERS) + given.substring(ORDERS.length());
        }
        return System.getProperty("fundis.server", APP_SERVER) + given.substring(APP_SERVER.length());
    }
}
