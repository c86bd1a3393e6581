// Stand-in for the Facebook Audience Network SDK (not available here): no ad ever fills.
package com.facebook.ads;

public class AdError {
    /** The only error this stand-in reports. */
    public static final AdError NO_FILL = new AdError();
}
