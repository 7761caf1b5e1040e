// Stand-in for the Microsoft VM's com.ms.util. This VM is not Microsoft's, so it reports no
// Microsoft VM build.
package com.ms.util;

import java.util.Properties;

public class SystemVersionManager {
    public static Properties getVMVersion() {
        return new Properties();
    }
}
