package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;
import com.zentefen.web002.WebUtil.WarpText;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/** class|interface :	WizardBase
 *
 *  Description :	this is a virtual wizard class that implementes all platform
 *                  independent wizard facilities
 *
 */

public abstract class WizardBase extends Applet implements ZentefenListener
{

	/**
	 * Index of the current test, advanced only by the Yes button. Subclasses react to it in
	 * SetPage().
	 */
	int m_nCurrentTest = 0;

	static final String IMG_FOLDER = "images";
	static final String MEDIA_FOLDER = "media";
	static final String BG_FILE =	IMG_FOLDER + "/wizard.gif";
	Image m_imgBg = null;
	
	protected abstract void clearPages();
	
	public void paint(Graphics g)
	{
		if (g == null)
			return;

		super.paint(g);
		if (TWebUtil.pantherRefresh())
		{
			if (m_btnNext!=null)
				m_btnNext.repaint();
			if (m_btnHelp!=null)
				m_btnHelp.repaint();
		}

		// draw background
		if (m_imgBg != null)
			g.drawImage(m_imgBg, 0, 0, null);
	}
	
	protected void initWizard()
	{
		m_imgBg = TImgUtil.getImage(getCodeBase(), BG_FILE, true, this);
		TImgUtil.loadImage(m_imgBg, this);		
		// display page
		paint(getGraphics());

		final boolean bMac = TWebUtil.isMRJ();	// NEVER CHANGE TO MAC (!!!)

		String	txFontName = getFont().getName();

		// Under MRJ the bold font size is fixed at 12. Elsewhere it keeps the applet font's size.
		Font font = new Font(txFontName, Font.BOLD, bMac?12:getFont().getSize());

		Dimension size = getSize();

		m_btnNext = new TegButton(YES,Color.red,Color.red,Color.gray,true,false,Color.white,Color.white);
		m_btnNext.setToolTip(CONTINUE);	
		m_btnNext.addZentefenListener(this);
		// use font that is supported by browser/os
		m_btnNext.setFont(font);

		m_btnHeight = m_btnNext.getTextHeight();
		int nWidth = m_btnNext.getTextWidth();
		add(m_btnNext);
		// Yes sits at the lower left of the page area, for example x = 249 + 70 = 319 and y =
		// height - button height - 10.
		m_btnNext.setBounds(PAGE_LEFT + NEXT_MARGIN_X, size.height - m_btnHeight - MARGIN, nWidth, m_btnHeight);

		// help button, labelled 'No'
		m_btnHelp = new TegButton(NO, Color.red,Color.red,Color.gray,true,false,Color.white,Color.white);
		m_btnHelp.setToolTip(HELP);
		m_btnHelp.addZentefenListener(this);
		// use font that is supported by browser/os
		m_btnHelp.setFont(font);
		add(m_btnHelp);
		int nHelpWidth = m_btnHelp.getTextWidth();
		// getPageRectangle() reads m_btnNext's bounds, so this must come after Yes is placed.
		m_btnHelp.setBounds(
			getPageRectangle().x + getPageRectangle().width - nHelpWidth - NEXT_MARGIN_X ,
			size.height - m_btnHeight - MARGIN, nHelpWidth, m_btnHeight);
	}
	
	static final int PAGE_LEFT = 249;
	static final int PAGE_TOP = 67;
	/**
	 *  Property. Returns page rectangle
	 */	
	protected Rectangle getPageRectangle()
	{
		// Static and computed only once, so it is shared by every wizard in this class loader, and
		// later size changes are ignored. It needs m_btnNext to be already placed.
		if (g_pageRect == null)
		{		
			Dimension size = getSize();
			// With width 600 and Yes at y 300, the result is (249, 67, 351, 233).
			g_pageRect = new Rectangle(PAGE_LEFT, PAGE_TOP, size.width - PAGE_LEFT, m_btnNext.getBounds().y - PAGE_TOP);
		}
		
		return g_pageRect;
	}
	
	static final int MARGIN = 10;
	
	static final int NEXT_MARGIN_X = 70;
		
	TegButton m_btnNext;
	TegButton m_btnHelp;


	// button height for calculating positions	
	int m_btnHeight = 0;

	static final String	 FINISH_TEXT = "Congratulations, you have completed all of the tests, \n \n and are now ready to view a Zentefen session.";
	static final String YES = "Yes";
	static final String NO = "No";

	
	static final String CONTINUE = "Continue";
	static final String HELP = "Open help";
	
	TMessageBox2 m_MB = null;


	private static Rectangle g_pageRect = null;
	/**
	 * Y of the next check row. Each addCheck() advances it by the label height, so rows stack in
	 * call order from 150.
	 */
	int m_iCheckMarkY = 150;

	
	Image m_imgChecked;
	Image m_imgUnchecked;


	protected abstract String getHelpPage();
	protected int getLastTest()
	{
		return 0;
	}
	
	protected int getFirstTest()
	{
		return 0;
	}
	
