// Stand-in for the ads SDK's AdError (not served).
package com.google.android.gms.ads;

public class AdError {
}
