// Stand-in for Google's ad SDK: declared by MainActivity, never shown.
package com.google.android.gms.ads;

/**
 * Not a View here, unlike the SDK's.
 */
public class AdView {
}
