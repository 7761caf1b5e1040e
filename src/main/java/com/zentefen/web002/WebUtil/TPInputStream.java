/*
 * Reads a pointer-track stream: after the base header it reads a count, a total time, a packet
 * type, a direction and a reserved word, then readTPointerItem returns one timed x/y point per
 * call. GetNumItems tells a caller how many items to read.
 */
package com.zentefen.web002.WebUtil;

import java.io.IOException;
import java.io.InputStream;

public class TPInputStream extends THeaderInputStream {
    public static final int HEADER_TYPE = 0x21;   
    
    private int m_numItems;
    private int m_totalTime;
    private byte m_packetType;
    private byte m_direction;
    private int m_wReserved;
    
    public byte GetTPDirection() {
        return m_direction;
    }
    
    public TPInputStream(InputStream input) throws IOException {
        super(input);
    }
    
    public TPInputStream(THeaderInputStream inputStream) throws IOException {
        super(inputStream);
    }
    
    public int GetTotalTime() {
        return m_totalTime;
    }
    
    public byte GetPacketType() {
        return m_packetType;
    }
    
    /**
     * Runs from the base constructor, so these fields are set before this class's constructor
     * body; they follow the base header directly in the stream.
     */
    protected void readHeader() throws IOException {
        super.readHeader();        
        m_numItems = readTUnsignedShort();
        m_totalTime = readTUnsignedShort();
        m_packetType = readByte();
        m_direction = readByte();
        m_wReserved = readTUnsignedShort();
        TDebugOut.println(TDebugOut.DEBUG_FULL, "InterPointer ==> Header info read from RLE : " +
                          "Num events : " + String.valueOf(m_numItems) + 
                          " Total time : " + String.valueOf(m_totalTime) +
                          " Packet type : " + String.valueOf(m_packetType) +
                          " Direction : " + String.valueOf(m_direction));
    }
    
    public Object readTPointerItem() throws IOException {
        Object tpItem = null;
        // Only version 10 is decoded, as an int timestamp then unsigned x and y; any other version
        // reads nothing and returns null.
        if(getVersion() == 10) {
            long time = readTInt();
            int xPos = readTUnsignedShort();
            int yPos = readTUnsignedShort();
            TDebugOut.println(TDebugOut.DEBUG_FULL, "InterPointer ==> Item read from file : timestamp " +
                              String.valueOf(time) + " xPos " + String.valueOf(xPos) + " yPos " + String.valueOf(yPos) );
            tpItem = new TPointerItem(time, xPos, yPos);
        }        
        return tpItem;
    }
    
    public int GetNumItems() {
        return m_numItems;
    }
}
