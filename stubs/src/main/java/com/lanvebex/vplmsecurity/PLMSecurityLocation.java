// Stand-in for a security location: a name, a country or a site.
package com.lanvebex.vplmsecurity;

public class PLMSecurityLocation {

    private final String _name;
    private final boolean _country;

    public PLMSecurityLocation(String name, boolean country) {
        _name = name;
        _country = country;
    }

    public String getName() {
        return _name;
    }

    public boolean isCountry() {
        return _country;
    }
}
