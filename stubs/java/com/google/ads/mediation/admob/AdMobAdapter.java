// Stand-in for the AdMob mediation adapter, written for this project. AdsManager only uses its
// Class as the key of the network extras bundle, so the class is empty.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
