// Stand-in for the query engine's session token: the organization and project of the context's security context (ctx::Role.Organization.Project).
package com.calnera.plmql.cmd.save;

public class SecurityToken {

    private final String[] _parts;

    public SecurityToken(String role) {
        String name = role == null ? "" : role.startsWith("ctx::") ? role.substring(5) : role;
        _parts = name.split("\\.", 3);
    }

    public String getOrganizationId() {
        return _parts.length > 1 ? _parts[1] : "";
    }

    public String getProjectId() {
        return _parts.length > 2 ? _parts[2] : "";
    }
}
