// Stand-in for the ads SDK's LoadAdError (not served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
