/*
 * Keeps a roster of attendees that is rebuilt from record strings passed to update and adjusted by
 * single join, disconnect, talk and status events through attendeeAction. Each attendee is held
 * twice: in a name-keyed Hashtable for lookup and in a Vector that gives display order, so both
 * must be changed together. Each update pass stamps the attendees it parses with an incremented
 * counter, so entries missing from that pass can be dropped from the hash. When a pass reports a
 * change, the Vector is reordered in place and handed to the UI to draw. Both update and
 * attendeeAction do nothing once stop has been called or mode bit 0 is clear.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ASPUtils;
import com.zentefen.web002.WebUtil.Attendee;
import com.zentefen.web002.WebUtil.AttendeeListUI;
import com.zentefen.web002.WebUtil.VoiceClient;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AttendeeList implements VoiceClient
{
	private AttendeeListUI m_attendeeUI = null;
	/**
	 * Name-keyed lookup of every known Attendee; the same objects also appear in m_attendees.
	 */
	private Hashtable m_attendeesHash = new Hashtable();
	/**
	 * Display order; each update pass clears and refills it, and it is sorted before drawing.
	 */
	private Vector m_attendees = new Vector();
	/**
	 * Maps Integer IDs to names as records are parsed; entries are only ever added, so IDs of
	 * departed attendees still resolve.
	 */
	private Hashtable m_attendeeIDtoName = new Hashtable();
	/**
	 * Pass counter stamped on every attendee an update reads; an entry whose stamp lags behind was
	 * absent from the latest pass.
	 */
	private int m_updateVerify = 0;
	private String m_instructorName = "";
	private boolean m_bStopped = false;
	private int m_nMode;
	private String m_strAttendeesEnd = "0";

	public static final int ACTION_JOIN = 1;
	public static final int ACTION_DISCONNECT = 2;
	public static final int ACTION_START_TALK = 3;
	public static final int ACTION_END_TALK = 4;
	
	/**
	 * Returns null for an ID never seen in a parsed record.
	 */
	public synchronized String getAttendeeName(int nID) { return (String)m_attendeeIDtoName.get(new Integer(nID)); }

	public void stop() { m_bStopped = true; }
	public boolean isActive() { if (m_bStopped || !isEnabled()) return false; return true; }

	/**
	 * Returns true when any attendee was added, changed or dropped. For a known name, the parsed
	 * values are copied into the existing object and its talking flag is restored afterwards, so
	 * talk state set through setTalking survives the copy. A newly stored tmpAtt is replaced by a
	 * fresh object so the next record does not overwrite it.
	 */
	private synchronized boolean updateAttendees(String sInfo)
	{
		int nEOLIndex = 0;
		int [] nNextCont = new int[1];
		int nLength = sInfo.length();
		Attendee tmpAtt = new Attendee();
		boolean bChanged = false, bAdded = false;

		m_attendees.removeAllElements();
		int nSize = m_attendeesHash.size();
		while (nEOLIndex >= 0 && nEOLIndex < nLength)
		{
			// A record that fails to parse is skipped, and nNextCont still advances past it.
			if (readAttendee(sInfo, nEOLIndex, nNextCont, tmpAtt))
			{
				tmpAtt.setUpdateVerification(m_updateVerify);

				if (m_attendeesHash.containsKey(tmpAtt.getName()))
				{
					Attendee existingAtt = (Attendee)m_attendeesHash.get(tmpAtt.getName());
					boolean bPrevTalking =  existingAtt.getIsTalking();
					if (existingAtt.copy(tmpAtt, false))
						bChanged = true;
					existingAtt.setTalking(bPrevTalking);
					m_attendees.addElement(existingAtt);
				}
				else
				{
					m_attendeesHash.put(tmpAtt.getName(), tmpAtt);
					m_attendees.addElement(tmpAtt);
					bChanged = true;
					bAdded = true;
					tmpAtt = new Attendee();
				}
			}
			nEOLIndex = nNextCont[0];
		}

		// Example: five names in the hash and four records read gives 5 > 4, so the one entry not
		// stamped this pass is removed by cleanHash. Additions also trigger the cleanup, because a
		// join grows the hash and can hide a departure in the same pass from the size check.
		if (nSize > m_attendees.size() || bAdded)
		{
			bChanged = true;
			cleanHash();
		}
		
		return bChanged;
	}

	public synchronized boolean getCanRaiseHand(String sName)
	{
		Attendee att = getAttendee(sName);
		if (att != null)
			return att.getCanRaiseHand();
		return false;
	}

	private synchronized Attendee getAttendee(int nID)
	{
		Attendee att = null;
		String sName = getAttendeeName(nID);

		if (sName != null)
			att = getAttendee(sName);

		return att;
	}

	private synchronized Attendee getAttendee(String sName)
	{
		Attendee att = null;

		if (m_attendeesHash.containsKey(sName))
			att = (Attendee)m_attendeesHash.get(sName);

		return att;
	}

	public synchronized void setTalking(int nID, boolean bTalking)
	{
		setTalking(getAttendeeName(nID), bTalking);
	}

	public synchronized void setTalking(Dictionary dict)
	{
		Enumeration eAttendees = m_attendees.elements();
		while (eAttendees.hasMoreElements())
		{
			Attendee att = (Attendee)eAttendees.nextElement();

			// An attendee is talking exactly when its ID is a key in dict; only attendees in the
			// current display list are touched.
			att.setTalking(dict.get(new Integer(att.getID())) != null);
		}
	}

	public synchronized void setTalking(String sName, boolean bTalking)
	{
		Attendee att = getAttendee(sName);
		if (att != null)
			att.setTalking(bTalking);
	}

	/**
	 * Bubble sort by name over an inclusive range: each comparison reads j + 1, so nEndIndex is
	 * the last index included, not one past it.
	 */
	private void sortNames(int nStartIndex, int nEndIndex)
	{
		if (nStartIndex < 0 || nEndIndex > m_attendees.size() || nStartIndex >= nEndIndex)
			return;

		// bubble sort for ascending values
		for (int nSortedIndex = nStartIndex; nSortedIndex < nEndIndex; nSortedIndex++)
		{
			for (int j = nEndIndex - 1; j >= nSortedIndex; j--)
				if (((Attendee)m_attendees.elementAt(j)).getName().compareTo(((Attendee)m_attendees.elementAt(j + 1)).getName()) > 0)
					replace(j, j + 1);
		}
	}

	private void replace(int ind1, int ind2)
	{
		Attendee tempN = (Attendee)m_attendees.elementAt(ind1);
		m_attendees.setElementAt(m_attendees.elementAt(ind2), ind1);
		m_attendees.setElementAt(tempN, ind2);
	}

	public synchronized boolean getHasSpeakPermission(String sName)
	{
		Attendee att = getAttendee(sName);
		if (att != null)
			return att.getHasPermission();
		return false;
	}

	public synchronized void endUpdate()
	{
		if (m_attendeeUI != null)
		{
			sortAttendees();			
			m_attendeeUI.drawAttendees(m_attendees);
		}
	}

	/**
	 * The counter is bumped before parsing so stamps from this pass differ from all earlier ones;
	 * the UI is redrawn only when the pass reports a change.
	 */
	public void update(String sInfo)
	{
		if (m_bStopped || !isEnabled()) return;
		m_updateVerify++;
		if (updateAttendeeDB(sInfo))
			endUpdate();
	}

	/**
	 * Partitions the inclusive range so that attendees whose getIsATalker is true come first, and
	 * returns the index of the first other one, or -1 for an invalid or single-element range.
	 * Example: [N, T, N, T] over 0..3 swaps positions 0 and 3, the ends meet at 2, and 2 is
	 * returned; [T, T] over 0..1 returns 2.
	 */
	private int sortHandRaise(int nStartIndex, int nEndIndex)
	{
		if (nStartIndex < 0 || nEndIndex > m_attendees.size() || nStartIndex >= nEndIndex)
			return -1;

		int nTempStart = nStartIndex, nTempEnd = nEndIndex;

		while (nTempStart < nTempEnd)
		{
			if (!((Attendee)m_attendees.elementAt(nTempStart)).getIsATalker() && ((Attendee)m_attendees.elementAt(nTempEnd)).getIsATalker())
				replace(nTempStart, nTempEnd);
			if (((Attendee)m_attendees.elementAt(nTempStart)).getIsATalker())
				nTempStart++;
			if (!((Attendee)m_attendees.elementAt(nTempEnd)).getIsATalker())
				nTempEnd--;
		}
		
		// nTempStart is where the two ends met; if that element is a talker, the boundary lies
		// just after it.
		if (!((Attendee)m_attendees.elementAt(nTempStart)).getIsATalker())
			return nTempStart;
		return nTempStart + 1;
	}

	/**
	 * Same inclusive bubble sort as sortNames, ordering by ascending hand raise time.
	 */
	private void sortTimes(int nStartIndex, int nEndIndex)
	{
		if (nStartIndex < 0 || nEndIndex > m_attendees.size() || nStartIndex >= nEndIndex)
			return;

		// bubble sort for ascending values
		for (int nSortedIndex = nStartIndex; nSortedIndex < nEndIndex; nSortedIndex++)
		{
			for (int j = nEndIndex - 1; j >= nSortedIndex; j--)
				if ( ((Attendee)m_attendees.elementAt(j)).getHandRaiseTime() > ((Attendee)m_attendees.elementAt(j + 1)).getHandRaiseTime())
					replace(j, j + 1);
		}
	}

	/**
	 * A rejoining name first loses its old entry, so the new Attendee starts with only its name
	 * set.
	 */
	private synchronized void addAttendee(String sName)
	{
		if (sName == null || sName.length() <= 0)
			return;

		removeAttendee(sName);

		Attendee tmpAtt = new Attendee();
		tmpAtt.setName(sName);
		m_attendeesHash.put(tmpAtt.getName(), tmpAtt);
		m_attendees.addElement(tmpAtt);
	}
	
	/**
	 * Reads one record at nStartIndex into att and leaves the position after the record in
	 * nNextCont[0]. Fields come in the order name, ID, status flags, then a hand raise time only
	 * when the flags mark a raised hand. Returns false without parsing if nStartIndex is out of
	 * range.
	 */
	private boolean readAttendee(String sInfo, int nStartIndex, int[] nNextCont, Attendee att)
	{
		boolean bSuccess = false;

		if (nStartIndex < 0 || nStartIndex >= sInfo.length())
			return bSuccess;

		// att is reused between records, so stale fields are cleared first.
		att.clear();

		try
		{
			att.setName(ASPUtils.readStringParam(sInfo, nStartIndex, nNextCont));
			nStartIndex = nNextCont[0];
			att.setID(ASPUtils.readIntParam(sInfo, nStartIndex, nNextCont));
			nStartIndex = nNextCont[0];
			setIDtoName(att.getID(), att.getName());
			nStartIndex = nNextCont[0];
			int nFlags = ASPUtils.readByteFlagParam(sInfo, nStartIndex, nNextCont);
			nStartIndex = nNextCont[0];
			att.setStatus(nFlags);
			if (att.getIsHandRaise())
			{
				double nHandRaiseTime = ASPUtils.readDoubleParam(sInfo, nStartIndex, nNextCont);
				nStartIndex = nNextCont[0];
				att.setHandRaiseTime(nHandRaiseTime);
			}
			else
				ASPUtils.readToEndRecord(sInfo, nStartIndex, nNextCont);
			bSuccess = true;
		}
		catch (NumberFormatException nfe)
		{
			// On a bad number the rest of the record is skipped, so parsing resumes at the next
			// record.
			ASPUtils.readToEndRecord(sInfo, nStartIndex, nNextCont);
		}

		return bSuccess;
	}

	public void setUI(AttendeeListUI attUI)
	{
		m_attendeeUI = attUI;
	}

	public synchronized boolean getIsTalking(String sName)
	{
		Attendee att = getAttendee(sName);
		if (att != null)
			return att.getIsTalking();
		return false;
	}

	private synchronized void setAttendeeStatus(String sName, int nStatus)
	{
		Attendee att = getAttendee(sName);
		if (att != null)
			att.setStatus(nStatus);
	}

	public String getAttendeesEnd()
	{
		return m_strAttendeesEnd;
	}

	public void setAttendeesEnd(String strEnd)
	{
		m_strAttendeesEnd = strEnd;
	}

	public boolean isEnabled()
	{
		// bit 0 of the mode enables the attendee list
		if ((m_nMode & 1) <= 0)
			return false;
		else
			return true;
	}

	public AttendeeList(AttendeeListUI attUI, int nMode)
	{
		m_attendeeUI = attUI;
		m_nMode = nMode;
	}

	public String getInstructor() { return m_instructorName; }

	/**
	 * sortInstructor runs first so that, when it finds an instructor, both later sorts end their
	 * ranges one index earlier and leave the last slot alone. A -1 from sortHandRaise makes
	 * sortTimes and sortNames return without sorting.
	 */
	private void sortAttendees()
	{
		// ordering: hand raisers first (by hand raise time), then the rest alphabetically, instructor last
		boolean bSingleInstructor = sortInstructor();
		int nHandRaiseStart = sortHandRaise(0, bSingleInstructor ? m_attendees.size() - 2 : m_attendees.size() - 1);
		// Talkers occupy indexes 0 through nHandRaiseStart - 1.
		sortTimes(0, nHandRaiseStart - 1);
		sortNames(nHandRaiseStart, bSingleInstructor ? m_attendees.size() - 2 : m_attendees.size() - 1);
	}

	public synchronized int getAttendeeID(String sName)
	{
		Attendee att = getAttendee(sName);
		if (att != null)
			return att.getID();
		return -1;
	}

	private synchronized void setIDtoName(int nID, String sName)
	{
		m_attendeeIDtoName.put(new Integer(nID), sName);
	}

	private synchronized void removeAttendee(String sName)
	{
		// Returns without touching the list when the hash does not hold the name.
		if (sName == null || sName.length() <= 0 || !m_attendeesHash.containsKey(sName))
			return;

		for (int i = 0; i < m_attendees.size(); i++)
			if (sName.compareTo(((Attendee)m_attendees.elementAt(i)).getName()) == 0)
				m_attendees.removeElementAt(i);

		m_attendeesHash.remove(sName);
	}

	public synchronized void clear()
	{
		// The ID-to-name map is left unchanged.
		m_attendeesHash.clear();
		m_attendees.removeAllElements();
	}

	/**
	 * Drops hash entries whose stamp differs from m_updateVerify, meaning names not read in the
	 * current pass; m_attendees already holds only this pass's entries.
	 */
	private void cleanHash()
    {
		// remove attendees that were not updated (left).
		Enumeration enAttendees = m_attendeesHash.elements();
		while (enAttendees.hasMoreElements())
		{
			Attendee tmpAtt = (Attendee)enAttendees.nextElement();
			if (tmpAtt.getUpdateVerification() != m_updateVerify)
				m_attendeesHash.remove(tmpAtt.getName());
		}
	}

	private synchronized boolean updateAttendeeDB(String sInfo)
	{
		if (updateAttendees(sInfo))
			return true;
		else
			return false;
	}

	/**
	 * Returns true and records m_instructorName when an instructor ends up in the last slot,
	 * either because one was already there or because the first instructor found earlier was
	 * swapped in. When none is found, the previous name is kept.
	 */
	private boolean sortInstructor()
	{
		int nLastIndex, nVictimIndex=-1;

		if (m_attendees.size() == 0)
			return false;

		// scan for instructor.
		// instructor will be swapped with the last one.
		nLastIndex = m_attendees.size() - 1;
		Attendee att = (Attendee)m_attendees.elementAt(nLastIndex);

		if (att.getIsInstructor())
		{
			m_instructorName = att.getName();
			return true;
		}

		for (int i = 0; i < m_attendees.size() - 1; i++)
		{
			att = (Attendee)m_attendees.elementAt(i);
			if (att.getIsInstructor())
			{
				nVictimIndex = i;
				m_instructorName = att.getName();
				replace(nLastIndex, nVictimIndex);
				return true;
			}
		}
		return false;
	}

	/**
	 * Actions run before the status change, and unknown action codes are ignored. Nothing here
	 * redraws the UI.
	 */
	public void attendeeAction(String sName, int nAction, int nStatus, boolean bApplyAction, boolean bApplyStatus)
	{
		if (m_bStopped || !isEnabled()) return;

		if (bApplyAction)
		{
			switch (nAction)
			{
				case (ACTION_JOIN):
				{
					addAttendee(sName);
					break;
				}

				case (ACTION_DISCONNECT):
				{
					removeAttendee(sName);
					break;
				}

				case (ACTION_START_TALK):
				{
					setTalking(sName, true);
					break;
				}

				case (ACTION_END_TALK):
				{
					setTalking(sName, false);
					break;
				}
			}
		}

		if (bApplyStatus)
			setAttendeeStatus(sName, nStatus);
	}
}
