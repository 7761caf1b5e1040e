/*
 * Level-gated diagnostic output kept in static state. m_debugLevel, set by setDebugLevel or
 * setDebugMode, decides what println, printStackTrace and printStream write to System.err; BetaLog
 * writes to System.out whenever the separate beta flag is on. The three gated methods share one
 * rule: an EDITOR message passes at any level from DEBUG_FULL up; at level EDITOR only EDITOR
 * messages and those at ERROR or below pass; otherwise a message passes when its level is at or
 * below the current one. At the default level 0 only FATAL passes.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;

/**
 * Debug output to the Java console
 */
 
public class TDebugOut {
     
    private static boolean m_betaLog = false;
    private static int m_debugLevel = 0;
    static private TDebugOut m_DebugOut;
    private static final String DEBUG_PARAM_STR = "Debug" ;
     
    public final static int FATAL = 0;
    public final static int ERROR	= 1;
	public final static int WARNING	= 2;
    public final static int DEBUG = 3;
	public final static int DEBUG_FULL = 4;
	public final static int EDITOR = 11;
	/**
	 * At these two levels println and printStream prefix general-path output with the thread name
	 * or the millisecond clock.
	 */
	public final static int TREAD_NAME = 8;
	public final static int SYSTEM_CLOCK = 9;
	/**
	 * At this level printStream writes nothing, while println passes every message up to it.
	 */
	public final static int NO_STREAM = 1000;
    
    /**
     * Send the string to the console stderr stream of Java. 
     */
    public static void println(String msg) {
    	// ERROR level: shown at every level from ERROR up, EDITOR included, but not at the default
    	// 0.
    	println(ERROR, msg);
    }

	public static void BetaLog(String msg) {
		if(GetBetaLogging())
			System.out.println(msg);
	}
	
	
	public static void printStackTrace(int debugLvl, Exception e) {
        if( (debugLvl == EDITOR) && (m_debugLevel >= DEBUG_FULL))
            e.printStackTrace();
		else if( (m_debugLevel == EDITOR) ) {
            if( debugLvl <= ERROR || debugLvl == EDITOR)
                e.printStackTrace();
        } else if( debugLvl <= m_debugLevel) {
            e.printStackTrace();
        }
    }
    /*
     * Creates the singleton
     */
    static public TDebugOut GetDebugOut(){
        // Made on the first call and then reused; it carries no state, as every field is static.
        if (m_DebugOut == null ) {
            m_DebugOut = new TDebugOut();
        }
        return m_DebugOut;
    }
     
    /*
     * Prints a file content (byte array) with informative header and trailer to System.err
     */
    public static void printStream(int debugLvl, byte content[], String fileName) {
		if( m_debugLevel == NO_STREAM ) {
			if(content != null )
				return;
		}
		if( content == null )
			return;
		boolean do_log;
        do_log = (debugLvl == EDITOR) && (m_debugLevel >= DEBUG_FULL );
        if(m_debugLevel == EDITOR && (debugLvl <= ERROR || debugLvl == EDITOR )) {
            do_log = true;
        }
        if( debugLvl <= m_debugLevel) {
			do_log = true;
			if( m_debugLevel == TREAD_NAME ) {
				System.err.print(Thread.currentThread().getName() + ": ");
			} else if( m_debugLevel == SYSTEM_CLOCK ) {
				System.err.print(Long.toString(System.currentTimeMillis()) + ": ");
			}
		}
		
        String temps = null;
        if (do_log) {
            temps = " File content:" + fileName ;
            for(int i=0;i<content.length;i++) {
                // Rows hold 16 bytes, each led by its hex offset right-aligned in five places
                // (offset 16 gives '   10:'); an extra space splits a row after 8 bytes.
                if((i%16)==0) {
					String hexAddr = Integer.toHexString(i);
					temps = temps + "\n";
					for(int j=5 - hexAddr.length(); j>0; j--) {
						temps = temps + " ";
					}
					temps = temps +  hexAddr + ":";
                }
                else if ((i%8)==0) temps = temps + " ";
                // toHexString sign-extends negative bytes, so only the last two digits are kept:
                // -1 gives 'ffffffff', cut to 'ff', and 10 gives 'a', padded to '0a'.
                String hex = Integer.toHexString(content[i]);
                if (hex.length()==1) hex = "0" + hex;
                if (hex.length()>2) hex = hex.substring(hex.length()-2);
                temps = temps + " " + hex;
            }
            temps = temps + "\n================ end of " + fileName + ", total=" + content.length + " bytes" + " =============";
            System.err.println(temps);
        }
    }
    
    
    public static void SetBetaLogging(boolean bLog) {
		m_betaLog = bLog;
	}
    
    /**
     * Cannot be constructed other than by GetDebugOut
     */
    private TDebugOut() {
    }
    
    public static void setDebugMode(Applet theApplet) {
        setDebugLevel(TWebUtil.GetSessionParam_int(theApplet, DEBUG_PARAM_STR, 0));
    }

	public static boolean GetBetaLogging(){
		return m_betaLog;
	}

	/**
	 * Should be set only from Applet with session parameter Debug
	 */
    public static void setDebugLevel(int level) {
        m_debugLevel = level;
        // The notice goes out at ERROR, so it shows for any new level from ERROR up.
        if (m_debugLevel >=ERROR) {
            println( "Deubg level set to " + m_debugLevel );
        }
    }
    
    public static int getDebugLevel() {
        return m_debugLevel;
    }
    /**
     * Debug with print out levels 
     */
    public static void println(int debugLvl, String msg) {
        if ((debugLvl == EDITOR) && (m_debugLevel >= DEBUG_FULL))
            System.err.println(msg);
        else if (m_debugLevel == EDITOR) {
            if (debugLvl <=
                ERROR ||
                debugLvl==EDITOR)
                    System.err.println(msg);
        } else if (debugLvl <= m_debugLevel) {
			if( m_debugLevel == TREAD_NAME ) {
				System.err.println(Thread.currentThread().getName() + ": " + msg);
			} else if( m_debugLevel == SYSTEM_CLOCK ) {
				System.err.println(Long.toString(System.currentTimeMillis()) + ": " + msg);
			} else
	            System.err.println(msg);
        }
    }

}
