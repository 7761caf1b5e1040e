/*
 * Builds request bodies from key/value arrays, posts them to .asp pages under ASP_UTIL_DIRECTORY
 * through TWebUtil.HttpPost, and reads replies made of name=value lines. fileExists and
 * getHighestFile share one path: keys and values go through prepareMsgDataB, the bytes go to
 * HttpPostASP, parseRetMsg picks out ErrorCode and other named lines, and Integer.decode turns the
 * code into the return value. The read*Param methods walk a delimited record with a cursor held in
 * the caller's one-element int array, each call moving it past the field just read.
 */
package com.zentefen.web002.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ASPUtils {
	/**
	 * Field (2) and record (3) separators that readStringParam splits on; getHighestFile also
	 * joins prefixes with the record value.
	 */
	public final static byte IN_RECORD_DELIMITER= 2;
	public final static byte RECORD_DELIMITER= 3;
	public final static char END_REPLY_DELIMITER= 4;

	final static String PARAM_DELIMITER= "&";
	final static String PARAM_VALUE_SEPARATOR= "=";


    static int m_port= -1;
    static String m_host= "";


    static public String ASP_UTIL_DIRECTORY= "/ZentefenUtils/";
	private final static String  FileExistASP= "FileExists.asp";
	private final static String  GetFileASP= "GetFile.asp";
	private final static String  GetHighestFileASP= "getHighestFile.asp";
	public static String CRLF= "\r\n";
    /**
     * fileExists returns the server's decoded ErrorCode as it is, so values other than these three
     * can reach the caller; 1 is also used for every local failure.
     */
    public static int FILE_EXISTS_RET_EXIST= 0;
	public static int FILE_EXISTS_RET_FAIL= 1;
	public static int FILE_EXISTS_RET_NOT_EXIST= 2;
	public static final int GET_HIGHEST_SUCCESS= 0;
	public static final int GET_HIGHEST_FAIL= 1;


	// URL of the specified file as readable from the web server
	public static URL getFileUrl( String file, String host, String type, int port ) {
		// Stays null if the URL constructor throws MalformedURLException, so callers get null
		// rather than an exception.
		URL	urlFile= null;
		String[] keys= new String[1];
		String[] vals= new String[1];
		keys[0]= "File";
		vals[0]= TWebUtil.unescape( file );

		// A port of -1 means the HTTP default, 80.
		port = (port != -1 ? port : 80 );

		try {
			// The encoded bytes become the query string, e.g. ".../GetFile.asp?File=..." after the
			// directory and page name.
			String msg= new String(prepareMsgDataB(keys, vals));
			urlFile=  new URL( type, host, port, ASP_UTIL_DIRECTORY + GetFileASP + "?" + msg );

		} catch ( MalformedURLException e ) {
		}
		return( urlFile );
	}

	// Check if a file exists on the web server checking asp pages
	public static int fileExists( String file, String host, int port, String[] errDescription ) {
		port = (port != -1 ? port : 80 );
		String[] keys= new String[1];
		String[] vals= new String[1];

		keys[0]= "File";
		vals[0]= TWebUtil.unescape( file );

		byte[] data=prepareMsgDataB(keys, vals);
		String strRetValue = HttpPostASP(data, ASP_UTIL_DIRECTORY + FileExistASP, host, port);


		// Starting from FAIL covers a null or empty reply, where the description is cleared rather
		// than filled.
		int nRetValue= FILE_EXISTS_RET_FAIL;
		if(strRetValue==null || strRetValue.length()==0)
		{			
			if( errDescription != null )
				errDescription[0]=null;
			return nRetValue;

		}

		String[] strKeys= new String[2];
		String[] strValues= new String[strKeys.length];
		strKeys[0]="ErrorCode";
		strKeys[1]="ErrorDescription";

		parseRetMsg(strRetValue, strKeys, strValues);

		try {
			// A reply with no ErrorCode line is sent to the catch, so it ends as FAIL with a null
			// description.
			if( strValues[0] == null )
				throw new NumberFormatException();
			// Integer.decode also takes hex and octal, so "0x2" gives 2 and "010" gives 8.
			nRetValue= java.lang.Integer.decode(strValues[0]).intValue();
			// The server's description is copied only for the FAIL code; for other codes
			// errDescription is left as the caller passed it.
			if(nRetValue==FILE_EXISTS_RET_FAIL)
			{
				//Failed to call the ASP
				if( errDescription != null )
					errDescription[0]=strValues[1];					
				

			}
		} catch ( NumberFormatException e ) {
			//Failed to read the error code
			if( errDescription != null )
				errDescription[0]=null;
			nRetValue= FILE_EXISTS_RET_FAIL;
		}

		return( nRetValue );
	}
	
	// Build a "key=value&key=value" string from the non-null pairs
	public static String prepareMsgData( String[] keys, String[] values ) {
		int nSize = 0;
		int nMin = Math.min( keys.length, values.length );
		int count = 0;

		for ( int i = 0; i < nMin; i++ ) {
			if (( keys[i] != null ) && ( values[i] != null )) {
				nSize = nSize + keys[i].length() + values[i].length();
				count++;
			}
		}

        // Initial capacity only, since escaping can lengthen values; for pairs a=bc and d=e it is
        // 3+2 for the text plus 2 separators plus 1 delimiter = 8, the length of "a=bc&d=e".
        nSize = nSize + ( PARAM_VALUE_SEPARATOR.length() * count ) + (( count - 1 ) * PARAM_DELIMITER.length() );
		StringBuffer StrBuf = new StringBuffer( nSize );

		for ( int i = 0; i < nMin; i++ ) {
			if (( keys[i] != null ) && ( values[i] != null )) {
				StrBuf.append( keys[i] );
				StrBuf.append( PARAM_VALUE_SEPARATOR );
				StrBuf.append(TWebUtil.escapeStr(values[i]));
                // Counting down the kept pairs puts "&" only between them, so skipped null pairs
                // leave no empty slots and nothing trails the last one.
                if ( --count > 0 )
					StrBuf.append( PARAM_DELIMITER );
			}
		}

		return( StrBuf.toString() );
	}

	public static String getSessionID( String file ) {
        String sID= file;
		// Cuts at the last "/class" in any letter case, e.g. "/s/x/Class7" becomes "/s/x"; with no
		// match the whole string is kept before unescaping.
		int nIndex= sID.toLowerCase().lastIndexOf("/class");
		if ( nIndex >= 0 )
			sID= sID.substring( 0, nIndex );
		return( TWebUtil.unescape( sID ) );
	}

	

	/**
	 * Returns the text after the first '=' at or after nStartIndex up to nEndIndex, e.g.
	 * "ErrorCode=0\r\n" with end 11 gives "0"; an '=' right before the end, past the end or at
	 * index 0 of the whole string gives "".
	 */
	private static String getValue (String param, int nStartIndex, int nEndIndex){
		int nIndex= param.indexOf(PARAM_VALUE_SEPARATOR, nStartIndex);
		String strValue="";
		if (nIndex>0){
			if (nIndex<(nEndIndex-1)){
				strValue=param.substring(nIndex+1,nEndIndex);
			}
			else if (nEndIndex==-1){
				strValue=param.substring(nIndex+1);
			}
		}
		return strValue;

	}

	public static String readStringParam (String param, int nStartIndex, int[] nEndIndex){
		String strValue=null;
		if (  ( nEndIndex != null ) && ( nEndIndex.length >= 1 ) &&
			  ( nStartIndex >= 0 ) && ( nStartIndex < param.length() ) ) {
			// Ends the field at whichever delimiter, field or record, comes first.
			nEndIndex[0] = param.indexOf(IN_RECORD_DELIMITER, nStartIndex);
			int nLastIndex = param.indexOf(RECORD_DELIMITER, nStartIndex);
			if (nEndIndex[0]==-1) {
				nEndIndex[0]=nLastIndex;
			}
			else if (nLastIndex!=-1) {
				nEndIndex[0]= Math.min(nEndIndex[0],nLastIndex);
			}
			
			if (nEndIndex[0]==-1) {
				strValue=param.substring(nStartIndex);
			}
			else {
				strValue=param.substring(nStartIndex,nEndIndex[0]);
				// The cursor is moved past the delimiter; when no delimiter remains it is -1 and
				// the rest of the string is returned. For "ab\2cd\3" from 0 this gives "ab" and 3,
				// then "cd" and 6, then null at 6.
				nEndIndex[0]++;
			}
		}
		return strValue;
	}
	public static int readIntParam (String param, int nStartIndex, int[] nEndIndex) throws NumberFormatException{
		int nValue=-1;
		String strValue=readStringParam(param, nStartIndex, nEndIndex);
		// When readStringParam returns null (cursor out of range), decode throws
		// NullPointerException, not NumberFormatException.
		nValue=java.lang.Integer.decode(strValue).intValue();
		return nValue;
	}

	public static byte readByteFlagParam (String param, int nStartIndex, int[] nEndIndex) throws NumberFormatException{
		byte bValue=0;
		String strValue=readStringParam(param, nStartIndex, nEndIndex);
		bValue=java.lang.Byte.decode(strValue).byteValue();
		return bValue;
	}

	public static double readDoubleParam (String param, int nStartIndex, int[] nEndIndex) throws NumberFormatException{
		double dValue=0;
		String strValue=readStringParam(param, nStartIndex, nEndIndex);
		// Parses like Double.parseDouble, so a null field throws NullPointerException.
		java.lang.Double doubleObject=new java.lang.Double(strValue);
		dValue=doubleObject.doubleValue();
		return dValue;
	}

	public static void readToEndRecord (String param, int nStartIndex, int[] nEndIndex){
		if (  ( nEndIndex != null ) && ( nEndIndex.length >= 1 ) &&
			  ( nStartIndex >= 0 ) && ( nStartIndex < param.length() ) ) {
			// Skips any fields left in the current record; the cursor lands just after the record
			// delimiter, or -1 if there is none.
			nEndIndex[0] = param.indexOf(RECORD_DELIMITER, nStartIndex);
			if (nEndIndex[0]>=0) {
				nEndIndex[0]++;
			}
		}
	}

	public static String HttpPostASP( byte[] data, String sFile, String strServer, int nPort ) {

		return (TWebUtil.HttpPost(data, sFile, strServer, nPort, true, END_REPLY_DELIMITER));

	}

	public static String HttpPostASP( String data, String sFile, String strServer, int nPort ) {

		return (TWebUtil.HttpPost(data, sFile, strServer, nPort, true, END_REPLY_DELIMITER));

	}

	private static void cloneStringArray(String[] A, String[] B) {
		int nMin = Math.min(A.length, B.length);
		for (int i = 0; i < nMin; i++) {
			B[i] = A[i];
		}
	}

	// Parse the "name=value" lines of a reply message
	public static boolean parseRetMsg( String strMsg, String[] strNames, String[] strValues ) {
		return parseRetMsg( strMsg, strNames, strValues, CRLF );
	}

	/**
	 * Lines end with strFinalDelimiter, and a line matches a name when it starts with it, so a
	 * name that prefixes another can take its line if listed first. For "ErrorCode=0\r\nData=x"
	 * with names {ErrorCode, Data}, the values become "0" and "x". Values of names not found are
	 * left as they were.
	 */
	public static boolean parseRetMsg( String strMsg, String[] strNames, String[] strValues, String strFinalDelimiter ) {
		String[] strParName = null;
		int nStartPos, nEndPos, nIndex;

		if ((strMsg == null) || (strNames== null) || (strValues == null))
			return false;
		strParName = new String[strNames.length];
		// A copy is nulled as names are found, so each name takes only its first line and the
		// caller's array stays unchanged.
		cloneStringArray( strNames, strParName );

		nStartPos= 0;
		while( nStartPos >= 0 ) {
			nEndPos= strMsg.indexOf( strFinalDelimiter, nStartPos );
            nIndex= getParamIndex( strMsg, nStartPos, strParName );
            if( nIndex >= 0 ) {
				strValues[nIndex]= getValue( strMsg, nStartPos, nEndPos );
				strParName[nIndex]= null;
            }
            // With no further delimiter the current line is the last, and the loop ends.
            nStartPos= ( nEndPos > 0 ? ( nEndPos + strFinalDelimiter.length() ) : -1 );
		}
		return true;

	}

	private static int getParamIndex( String sMsg, int nStart, String[] strParName ) {
		for( int i = 0; i < strParName.length; i++ )
			if (( strParName[i] != null ) && ( sMsg.startsWith( strParName[i], nStart )) )
				return( i );
		return( -1 );
	}

	private static int getDataIndex( String sMsg ) {
		if( sMsg == null )
            return -1;
        // skip past the blank line that ends the header
        int nIndex= sMsg.indexOf( CRLF + CRLF );
        // Adding 4 skips the two CRLFs, giving the offset of the first body character.
        return( nIndex < 0 ? -1 : nIndex + 4 );
	}

    public static int getMsgData( String strMsg ) {
		int nDataIndex, iRetVal;

		if( (strMsg != null) && (strMsg.length() != 0) ) {
			iRetVal= getHeaderRetVal( strMsg );
			// Returns the body offset only for a status code from 0 to 300 inclusive with a
			// non-empty body after the blank line; otherwise -1.
			if( ( iRetVal >= 0 ) && ( iRetVal <= 300 ) ) {
				nDataIndex = getDataIndex( strMsg );
				if( ( nDataIndex < 0 ) || ( nDataIndex >= strMsg.length() ) )
					nDataIndex = -1;
				else
					return( nDataIndex );
			} else
				nDataIndex = -1;
		} else
			nDataIndex = -1;
		return( nDataIndex );
    }

	/**
	 * Byte form of prepareMsgData: keys and separators go through writeBytes, which keeps the low
	 * byte of each char, while values go through prepareUtfValue. An IOException while writing
	 * returns null.
	 */
	public static byte[] prepareMsgDataB( String[] keys, String[] values ) {
		int nSize = 0;
		int nMin = Math.min( keys.length, values.length );
		int count = 0;

		// pre-compute the initial buffer capacity
		  for ( int i = 0; i < nMin; i++ ) {
			if (( keys[i] != null ) && ( values[i] != null )) {
				nSize = nSize + keys[i].length() + values[i].length();
				count++;
			}
		}

        nSize = nSize + ( PARAM_VALUE_SEPARATOR.length() * count ) + (( count - 1 ) * PARAM_DELIMITER.length() );

		ByteArrayOutputStream abos=new ByteArrayOutputStream(nSize);
		DataOutputStream dos = new DataOutputStream(abos);
	
		byte res[]=null;

		for ( int i = 0; i < nMin; i++ ) {
			if (( keys[i] != null ) && ( values[i] != null )) {
				try {
					dos.writeBytes( keys[i] );
					dos.writeBytes( PARAM_VALUE_SEPARATOR );
									
					// prepareUtfValue catches its own IOException, so this try never sees one from
					// the value.
					prepareUtfValue(values[i], dos);

					if ( --count > 0 ) {
						dos.writeBytes( PARAM_DELIMITER );
					}
				} catch(IOException e) {
						return res;
					}
			}
		}

		try {
			res=abos.toByteArray();
			abos.close();
			dos.close();
		} catch(IOException e)	{
		}
		return( res );
	}
    
	private static void prepareUtfValue(String val, DataOutputStream dos){
		try{
			// Encodes val with writeUTF, then passes those bytes and IN_RECORD_DELIMITER to
			// TWebUtil.escape, which receives the caller's stream dos to write to.
			java.io.ByteArrayOutputStream bos=new java.io.ByteArrayOutputStream(val.length() * 3 ); // we might need more room
			// writeUTF prefixes the encoded string with its length
			java.io.DataOutputStream dos2 = new java.io.DataOutputStream(bos);
			dos2.writeUTF(val);
			byte bval[]=bos.toByteArray();
			bos.reset();
						
			TWebUtil.escape(bval, dos,(byte)IN_RECORD_DELIMITER);

			bos.close();
			dos2.close();
		}
		catch(IOException e){

		}
	}
	public static byte[] getAsEscapedUtf (String strValue)
	{
		byte bval[]= null;
		try{
			// Returns null on IOException; a null strValue throws NullPointerException at
			// length().
			java.io.ByteArrayOutputStream bos=new java.io.ByteArrayOutputStream(strValue.length() * 3 ); // we might need more room
			// writeUTF prefixes the encoded string with its length
			java.io.DataOutputStream dos2 = new java.io.DataOutputStream(bos);
			dos2.writeUTF(strValue);
			bval=bos.toByteArray();
			// Emptied so that what TWebUtil.escape writes through dos2 is the only content the
			// second toByteArray returns.
			bos.reset();
						
			TWebUtil.escape(bval, dos2,(byte)IN_RECORD_DELIMITER);

			bval=bos.toByteArray();
		}
		catch(IOException e)
		{
			bval=null;

		}

		return (bval);
	}

	private static int getHeaderRetVal( String sMsg ) {
		String strRetVal;
		int iRetVal= 0;

		if( sMsg == null )
			return -1;
		try {
			// Takes the number between the first and second spaces, e.g. "HTTP/1.1 200 OK" gives
			// 200; no second space, or a non-number there, gives -1.
			strRetVal= sMsg.substring( sMsg.indexOf(' ') + 1 );
			iRetVal= Integer.parseInt( strRetVal.substring( 0, strRetVal.indexOf( ' ' ) ) );
		} catch(NumberFormatException e) {
			iRetVal= -1;
		} catch(StringIndexOutOfBoundsException e) {
			iRetVal= -1;
		}
		return iRetVal;
	}

	//	Look up the highest file numbers for the prefixes in pFileNames; the numbers are stored in ret.
	//	Return: the server's error code; GET_HIGHEST_FAIL on fail
	public static int getHighestFile( String[] pFileNames, String subFolder, String sessionPath, String webServerName, int webServerPort, String[] errDescription, int[] ret ) {	
		int index;
        webServerPort= ( webServerPort != -1 ? webServerPort : 80 );
        StringBuffer strBuffer= new StringBuffer();

		// Empty or null prefixes still get a delimiter slot, so {"a", null, "b"} becomes "a\3\3b"
		// and reply positions stay aligned with pFileNames.
		for (index= 0; index < pFileNames.length; index++) {
			if( ( pFileNames[index] != null ) && ( pFileNames[index].length() > 0 ) )
				strBuffer.append( pFileNames[index] );
			if( index != pFileNames.length - 1 )
				strBuffer.append((char)RECORD_DELIMITER);
		}

		// Only an empty array or one empty prefix yields nothing to send.
		if( strBuffer.length() == 0 )
			return( GET_HIGHEST_FAIL );

		String strFileName= strBuffer.toString();

		String[] argNames= {
			"Prefix", "Folder", "SubFolder"
		};
		String[] argData= {
            strFileName, ASPUtils.getSessionID( sessionPath ), subFolder
		};
		
		String strRetValue= HttpPostASP(ASPUtils.prepareMsgDataB( argNames, argData), ASP_UTIL_DIRECTORY + GetHighestFileASP, webServerName, webServerPort );

		if ( (strRetValue==null) || (strRetValue.length()==0) ) {
			if( errDescription != null )
				errDescription[0]= "Failed to connect to Zentefen server.";
			return GET_HIGHEST_FAIL;

		}

		String[] strKeys= { "ErrorCode", "ErrorDescription", "Data" };
		String[] strValues= new String[strKeys.length];
		parseRetMsg( strRetValue, strKeys, strValues );

		int nRetValue;
        try {
            // A missing ErrorCode counts as FAIL, and the description line, possibly null, is
            // copied.
            if( strValues[0] != null )
                nRetValue= java.lang.Integer.decode( strValues[0] ).intValue();
            else
                nRetValue= GET_HIGHEST_FAIL;
            if( nRetValue == GET_HIGHEST_FAIL ) {
                if( errDescription != null )
                    errDescription[0]= strValues[1];
                return nRetValue;
            }
            // Success with no Data line returns the code and leaves ret untouched.
            if( strValues[2] == null )
                return nRetValue;
		} catch ( NumberFormatException e ) {
			if( errDescription != null )
				errDescription[0]= "Failed to connect to Zentefen server.";
			return GET_HIGHEST_FAIL;
		}

		String[] fileNames= new String[pFileNames.length];
		// Data is read as name=value lines keyed by the prefixes themselves; null prefixes never
		// match and give -1.
		parseRetMsg( strValues[2], pFileNames, fileNames );

		// Slots with no number, or beyond the prefixes, are set to -1; hex and octal forms decode
		// as in fileExists.
		int count= Math.min( ret.length, fileNames.length );
		for( index= 0; index < count; index++ ) {
			if( ( fileNames[index] == null ) || ( fileNames[index].length() == 0 ) )
				ret[index]= -1;
			else try {
				ret[index]= java.lang.Integer.decode( fileNames[index] ).intValue();
			} catch ( NumberFormatException e ) {
				ret[index]= -1;
			}
		}
		for( index= count; index < ret.length; index++ )
			ret[index]= -1;
		return nRetValue;
	}
}
