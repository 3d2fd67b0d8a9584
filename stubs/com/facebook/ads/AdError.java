/*
 * Stand-in for the ad network SDK's AdError (ad services are not rebuilt here; the stand-in ads
 * never fail).
 */
package com.facebook.ads;

public class AdError {
}
