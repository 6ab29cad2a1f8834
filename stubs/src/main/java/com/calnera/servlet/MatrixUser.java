// Stand-in for the apps servlet framework's user credentials.
package com.calnera.servlet;

public class MatrixUser {

    private final String _name;
    private final String _password;

    public MatrixUser(String name, String password) {
        _name = name;
        _password = password;
    }

    public String getName() {
        return _name;
    }

    public String getPassword() {
        return _password;
    }
}
