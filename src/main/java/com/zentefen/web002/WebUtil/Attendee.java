/*
 * Holds one live-session participant: name, id, status bit flags, hand-raise time, instructor flag
 * and talking flag. Every setter returns true only when the stored value actually changes, and
 * copy combines those results to report whether anything differed. setStatus also updates the
 * instructor flag from the instructor bit. getShowStatus ranks the state into one display code
 * that AttendeeListUI uses as an index into its image and colour arrays.
 */
package com.zentefen.web002.WebUtil;

// this class stores information about the users watching the class in real time

public class Attendee {

	/**
	 * Bit flags combined with OR in m_status, and each test masks one bit; for example, status
	 * 0x0C means both a raised hand and speak permission.
	 */
	public static final int STAT_FLD_CAN_VOICE = 0x01;
	public static final int STAT_FLD_INSTRUCTOR = 0x02;
	public static final int STAT_FLD_SPEAK_PERMISSION = 0x04;
	public static final int STAT_FLD_HANDRAISE = 0x08;
	public static int USER_ID_UNINIT = -1;
	
	private int m_updateVerify = 0;	
	private String m_name = "";		
	private int m_status = 0;
	/**
	 * A value of -1 means no hand is raised; getCanRaiseHand compares against exactly -1.
	 */
	private double m_handRaiseTime = -1;
	private boolean m_isInstructor = false;
	private boolean m_bIsTalking = false;
	private int m_id = USER_ID_UNINIT;
	
	public boolean getHasPermission()	{ return (getStatus()& Attendee.STAT_FLD_SPEAK_PERMISSION)!=0;	}
	/**
	 * Returns false when the time is unchanged, so copy can tell whether anything differed.
	 */
	public boolean setHandRaiseTime(double time)
	{
		if(time==m_handRaiseTime)
			return false;
		m_handRaiseTime = time; 
		return true;
	}

	public void setUpdateVerification(int updateNum) 
	{
		m_updateVerify = updateNum;
	}

	// returns the display status code shown next to the attendee name
	public int getShowStatus()
	{
	
		// Codes are ranked in this order: talking 3, instructor 4, speak permission 2, hand raise
		// 1, can voice 5, otherwise 0. For example, status 0x0C for a non-talking, non-instructor
		// attendee yields 2, because permission is tested before hand raise.
		if(m_bIsTalking)
			return 3;
		else if (m_isInstructor) 
			return 4;
		else
		{
			int st = getStatus();
			if((st & STAT_FLD_SPEAK_PERMISSION)!=0)
				return 2;
			else if((st & STAT_FLD_HANDRAISE)!=0)
				return 1;
			else if((st & STAT_FLD_CAN_VOICE)!=0)
				return 5;
			else 
				return 0;
		}
	}

	public int getID() {   		return m_id;	}
	public boolean setID(int id)
	{
		if(m_id == id)
			return false;
		m_id = id;
		return true;
	}

	public int getUpdateVerification() 
	{
		return m_updateVerify;
	}
	/**
	 * Tests the instructor bit in the status rather than m_isInstructor, and also requires the
	 * hand-raise time to be exactly -1.
	 */
	public boolean getCanRaiseHand() {  	
		return ((getStatus()&STAT_FLD_INSTRUCTOR)==0) && (m_handRaiseTime == -1);	
	}

	public String toString()	{		return getName();	}

	public Attendee()
	{
	}
	
	public Attendee(String name, boolean isInstructor)
	{
		setName(name);
		setIsInstructor(isInstructor);
	}

	/**
	 * setStatus runs before setIsInstructor, so the explicit isInstructor argument wins. For
	 * example, status 0x02 with false leaves m_isInstructor false even though the bit is set.
	 */
	public Attendee(String name, int status,double handRaise , boolean isInstructor)
	{
		setName(name);
		setStatus( status);
		setHandRaiseTime(handRaise);
		setIsInstructor( isInstructor);
	}

	public Attendee(String name, int id, boolean isInstructor)
	{
		setName(name);
		setID( id);
		setIsInstructor( isInstructor);
	}
	public Attendee(String name, int id, int status,double handRaise , boolean isInstructor)
	{
		setName(name);
		setID( id);
		setStatus(status);
		setHandRaiseTime(handRaise);
		setIsInstructor(isInstructor);
	}
	
	public boolean setTalking(boolean talking)
	{
		if(talking==m_bIsTalking)
			return false;
		m_bIsTalking = talking;
		return true;
	}
	public boolean getIsATalker()
	{
		int st = getStatus();
		return ((st & STAT_FLD_HANDRAISE)!=0 || (st & STAT_FLD_SPEAK_PERMISSION)!=0 || getIsTalking());
	
	}

	
	public boolean getIsHandRaise()	{return (getStatus() & STAT_FLD_HANDRAISE)!=0;	}
	
	/**
	 * Copies status, hand-raise time, instructor and talking flags, and the name only when
	 * CopyName is set; the id is never copied. The update-verification number is always copied and
	 * never counts as a change.
	 */
	public boolean copy(Attendee aOther, boolean CopyName)
	{
		boolean bChanged = false;
		if(CopyName)
			bChanged = setName(aOther.getName());
		if(setStatus(aOther.getStatus()))
			bChanged = true;
		if(setHandRaiseTime(aOther.getHandRaiseTime()))
			bChanged = true;
		// Comes after setStatus, so the other attendee's instructor flag overrides the one derived
		// from its status bits.
		if(setIsInstructor(aOther.getIsInstructor()))
			bChanged = true;
		if(setTalking(aOther.getIsTalking()))
			bChanged = true;
		setUpdateVerification(aOther.getUpdateVerification());
		return bChanged;
	}

	public boolean getIsInstructor()	{ return m_isInstructor;	}
	public boolean setIsInstructor(boolean isInstructor)
	{
		if(m_isInstructor==isInstructor)
			return false;
		m_isInstructor = isInstructor;
		return true;
	}
	
	public int getStatus() {  
		return m_status;	
	}
	
	public String getName() {  
		return m_name;	
	}

	public boolean setName(String name) 
	{
		// Names are compared by value, so an equal name held in a different String object
		// reports no change.
		if(m_name==name || (m_name!=null && m_name.equals(name)))
			return false;
		m_name = name;
		return true;
	}

	public boolean setStatus(int newStatus) 
	{
		boolean bChanged = false;
		// The early return means that, past this point, the result is always true.
		if(m_status==newStatus)
			return bChanged;
		int oldStatus = m_status;
		m_status = newStatus;
		
		//this is just to make sure that if somebody gives you instructor status then you are
		// also an instructor
		setIsInstructor((m_status& STAT_FLD_INSTRUCTOR)!=0);
	
		return (oldStatus != m_status);

	}

	/**
	 * Resets everything except m_id and the talking flag.
	 */
	public void clear()
	{
		m_isInstructor = false;
		m_status = 0;
		m_handRaiseTime = -1;
		m_name = "";
		m_updateVerify = 0;
	}
	public boolean getIsTalking() { return m_bIsTalking;	}
	public double getHandRaiseTime() { return m_handRaiseTime;	}
}
