package com.zentefen.web002.WebUtil;

/**
 * The Class CmdList.
 */
public class CmdList {
	/**
	 * Singly linked FIFO. m_tail is null exactly when m_head is, and m_length counts the linked
	 * commands.
	 */
	protected Command m_head = null;
	protected Command m_tail = null;
	protected int m_length = 0;
	public static final int GID_NONE = -1;
	public static final int CID_NONE = -1;

	public static final int GID_LIVE_TALK = 1;
	public static final int CID_LIVE_START_TALK = 1;
	public static final int CID_LIVE_STOP_TALK = 2;
	public static final int CID_LIVE_SET_IN_VOLUME = 3;
	public static final int CID_LIVE_SET_OUT_VOLUME = 4;
	public static final int CID_LIVE_SET_IN_MUTE = 5;
	public static final int CID_LIVE_SET_OUT_MUTE = 6;
	
	/**
	 * Equal to GID_LIVE_TALK, so group filtering treats the two groups as one.
	 */
	public static final int GID_PLAY_STATE = 1;
	public static final int GID_SR_PLAY_STATE = GID_PLAY_STATE + 1;
	
	public static final int GID_SR_SHOW = 3;
	public static final int GID_LINK_SHOW = 4;

	public class Command {
		Command m_cmdNext = null;
		int m_groupID = GID_NONE;
		int m_cmdID = CID_NONE;

		/**
		 * Instantiates a new command.
		 * 
		 * @param groupID
		 *          the group id
		 * @param cmdID
		 *          the command id
		 */
		public Command(int groupID, int cmdID) {
			m_groupID = groupID;
			m_cmdID = cmdID;
		}

		public Command getNext() {
			return m_cmdNext;
		}

		public void setNext(Command cmdNext) {
			m_cmdNext = cmdNext;
		}

		/**
		 * Gets the group id.
		 * 
		 * @return the group id
		 */
		public int getGroupID() {
			return m_groupID;
		}

		/**
		 * Gets the cmd id.
		 * 
		 * @return the cmd id
		 */
		public int getCmdID() {
			return m_cmdID;
		}

		/**
		 * Equals group.
		 * 
		 * @param obj
		 *          the objc
		 * @return true, if equals group
		 */
		public boolean equalsGroup(Command obj) {
			// GID_NONE never matches, so ungrouped commands are never dropped by group filtering.
			// obj must not be null.
			if(getGroupID() != GID_NONE && getGroupID() == obj.getGroupID())
				return true;
			else
				return false;
		}

		/**
		 * Equals command. Return false if the comparing command ids are of CID_NONE
		 * 
		 * @param obj
		 *          the objc
		 * @return true, if equals command
		 */
		public boolean euqalsCmd(Command obj) {
			// CID_NONE never matches, even against another CID_NONE.
			if(getCmdID() != CID_NONE) {
				if(getCmdID() != obj.getCmdID())
					return false;
				else
					return true;
			}
			return false;
		}

	}

	/**
	 * The Class LiveCommand.
	 */
	public class LiveCommand extends Command {
		int m_param = -1;

		/**
		 * Instantiates a new live command.
		 * 
		 * @param groupID
		 *          the group id
		 * @param cmdID
		 *          the command id
		 * @param param
		 *          the param
		 */
		public LiveCommand(int groupID, int cmdID, int param) {
			super(groupID, cmdID);
			m_param = param;
		}

		public int getParam() {
			return m_param;
		}
	}

	/**
	 * The Class JSCommand.
	 */
	public class JSCommand extends Command {
		String m_strCmd;
		Object[] m_params;

		public JSCommand(int groupID, int cmdID, String strCmd, Object[] params, boolean bIsScriptCode) {
			super(groupID, cmdID);
			m_strCmd = strCmd;
			m_params = params;
			m_bIsScriptCode = bIsScriptCode;
		}

		public JSCommand(String strCmd, Object[] params, boolean bIsScriptCode) {
			this(GID_NONE, CID_NONE, strCmd, params, bIsScriptCode);
		}

		boolean m_bIsScriptCode;


		@Override
		public boolean euqalsCmd(Command obj) {
			// Only another JSCommand can match. Without a command id, the script strings are
			// compared ignoring case.
			if(!(obj instanceof JSCommand))
				return false;
			if((getCmdID() != CID_NONE)) {
				if(getCmdID() != obj.getCmdID())
					return false;
				else
					return true;
			}
			return (m_strCmd.equalsIgnoreCase(((JSCommand) obj).m_strCmd));
		}

		@Override
		public String toString() {
			// Script code is sent as given; otherwise a call is built from the function name and
			// params.
			if(m_bIsScriptCode)
				return m_strCmd;
			return TLiveConnect.getJSFunction(m_strCmd, m_params);
		}
	}

	/**
	 * Place the command to the end of the queue
	 * 
	 * @param cmd
	 *          the cmd
	 * @param bFilterGroup
	 *          filter commands of the same group - remove those commands
	 * @param bFilterCmd
	 *          filter equal commands - remove those commands
	 */
	public synchronized void enqueue(Command cmd, boolean bFilterGroup, boolean bFilterCmd) {
		// Drops queued commands matching cmd by group and/or id, waking threads waiting on each
		// dropped command, then appends cmd.
		Command current = null, prev = null;
		Command removed = null;

		if(bFilterGroup || bFilterCmd) {
			current = m_head;
			while(current != null) {
				boolean bRemove = false;
				if(bFilterGroup && cmd.equalsGroup(current))
					bRemove = true;
				if(bFilterCmd && cmd.euqalsCmd(current))
					bRemove = true;
				if(bRemove) {
					removed = remove(prev);
					if(removed != null) {
						synchronized (removed) {
							removed.notifyAll();
						}
					}
				} else {
					// prev moves on only when current is kept. After a removal the next candidate
					// is reread from prev or the head, since current was unlinked.
					prev = current;
				}
				if(prev != null)
					current = prev.getNext();
				else
					current = m_head;
			}
		}

		add(cmd);
	}

	/**
	 * Place the command to the end of the queue.
	 * 
	 * @param cmd
	 *          the cmd
	 */
	private synchronized void add(Command cmd) {
		// A null command is ignored and not counted.
		if(cmd == null)
			return;
		if(m_head == null)
			m_head = m_tail = cmd;
		else {
			m_tail.setNext(cmd);
			m_tail = cmd;
		}
		m_length++;
	}

	/**
	 * Returns the list's size.
	 * 
	 * @return the int
	 */
	public synchronized int size() {
		return m_length;
	}

	/**
	 * Get the command from the head of the queue. returns null if no command is there
	 * 
	 * @return the command
	 */
	public synchronized Command dequeue() {
		return remove(null);
	}

	/**
	 * Removes the command next to the prev command.
	 * 
	 * @param prev
	 *          the prev command. If prev is null, removes the first command
	 */
	private synchronized Command remove(Command prev) {
		Command cmd = null;

		// Removes the head. When head equals tail the list becomes empty, and an empty list
		// returns null.
		if(prev == null) {
			cmd = m_head;
			if(m_head == m_tail) {
				m_tail = m_head = null;
			} else {
				m_head = m_head.getNext();
			}
		} else {
			cmd = prev.getNext();
			if(cmd != null)
				prev.setNext(cmd.getNext());
			// Removing the last command moves the tail back to prev.
			if(prev.getNext() == null) {
				m_tail = prev;
			}
		}
		// Keeps the count at zero when an empty list is dequeued.
		if(m_length > 0)
			--m_length;
		return cmd;
	}

}
