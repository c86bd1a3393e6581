// Stand-in for the MoPub SDK (not available here): no ad ever fills.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
