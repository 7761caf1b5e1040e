package com.zentefen.web002.WebUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Summary
 * The following header will appear before each stream file 
 * for both key and sc files 
 *
 */
// timeStamp, backgroundIndex, flags, keyFrameIndex, captureIndex, wDataType;
// when bit 8 of wDataType is set, a transition byte follows




public class RleInputStream extends THeaderInputStream {

	private static final int TOTAL_SIZE = 13;

	private ActiveStatus st;
	public ActiveStatus getActiveStatus() {
		return st;
	}
	
    public void close() throws IOException {
    	super.close();  	
    }

	public RleInputStream(InputStream is) throws IOException {
		super(is);
	}
    
	/**
	 * Summary
	 * The following header will appear before each stream file 
	 * for both key and sc files 
	 */
	protected void readHeader() throws IOException {
		super.readHeader();
		st = new ActiveStatus();
		
        st.timeStamp = readTInt();
        st.backgroundIndex = readTShort();
        st.flags = readByte();
        st.keyFrameIndex = readTShort();
        st.captureIndex = readTShort();
        st.wDataType = (short)readTUnsignedShort();

        // Check if there is another field
		if ((st.wDataType & 8) == 8 ) 
			st.m_transition = readByte();
	}

	public int getSize() {
		return 21;
	}
}
