/*
 * Finds a local IPv4 address by walking every network interface and each of its addresses.
 */
package com.galsatix.smartpark.util;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Network helpers. */
public class NetWorkUtils {

    /** First non-loopback IPv4 address of the device, or "" when there is none. */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so IPv6 (16 bytes) and loopback addresses are
                    // skipped. The first match in interface order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the method falls through to the empty string.
            e.printStackTrace();
        }
        return "";
    }
}
