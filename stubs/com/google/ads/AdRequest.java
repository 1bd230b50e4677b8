// Stand-in for the AdMob banner SDK's AdRequest, which no package registry serves: the ad service is not rebuilt.
package com.google.ads;

/**
 * Has no members, unlike the SDK's request class.
 */
public class AdRequest {
}
