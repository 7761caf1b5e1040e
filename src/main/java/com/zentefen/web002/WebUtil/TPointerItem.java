/*
 * Holds one pointer sample, a timestamp and an x/y position, set only by the constructor and
 * exposed through getters with no setters.
 */
package com.zentefen.web002.WebUtil;

public class TPointerItem {
    private long m_timeStamp;
    private int m_xPos;  
    private int m_yPos;  

    public TPointerItem(long timeStamp, int xPos, int yPos) {
        m_timeStamp = 0L;           
        m_xPos = 0;  
        m_yPos = 0;  
        m_timeStamp = timeStamp;           
        m_xPos = xPos;  
        m_yPos = yPos;  
    }

    public int GetXPos() {
        return m_xPos;
    }

    public long GetTimestamp() {
        return m_timeStamp;
    }

    public int GetYPos() {
        return m_yPos;
    }
}
