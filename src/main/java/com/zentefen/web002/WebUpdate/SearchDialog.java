/*
 * Builds a search panel over the timed text of a presentation. loadSearchDB collects slides, notes
 * and speech from search.xml, captions from ClosedCaptions.xml, and links, bookmark thumbnails and
 * chat messages from the applet; it stores each one as a text plus a time in seconds. Pressing
 * Enter in the text field or the button runs search, which lowercases the query and scans every
 * category for substring matches. Each hit adds one padded row to the list, and its time goes into
 * m_vResultsTimes at the same index. Choosing a row hides the panel and seeks playback to that
 * time. Row column widths come from m_fldSize, which paint fills when it first builds its back
 * buffer, so row layout depends on paint having run.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.BookmarkInfo;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.UrlsFile;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;
import com.zentefen.web002.WebUtil.XMLElementCollection;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SearchDialog extends Panel implements ActionListener
{

	static final String WALLPAPER_NAME		= TWebUtil.GetImagesLocation(true) + "searchbg.gif";
	/**
	 * Width of the content area; whatever is left of the window width is split evenly into the
	 * margin m_lefttop.
	 */
	static final int INNER_WIDTH			= 585+30;
	static final int LISTBOX_H				= 230;
	static final int ROUNDNESS				= 25;
	
	static Font Fnt_Dummy				= new Font("Dummy", Font.BOLD, 30);
	static Font Fnt_Title				= new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 30);	
	static Font Fnt_Fixed				= new Font("Monospaced", Font.PLAIN, 11 );

	/**
	 * Line breaks in caption text become a space so each caption fits on one list row.
	 */
	static final char[]	UNWANTED_CHARS	= new char[]{'\r','\n'};
	static final char REPLACEMENT_CHAR	= ' ';
	
	static final String XML_SEARCH_FILENAME = "search.xml";
	static final String XML_CC_FILENAME = "ClosedCaptions.xml";
	
	/********** members **********/
	TextField m_txtSearch;
	Button m_btnSearch;
	List m_lstResults;
	Label m_lblType;
	Label m_lblResults;
	
	Image m_wallPaperImage					= null;	// image
	int m_w, m_h;									// window width and height
	/**
	 * Margin used on all four sides, set in the constructor; for example a window width of 815
	 * gives (815 - 615) / 2 = 100.
	 */
	int m_lefttop;
	
	WebUpdate m_wu							= null;
	/**
	 * Pixel widths of the padded row fields (blank lead, location, time), filled by the first
	 * paint.
	 */
	int[] m_fldSize						= new int[3];
	/**
	 * Back buffer built once by paint and then only copied to the screen.
	 */
	Image m_memImage						= null;
	
	/**
	 * Position that UILayout reserves for the search field, which setVisible creates on first
	 * show.
	 */
	int m_textEditY = 0;
	int m_textEditX = 0;
	
	Vector m_vSlides			= new Vector();
	Vector m_vNotes		= new Vector();
	Vector m_vSpeech			= new Vector(); 
	Vector m_vBookmarks			= new Vector();
	Vector m_vURLs				= new Vector();
	Vector m_vCC				= new Vector();
	Vector m_vMsgs				= new Vector();

	/**
	 * Parallel to the rows of m_lstResults: element i is the time in seconds of row i, read back
	 * when a row is chosen.
	 */
	Vector m_vResultsTimes		= new Vector(); // Holds time for each Item

	/**
	 * Matches a plain substring of the lowercased item text, so searchTokens must already be
	 * lowercase; an empty query matches every item whose text is not null. Each hit becomes a row
	 * of blank lead, category name, time string and text.
	 */
	void searchCategorty(Vector vItems, String strContext, String searchTokens)
	{
		boolean  bForceEnglish = TWebUtil.isSunVM();
		for(int i=0; i < vItems.size(); i++)
		{
			searchItem si = (searchItem) vItems.elementAt(i);
			if(si.str != null && si.str.toLowerCase().indexOf(searchTokens)!=-1)
				this.addResult(
					getDisplayResult(
						new String[]{"", strContext, TWebUtil.parseSecToTimeString(si.time), si.str },
						bForceEnglish),
					si.time);
		}
	}

	/**
	 * Clears the list and m_vResultsTimes together so row indexes keep matching stored times. The
	 * list is hidden and the button disabled while it fills. Categories are scanned in a fixed
	 * order, so caption hits always come first.
	 */
	void search()
	{
		this.m_lstResults.setVisible(false);
		this.m_btnSearch.setEnabled(false);
		Cursor cc = this.getCursor();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.m_lstResults.removeAll();
		m_vResultsTimes.removeAllElements();
		
		String searchTokens = this.m_txtSearch.getText().toLowerCase();
		
		searchCategorty(m_vCC, "Closed Captions", searchTokens);
		searchCategorty(m_vSlides, "Slides", searchTokens);
		searchCategorty(m_vNotes, "Notes", searchTokens);
		searchCategorty(m_vURLs, "Links", searchTokens);
		searchCategorty(m_vBookmarks, "Bookmarks", searchTokens);
		searchCategorty(m_vSpeech, "Speech", searchTokens);		
		searchCategorty(m_vMsgs, "Chat messages", searchTokens);

		this.setCursor(cc);
		this.m_btnSearch.setEnabled(true);
		this.m_lblResults.setText(this.m_lstResults.getItemCount() + " " + "results found.");
		this.m_lstResults.setVisible(true);
	}

	/**
	 * UILayout must run after m_w, m_h, m_lefttop and the wallpaper are set, because it places
	 * every control from them; loadSearchDB then fills the category stores.
	 */
	public SearchDialog(WebUpdate wu)
	{
		this.m_wu = wu;

		this.setLayout(null);
		this.setBackground(TWebUtil.getBgColor(this.m_wu));
		
		m_wallPaperImage = TImgUtil.TGetImage(this, WALLPAPER_NAME);
		
		m_w = WebUpdate.WB_SIZE.width;
		m_h = WebUpdate.WB_SIZE.height;

		m_lefttop = (m_w - INNER_WIDTH) / 2;
		
		// set invisble
		setVisible(false);
		
		// construct UI controls
		UILayout();
		// init internal datastructure
		loadSearchDB();
	}

	/**
	 * Only the first call draws the frame, picture, headers and title; later calls just copy the
	 * buffer, so size or font changes after that are not shown.
	 */
	public void paint(Graphics g)
	{
		if(g == null)
			return;
		// if memory back buffer not initialized yet
		if (m_memImage == null)
		{
			// init it
			m_memImage = createImage(m_w, m_h);
			Graphics mg = m_memImage.getGraphics();
			// draw border
			mg.setColor(Color.white);
			mg.fillRoundRect(m_lefttop, m_lefttop, m_w - 2 * m_lefttop, m_h - 2 * m_lefttop, ROUNDNESS,ROUNDNESS);
		
			// Right-aligns the picture 25 pixels inside the right margin, 25 pixels below the top
			// margin.
			int nPictWidth = m_w - m_lefttop - m_wallPaperImage.getWidth(null) - 25;
			int Vector_Y = m_lefttop + 25; 	
			
			// draw picture
			if(m_wallPaperImage != null)
				mg.drawImage(m_wallPaperImage, nPictWidth, Vector_Y, null);

			Vector_Y += m_wallPaperImage.getHeight(null);
			
			// fill the line between text and list
			mg.setColor(this.getBackground());

			mg.drawLine(m_lefttop, Vector_Y, m_w-m_lefttop, Vector_Y);
			
			FontMetrics fm = mg.getFontMetrics();
			// Column headers sit one text line plus 4 pixels below the picture.
			Vector_Y += fm.getMaxAscent() + 4;
			
			// headers for columns
			int nX = m_lefttop + 25 + 2;
			m_fldSize[0] = nX;
			mg.drawString("Location", nX, Vector_Y);
				
			nX += 113;
			m_fldSize[1] = nX-m_fldSize[0];
			mg.drawString("Time", nX, Vector_Y );
			
			nX += 56;
			// Traced through these steps, the widths become {20, 113, 56}: field 1 is the
			// 113-pixel step to Time, field 2 is the 56-pixel step to Context, and field 0 is then
			// fixed at 20 for the blank lead.
			m_fldSize[2] = nX-m_fldSize[1]-m_fldSize[0];
			m_fldSize[0] = 20;
			mg.drawString("Context", nX, Vector_Y );

			mg.setColor(Color.black);
			// write title
			mg.setFont( Fnt_Title );
			mg.drawString("Search", m_lefttop + 25, m_lefttop + 25 + fm.getMaxAscent() + 3);
		}
		g.drawImage(m_memImage, 0, 0, null);
	}

	/**
	 * The constructor's setVisible(false) runs before UILayout, so the field is created only on
	 * the first real show, at the slot UILayout recorded.
	 */
	public void setVisible(boolean bShow)
	{
		if(this.m_txtSearch == null && bShow)
		{
			this.m_txtSearch = new TextField();
			this.m_txtSearch.setBackground(Color.white);
			this.add(this.m_txtSearch);
			this.m_txtSearch.setBounds(
				this.m_textEditX,
				this.m_textEditY,
				180, 20);
			this.m_txtSearch.addActionListener(this);
		}
		super.setVisible(bShow);
	}

	/**
	 * A List fires an action on double-click or Enter on an item. The row index picks the time
	 * from m_vResultsTimes, and the seek target is passed in milliseconds. Enter in the field or
	 * the button starts a new search.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(ae == null)
			return;
		
		if(ae.getSource() == this.m_lstResults)
		{
			ControlPanel cp = this.m_wu.getControlPanel();
			if(cp != null)
			{
				cp.hideSearchDlg(false);
				int idx = this.m_lstResults.getSelectedIndex();
				cp.virtNavigateTo(
					((Integer)this.m_vResultsTimes.elementAt(idx)).intValue() * 1000
					);
			}
		}else
		if(ae.getSource() == this.m_btnSearch || ae.getSource() == this.m_txtSearch)
			search();
	}

	void loadXMLCategory(XMLElement xmle, String strSubCategory, Vector v, boolean bOLD)
	{
		XMLElementCollection xmlec = null; 
		// try to open the subelement
		XMLElement xmlSub = xmle.getSubElem(strSubCategory);
		if(xmlSub != null) xmlec = xmlSub.getSubElemList("I");
		// if we have subelements
		if(xmlec != null)
		{
			// step one for each
			for(int i=0;i<xmlec.getLength();i++)
			{
				searchItem si = new searchItem();
				XMLElement xmlchild = xmlec.getChild(i);
				si.str = xmlchild.getText().trim();
				String ss = xmlchild.getAttribute("T").toString();
				int nTemp = Integer.parseInt(ss);
				si.time = (bOLD)?nTemp: nTemp / 1000;
				
				if(si.time < 0) si.time = 0;
				// put into vector
				v.addElement(si);
			}
		}
	}

	/**
	 * Starts with one space, pads the first three fields to the pixel widths in m_fldSize, then
	 * appends the last field without padding.
	 */
	private String getDisplayResult(String[] s, boolean bForceEnglish)
	{
		String stringSep			= " ";
		int[] arrOffsets			= this.m_fldSize;
		StringBuffer strdb			= new StringBuffer(stringSep);
		
		for(int i=0; i < arrOffsets.length; i++)
		{
			strdb.append(getPaddedString(s[i], arrOffsets[i], this.m_lstResults.getFont()));
		}
		strdb.append(s[s.length-1]);
		return strdb.toString();
	}

	/**
	 * Clears every category first, so calling it again refreshes the data. Each source is
	 * optional: a missing file, URL list, offline panel or collaboration area leaves that category
	 * empty.
	 */
	public synchronized void loadSearchDB()
	{
		// clear vector
		this.m_vSlides.removeAllElements();
		this.m_vNotes.removeAllElements();
		this.m_vSpeech.removeAllElements();
		this.m_vBookmarks.removeAllElements();
		this.m_vURLs.removeAllElements();
		this.m_vCC.removeAllElements();
		this.m_vMsgs.removeAllElements();
		
		XMLElement xmle = XMLDOMUtils.openXML(this.m_wu, XML_SEARCH_FILENAME);
		if(xmle != null)
		{
			loadXMLCategory( xmle,	"SLIDES"	,this.m_vSlides,	false);
			loadXMLCategory( xmle,	"NOTES"		,this.m_vNotes,	false);
			loadXMLCategory( xmle,	"SPEECH"	,this.m_vSpeech,	true);
		}

		XMLElement xmlecc = XMLDOMUtils.openXML(this.m_wu, XML_CC_FILENAME);
		if(xmlecc != null)
		{
			// step one for each
			XMLElementCollection xmlecall = xmlecc.getSubElemList("SYNC");
			if(xmlecall != null)
				for(int i=0;i < xmlecall.getLength();i++)
				{
					searchItem si = new searchItem();
					XMLElement xmlchild = xmlecall.getChild(i);
					// Caption text is unescaped and its line breaks flattened; START is in
					// milliseconds.
					si.str = TWebUtil.unescape(xmlchild.getText());
					si.str = removeUnwantedChars(si.str);
					String ss = xmlchild.getAttribute("START").toString();
					si.time = Integer.parseInt(ss) / 1000;
					// put into vector
					m_vCC.addElement(si);
				}
		}
		
		UrlsFile urls = m_wu.getUrlsFile();
		if(urls != null)
		{
			Vector v = urls.getUrlList();
			if (v != null)
				for (int i=0; i < v.size(); i++)
				{
					UrlsFile.UrlContainer url = (UrlsFile.UrlContainer) v.elementAt(i);
					
					searchItem si=new searchItem();
					si.str=url.Text;
					si.time = url.GetStartTime() / 1000;

					m_vURLs.addElement(si);
				}
		}
		
		OfflinePanel op = m_wu.getOfflinePanel();
		if(op != null)
		{
			// get the Vector of BookmarkInfos
			Vector vURLs = op.getThumbnails();
			// if we have vector
			if(vURLs != null)
			{
				// step one for each
				for(int i=0;i<op.m_iThumbCount;i++)
				{
					BookmarkInfo	bi = (BookmarkInfo) vURLs.elementAt(i);
					searchItem		si = new searchItem();
					si.str			= bi.ThumbName;
					si.time			= (i==0)? 0 : ((BookmarkInfo) vURLs.elementAt(i-1)).virtualTime / 1000;
					
					// put into vector
					m_vBookmarks.addElement(si);
				}
			}
		}
		
		// Chat messages are read into a fresh EventList; null events and events with null text are
		// skipped, and stored times are converted from milliseconds to seconds.
		if(this.m_wu != null && this.m_wu.getControlPanel() != null && this.m_wu.getControlPanel().getCollaborationArea() != null) 
		{
			ColaborationArea ca = this.m_wu.getControlPanel().getCollaborationArea();
			com.zentefen.web002.WebUpdate.ColaborationArea.EventList el = ca.new EventList();
			ca.readMsgEvents(el);
			for(int i=0; i < el.size(); i++)
			{
				ColaborationArea.MsgEvent me = (ColaborationArea.MsgEvent) el.elementAt(i);
				if(me == null) continue;
				searchItem ii = new searchItem();
				ii.str = me.toString();
				if(ii.str != null)
				{
					ii.str = ii.str.trim();
					ii.time = me.getTime() / 1000;
					this.m_vMsgs.addElement(ii);
				}
			}
		}
	}
	
	void UILayout()
	{		
		Label lbl;
		Button btn;
		List list;
		Font fntUI = new Font( TWebUtil.getDefaultFontName(),  Font.PLAIN, 14 );
		getToolkit();
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(fntUI);	
		
		int nBtnWidth = 80;
		int nCy = 20;
		int nX , nY, nCx;
		// Centres the 20-pixel control row on the wallpaper picture, which paint draws 25 pixels
		// below the top margin.
		nY = (m_wallPaperImage.getHeight(null)/2) - nCy/2 + 25;
		nY += m_lefttop;
		nX = m_lefttop + 25;
				
		nCx = 50;
		int nSpaceWidth = 5;
		lbl = new Label("Look for:");
		lbl.setBackground(Color.white);
		this.m_lblType = lbl;
		if(TWebUtil.pantherRefresh())
		{
			lbl.setFont(fntUI);
			// With the refreshed look the label is sized to its text plus 5 pixels on each side
			// instead of the fixed 50.
			nCx = fm.stringWidth(lbl.getText()) + 2 * nSpaceWidth;
		}
		add(lbl);
		lbl.setBounds(nX,nY,nCx,nCy);
		
		// Text Edit
		nX += nCx + nSpaceWidth;
		// The 180-pixel slot is only reserved here; the field itself is added in setVisible.
		nCx = 180;
		this.m_textEditY = nY;
		this.m_textEditX = nX;
		
		nX += nCx + nSpaceWidth;
		btn = new Button("Find now");
		btn.setBackground(Color.white);
		add(btn);
		btn.setBounds(nX, nY, nBtnWidth, nCy);
		btn.addActionListener(this);
		this.m_btnSearch = btn;
		
		// The list is anchored 25 pixels above the bottom margin and spans the full inner width.
		nY = m_h - (m_lefttop + LISTBOX_H + 25);
		list = new List();
		list.setFont(Fnt_Fixed);
		list.setBackground(Color.white);
		add(list);
		list.setBounds(m_lefttop, nY, m_w - 2 * m_lefttop, LISTBOX_H);
		list.addActionListener(this);
		this.m_lstResults = list;
		
		// The count label ends at the bottom edge of the picture, just above the column headers.
		nY = m_lefttop + 25 + m_wallPaperImage.getHeight(null) - nCy;
		lbl = new Label( "No results.");
		lbl.setBackground(Color.white);
		if(TWebUtil.pantherRefresh())
		{
			lbl.setFont(fntUI);
		}
		add(lbl);
		lbl.setBounds(m_lefttop + 25, nY, 100, nCy);
		this.m_lblResults = lbl;
	}
	
	public static String removeUnwantedChars(String str)
	{
		for (int i = 0; i < UNWANTED_CHARS.length; i++)
			str = str.replace(UNWANTED_CHARS[i],REPLACEMENT_CHAR);
		return str;
	}
	
	/**
	 * Turns a pixel width into a count of spaces using the font's space width: with a 7-pixel
	 * space, a 35-pixel string and a 113-pixel field, (113 - 35) / 7 = 11 spaces are appended.
	 * Integer division rounds down, so columns align best with the Monospaced list font.
	 */
	private String getPaddedString(String str, int padded, Font f)
	{
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
		int spaceWidth = fm.stringWidth(" ");
		int strWidth = (str!=null)?fm.stringWidth( str ):0;
		int strLength = (str!=null)?str.length():0;
		int paddingCount = (padded - strWidth) / spaceWidth;

		StringBuffer sbPaddedString = new StringBuffer(strLength + paddingCount);
		sbPaddedString.insert( 0, str );
		for (int i=strLength; i<(strLength + paddingCount); i++)
			sbPaddedString.insert( i, " ");
		return sbPaddedString.toString();
	}
	
	/**
	 * Adds the time and the row at the same index, and refreshes the count label at every multiple
	 * of 100 rows.
	 */
	private void addResult(String strResult, int nTime)
	{
		this.m_vResultsTimes.addElement(new Integer(nTime));
		this.m_lstResults.add(strResult);
		if(this.m_lstResults.getItemCount()%100 == 0)
			this.m_lblResults.setText(this.m_lstResults.getItemCount() + " " + "results found.");
	}

	/********************* inner class *******************/
	class searchItem 
	{
		String str;
		int time;
	}
}
