/*
 * Sends one form-encoded POST on its own thread and collects the reply text in m_sRet, since run
 * returns nothing. The target is sHost, nPort and sFileName, using the protocol of the applet's
 * code base, and the body is either the string or the byte array given to the constructor. The
 * read can stop at a terminator char, at end of stream, or when another thread calls timeout(),
 * which leaves m_sRet null. Static counters shared by all instances count posts, successes and
 * failures, and each failure logs the running totals.
 */
package com.zentefen.web002.WebUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public class HttpPostThread extends Thread
{
	/**
	 * Reusable read buffer, so each read takes at most 1024 chars of the reply.
	 */
	char[] m_chReadRet=new char[1024];
	/**
	 * Only the constructor that matches the body type sets this; run writes m_sData instead
	 * whenever that is non-null.
	 */
	byte[] m_sDataB=null;
	String m_sData=null;
	String m_sFileName=null;
	String m_sHost=null;
	int m_nPort;
	boolean m_bWaitForLastChar;
	char m_chLastChar;
	/**
	 * Volatile so that the read loop in run sees a timeout() call made from another thread.
	 */
	private volatile boolean m_bTimeout=false;
	/**
	 * run sets this to the empty string before the first chunk, appends each chunk, and sets it
	 * back to null on timeout.
	 */
	String m_sRet=null;

// statistic counters
	static int m_postRequestsCounter=0;
	/**
	 * Shared by every instance and changed only through the synchronized static helpers, so
	 * concurrent posts don't lose increments.
	 */
	static int m_postRequestsSuccessfullCounter=0;
	static int m_postRequestsFailedCounter=0;

	public HttpPostThread(byte[] sDataB,String sFileName,String sHost,int nPort,
		boolean bWaitForLastChar, char chLastChar)
	{
		m_sDataB=sDataB;
		m_sFileName=sFileName;
		m_sHost=sHost;
		m_nPort=nPort;
		m_bWaitForLastChar = bWaitForLastChar;
		m_chLastChar = chLastChar;
	}
	public HttpPostThread(String sData,String sFileName,String sHost,int nPort,
		boolean bWaitForLastChar, char chLastChar)
	{
		m_sData=sData;
		m_sFileName=sFileName;
		m_sHost=sHost;
		m_nPort=nPort;
		m_bWaitForLastChar = bWaitForLastChar;
		m_chLastChar = chLastChar;
	}

	/**
	 * Synchronized like the incrementers, so the three totals are read as one consistent snapshot.
	 */
	private static synchronized String getStatStr()
	{
		return "posts="+m_postRequestsCounter+" success="+m_postRequestsSuccessfullCounter+
			" fail="+m_postRequestsFailedCounter;
	}

	private static synchronized void incPostRequest()
	{
		m_postRequestsCounter++;
	}

	private static synchronized void incSuccessfullRequest()
	{
		m_postRequestsSuccessfullCounter++;
	}

	private static synchronized void incFailedRequest()
	{
		m_postRequestsFailedCounter++;
		TDebugOut.println(1, getStatStr());
	}

	public void timeout()
	{
		m_bTimeout=true;
	}

	private int getDataLen()
	{
		if(m_sData!=null)
			return m_sData.length();
		else if(m_sDataB!=null)
			return m_sDataB.length;
		else
			return 0;
	}

	protected void finalize() throws Throwable
	{
		m_chReadRet=null;
		m_sDataB=null;
		m_sData=null;
		m_sFileName=null;
		m_sHost=null;
		m_sRet=null;
		super.finalize();
	}

	public void run()
	{
		// number of global requests 
		incPostRequest();

		// set params
		String sFileName=m_sFileName;
		String sHost=m_sHost;
		// A port of 0 means the default 80, so HttpPostThread(data, "f", "h", 0, ...) connects to
		// port 80.
		int nPort=((m_nPort==0) ? (80) : (m_nPort));

		boolean bWaitForLastChar=m_bWaitForLastChar;
		char chLastChar=m_chLastChar;
		
		// check for non null post data and host
		if(((m_sData==null)&&(m_sDataB==null))||(sFileName==null)||(sHost==null))
			return;

		// Reaching here means a body, a path and a host are present. A request that failed the
		// check above was still counted as a post, but in neither the success nor the failure
		// counter.
		DataOutputStream dos=null;
		InputStreamReader isr=null;
		BufferedReader rd=null;
		InputStream is=null;

		URL url=null;
		URLConnection conn=null;
		boolean goodRetVal = false;

		// The URL takes its protocol from the applet's code base, so the post uses the scheme the
		// applet was loaded with.
		try
		{
			// start connection and open streams
			url=new URL(TWebUtil.getApplet().getCodeBase().getProtocol(),sHost,
				nPort, sFileName);

			TDebugOut.println(4, "HttpPostThread : file="+sFileName);

			conn=url.openConnection();
			conn.setDoInput(true);
			// Output must be enabled before getOutputStream is called; for HTTP this makes the
			// request carry a body.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

			dos=new DataOutputStream(conn.getOutputStream());
			if(m_sData!=null)
			{
				// getBytes() encodes with the platform default charset, so non-ASCII text depends
				// on the client machine.
				dos.write(m_sData.getBytes());
				TDebugOut.println(4, "HttpPostThread : "+
					"file="+sFileName+" writeData=\n"+m_sData);
			}
			else
			{
				dos.write(m_sDataB);
				TDebugOut.println(4, "HttpPostThread : "+
					"file="+sFileName+" writeData=\n"+
					(new String(m_sDataB)));
			}
			// Set only after the whole body is written; any exception leaves it false and the
			// finally block counts one failure.
			goodRetVal = true;
		}
		catch (MalformedURLException e)
		{
			// no reason to continue
			TDebugOut.println(1, "HttpPostThread : file="+sFileName+
				" -startConnection- MalformedURLException="+
				e.getClass().getName()+" message="+e.getMessage());

			// num of un-successfull requests
			goodRetVal = false;
		}
		catch(ProtocolException e)
		{
			// unrecoverable error
			TDebugOut.println(1, "HttpPostThread : file="+sFileName+
				" -startConnection- ProtocolException="+
				e.getClass().getName()+" message="+e.getMessage());
			// num of un-successfull requests
			goodRetVal = false;
		}
		catch(IOException e)
		{
			// unrecoverable error
			TDebugOut.println(1, "HttpPostThread : file="+sFileName+
				" -startConnection- IOException="+
				e.getClass().getName()+" message="+e.getMessage());
			// num of un-successfull requests
			goodRetVal = false;
		}
		finally
		{
			try
			{
				// Closing the output stream ends the body before the reply is requested below.
				if(dos!=null)
				{
					dos.close();
					dos=null;
				}
			}
			catch(IOException ex)
			{
			}

			if(!goodRetVal)
			{
				incFailedRequest();
			}
		}
		// A failed send stops here; the finally block above has already counted it.
		if(!goodRetVal)
			return;

		// Read response from previous connection.
		goodRetVal = false;
		try
		{
			// The reply is read from this stream. For HTTP, an error status usually surfaces here
			// as an IOException.
			is=conn.getInputStream();
			goodRetVal = true;
		}
		catch(IOException e)
		{
			// unrecoverable error
			TDebugOut.println(1, "HttpPostThread : file="+sFileName+
				" -getInputStream- IOException="+
				e.getClass().getName()+" message="+e.getMessage());
			goodRetVal = false;
		}
		finally
		{
			if(!goodRetVal)
			{
				incFailedRequest();
				// Returning inside finally ends run right after the failure is counted.
				return;
			}
		}

		// total number of chars read
		int nTotalRead=0;

		try
		{
			isr = null;
			try
			{
				isr = new InputStreamReader(is, "UTF8");
			}
			catch (UnsupportedEncodingException e)
			{}
			rd=new BufferedReader(isr);

			int count=0;
			boolean bLastCharFound=false;

			// loop read
			m_sRet="";
		
			goodRetVal = false;
			// Ends on timeout, on the terminator, at end of stream, on an IOException, or after 200000 passes. An
			// idle pass sleeps 20 ms, so 200000 idle passes take about 4000 s.
			for(int num=200000;(num>0); num--)
			{
				// check timeout
				if(m_bTimeout)
				{
					m_sRet=null;
					break;
				}

				// wait for data
				if(bWaitForLastChar && !rd.ready())
				{
					// Only in terminator mode does the loop poll ready() and sleep; otherwise read
					// blocks until data arrives or the stream ends.
					TWebUtil.sleep(20);
					continue;
				}

				// read data
				count=rd.read(m_chReadRet);
				// A negative count is end of stream and ends the loop normally.
				if(count<0)
					break;
				if(count<=0)
					continue;

				// The terminator is checked only as the last char of a chunk and is dropped from
				// the result. For example, with chLastChar '#' a 3-char chunk "ok#" appends "ok"
				// and stops, while a '#' in the middle of a chunk stays in the text.
				int count1=count;
				// add
				if((bWaitForLastChar)&&(m_chReadRet[count1-1]==chLastChar))
				{
					count1--;
					bLastCharFound=true;
				}

				m_sRet+=new String(m_chReadRet, 0,count1);
				nTotalRead+=count1;

				// stop if until last char was reached
				if((bWaitForLastChar)&&(bLastCharFound))
				{
					break;
				}
			}
			// A timeout, end of stream, the terminator and running out of passes all reach this
			// line and are counted as a success; only an IOException is counted as a failure.
			goodRetVal = true;
		}
		catch(IOException e)
		{
			// unrecoverable error
			TDebugOut.println(0, "HttpPostThread : file="+sFileName+
				" IOException="+
				e.getClass().getName()+" message="+e.getMessage());
			goodRetVal = false;
		}
		finally
		{
			if(goodRetVal)
			{
				incSuccessfullRequest();
			}
			else
			{
				incFailedRequest();
			}

			// The reader, the stream reader and the raw stream are each closed separately, and
			// their close errors are ignored.
			if(rd!=null)
			{
				try{rd.close();}catch(IOException e){}
				rd=null;
			}
			if(isr!=null)
			{
				try{isr.close();}catch(IOException e){}
				isr=null;
			}
			if(is!=null)
			{
				try{is.close();}catch(IOException e){}
				is=null;
			}
		}

		TDebugOut.println(4, "HttpPostThread : file="+sFileName+
			" read "+nTotalRead+" bytes");

		// something was read
		TDebugOut.println(4, "HttpPostThread : file="+sFileName+
			" returning:\n"+m_sRet+"\n----------------------------");

		// return content
		return;
	}
}
