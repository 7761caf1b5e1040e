/*
 * Represents one bookmark (slide thumbnail) entry, filled in place from a binary slide-list
 * stream, an XML element, or a binary unvisited-slides stream. Both bookmark loaders turn the
 * thumbnail time into a session item through TSessionIndexer and fail when it returns 0. Every
 * loader returns false on end of data or a read or parse error, and any fields read before that
 * point stay set.
 */
package com.zentefen.web002.WebUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class BookmarkInfo {

  /**
   * Values expected in ThumbReason.
   */
  public static final int BOOKMARK_REASON_EMPTY = 0;
  public static final int BOOKMARK_REASON_CHANGE_PAGE = 1;
  public static final int BOOKMARK_REASON_TIMER = 2;
  public static final int BOOKMARK_REASON_CAPTURE = 3;
  public static final int BOOKMARK_REASON_VISUALIZER_CAPTURE = 4;
  public static final int BOOKMARK_REASON_ERASE = 5;
  public static final int BOOKMARK_REASON_USER_DEFINED = 6;

  public ActiveStatus AS=null;
  public int startTime, virtualTime;
  public int ThumbTime;
  public int scIndex;
  public int SectionNum;
  public int ZoomTime;
  public int ThumbReason;
  /**
   * The binary loader appends characters to the current value rather than replacing it.
   */
  public String ThumbName = new String();
  public String ThumbTimeStr;
  public boolean Unvisited=false;
  public int SlideNum;

  static final String TIME_ATT = "T";
  static final String SECTION_ATT = "S";
  static final String ZOOM_ATT = "Z";
  static final String REASON_ATT = "R";


  /**
   * Binary record layout: 4-byte little-endian time, 1 section byte stored as section+1, 4-byte
   * little-endian zoom time, 1 reason byte, 1 name-length byte, then that many name bytes, for 11
   * + length bytes in all.
   */
  public boolean loadBookmark(DataInputStream theSlideListFile, TSessionIndexer indexer)
  {
    int nThumbNameLength;



    char chbyte;

    try{
      // Bytes are assembled low byte first; for example, 0x10 0x27 0x00 0x00 gives 0x2710 = 10000.
      // A top byte of 0x80 or more makes the int negative.
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ThumbTime = chbyte;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ThumbTime |= chbyte<<8;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ThumbTime |= chbyte<<16;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ThumbTime |= chbyte<<24;

      scIndex=indexer.GetSCAfterTime(ThumbTime);
      // On failure the rest of the record stays unread in the stream.
      if (scIndex==0){ //not found!
        return false;
      }//if
      AS=indexer.GetItem(scIndex);
      chbyte = (char)theSlideListFile.readUnsignedByte();
      SectionNum = chbyte; //section
      // A stored 0 becomes -1.
      SectionNum--;//the first section is stored as 1, 0 means no-section.
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ZoomTime = chbyte;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ZoomTime |= chbyte<<8;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ZoomTime |= chbyte <<16;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ZoomTime |= chbyte<<24;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      ThumbReason = chbyte;
      chbyte = (char)theSlideListFile.readUnsignedByte();
      nThumbNameLength = chbyte;
      // Each byte becomes one char with the same numeric value (0 to 255), appended to the name by
      // string concatenation.
      while (nThumbNameLength-->0)
      {
        String thumbNameOld = ThumbName;
        chbyte = (char)theSlideListFile.readUnsignedByte();
        ThumbName = thumbNameOld + (chbyte);
      }
      return true;

    }catch(EOFException e)
    {
      // End of data at any point returns false without logging.
      return false;
    }catch(IOException e)
    {
      TDebugOut.println(1, "Error reading from slides list.");
      return false;
    }
  }

  /**
   * The element text is the name. Attributes T, S, Z and R are parsed as decimal, and a missing
   * one makes parseInt throw, so the method returns false. A null element returns true with
   * nothing changed. Unlike the binary form, the section is not decremented.
   */
  public boolean loadBookmark(XMLElement xe, TSessionIndexer indexer)
  {
    try{
      if(xe != null)
      {
        ThumbName = xe.getText();

        ThumbTime = Integer.parseInt(xe.getAttributeDef(TIME_ATT, ""));
        scIndex=indexer.GetSCAfterTime(ThumbTime);
        if (scIndex==0){ //not found!
          return false;
        }//if
        AS=indexer.GetItem(scIndex);
        SectionNum = Integer.parseInt( xe.getAttributeDef(SECTION_ATT, ""));
        ZoomTime = Integer.parseInt(xe.getAttributeDef(ZOOM_ATT, ""));
        ThumbReason = Integer.parseInt (xe.getAttributeDef(REASON_ATT, ""));
      }

      return true;
    }catch(NumberFormatException e)
    {
      TDebugOut.println(1, "Error reading from slides XML list.");
      return false;
    }
  }

  public boolean loadUnvisited(DataInputStream theUnvisitedFile)
  {
    // Set before reading, so it stays true even when the read fails.
    Unvisited = true;
    try{
      ThumbTimeStr="Powerpoint Slide";
      // The slide number is 2 bytes, little-endian, followed by a section byte stored as
      // section+1.
      SlideNum = theUnvisitedFile.readUnsignedByte();
      SlideNum |= theUnvisitedFile.readUnsignedByte() << 8;
      SectionNum = theUnvisitedFile.readUnsignedByte();
      SectionNum--;
      return true;
    }catch(EOFException e)
    {
      return false;
    }catch(IOException e)
    {
      TDebugOut.println(1, "Error reading from unvisited list.");
      return false;
    }
  }
}//class BookmarkInfo
