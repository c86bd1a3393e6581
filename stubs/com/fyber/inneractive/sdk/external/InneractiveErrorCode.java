// Stand-in for the Fyber Inneractive SDK (not available here): no ad ever fills.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL
}
