/*
 * Keeps one random device id in preferences and reports the first non-loopback IPv4 address. getId
 * and cleanDevId share one class lock, so a read followed by a create cannot interleave with a
 * delete or with another create here. The id lasts until cleanDevId removes it, and the next getId
 * then makes and stores a new one.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 功能描述:设备标识
 * <p>
 * 设备 id 是生成一次后存在首选项里的 UUID(去掉 "-")，之后一直不变；cleanDevId 删掉它，
 * 下次 getId 生成新的(登录时刷新身份用)。
 */
public class DeviceUtil {

    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceUtil() {
    }

    /**
     * 设备 id，没有时生成并保存
     */
    public static synchronized String getId(Context context) {
        String id = PreferencesUtils.getString(context, KEY_DEVICE_ID);
        // An empty stored value counts as missing and is replaced.
        if (TextUtils.isEmpty(id)) {
            // Produces 32 hex characters: the 36-character form of a random UUID with its four
            // dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.putString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }

    /**
     * 删除保存的设备 id
     */
    public static synchronized void cleanDevId(Context context) {
        PreferencesUtils.remove(context, KEY_DEVICE_ID);
    }

    /**
     * 本机第一个非回环 IPv4 地址，没有时返回 ""
     */
    public static String getIp() {
        try {
            // The search stops at the first match in the order the system lists interfaces and
            // addresses. An IPv6-only device, or any exception such as a SocketException, gives
            // "".
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, which the
            // null check covers.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return "";
    }
}
