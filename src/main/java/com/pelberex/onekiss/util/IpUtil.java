package com.pelberex.onekiss.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机 IP 地址
 */
public class IpUtil {

	/**
	 * Wi-Fi 连接时取 Wi-Fi 地址，否则取第一个非回环的 IPv4 地址
	 */
	public static String getLocalIpAddressWithWifi(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			// Zero means Wi-Fi reports no address, so the network interfaces are scanned instead.
			if (info != null && info.getIpAddress() != 0) {
				int ip = info.getIpAddress();
				// Wi-Fi packs the address into an int with the first octet in the lowest byte, so
				// each byte is shifted out from low to high.
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback IPv4 address in interface order and skips
					// IPv6 addresses.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
}
