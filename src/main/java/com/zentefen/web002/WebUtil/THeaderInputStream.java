/*
 * Wraps an InputStream and reads its header in the constructor: a short header size, a type byte,
 * a version byte and an int data size, in that order through TWebUtil's readers, leaving the
 * stream at the first byte after them. Subclasses extend readHeader by calling super first.
 */
package com.zentefen.web002.WebUtil;

import java.io.IOException;
import java.io.InputStream;

public class THeaderInputStream {
    private static final int HEADER_TYPE = 23;   
   
    protected short headerSize;
    private byte headerType;
    private byte headerVersion;
    private int dataSize;
    protected static final int TOTAL_SIZE = 8;
    private InputStream in = null;

    public int getDataSize() {
        return dataSize;
    }

    public void close() throws IOException {
        if(in!=null) {
            
            in.close();
        }
    }
    public final byte readByte() throws IOException {
        // At end of stream read returns -1, which this cast yields as the byte -1, the same value
        // as a 0xFF byte.
        return (byte)in.read();
    }

    public void reset() throws IOException {
        in.reset();
    }

    public InputStream getInputStream() {
        return in;
    }

    public THeaderInputStream(InputStream input) throws IOException {
        in = input;
        readHeader();
    }

    public final short readTShort() throws IOException{
        return TWebUtil.readTShort(in);
    }

    public final int readTUnsignedShort() throws IOException {
        return TWebUtil.readTUnsignedShort(in);
    }

    public THeaderInputStream(THeaderInputStream inputStream) throws IOException {
        in = inputStream.in;
        readHeader();
    }

    public void mark(int param) {
        in.mark(param);
    }

    public int getVersion() {
        return headerVersion;
    }

    public final int readTInt() throws IOException {
        return TWebUtil.readTInt(in);
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    protected void readHeader() throws IOException{
        headerSize =     readTShort();
        headerType =     readByte();
        headerVersion =  readByte();
        dataSize =       readTInt();
    }

    public int getType() {
        return headerType;
    }

    public int getHeaderSize() {
        return headerSize;
    }
}
