// Stand-in for the Microsoft VM's com.ms.security: a permission that code may assert.
package com.ms.security;

public class PermissionID {
    public static final PermissionID FILEIO = new PermissionID();

    private PermissionID() {
    }
}
