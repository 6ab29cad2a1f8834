// Stand-in for the platform's password policy: strong passwords on with -Dstrong.password=true; strong is 8 characters or more with a letter and a digit.
package com.lanvebex.vplmposadminservices.security;

public class PasswordManagement {

    public boolean isStrongPasswordEnabled() {
        return Boolean.getBoolean("strong.password");
    }

    public boolean checkStrongPassword(String password) {
        return password != null && password.length() >= 8 && password.matches(".*\\p{Alpha}.*") && password.matches(".*\\d.*");
    }
}
