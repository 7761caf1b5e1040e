/*
 * Loads link entries from the <URLS> element of the XML document returned by
 * XMLDOMUtils.getXMLRoot, along with link colours stored as hex attributes on that element. Each
 * <URL> child becomes a UrlContainer. An entry whose target is a link session is held apart as a
 * single entry. The rest go into a vector that sortUrls orders with permanent links first. The
 * constructor reads at once and reload repeats the read; the colours are static, so the last read
 * sets them for every instance.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.util.Vector;

public class UrlsFile{

	/**
	 * readFile treats this text like an empty one and derives the display text from the URL;
	 * toString writes it in place of empty text.
	 */
	public static final String NoText = "Link to ...";
	public static final String Http = "http://";
	public static final String Mailto = "mailto:";
	public static final String Htm  = ".htm";
	public static final String Html = ".html";

	/**
	 * Suffixes matched by sortUrls with endsWith; permanent, non-editable links are ranked in this
	 * order, at most one link per suffix.
	 */
	public static final String strCustomLinkOrder[] = { ".ppt", "Info.htm", "tegOpenForumFromSession.asp", "tegOpenChatFromSession.asp", "Questions.htm"};

	// helper color tags
	public static final String LINK_COLOR_TAG = "L";
	public static final String LINK_COLOR_HOT_TAG = "HL";
	public static final String PERM_LINK_COLOR_TAG = "PL";
	public static final String PERM_LINK_COLOR_HOT_TAG = "HPL";

	// link and HotLink colors
	public static Color m_linkColor;
	public static Color m_linkColorHot;
	public static Color m_permLinkColor;
	public static Color m_permLinkColorHot;
	
	/**
	 * Unlike the other colours, this one is not read from the file.
	 */
	public static Color m_DisabledColor = Color.gray;

	/**
	 * sortUrls puts value 2 first, then 1, then 0.
	 */
	public static final int NOT_PERMANENT_URL = 0;
	public static final int PERMANENT_NOT_EDITABLE_URL = 1;
	public static final int PERMANENT_EDITABLE_URL = 2;

	public static String VERSION = "Version",
						 URLNUM = "UrlNum",						 
						 URLSTRING  = "Url",
						 STARTTIME  = "StartTime",
						 ENDTIME    = "EndTime",
						 STATE = "State",
						OPENNEWWINDOW = "TargetWindow",
						TEXTTODISPLAY = "TextToDisplay",
						SHOWINURLLIST = "ShowInUrlList",
						PERMANENTURL = "PermanentUrl",
						ID = "Id";


	/**
	 * Results of translateState; -1 means the attribute was empty.
	 */
	public static int PAUSE = 0, CONTINUE = 1, STOP = 2;
	/**
	 * Results of translateTargetWindow, which also returns -1 for an empty value.
	 */
	public static int NewWindow = 1, SameWindow = 0, LinkSession = 2;
	public static int ShowInList = 1, DontShowInList = 0;

	/**
	 * readFile empties this vector in place and sortUrls then swaps in a new one. A vector taken
	 * from getUrlList before a reload is therefore left holding the reloaded entries in file
	 * order.
	 */
	Vector UrlVec;
	/**
	 * Last entry read whose target window is LinkSession; null when there is none.
	 */
	UrlContainer LinkToSession;
	boolean GoToMarkers;


	public static String GOTOMARKERS = "GoToMarkers";

	public Vector getUrlList(){
		return UrlVec;
	}
	public UrlContainer getLinkToSession()
	{
		return LinkToSession;
	}

	
	/**
	 * Case-insensitive: empty gives -1, "newwindow" gives NewWindow, "samewindow" gives
	 * SameWindow, and any other text, such as "session", gives LinkSession.
	 */
	int translateTargetWindow(String url)
	{
		int ret = -1;

		if(url.equals(""))
			;
		else if(url.toUpperCase().equals("NEWWINDOW")) {
			ret = NewWindow;
		}
		else if(url.toUpperCase().equals("SAMEWINDOW")) {
			ret = SameWindow;
		}
		else
			ret = LinkSession;
		return ret;
	}

	/**
	 * Reads at once; if no XML root exists, the list stays empty and no colour is set.
	 */
	public UrlsFile(){

		UrlVec = new Vector();
		readFile();
	}

	/**
	 * Case-insensitive: empty gives -1, PAUSE and STOP map to their constants, and any other text
	 * gives CONTINUE.
	 */
	int translateState(String state){
		int ret = -1;

		if(state.equals(""))
			;
		else if(state.toUpperCase().equals("PAUSE")) {
			ret = PAUSE;
		}
		else if(state.toUpperCase().equals("STOP")) {
			ret = STOP;
		}
		else
			ret = CONTINUE;
		return ret;
	}

	public void readFile()
	{
		XMLElement root = XMLDOMUtils.getXMLRoot();

		// Returns before clearing, so a reload without a root keeps the previous entries.
		if (root == null)
		{
		    return;
        }
        
        LinkToSession = null;
        UrlVec.removeAllElements();

		try
		{
			XMLElement urls = root.getSubElem("URLS");

			// Caught below like any parse error, which leaves the list empty.
			if (urls == null)
			    throw new Exception("no <URLS> tag");

			// Any value other than "0" turns this on.
			if (urls.getAttributeDef(GOTOMARKERS, "0").equals("0"))
				this.GoToMarkers = false;
			else
				this.GoToMarkers = true;
			

			// parseInt with radix 16 and Color(int) use the low 24 bits as an opaque RGB colour. A
			// value that is not hex throws, which ends the whole read in the catch below. Later
			// colours and all URL entries are then skipped.
			String sLinkColor = urls.getAttributeDef(LINK_COLOR_TAG, "FFFFFF");
			m_linkColor = new Color(Integer.parseInt(sLinkColor, 16));
			sLinkColor = urls.getAttributeDef(LINK_COLOR_HOT_TAG, "FFFFFF");
			m_linkColorHot = new Color(Integer.parseInt(sLinkColor, 16));
			sLinkColor = urls.getAttributeDef(PERM_LINK_COLOR_TAG, "BFF6FD");
			m_permLinkColor = new Color(Integer.parseInt(sLinkColor, 16));
			sLinkColor = urls.getAttributeDef(PERM_LINK_COLOR_HOT_TAG, "69F1F7");
			m_permLinkColorHot = new Color(Integer.parseInt(sLinkColor, 16));

			XMLElementCollection urlList = urls.getSubElemList("URL");

			if(urlList != null){
				for(int i = 0; i < urlList.getLength(); i++ )
				{	
					XMLElement url = urlList.getChild(i);

					String cur = url.getText();
					int state = translateState(url.getAttributeDef(STATE,"continue"));
					int targetWindow = translateTargetWindow(url.getAttributeDef(OPENNEWWINDOW,"NewWindow"));
					String text = url.getAttributeDef(TEXTTODISPLAY,"");
					// A non-numeric time, id, list flag or permanence value aborts the read the
					// same way.
					int EndTime = Integer.parseInt(url.getAttributeDef(ENDTIME,"-1"));
					int StartTime = Integer.parseInt(url.getAttributeDef(STARTTIME,"0"));
					int Id = Integer.parseInt(url.getAttributeDef(ID,"-1"));
					int ShowInList = Integer.parseInt(url.getAttributeDef(SHOWINURLLIST,"0"));
					int PermanentUrl = Integer.parseInt(url.getAttributeDef(PERMANENTURL,Integer.toString(NOT_PERMANENT_URL)));
										
					if(text.equals("") || text.equals(NoText)){
						int idx = cur.indexOf("//") + 2;
						if(idx != 1)
							text = cur.substring(idx, cur.length());
						else
							text = cur;
					}
					if (StartTime < 0) 
						StartTime = 0;
					// Entries without a positive Id are dropped, including those lacking the
					// attribute (default -1).
					if (Id > 0)
					{
						UrlContainer f = new UrlContainer(cur, StartTime, EndTime, state, Id, targetWindow, text, ShowInList, PermanentUrl);
						// Only one link-session entry is kept; a later one replaces an earlier
						// one.
						if (targetWindow == LinkSession)
							LinkToSession = f;
						else
							UrlVec.addElement(f);
					}
				}
			}
			// Runs only when the whole read succeeded.
			sortUrls();
		}
		
		catch (Exception e)
		{
			// The exception is swallowed, so neither the constructor nor reload throws on a bad
			// file; entries added before the failure stay in file order.
			TDebugOut.println(1, "UrlsFile: Bad file format");
		}
	}

	public void reload(){
		readFile();
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing UrlsFile.
	 */
	public class UrlContainer implements Cloneable, EditorStruct 
	{
		public int StartTime;
		public int EndTime;
		public String Path;
		public int State;
		public int Window;
		public String Text;
		public int Id;
		public int ShowInList;
		public int PermanentUrl = NOT_PERMANENT_URL;
		
		public UrlContainer(){
			PermanentUrl = NOT_PERMANENT_URL;
		}
		public UrlContainer(String path, int startTime, int endTime, int state, int id, int window, String text, int showInList, int permanentUrl){
			Path = path;
			StartTime = startTime;
			EndTime = endTime;
			State = state;
			Id = id;
			Window  = window;
			Text    = text;
			ShowInList = showInList;
			PermanentUrl = permanentUrl;
		}
		/**
		 * Both permanent kinds, editable or not, count as permanent.
		 */
		public boolean isPermanentLink()
		{
			if (PermanentUrl != NOT_PERMANENT_URL)
				return true;
			else 
				return false;
		}
		public int GetEndTime(){
			return EndTime;
		}

		public int GetStartTime(){
			return StartTime;
		}
		/**
		 * Empty Text is replaced by NoText on the object itself before writing. Fields are joined
		 * with commas and ended by a semicolon, and Path and Text pass through
		 * Encrypt.CriptifyString.
		 */
		public String toString()
		{
			String s = "";
			if (Text.length() == 0)
				Text = NoText;
			s = s + Encrypt.CriptifyString(Path) + ',';
			s = s + Integer.toString(StartTime)  + ',';
			s = s + Integer.toString(EndTime)    + ',';
			s = s + Integer.toString(State)      + ',';
			s = s + Integer.toString(Id)		 + ',';
			s = s + Integer.toString(Window)	 + ',';
			s = s + Encrypt.CriptifyString(Text) + ',';
			s = s + Integer.toString(ShowInList) + ',';
			s = s + Integer.toString(PermanentUrl) + ';';
			return s;
		}
		
		/**
		 * Builds a new container from the current field values; the strings are shared with this
		 * one.
		 */
		public Object Clone() 
		{
			return new UrlContainer(Path, StartTime, EndTime, State, Id, Window, Text, ShowInList, PermanentUrl);
		}
		
		/**
		 * Times match when their whole seconds match: StartTime 1200 and 1900 are equal, but 1900
		 * and 2000 are not. Only whether a link is permanent is compared, so PermanentUrl values 1
		 * and 2 count as equal.
		 */
		public boolean equals(Object obj)
		{
			if (obj.getClass() != this.getClass())
				return false;
			
			UrlContainer o = (UrlContainer)obj;
			
			// for start and end time comparison only up to seconds !!
			// for EndTime - permanent urls are not compared (part of url timeline)
			if (Path.equals(o.Path) && ((StartTime / 1000) == (o.StartTime / 1000)) &&
			    		  (isPermanentLink() == o.isPermanentLink()) &&
			    		  (isPermanentLink() || ((EndTime / 1000) == (o.EndTime / 1000))) &&
			    		  (State == o.State) &&
						  (Id == o.Id) && 
						  (Window == o.Window) &&
						  (Text.equals(o.Text)) &&
						  (ShowInList == o.ShowInList))
				return true;
			else
				return false;
		}

		
		public void SetEndTime(int t){
			EndTime = t;
		}
		
		public void SetStartTime(int t){
			StartTime = t;
		}
	}

	// places the permanent urls first in the list
	// permanent_editable given first priority, then not_editable in the custom link order
	void sortUrls()
	{
		Vector temp = new Vector(UrlVec.size());
		int cntEditable = 0, cntPerm = 0, urlType;
		for (int i = UrlVec.size() - 1; i >= 0; --i) 
		{
			UrlContainer currUrl = (UrlContainer)UrlVec.elementAt(i);
			urlType = currUrl.PermanentUrl;
			if (urlType == PERMANENT_EDITABLE_URL)
			{
				temp.insertElementAt(currUrl, 0);
				cntEditable++;
				cntPerm++;
			}
			else if (urlType == PERMANENT_NOT_EDITABLE_URL)
			{
				temp.insertElementAt(currUrl, cntEditable);
				cntPerm++;
			}
			else
			{
				temp.insertElementAt(currUrl, cntPerm);
			}
		}
		
		int cntCustomLinks = 0;
		for (int i = 0; i < strCustomLinkOrder.length; i++)
		{
			for (int j = cntEditable + cntCustomLinks; j < cntPerm; j++)
			{
				if (((UrlContainer)temp.elementAt(j)).Path.endsWith(strCustomLinkOrder[i]))
				{
					UrlContainer currUrl = (UrlContainer)temp.elementAt(j);
					temp.removeElementAt(j);
					temp.insertElementAt(currUrl, cntEditable + cntCustomLinks);
					cntCustomLinks++;
					break;
				}
			}
		}
		UrlVec = temp;
	}
	
	public boolean isGoToMarkers()
	{
		return GoToMarkers;
	}
}
