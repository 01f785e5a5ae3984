// Stand-in for Amazon's ad SDK: takes the app key and does nothing with it.
package com.amazon.device.ads;

public class AdRegistration {
	public static void setAppKey(String appKey) {
	}
}
