// Stand-in for the Microsoft VM's com.ms.security. Outside that VM there is no policy to assert
// against: the JVM's SecurityManager decides, so asserting does nothing.
package com.ms.security;

public class PolicyEngine {
    public static void assertPermission(PermissionID pid) {
    }
}
