// Stand-in for Amazon's ad SDK: targeting options, none of them set.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
