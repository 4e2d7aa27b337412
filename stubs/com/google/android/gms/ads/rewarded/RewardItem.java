// Stand-in for the ads SDK's RewardItem (not served).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
