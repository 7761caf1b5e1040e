/*
 * Reads an SC stream. The constructor parses a header of type byte, flags, object count and
 * timestamp from a THeaderInputStream; when the compressed flag is set it inflates exactly the
 * stated number of bytes into memory. getInputStream then picks the source for all later reads:
 * the inflater stream during that inflation, the in-memory buffer afterwards, or the header stream
 * for uncompressed data. readTByte, readTShort, readTInt and readFully all read through that
 * choice.
 */
package com.zentefen.web002.WebUtil;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class SCInputStream extends InputStream {

	byte [] m_debugInflatedArr = null;

	THeaderInputStream m_his = null;
	ByteArrayInputStream m_bais = null;
	InflaterInputStream m_iis = null;
	
	public static final int FLAG_PEN = 1;
	public static final int FLAG_COMPRESSED = 2;
	private byte m_SCtype;	
	private byte m_Flages;
	private short m_nObjects;
	private int m_timeStamp;

    @Override
    public void close() throws IOException {
        if (m_iis != null) {
            m_iis.close();
            m_iis = null;
        }
        if (m_bais != null) {
            m_bais.close();
            m_bais = null;
        }
        if (m_his != null) {
            m_his.close();
            m_his = null;
        }
        m_debugInflatedArr = null;
    }
    
    /**
     * get the next stream data (inflated or not)
     */
    public InputStream getInputStream(){
    	// m_iis is set only while the header inflates the payload, so it is checked first; m_bais
    	// exists only for compressed streams.
    	if ( m_iis != null)
    		return m_iis;
    	else if (m_bais == null)
    		return m_his.getInputStream();
    	
    	return m_bais;
    }
    
	public SCInputStream(InputStream is) throws IOException {
		m_his = new THeaderInputStream(is);
		
		readHeader();
	}
	
	public SCInputStream(THeaderInputStream his) throws IOException {
		m_his = new THeaderInputStream(his);
		readHeader();
	}	
	/**
	 * copy the given amount of bytes to the given buffer
	 * @param buf
	 * @param offset
	 * @param len
	 * @throws IOException
	 * @throws EOFException
	 */
	public final void readFully(byte[] buf, int offset, int len)
		throws IOException, EOFException
	{
		// Repeats reads until len bytes arrive; at end of stream it returns without an exception,
		// leaving the rest of buf as it was.
		InputStream in = getInputStream();
		int count = in.read(buf, offset, len);
		int left = len;
		int given = offset;
		while (count != left && count != -1) {
			left -= count;
			given += count;
			count = in.read(buf, given, left);
		}
	}
	
	public int read() throws IOException{
	    return getInputStream().read();
	}
	
	public int getSCTimeStamp(){
		return m_timeStamp;
	}
	
	public final short readTShort() throws IOException{
		return TWebUtil.readTShort(getInputStream());
	}
		
	public final int readTInt() throws IOException{
		return TWebUtil.readTInt(getInputStream());
	}
	
	
	/**
	 * Summary
	 * The following header will appear before each stream file 
	 * for both key and sc files 
	 */
	protected void readHeader() throws IOException {
		m_SCtype = readTByte();
        m_Flages = readTByte();  // flags
        m_nObjects =  readTShort(); // Number of objects
		m_timeStamp = readTInt(); // Time stamp

        if ((m_Flages & FLAG_COMPRESSED) == 2) {
	        // Compressed payloads start with the inflated size, followed by a zlib stream that is
	        // inflated in one pass.
	        int orgSize = readTInt();  // Original size of the RLE stream:
	        if (orgSize < 0)
	        	throw new IOException("Invalid SC original size " + orgSize);

    		Inflater inflater = new Inflater();
    		m_iis = new InflaterInputStream(m_his.getInputStream(), inflater);
        	byte[] inflated = new byte[orgSize];

        	try {
        		readFully(inflated, 0, orgSize);
        	} finally {
        		// Frees the native inflater even if reading fails.
        		inflater.end();
        	}
			
        	// Kept so that debugPrintInflatedStream can dump the inflated bytes.
        	m_debugInflatedArr = inflated;

        	// Clearing m_iis switches getInputStream to the in-memory buffer for all later reads.
        	m_iis = null;	
        	m_bais = new ByteArrayInputStream(inflated);
        }
	}
	

	public int getNumObjects(){return m_nObjects; };
	public int getSCtype(){return m_SCtype; };
	public boolean isPen(){if((m_Flages & FLAG_PEN) != FLAG_PEN ) return false; return true;};

	public final byte readTByte() throws IOException{
		return TWebUtil.readTByte(getInputStream());
	}

	public void debugPrintInflatedStream(){
		if (m_debugInflatedArr != null )
			TDebugOut.printStream(0, m_debugInflatedArr ,"");
	}
}
