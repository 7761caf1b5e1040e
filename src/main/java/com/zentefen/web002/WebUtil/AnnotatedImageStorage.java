/*
 * Keeps int arrays keyed by capture id in a Hashtable, storing a copy only the first time an id is
 * stored and refusing later stores for that id; retrieval returns the stored array itself, or null
 * for an unknown id.
 */
package com.zentefen.web002.WebUtil;

import java.util.Hashtable;

public class AnnotatedImageStorage
{
	Hashtable m_capturesTable;
	public AnnotatedImageStorage()
	{
		m_capturesTable = new Hashtable(20, 1);
	}
	public boolean captureExists( int capId )
	{
		Integer key = new Integer( capId );
		return m_capturesTable.containsKey( key );
	}
	public boolean storeCapture( int capId, int[] buff )
	{
		synchronized( m_capturesTable )
		{
			Integer key = new Integer( capId );
			if ( m_capturesTable.containsKey( key ) ) return false;
			int[] newVals = (int[]) buff.clone();
			if(newVals != null)
			{
				m_capturesTable.put( key, newVals );
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	public int[] retrieveCaptureImage( int capId )
	{
		return (int[])m_capturesTable.get( new Integer( capId ) );
	}
}
