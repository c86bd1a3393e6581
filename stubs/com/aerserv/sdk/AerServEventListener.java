// Stand-in for the AerServ SDK (not available here): no ad ever fills.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
