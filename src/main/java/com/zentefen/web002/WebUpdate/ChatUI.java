/*
 * Chat panel that shows incoming messages in a read-only history area and, when the mode allows
 * it, sends typed messages through the collaboration area. Incoming text goes through
 * update(String): each record is parsed by readRecord, formatted by getDisplayString, collected in
 * m_updateBuffer, and appended in one step by endUpdate. Outgoing text goes from Enter in the
 * field or the Send button, through actionPerformed and newMessage, to
 * m_collaboration.TextMessage. initLayout builds the children from getBounds(), so the size must
 * be set before it runs. After stop(), nothing new is shown or sent.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ASPUtils;
import com.zentefen.web002.WebUtil.ArchedPanel;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.Tablist;
import com.zentefen.web002.WebUtil.TegTextArea;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ChatUI extends Panel implements ActionListener, KeyListener {

	/**
	 * Used by both the history area and the input field; it is not final, so a new value affects
	 * only panels laid out afterwards.
	 */
	public	static	Font CHAT_FONT = new Font(TWebUtil.getDefaultFontName(),Font.PLAIN,11);
	public	static	final int H_MARGIN = 2;	// Margins for the arched panels
	public	static	final int V_MARGIN = 0;
	public  static	final char  FLD_PRIVATE_MESSAGE = (char)0x01;
	public  static  final char  IN_RECORD_DELIMITER = (char)0x02;            
	public  static  final char  RECORD_DELIMITER = (char)0x0D;           

	/**
	 * Set once by stop() and never cleared; it blocks sending, endUpdate output and isActive().
	 */
	private boolean			m_bStopped = false;

    private	String          m_userID = "";

	private	ArchedPanel	    m_ArchedHistoryContainer = null;
	private	ArchedPanel	    m_ArchedInteractiveContainer = null;

	private Color	        m_outsideColor = null;
	private Color	        m_insideColor = null;

	private	TegTextArea	    m_chatArea = new TegTextArea("", 0, 0, TegTextArea.SCROLLBARS_VERTICAL_ONLY);	
	private	TextField		m_myMsgArea = new TextField();
	private	Button	        m_sendButton = new Button("Send To:");
	private	Choice	        m_chooseDest = new Choice();
	private	Label           m_chooseDestLabel = new Label();
	/**
	 * Read and written only through the synchronized accessors below.
	 */
	private	int             m_lastTextLine = 0;

    // System
	private	ColaborationArea	m_collaboration = null;

    // Layout
    private GridBagLayout       m_InteractiveAreaGridbag = new GridBagLayout();
    private GridBagConstraints  m_InteractiveAreaConstraints = new GridBagConstraints();

	/**
	 * Bit flags: value 1 allows viewing and value 2 allows sending, so 3 allows both and 2 gives
	 * an input row whose messages are never displayed.
	 */
	private	int	m_nMode;

    /**
     * Holds the formatted lines of one batch; beginUpdate empties it and endUpdate copies it to
     * the history area.
     */
    private StringBuffer m_updateBuffer = new StringBuffer("");
    /**
     * The chooser is enabled only when both viewing and sending are allowed; otherwise it keeps
     * its first item, "Instructor", so messages go to the instructor.
     */
    private void initDefaultReceiver() 
    {
    	if( m_chooseDest.isEnabled() )
    		m_chooseDest.select("All");
    }
    
	/**
	 * With bOffline true only the flag is set and the controls keep their state; otherwise the
	 * input controls are also disabled.
	 */
	public void stop(boolean bOffline)
	{
		m_bStopped = true;
		if (!bOffline)
		{
			m_sendButton.setEnabled(false);
			m_myMsgArea.setEditable(false);
			m_myMsgArea.setEnabled(false);
			m_chooseDest.setEnabled(false);
		}
	}
	private boolean propertiesEnabled()
	{
		if (viewEnabled() && sendEnabled())
			return true;
		return false;
	}
	/**
	 * The field and button follow sendEnabled alone, while the chooser also needs the view bit.
	 */
	private void enableControls()
	{
		m_myMsgArea.setEnabled(sendEnabled());
		m_chooseDest.setEnabled(propertiesEnabled());
		m_sendButton.setEnabled(sendEnabled());

	}
	/**
	 * The null layout matters because initLayout places every child by absolute bounds; a null
	 * userID stays "" so isMe always compares against a string.
	 */
	public ChatUI(String userID, ColaborationArea collaboration, int mode, Color outsideColor, Color insideColor)
	{
		setLayout(null);
        if (userID != null)
            m_userID = userID;
		m_collaboration = collaboration;
		m_nMode = mode;
		m_outsideColor = outsideColor;
		m_insideColor = insideColor;
	}
	public void keyTyped( KeyEvent e)
	{
	}
	/**
	 * Tab in the history area moves focus on to the next component.
	 */
	public void keyPressed( KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_TAB)
		{
			if (e.getSource() == m_chatArea)
				m_chatArea.transferFocus();
		}
	}
	private boolean viewEnabled()
	{
		// Bit 1 of the mode: viewing allowed
		if ((m_nMode &  1) > 0)
			return true;
		return false;
	}
    /**
     * Callers that use update(sender, text, private) directly must call this first, because
     * endUpdate never empties the buffer and would show the previous batch again.
     */
    public synchronized void beginUpdate(){
        m_updateBuffer.setLength(0);
    }
    
    /**
     * Builds one display line, e.g. ("anna", "hi", true) gives "anna(private):hi\n"; a null
     * argument gives "". The extra 3 in the capacity covers ":" and "\n".
     */
    public static String getDisplayString(String destinations, String text, boolean isPrivate){
        if (destinations == null || text == null)
        	return "";
        StringBuffer newBuffer = new StringBuffer(destinations.length() + text.length() + 3 + "(private)".length());
        newBuffer.append(destinations);
        if (isPrivate)
        {
            newBuffer.append("(private)");
        }
        newBuffer.append(":");
        newBuffer.append(text);
        newBuffer.append("\n");
        return newBuffer.toString();
    }
    /**
     * Parses every record in s as one batch, so all the lines appear in a single append.
     */
    private synchronized void updateText(String s)
    {
        beginUpdate();
        int pos = 0;
        // A one-element array serves as an out parameter: the ASPUtils readers store the offset
        // that follows each field there.
        int[] newPos = new int[1];
        int len = s.length();
        while(pos >= 0 && pos < len)
        {
            readRecord(s,pos,newPos,m_updateBuffer);
            pos = newPos[0];
        }
        endUpdate();
    }
    /**
     * A record holds a kind flag, a receiver only when the kind is 1, a sender, then the text. It
     * returns true when the record was shown or skipped as someone else's private message, and
     * false when parsing failed.
     */
    private boolean readRecord(String s, int offset, int[] newOffset, StringBuffer updateBuffer)
    {
        boolean result = false;
        if (offset < 0  || offset >= s.length()) return result;

        int msgKind = 0;
        String receiver = null;
        String sender = null;
        String msgText = null;

        try
        {
            msgKind = ASPUtils.readByteFlagParam(s, offset, newOffset);
            offset = newOffset[0];
            if (msgKind == 1)
            {
                receiver = ASPUtils.readStringParam(s, offset, newOffset);
                offset = newOffset[0];
            }
            sender = ASPUtils.readStringParam(s, offset, newOffset);
            offset= newOffset[0];
            // Example: viewer "bella", kind 1, receiver "erin", sender "anna": neither name
            // matches, so the rest of the record is skipped and nothing is buffered.
            if (msgKind == 1)
            {
                // Private messages are shown only to their sender and receiver
                if (!isMe(receiver) && !isMe(sender))
                {
                    ASPUtils.readToEndRecord(s, offset, newOffset);
                    return true;
                }
            }
            msgText = ASPUtils.readStringParam(s, offset, newOffset);
            // This only adds to the buffer; the line appears on screen at endUpdate.
            update(sender, msgText, msgKind == 1);
            result = true;
        }
        catch(NumberFormatException e)
        {
                // Moves on to the end of the bad record so the records after it can still be read.
                ASPUtils.readToEndRecord(s, offset, newOffset);
        }
        return result;
    }
	synchronized int getLastTextLine()
    {
		return m_lastTextLine;
	}
	synchronized void setLastTextLine(int nLine)
    {
		m_lastTextLine = nLine;
	}
    /**
     * Builds four sample records with kinds 1, 0, 1, 0: the flag, a receiver for the private ones,
     * the sender and the text. Fields are split by 0x02 and each record ends with 0x03.
     */
    private String debugCreateMsgs()
    {
        StringBuffer b = new StringBuffer();
        byte[] msgKinds = new byte[]{1,0,(byte)1,0};
        String[] senders = new String[]{"anna","bella","carl","dave"};
        String[] receivers = new String[]{"erin","fay","gus","hal"};
        String[] messages = new String[]{"private message from anna to erin", "public message from bella", "private message from carl to gus", "public message from dave"};
        for (int i=0; i<msgKinds.length;i++)
        {
            b.append(Byte.toString(msgKinds[i]));
            b.append((char)0x02);
            if (msgKinds[i] == 1)
            {
                b.append(receivers[i]);
                b.append((char)0x02);
            }
            b.append(senders[i]);
            b.append((char)0x02);
            b.append(messages[i]);
            b.append((char)0x03);
        }
        char[] chars = new char[b.length()];
        b.getChars(0,b.length(),chars,0);
        String result = new String(chars);
        return result;
    }

    String getUserID()
    {
    	return m_userID;
    }
	/**
	 * Returns early without a collaboration area. Call it once per instance: a second call adds
	 * the chooser items and the listeners again.
	 */
	public void initLayout()
	{
		if (m_collaboration == null)
			return;		
		int nOptionViewHeight = 0;
		// Bit 2 of the mode: sending allowed
		boolean send = ((m_nMode &  2) > 0);
		int nSendAreaHeight = (send) ? 60 : 0;		
		int nSpaceBetwen = 2;
		int nBorder = 1;
		
        // Example for a 300x200 panel with sending allowed: the history rectangle is (0,2,300,138)
        // and the input rectangle is (2,139,296,61). Without sending, the history is
        // (0,2,300,198).
        Rectangle r = new Rectangle(0, nOptionViewHeight + nSpaceBetwen , getBounds().width, 
                getBounds().height - nSendAreaHeight - (nOptionViewHeight + nSpaceBetwen));
        Rectangle m_newRect = new Rectangle(nSpaceBetwen, r.height + nBorder, 
                getBounds().width - 2 * (nOptionViewHeight + nSpaceBetwen), nSendAreaHeight - nBorder + 2);
		m_ArchedHistoryContainer = new ArchedPanel(r, m_outsideColor, m_insideColor, null, 1, (send) ? 0 : 4);
        m_ArchedHistoryContainer.setBounds(r);
		add(m_ArchedHistoryContainer);
			
		// The text is white unless an inside colour other than the default panel colour is given;
		// in that case it is the negative of the outside colour.
		m_chatArea.setForeground((m_insideColor != null && !m_insideColor.equals(Tablist.getDefaultPanelColor()))
				? TWebUtil.getNegative(m_outsideColor) : Color.white);
		if (m_insideColor != null)
			m_chatArea.setBackground(m_insideColor);
		m_chatArea.setEditable(false);

        
		if (send)
		{
			m_ArchedInteractiveContainer = new ArchedPanel(m_newRect, m_outsideColor, m_insideColor, null, 0, 4);
            m_ArchedInteractiveContainer.setBounds(m_newRect);
			add(m_ArchedInteractiveContainer);
		}
		m_ArchedHistoryContainer.setMargins(H_MARGIN, V_MARGIN);
		if (m_ArchedInteractiveContainer != null)
			m_ArchedInteractiveContainer.setMargins(H_MARGIN, V_MARGIN);
		m_ArchedHistoryContainer.initLayout();
		if (m_ArchedInteractiveContainer != null)
			m_ArchedInteractiveContainer.initLayout();
		if (m_ArchedHistoryContainer != null && m_ArchedHistoryContainer.getInsidePanel() != null)
		{
			m_ArchedHistoryContainer.getInsidePanel().setLayout(null);
			int MARGIN = 3;
			// The area is offset by 3 px and made 6 px larger on each axis, so its own edges lie
			// outside the inside panel's visible region.
			m_chatArea.setLocation(-MARGIN, -MARGIN);
			m_chatArea.setSize(m_ArchedHistoryContainer.getInsidePanel().getSize().width + 2 * MARGIN, 
					m_ArchedHistoryContainer.getInsidePanel().getSize().height + 2 * MARGIN);
			m_ArchedHistoryContainer.getInsidePanel().add(m_chatArea);
			m_chatArea.setFont(CHAT_FONT);
			m_chatArea.setEnabled(true);
		}
		if (m_ArchedInteractiveContainer != null && m_ArchedInteractiveContainer.getInsidePanel() != null)
		{
            // The first row is the message field across the full width; the second row holds the
            // button (weight .2) and the chooser (weight .3, rest of the row).
            m_ArchedInteractiveContainer.getInsidePanel().setLayout(m_InteractiveAreaGridbag);

            m_InteractiveAreaConstraints.fill = GridBagConstraints.BOTH;
            m_InteractiveAreaConstraints.weightx = 1f;
            m_InteractiveAreaConstraints.gridwidth = GridBagConstraints.REMAINDER;
            m_InteractiveAreaConstraints.insets = new Insets(0,5,0,5);
            m_InteractiveAreaConstraints.weighty = 0;
            m_InteractiveAreaGridbag.setConstraints(m_myMsgArea, m_InteractiveAreaConstraints);
            m_myMsgArea.setForeground(Color.black);
            m_myMsgArea.setFont(CHAT_FONT);
			m_ArchedInteractiveContainer.getInsidePanel().add(m_myMsgArea);
            
            m_InteractiveAreaConstraints.gridwidth = 1;
            m_InteractiveAreaConstraints.weightx = .2;
            m_InteractiveAreaConstraints.weighty = 0;
            m_InteractiveAreaConstraints.insets = new Insets(4,5,0,5);
            m_InteractiveAreaGridbag.setConstraints(m_sendButton, m_InteractiveAreaConstraints);
			m_ArchedInteractiveContainer.getInsidePanel().add(m_sendButton);
			// The first item added becomes the selection, so "Instructor" is the default until
			// initDefaultReceiver runs.
			m_chooseDest.addItem("Instructor");
			m_chooseDest.addItem("All");
            
			m_InteractiveAreaConstraints.weightx = .3;
            m_InteractiveAreaConstraints.gridwidth = GridBagConstraints.REMAINDER;
            m_InteractiveAreaConstraints.insets = new Insets(4,5,0,5);
            m_InteractiveAreaGridbag.setConstraints(m_chooseDest, m_InteractiveAreaConstraints);
            m_ArchedInteractiveContainer.getInsidePanel().add(m_chooseDest);

		}
		// This must come before initDefaultReceiver, which tests whether the chooser is enabled.
		enableControls();		// Will set the initial state of the controls.
		initDefaultReceiver();
		m_myMsgArea.addActionListener(this);
		m_sendButton.addActionListener(this);
        
        doLayout();
        if (m_ArchedHistoryContainer != null)
            m_ArchedHistoryContainer.doLayout();
        if (m_ArchedInteractiveContainer != null)
            m_ArchedInteractiveContainer.doLayout();

	}
	/**
	 * Enter in the field and a click on the button both send, unless the panel was stopped.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == m_myMsgArea)
		{
			if (!m_bStopped)
				newMessage();
		}
		else if (evt.getSource() == m_sendButton)
		{
			if (!m_bStopped)
				newMessage();
		}
	}
	public void keyReleased( KeyEvent e)
	{
	}
    /**
     * The batch is dropped from display when the panel is stopped or viewing is off, but it stays
     * in the buffer until the next beginUpdate.
     */
    public synchronized void endUpdate(){
        if (!m_bStopped 
                && viewEnabled() 
                && m_updateBuffer.length() >0)
        {
            m_chatArea.append(m_updateBuffer.toString());
        }
        
    }
    
	/**
	 * Formats one message and adds it to the current batch; it is synchronized with beginUpdate
	 * and endUpdate, so batches from different threads do not mix.
	 */
	public synchronized void update(String senderID, String msgText, boolean isPrivate)
	{
        String appendum = getDisplayString(senderID, msgText, isPrivate);
        m_updateBuffer.ensureCapacity(m_updateBuffer.length() + appendum.length());
        m_updateBuffer.append(appendum);        
	}
	/**
	 * Entry point for raw record text: parses and displays the whole string as one batch.
	 */
	public void update(String s)
    {
		updateText(s);
	}
	/**
	 * Empty text is ignored. The field is cleared before sending and restored if TextMessage
	 * reports TEXT_MSG_FAIL, and content[0] receives the failure description.
	 */
	private void newMessage()
	{
		String message = m_myMsgArea.getText();
		if (message.length()  > 0)
		{
			m_myMsgArea.setText("");
			String[] content = new String[1];
			// 1 sends to the instructor only when "Instructor" is selected; any other choice sends
			// 0.
			int sendToTeacher = (m_chooseDest.getSelectedItem().compareTo("Instructor") == 0) ? 1 : 0;
			if (m_collaboration != null && m_collaboration.TextMessage(message, sendToTeacher, content) == ColaborationArea.TEXT_MSG_FAIL)
			{
				m_myMsgArea.setText(message);
				String errorMsg = "failed ";
				errorMsg += "to send message.\n";
				if (content[0] != null)
					errorMsg += " Error description: " + content[0];
				m_collaboration.showMB("Zentefen", errorMsg);
			}
		}
	}
	public void clear()
	{
		m_chatArea.setText("");
	}
	/**
	 * Exact, case-sensitive match against the user ID; the argument must not be null, since
	 * String.compareTo throws on null.
	 */
	private boolean isMe(String sender)
	{
		if (m_userID.compareTo(sender) != 0)
			return false;
		return true;
	}
	/**
	 * True while the input field holds unsent text.
	 */
	public boolean isWritingMsg()
	{
		if (m_myMsgArea != null)
		{
			if (m_myMsgArea.getText().length() == 0)
				return false;
			else 
				return true;
		}
		else 
			return false;		
	}
	/**
	 * Sending needs a collaboration area, the value-2 mode bit and the collaboration area's
	 * permission for user messages.
	 */
	private boolean sendEnabled()
	{
		if (m_collaboration != null)
		{
			if (((m_nMode &  2) > 0) && (m_collaboration.getAllowUserMessages()))
                return true;
		}
		return false;
	}
	/**
	 * Active means not stopped and viewing allowed.
	 */
	public boolean isActive()
	{
		if (m_bStopped)
			return false;
		if (!viewEnabled())
			return false;
		return true;
	}
	
}
