package com.talterio.thlogger;

public class Urls {

    /**
     * The system property thlogger.host points the app at another server, e.g. a local stand-in.
     */
    public static final String HOST_URL = System.getProperty("thlogger.host", "https://logger-server.example/api/v1/");

    /**
     * Paths are appended directly, so HOST_URL must keep its trailing slash.
     */
    public static final String URL_GET_TRIP_FROM_SERIAL = Urls.HOST_URL + "general/trip-from-serial";
    public static final String URL_GET_SERIAL_FROM_TRIP = Urls.HOST_URL + "general/serial-from-trip";
    public static final String URL_POST_READING = Urls.HOST_URL + "general/reading";

}
