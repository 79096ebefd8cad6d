/*
 * Static lookups of device identity: ANDROID_ID from the secure settings through the given
 * Context's content resolver, and the manufacturer and model strings from Build.
 */
package com.renranex.medicaltest.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfoHelper {
	public static String getDeviceId(Context mContext) {
		String android_id = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}
	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;

	}

	public static String getDeviceName() {
		return Build.MODEL;

	}
}
