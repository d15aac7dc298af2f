// Stand-in for the ad SDK's AdMobAdapter (on no registry here): only a key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
