/*
 * Panel that can hold an institution logo button built from applet parameters; a click opens the
 * configured link in a new browser window. start sets the null layout and background and publishes
 * the instance in a static field, which stop and the constructor clear. showInstLogo can move the
 * logo into another container, centred at the bottom, and getLogoSpace reports the area left after
 * the visible components.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;

public class BookmarkControl extends Panel implements ZentefenListener  {

	// institution logo
	TegButton m_InstLogo = null;
	/**
	 * Link and tooltip read from applet parameters in loadInstLogo.
	 */
	String m_sInstLink = null;
	String m_sInstTooltip = null;
	int m_iInstLogoH = 0;

	/**
	 * Set only by start, so it is null between construction and start and again after stop.
	 */
	static BookmarkControl g_bookmarkControl = null;
	Applet m_applet = null;
		
	public void stop() {
		g_bookmarkControl = null;
	}

	public void removeInstLogo(){
		if(m_InstLogo != null){
			if(m_InstLogo.getParent() != null){
				// Zero bounds are applied before removal so the button leaves no painted area
				// behind.
				m_InstLogo.setBounds(0,0,0,0);
				m_InstLogo.getParent().remove(m_InstLogo);
			}
		}
	}

	public BookmarkControl(Applet applet) {
		m_applet = applet;
		g_bookmarkControl = null;
	}

	public void loadInstLogo() {
		// load user img - if exists
		String userImgName = m_applet.getParameter("UserImg");
		
		// No logo is built when the parameter is missing or empty.
		if (userImgName!= null && userImgName.compareTo("") != 0) {
			m_sInstLink = m_applet.getParameter("UserImgLink");
			m_sInstTooltip = m_applet.getParameter("UserImageToolTip");

			// Without a non-empty link the button is disabled and gets no tooltip or click
			// listener.
			boolean bEnabled = (m_sInstLink != null && m_sInstLink.compareTo("") != 0);
			boolean bUsePlayerScalingVal = true;
				
			// Player scaling is turned off for the image when running in the editor.
			if(TWebUtil.IsEditor()){
				bUsePlayerScalingVal = false;
			}
			
			// The image is loaded before the button is built.
			Image img = TImgUtil.getImage(m_applet.getCodeBase(), userImgName, bUsePlayerScalingVal, m_applet);
			TImgUtil.loadImage(img, this);
			m_InstLogo = new TegButton(img, img, img, bEnabled);

			if (bEnabled) {
				if (m_sInstTooltip == null || m_sInstTooltip.length() == 0)
					m_sInstTooltip = m_sInstLink;
				m_InstLogo.setToolTip(m_sInstTooltip);
			}
			
			this.add(m_InstLogo);
			// handle click events from this button
			if (bEnabled)
				m_InstLogo.addZentefenListener(this);
				
                        // Stored height later used by showInstLogo to bottom-align the logo.
                        m_iInstLogoH = m_InstLogo.getHeigth();
		}
	}
	
	public void start() {
		TDebugOut.setDebugMode(m_applet);
		TDebugOut.println(3, "BookmarkControl init start.");

		setLayout(null);
		setBackground(TWebUtil.getBgColor(m_applet));


		TDebugOut.println(3, "BookmarkControl init end.");
		g_bookmarkControl = this;
	}

	//-----------------------------------------------
	public void showInstLogo( Container panel, Dimension prefSize) {
		// Does nothing when loadInstLogo built no logo.
		if (m_InstLogo == null)
			return;
			
		if(panel.isAncestorOf(m_InstLogo) == false){
			panel.add(m_InstLogo);
		}
			
		// Example: a 300-wide, 200-high panel with a 100-wide logo 40 high gives position (100,
		// 160).
		m_InstLogo.setBounds(
			(panel.getSize().width - m_InstLogo.getWidth()) / 2,
			panel.getSize().height - m_iInstLogoH);
                        
                // A preferred size, when given, is applied after positioning and does not change
                // the position.
                if(prefSize != null){
                    m_InstLogo.setSize(prefSize);
                }
	}
	
	//-----------------------------------------------
	public Point getLogoSpace() {
		int width = getSize().width;
		int height = getSize().height;
		
		// Subtract the height of each displayed component
		int nComp = getComponentCount();
		for (int i =0; i< nComp; i++) {
			Component comp = getComponent(i);
			// Components with no graphics context, i.e. not displayable, are not subtracted.
			if (comp == null || comp.getGraphics() == null)
				continue;
			height -= comp.getBounds().height;
		}
		
		return new Point(width, height);
	}


	//-------------------------------------------------------------------
        public void ZentefenAction(ZentefenEvent e) {
                // Check if the given event is valid.
                if (e == null)
                        return;
               
     	        // Only clicks on the logo button are handled; the link opens in a "_blank" window.
     	        if (e.getSource() == m_InstLogo) 
                 // take care of institution logo
                   TWebUtil.ShowDocument(m_applet,m_sInstLink,"_blank");       
        }
}
