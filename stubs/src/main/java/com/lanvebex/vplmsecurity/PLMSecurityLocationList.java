// Stand-in for the list of a user's security locations, the preferred one first.
package com.lanvebex.vplmsecurity;

import java.util.ArrayList;

public class PLMSecurityLocationList extends ArrayList<PLMSecurityLocation> {

    public PLMSecurityLocation getPreferred() {
        return isEmpty() ? null : get(0);
    }
}
