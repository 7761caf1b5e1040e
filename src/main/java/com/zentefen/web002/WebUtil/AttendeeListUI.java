/*
 * Shows a "Participants (n)" header above an ArchedPanel. The ArchedPanel holds a ScrollPane
 * around an inner GridBagLayout panel of StatusLabel rows. initLayout places everything with
 * absolute bounds taken from this panel's current size, and only when the container has an inside
 * panel does it set m_bInitialized; until then addLabel, removeLabel and drawAttendees do nothing.
 * drawAttendees grows or shrinks the row pool, never dropping below m_minimumAttendees rows. It
 * then writes each attendee's name and show-status code into the rows and blanks the rest with
 * code 6.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.util.Vector;

// this class draws the live session list of attendees
// which includes display status code for image

public class AttendeeListUI extends Panel {
     /**
      * Set only at the end of initLayout, and only when the container supplied an inside panel.
      */
     boolean m_bInitialized = false;
     public static final int H_MARGIN=2;
     public static final int V_MARGIN=2;
     static final Font HEADER_FONT = new Font( TWebUtil.getDefaultFontName(), Font.BOLD, 13 );
     static final Font ITEM_FONT = new Font( TWebUtil.getDefaultFontName(), Font.BOLD, 11 );
     static final String GIF_DIR = TWebUtil.GetImagesLocation(true);
     /**
      * StatusLabel rows in display order; rows are removed only from the end.
      */
     private Vector m_Labels = new Vector();
     /**
      * Floor on the number of rows, derived in initLayout from the inner panel height.
      */
     int m_minimumAttendees =0;
     private GridBagLayout m_gridbag = new GridBagLayout();
     private GridBagConstraints m_constraints = new GridBagConstraints();
     private Label m_participantsLabel = null;
     private ArchedPanel m_attendeeListContainer = null;
     private ScrollPane m_pane = new ScrollPane();
     private Panel m_panel = new Panel();
     int m_itemHeight = 24;
     /**
      * Seven slots indexed by display code: 0 to 5 come from Attendee.getShowStatus and 6 marks an
      * empty row. initStatusDisplay loads images only into slots 0 to 5.
      */
     Image[] m_defaultImages = new Image[7];
     Color[] m_defaultBgColors = new Color[7];
     Color[] m_defaultFgColors = new Color[7];
    private Color m_outsideColor = null;
	private Color m_insideColor = null;
	
    
	/**
	 * Takes the last row out of both the inner panel and the vector, then re-lays out the pane and
	 * panel.
	 */
	private void removeLabel(){
        if (!m_bInitialized)
            return;
        if(m_Labels.size()>0){
            m_panel.remove((StatusLabel)m_Labels.elementAt(m_Labels.size()-1));
            m_Labels.removeElementAt(m_Labels.size()-1);
        } // if
        m_pane.doLayout();
        m_panel.doLayout();
	}// private void removeLabel
  
    
  private static final double INSIDE_COLOR_FACTOR = 1.2;
   
  /**
   * Only stores the two colours; no child components exist until initLayout runs.
   */
  public AttendeeListUI(Color outsideColor, Color insideColor){
	  m_outsideColor = outsideColor;
	  m_insideColor = insideColor;
  }  // Constructor
  
  /**
   * Uses a null layout and sizes from getBounds(), so the panel must already have its final size;
   * with zero bounds every child gets zero width.
   */
  public void initLayout(){
  		// This is the base panel, add inside panel + list + all labels inside
  		// Clear layout
  		this.setLayout(null);  		
        m_participantsLabel = new Label("Participants" +  " (" + 0 + ")", Label.CENTER) ;
  		this.add(m_participantsLabel);
        m_participantsLabel.setFont(HEADER_FONT);
        this.getToolkit();
        // The header takes a strip one font-height tall, and the container fills the remainder.
        // For example, a height of 200 with a font height of 16 gives a container at y=16 that is
        // 184 tall.
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(HEADER_FONT);
        int fontHeight = fontMetrics.getHeight();
        m_participantsLabel.setBounds(0,0,this.getBounds().width,fontHeight);
        m_attendeeListContainer = new ArchedPanel(new Rectangle(0,m_participantsLabel.getBounds().height,this.getBounds().width,this.getBounds().height-m_participantsLabel.getBounds().height)
                                           ,m_outsideColor, m_insideColor,null ,5,0);
  		this.add(m_attendeeListContainer);
        m_attendeeListContainer.setMargins(H_MARGIN , V_MARGIN);
  		m_attendeeListContainer.initLayout();
          this.initStatusDisplay();
          if(m_attendeeListContainer.getInsidePanel()!=null){
              // The pane is 4 pixels larger than the inside panel and shifted by -2,-2, so it
              // overhangs the panel by 2 pixels on every side.
              m_pane.setSize(m_attendeeListContainer.getInsidePanel().getBounds().width +4
                            ,m_attendeeListContainer.getInsidePanel().getBounds().height+4 );
              m_pane.setLocation(-2,-2);
              m_attendeeListContainer.getInsidePanel().add(m_pane);
              // The inner panel is 20 pixels narrower than the pane and exactly as tall.
              m_panel.setBounds(0,0,         m_pane.getBounds().width - 20,m_pane.getBounds().height);
              m_pane.add(m_panel);
              m_panel.setLayout(m_gridbag);
              m_pane.setBackground(m_attendeeListContainer.getInsideColor());
              // Each label takes a whole grid row (REMAINDER), fills its cell, and absorbs all
              // extra horizontal space.
              m_constraints.fill = GridBagConstraints.BOTH;
              m_constraints.gridwidth = GridBagConstraints.REMAINDER;
              m_constraints.weightx = 1.0;
              // Whole rows that fit, minus one. For example, an inside panel 176 tall gives a pane
              // and panel of 180, and 180/24 = 7, so the minimum is 6 rows.
              m_minimumAttendees = (int)(m_panel.getBounds().height/m_itemHeight) -  1;
              for (int i = 0; i < m_minimumAttendees; i++){
                  addLabel();
              } // for
              doLayout();
              m_pane.doLayout();
              m_panel.doLayout();
              m_attendeeListContainer.doLayout();
              m_bInitialized = true;
          }//if
          this.repaint();
          

     }// public void initLayout(){
    
	/**
	 * Returns null before initialization. Every row shares the same image, colour arrays and font,
	 * and starts as the empty look, code 6.
	 */
	private StatusLabel addLabel() {

		if (!m_bInitialized)
            return null;
		StatusLabel newl = new StatusLabel(m_defaultImages,
										   m_defaultBgColors,
										   m_defaultFgColors,
										   ITEM_FONT, true);
		newl.SetStatus(6);

		m_gridbag.setConstraints(newl, m_constraints);
		newl.setSize(m_panel.getBounds().width -20  ,m_itemHeight);
		// Positions the row one item height below the previous one, so the first row sits at y=24.
		newl.setLocation(0,(m_Labels.size() + 1) * m_itemHeight );
		m_panel.add(newl);

		m_Labels.addElement(newl);
		m_pane.doLayout();
		m_panel.doLayout();
		return newl;

	} // private  void addLabel
       
    /**
     * A null vector or an uninitialized panel leaves the display untouched.
     */
    public void drawAttendees(Vector vecNamesAndStatus){
        if (vecNamesAndStatus == null || !m_bInitialized)
            return;
        m_participantsLabel.setText(
                "Participants" +  " (" + vecNamesAndStatus.size() + ")");                    
        int numToAdd = vecNamesAndStatus.size() - m_Labels.size();
        // Rows are created to reach whichever is larger, the attendee count or the minimum. For
        // example, with a minimum of 6: 0 rows and 3 attendees creates 6; then 10 attendees
        // creates 4 more; then 2 attendees creates none.
        int numToCreate = Math.max(numToAdd,m_minimumAttendees - m_Labels.size());
        for(int i = 0; i < numToCreate ; i++)
            addLabel();
        // remove if to many attendees
        if (numToAdd < 0 && 
            m_Labels.size()> m_minimumAttendees){
            // never go below m_minimumAttendees labels
            int numToRemove = Math.min(m_Labels.size()- m_minimumAttendees,-numToAdd);
            // Continuing that example: 10 rows, 2 attendees and a minimum of 6 give min(4, 8) = 4
            // removals, leaving 6 rows.
            for(int i = 0; i < numToRemove; i++)
                removeLabel();
        }
        
        // fill the labels with the attendees, clear the rest
        for(int i= 0 ; i < m_Labels.size(); i++)
            if (i < vecNamesAndStatus.size()){
                // Each element must be an Attendee, or the cast throws ClassCastException.
                // toString supplies the attendee's name.
                Attendee att = (Attendee) vecNamesAndStatus.elementAt(i);
                ((StatusLabel)m_Labels.elementAt(i)).SetLook(att.toString(),att.getShowStatus());
            }
            else
                 ((StatusLabel)m_Labels.elementAt(i)).SetLook("",6);
    }// public void drawAttendees

    /**
     * Fills image slots to match the codes from Attendee.getShowStatus. Background colours are set
     * only when an inside colour exists. Text uses the negative of the outside colour unless the
     * inside colour is null or equals the default panel colour, in which case text is white.
     */
    public void initStatusDisplay(){
          m_defaultImages[0] = TImgUtil.TGetImage(this,  GIF_DIR + "noVoice.gif" );
          m_defaultImages[5] = TImgUtil.TGetImage(this,  GIF_DIR + "hasVoice.gif" );
          m_defaultImages[1] = TImgUtil.TGetImage(this,  GIF_DIR + "handraise.gif" );
          m_defaultImages[2] = TImgUtil.TGetImage(this,  GIF_DIR + "speakPermission.gif" );
          m_defaultImages[3] = TImgUtil.TGetImage(this,  GIF_DIR + "talking.gif" );
          m_defaultImages[4] = TImgUtil.TGetImage(this,  GIF_DIR + "instructor.gif" );

          if(m_insideColor!=null)
          {
	          for(int i=0;i<m_defaultImages.length;i++)
	              m_defaultBgColors[i] = m_insideColor;
          }
          
                    
          for(int i=0;i<m_defaultImages.length;i++)
          {
	          if(m_insideColor!=null && !m_insideColor.equals(Tablist.getDefaultPanelColor()))
	          	m_defaultFgColors[i] = TWebUtil.getNegative(m_outsideColor );
	          else
	          	m_defaultFgColors[i] = Color.white;
          }
    }// public void initStatusDisplay

} // class AttendeeListUI
