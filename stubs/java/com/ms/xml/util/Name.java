// Stand-in for the Microsoft VM's com.ms.xml.util: an element name.
package com.ms.xml.util;

public class Name {
    private final String m_name;

    private Name(String name) {
        m_name = name;
    }

    public static Name create(String name) {
        return new Name(name);
    }

    public String toString() {
        return m_name;
    }
}