	/**
	 *  replaces the test page and buttons with the finish text
	 */
	private void setFinishPage()
	{
		// hide test and display finish message
		clearPages();

		// With both buttons gone, no further ZentefenAction can advance or open help.
		remove(m_btnNext);
		remove(m_btnHelp);

		// update text
		final WarpText wtFinish = new WarpText();

		wtFinish.setRowSpacing(7);

		// use font that is supported by browser/os
		
		wtFinish.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
		wtFinish.setForeground(Color.black);
		wtFinish.setBackground(Color.white);
		wtFinish.setText(FINISH_TEXT);

		// calculate bounds	
		int nHeight = wtFinish.getTextHeight(getPageRectangle().width);

		TWebUtil.addAtZorder(this, wtFinish, 0);
		// This centers the text vertically. For a page height of 233 and a text height of 100, y =
		// 67 + 66 = 133.
		wtFinish.setBounds(getPageRectangle().x,getPageRectangle().y + (getPageRectangle().height - nHeight) / 2, getPageRectangle().width, nHeight);
	}

	/**
	 * Add the test label. If checked, place check mark
	 * @param txImgPath test label image path
	 * @param bChecked	whether to show the checked mark
	 */	
	TegButton addCheck(String txImgPath, boolean bChecked)
	{
		Image img =	getImage(txImgPath);	
		// create button and put image
		TegButton btn = new TegButton(img,img, img, false);
		
		int nHeigth = btn.getHeigth();
		int nWidth = btn.getWidth();
		// add to page
		btn.setBounds(0, m_iCheckMarkY, nWidth, nHeigth);
		btn.setEnabled(false);
		add(btn);

		// add check mark
		Image imgCheck =  bChecked ? m_imgChecked : m_imgUnchecked;
		// The returned button is the check mark, not the label, so callers can later swap it with
		// changeCheck().
		btn =  new TegButton(imgCheck, imgCheck, imgCheck, false);
		btn.setBounds(nWidth, m_iCheckMarkY, btn.getWidth(), btn.getHeigth());
		// do not exchange UI info
		btn.setEnabled(false);
		add(btn);
		
		m_iCheckMarkY += nHeigth;		
		return btn;
	}
	
	/**
	 *  top coord for page
	 */
	int getPageTop()
	{
		return 60;
	}

	/**
	 *  left coord for page
	 */
	int getPageLeft()
	{
		return PAGE_LEFT - 7;
	}
	
	
	/**
	 *  Shows the finish page after the last test
	 */	
	void SetPage()
	{
		// Only the step right after the last test shows the finish page. Further steps do nothing
		// here.
		if (m_nCurrentTest == getLastTest() + 1)
			setFinishPage();
	}
	

	
	/**
	 *  Loads image and waits
	 * 	@param txImgPath image path
	 */	
	Image getImage(String txImgPath)
	{
		Image img = getImage(getCodeBase(), txImgPath);
		TImgUtil.loadImage(img, this);
		return img;	
	}

	
	public void showMB(String txTitle, String txMessage)
	{		
		// A single message box is reused, and only its title changes.
		if (m_MB == null)
			m_MB = new TMessageBox2(txTitle);
		else
			m_MB.setTitle(txTitle);
	
		TWebUtil.addAtZorder(this, m_MB, 0);
		m_MB.show(txMessage, getSize());
	}
	
	/**
	 *  replace the check mark button with a new one. We cannot use repaint
	 */	
	TegButton changeCheck(TegButton btnNoCheck, boolean bChecked)
	{
		// The old button is removed, so callers must replace their reference with the returned
		// button.
		Point pop = btnNoCheck.getLocation();		
		
		// remove and create new instance of check mark
		remove(btnNoCheck);
		Image imgCheck =  bChecked ? m_imgChecked : m_imgUnchecked;
		TegButton btnCheck =  new TegButton(imgCheck, imgCheck, imgCheck, false);
		btnCheck.setLocation(pop);
		// The size comes from the old button's preferred size, not from its bounds.
		btnCheck.setSize(btnNoCheck.getPreferredSize());
		
		btnCheck.setEnabled(false);
		add(btnCheck);
		
		return btnCheck;
	}
	
		
	/** Applet init call. Checks the browser and does basic init functionality
	 */
	public void init()
	{
		// The first applet registered is kept. The wizard applet is always set.
		if (TWebUtil.getApplet() == null)
			TWebUtil.setApplet(this);
		
		TWebUtil.setWizardApplet(this);
		TDebugOut.setDebugMode(this);
		setBackground(Color.white);
		TDebugOut.println(3, "Wizard init() called");

		// check whether we can run
		if (!TWebUtil.checkBrowser(this))
			return;
			
		// tell browser we succeeded
		TWebUtil.ExecuteJSFunction(this, "setLoadedOK", null, -1, -1);
	
		
		// use our layout for simple positioning
		setLayout(null);
	}
	
	public void ZentefenAction(ZentefenEvent e)
	{
		if (e == null)
			return;
		
		if (e.getSource() == m_btnNext)
		{
			// There is no upper bound here. Once the finish page appears, the button is removed.
			m_nCurrentTest++;
			SetPage();
		}

		else if (e.getSource() == m_btnHelp)
		{
			// A null page means the current step has no help.
			String txHelpPage = getHelpPage();
			if (txHelpPage != null)
				TWebUtil.ShowDocument(this, txHelpPage, "_blank");
		}
	}
}
