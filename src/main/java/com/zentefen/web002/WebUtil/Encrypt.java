/*
 * Static string helpers: a bit permutation of a key, escaping and unescaping of the comma and
 * semicolon separators used in serialized item lists, XOR with a repeating key, hex-to-string
 * conversion and single-byte XOR decoding. The methods share no state apart from the constant
 * table and the separator strings.
 */
package com.zentefen.web002.WebUtil;

import java.io.UnsupportedEncodingException;

public class Encrypt {

   static final int[] m_per = { 15,11,30, 9,21,13, 6, 5,20,16,22,
      25,27,31,26,18,24, 7, 8, 2,14, 4,23,12, 1,19,
      17,28,10,29, 3 };   	
  	  
   public static final char ElementDelemeter = ';';
   public static final char Delemeter = ',';
   public static final String Criptifyer = "^2*3*4^";
   public static final String ElementCriptifyer = "^&&&^";

	/**
	 * Bit i of key, for i below the table length, sets bit m_per[i]-1 of the result; higher key
	 * bits are ignored.
	 */
	public static long encodeKey(long key) {
		long val = 0L, bit = 1L;
		for (int i = 0; i < m_per.length; ++i) {
			if ((key & bit) != 0) {
				val |= (1<<(m_per[i]-1));
			}
			bit <<= 1;
		}
		return val;
	}
	
   /**
    * Replaces the first separator and recurses on the remainder, so every comma and then every
    * semicolon is escaped; "a,b" becomes "a^2*3*4^b".
    */
   public static String CriptifyString(String str) {
      int index = 0;
      if((index = str.indexOf(Delemeter)) != -1) {
         str = str.substring(0, index) + Criptifyer + CriptifyString(str.substring(index+1, str.length()));
      }
      if((index = str.indexOf(ElementDelemeter)) != -1) {
         str = str.substring(0, index) + ElementCriptifyer + CriptifyString(str.substring(index+1, str.length()));
      }
      return str;
   }
   
   /**
    * Reverses CriptifyString by replacing each escape sequence with its separator.
    */
   public static String UnCriptifyString(String str) {
      int index = 0;
      if((index = str.indexOf(Criptifyer)) != -1) {
         str = str.substring(0, index) + String.valueOf(Delemeter)
             + UnCriptifyString(str.substring(index + Criptifyer.length(), str.length()));
      }
      if((index = str.indexOf(ElementCriptifyer)) != -1) {
         str = str.substring(0, index) + String.valueOf(ElementDelemeter)
             + UnCriptifyString(str.substring(index + ElementCriptifyer.length(), str.length()));
      }
      return str;
   }
   
   public static String DecriptWithKey(String strWhite, String strKey) {
   	String ret = null;
   	
   	if(strWhite == null || strKey == null) return null;
   	
   	if(strWhite.length() == 0 || strKey.length() == 0) return null;

   	byte[] encrypted = strWhite.getBytes();
   	byte[] key = strKey.getBytes();
   	// Each byte is XORed with the key byte at the same position modulo the key length, so with a
   	// three-byte key, byte 4 uses key byte 1.
   	for(int i=0; i<encrypted.length; ++i) {
   		byte k = key[i % key.length];
   		encrypted[i] ^= k;
   		// avoid a zero byte: replace it with the key byte
   		if(encrypted[i] == 0)
   			encrypted[i] = k;
   	}

   	try {
			ret = new String(encrypted, "windows-1252");
		} catch (UnsupportedEncodingException e) {
			ret = new String(encrypted);
		}

   	return ret;
   }
   	
   
	public static String hexToStr(String hexVal) {
		if (hexVal == null)
			return null;
		int len = hexVal.length();
		if (len == 0)
			return null;
		byte bytes[] = new byte[len >> 1];
		int i, val;
		for (i = 0; i < bytes.length; ++i) {
			// Reads two hex digits per byte. An odd final digit is dropped, any invalid pair
			// returns null, and the bytes are decoded with the platform default charset.
			String substr = hexVal.substring(i << 1, (i << 1) + 2);
			try {
				val = Integer.parseInt(substr, 16);
			} catch (NumberFormatException nfe) {
				return null;
			}
			bytes[i] = (byte) val;
		}
		return new String(bytes);
	}
   
   public static String DecodeStr(String str, byte xorKey) {
		String res = "";
				
		if (str == null) return res;
		int len = str.length();
		if (len <= 0) return res;
		
		char buffer[] = new char[len];
		char c;
		byte b;
		for (int i = 0; i < len; ++i) {
			c = str.charAt(i); b = (byte)c; 
			// Only the low byte of each char is used, so char 0x141 with key 0x01 gives 0x40.
			buffer[i] = (char)(0XFF & (b ^ xorKey));
		}
		res = new String(buffer, 0, len);
		return res;
	}
   
}
