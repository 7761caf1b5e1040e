/*
 * Loads timed caption cues from an XML file read through an applet and tracks which cue, or which
 * gap before a cue, a playback time falls in. advanceTime moves that position and returns true
 * when the text should be fetched. getCurrentText returns the text and marks it as fetched, so
 * later calls that leave the position unchanged return false. getTeleprompterItems serializes all
 * cues as start,text,end; items.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Vector;

public class CCFile {
   Vector m_CCVec = new Vector();
   public static final String XML_CC_FILENAME = "ClosedCaptions.xml";
   /**
    * Index of the current cue, -1 until a time is set; it may equal the list size, meaning past
    * the last cue.
    */
   int m_current = -1;
   boolean m_empty = true;
   boolean m_gotString = false;
   int m_lastTime = 0;
   
   public CCFile(Applet app) {
      readFile(app);
   }
   
   /**
    * Later or equal times scan forward from the current cue; earlier times rescan the list from
    * the end.
    */
   public boolean advanceTime(int newTime) {
      if(newTime >= m_lastTime)
         return advanceToTime(newTime);
      else
         return setTime(newTime);
   }
   
   public boolean setTime(int newTime) {
      int oldcur = m_current;
      boolean oldempty = m_empty;

      // Finds the last cue starting at or before newTime; with cues 10-20 and 30-40, time 25 lands
      // past cue 0's end, giving the empty gap before cue 1.
      for(int i = m_CCVec.size()-1; i >= 0; --i) {
         if(newTime < ((CCContainer)m_CCVec.elementAt(i)).GetStartTime()) {
            continue;
         }
         if((newTime > ((CCContainer)m_CCVec.elementAt(i)).GetEndTime())) {
            m_current = i+1;
            m_empty = true;
         }
         else {
            m_current = i; m_empty = false;
         }
         break;
      }
      // Times before the first cue point at cue 0, marked empty.
      if(m_CCVec.size() > 0 && (newTime < ((CCContainer)m_CCVec.elementAt(0)).GetStartTime())) {
         m_current = 0;
         m_empty = true;
      }

      // A changed position clears the fetched flag, so true is returned until getCurrentText runs.
      if(oldcur != m_current || oldempty != m_empty) {
         m_gotString = false;
      }
   	m_lastTime = newTime;
      if (m_gotString == true) {
         return false;
      }
   	return true;
   }
   
   private boolean advanceToTime(int newTime) {
      int oldcur = m_current;
      boolean oldempty = m_empty;

   	int start = m_current >= 0 ? m_current : 0;
      // Stops at the first cue not yet ended; with cues 10-20 and 30-40 at time 25, cue 1 is
      // chosen and marked empty since 25 precedes its start of 30.
      for(int i = start; i < m_CCVec.size(); ++i) {
         if(newTime > ((CCContainer)m_CCVec.elementAt(i)).GetEndTime()) {
            continue;
         }
      	m_current = i;
         if(newTime >= ((CCContainer)m_CCVec.elementAt(i)).GetStartTime()) {
            m_empty = false;
         }
         else {
            m_empty = true;
         }
         break;
      }
      // After the last cue ends, the index moves one beyond the list.
      if(m_CCVec.size() > 0 && (newTime > ((CCContainer)m_CCVec.elementAt(m_CCVec.size()-1)).GetEndTime())) {
         m_current = m_CCVec.size();
         m_empty = true;
      }

      if(oldcur != m_current || oldempty != m_empty) {
         m_gotString = false;
      }
   	m_lastTime = newTime;
      if (m_gotString == true) {
         return false;
      }
   	return true;
   }
   
   @SuppressWarnings("unchecked")
	public void readFile(Applet applet) {
      XMLElement xml = XMLDOMUtils.openXML(applet, XML_CC_FILENAME);
      // A file that can't be opened leaves the previous cues in place.
      if(xml == null)
         return;
   
      m_CCVec.removeAllElements();
      try { 
         XMLElementCollection sync = xml.getSubElemList("SYNC");
         if(sync == null)
            return;
         for(int i = 0; i < sync.getLength(); ++i) {
            XMLElement urlElem = (XMLElement)sync.getChild(i);
            String text = TWebUtil.unescape(urlElem.getText());
            // Missing attributes default to -1, which the check below skips, along with an end of
            // zero and empty text.
            int start = Integer.decode(urlElem.getAttributeDef("START", "-1"));
            int end = Integer.decode(urlElem.getAttributeDef("END", "-1"));
            if(start < 0 || end <= 0 || text.length() <= 0)
               continue;
            CCContainer cc = new CCContainer(start, end, text);
   			m_CCVec.addElement(cc);
         }
      }
      catch(Exception ex) {
         // Any parse error stops reading but keeps the cues added so far.
         TDebugOut.println(1, "UrlsFile: Bad file format");
      }
   }   
   
   public String getTeleprompterItems() {
      String ret = "";
   
      Enumeration items = m_CCVec.elements();
      while(items.hasMoreElements()) {
         ret += (CCContainer)items.nextElement();
      }
      return ret;
   }
   
   public String getCurrentText() {
      String ret = "";
   
   	// The text is marked as fetched even when the result is empty.
   	m_gotString = true;
   	if(m_empty == true || m_current < 0 || m_current >= m_CCVec.size())
         return ret;
      ret = ((CCContainer)m_CCVec.elementAt(m_current)).m_text;
      return ret;
   }
   
   public class CCContainer implements Cloneable, EditorStruct{
      public int m_startTime;
      public int m_endTime;
      public String m_text;
      
      public int GetEndTime() {
         return m_endTime;
      }
   	
   	public String toString() {
   		return "" + m_startTime + ',' + Encrypt.CriptifyString(m_text) + ',' + m_endTime + ';';
   	}
      
      public CCContainer() {
      }
      
      public CCContainer(int start, int end, String text) {
         m_startTime = start;
         m_endTime = end;
         m_text = text;
      }
      
      public int GetStartTime() {
         return m_startTime;
      }
      
      public Object Clone() {
         CCContainer tmp = new CCContainer(m_startTime,m_endTime,m_text);
         return tmp;
      }
      
      public boolean equals(Object o) {
         if(o.getClass() != getClass())
            return false;
         CCContainer bc = (CCContainer)o;
         if(m_startTime != bc.m_startTime
         || m_endTime != bc.m_endTime
         || !m_text.equalsIgnoreCase(bc.m_text))
            return false;
         return true;
      }
      
      public void SetEndTime(int endTime) {
         m_endTime = endTime;
      }
      
      public void SetStartTime(int startTime) {
         m_startTime = startTime;
      }
   };   
}
