// Stand-in for the AerServ SDK (not available here): no ad ever fills, so no event is sent.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_CLICKED, AD_IMPRESSION
}
