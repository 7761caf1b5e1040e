/*
 * Wraps a stream in a BufferedInputStream unless it already is one, in which case the same stream
 * is returned.
 */
package com.zentefen.web002.WebUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class TegBufferedInputStream
{
	public static InputStream getTegBufferedInputStream(InputStream is)
	{
		if (!isTegBufferedInputStream(is))
			return(new BufferedInputStream(is));
		return(is);
	}
	public static boolean isTegBufferedInputStream(InputStream is)
	{
		return(is instanceof BufferedInputStream);
	}
}
