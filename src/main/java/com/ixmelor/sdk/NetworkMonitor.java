/*
 * Keeps a snapshot of connectivity in fields: network type and subtype, a fast-network flag, the
 * first local IPv4 address and the operator name, all rewritten by refreshNetworkState.
 * MetricsBatcher reads these fields when building events. submitTask passes them into a ProbeTask
 * that runs on a lazily created single-thread executor.
 */
package com.ixmelor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixmelor.cproxy.CProxyJNI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetworkMonitor
{
    private static final String TAG = NetworkMonitor.class.getSimpleName();
    /**
     * networkType and networkSubtype stay null until refreshNetworkState runs. MetricsBatcher
     * dereferences networkSubtype.label, so a refresh must happen before events are added.
     */
    public NetworkType networkType;
    public MobileSubtype networkSubtype;
    private String appKey;
    private String appVersion;
    private String packageName;
    public String ipAddress = null;
    public boolean fastNetwork;
    public String operatorName;
    private ExecutorService executor;
    private Context context;

    public NetworkMonitor(Context context,
                            String appKey,
                            String appVersion,
                            String packageName)
    {
        this.context = context;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.packageName = packageName;
    }

    private String readOperatorName(Context context) {
        String result = "";
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Sets operatorName as a side effect. On failure it returns an empty string, which
            // refreshNetworkState then stores anyway.
            this.operatorName = manager.getNetworkOperatorName();
            result = this.operatorName;
        } catch (Throwable th) {
            // nothing to do
        }
        return result;
    }

    private static String readLocalIp() {
        String result = "";
        try {
            // Returns the first non-loopback address whose text has no colon, which is the first
            // IPv4 address in enumeration order. If none is found or enumeration fails, the result
            // is an empty string, not null.
            for (NetworkInterface intf: Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // ignore errors
        }
        return result;
    }

    public final synchronized Future submitTask(CProxyJNI proxy, InitStatsUploadTask task) {
        // The single-thread executor, created on the first submit, runs ProbeTasks one at a time
        // in submission order.
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        SdkConfig.getInstance();
        // The snapshot fields are read at submit time, so a later refresh does not reach a task
        // already queued.
        return  this.executor.submit(new ProbeTask(
                proxy,
                task,
                this.appKey,
                this.appVersion,
                this.packageName,
                SdkConfig.getPlatform(),
                DeviceInfo.getDeviceIdentifier(),
                DeviceInfo.getDeviceModel(),
                DeviceInfo.getSdkVersion(),
                this.networkType,
                this.networkSubtype,
                this.operatorName,
                this.fastNetwork,
                this.ipAddress
        ));
    }

    /**
     * getActive is called twice. When there is no active network, networkType and networkSubtype
     * are set to OTHER and UNKNOWN; the later call checks for null as well.
     */
    public final void refreshNetworkState() {
        NetworkInfo active = NetworkInfos.getActive(this.context);
        this.networkType = active != null ? NetworkType.fromType(active.getType()) : NetworkType.OTHER;
        this.networkSubtype = active != null ? MobileSubtype.fromSubtype(active.getSubtype()) : MobileSubtype.UNKNOWN;
        this.ipAddress = NetworkMonitor.readLocalIp();

        // Stays false when there is no active network or it is not connected, even though
        // networkType was already set above.
        boolean isFast = false;
        NetworkInfo netInfo = NetworkInfos.getActive(this.context);
        if (netInfo != null && netInfo.isConnected()) {
            boolean isFastType = false;
            int netType = netInfo.getType();
            int netSubtype = netInfo.getSubtype();

            // Wi-Fi counts as fast. Mobile counts as fast for EVDO 0, A and B, HSDPA, HSPA, HSUPA,
            // HSPAP, UMTS, EHRPD and LTE. 1xRTT, CDMA, EDGE, GPRS, IDEN, UNKNOWN, any other
            // subtype and any other network type count as slow. For example, mobile with LTE gives
            // true and mobile with EDGE gives false.
            if (netType == ConnectivityManager.TYPE_WIFI) {
                isFastType = true; // WiFi is always fast.
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                switch (netSubtype) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    isFastType = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    isFastType = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    isFastType = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    isFastType = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    isFastType = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    isFastType = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    isFastType = false;
                    break;
                // Subtypes not listed, including any added to TelephonyManager later, land here
                // and count as slow.
                default:
                    isFastType = false;
                    break;
                }
            } else {
                isFastType = false;
            }
            isFast = isFastType;
        }

        this.fastNetwork = isFast;

        // get operator
        this.operatorName = NetworkMonitor.this.readOperatorName(this.context);
    }
}
