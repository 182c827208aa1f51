/*
 * Stand-in for the Mobile Ads SDK's AdMob adapter (ads are a service that is not rebuilt): the
 * class that an ad request's AdMob extras, such as "npa", are filed under.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
