/*
 * Stand-in for the ad network SDK's Ad type (ad services are not rebuilt here).
 */
package com.facebook.ads;

public interface Ad {
}
