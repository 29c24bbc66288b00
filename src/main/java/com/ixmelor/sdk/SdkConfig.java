/*
 * Central settings for endpoints, platform name and timeouts, held in one eagerly created
 * instance. Static getters read from that instance and build full URLs by appending a fixed path
 * to one of two base URLs, both overridable through system properties. Connect and read timeouts
 * are both 10000 ms.
 */
package com.ixmelor.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SdkConfig {

    // Settings (system properties), so a run can point the SDK at other servers.
    final private String metricsBaseUrl = System.getProperty("ixmelor.metricsBaseUrl", "https://metrics.accel.example");
    final private String apiBaseUrl = System.getProperty("ixmelor.apiBaseUrl", "https://api.accel.example");
    final private String requestsPath = "/perf/v2/requests";
    final private String initPath = "/perf/v2/initialization";
    final private String sessionInitPath = "/api/sdkv0/SDKSessionInit";
    final private String platform = "android";
    final private int connectTimeoutMs = 10000;
    final private int readTimeoutMs = 10000;
    private static SdkConfig instance = new SdkConfig();

    public SdkConfig() {

    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public static String readStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Reads one byte at a time until end of stream and decodes with the platform default
            // charset. It does not close the stream, and it returns null on IOException.
            int i = inputStream.read();
            while (i != -1) {
                bo.write(i);
                i = inputStream.read();
            }
            return bo.toString();
        } catch (IOException ioe) {
            return null;
        }
    }

    public static String getInitUrl() {
        // Plain concatenation: a base URL ending in a slash yields a double slash before the path.
        return SdkConfig.getInstance().metricsBaseUrl + SdkConfig.getInstance().initPath;
    }

    public static String getRequestsUrl() {
        return SdkConfig.getInstance().metricsBaseUrl + SdkConfig.getInstance().requestsPath;
    }

    public static String getSessionInitUrl() {
        return SdkConfig.getInstance().apiBaseUrl + SdkConfig.getInstance().sessionInitPath;
    }

    public static String getPlatform() {
        return SdkConfig.getInstance().platform;
    }

    public static int getConnectTimeout() {
        return SdkConfig.getInstance().connectTimeoutMs;
    }

    public static int getReadTimeout() {
        return SdkConfig.getInstance().readTimeoutMs;
    }
}
