// Stand-in for the apps framework's organization: an organization business object read through the kernel stand-in.
package com.calnera.apps.common;

import com.calnera.apps.domain.DomainObject;

public class Organization extends DomainObject {

    public static final String ATTRIBUTE_SECONDARY_VAULTS = "Secondary Vaults";

    public Organization() {
        super();
    }

    public Organization(String id) {
        super(id);
    }
}
