// Stand-in for kXML 1 (org.kxml), which no registry serves: an attribute of an element.
package org.kxml;

public class Attribute {
    private final String m_name;
    private final String m_value;

    public Attribute(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }
}
