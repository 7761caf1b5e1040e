package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ActiveStatus;
import com.zentefen.web002.WebUtil.ClassClosedException;
import com.zentefen.web002.WebUtil.RleFile;
import com.zentefen.web002.WebUtil.RleInputStream;
import com.zentefen.web002.WebUtil.SCInputStream;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.ZentefenRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Fetches the SC .rle files of a session in a background thread and caches them in memory.
 */

public class RleMgr extends TMgr{
  
  /**
   * Number of files that may be fetched ahead of the last requested index before the fetcher rests.
   */
  static final int LOOK_AHEAD_SIZE = 10;
  
  /**
   * Milliseconds to rest when the look ahead buffer is full.
   */
  static final int LOOK_AHEAD_SLEEP = 3000;
  
  /**
   * Milliseconds to wait before re-trying to fetch an RLE index that could not be read.
   */
  static final int LAST_FILE_SLEEP = 2000;
  
  /**
   * Every this many milliseconds we re-try to fetch the next RLE index when we are in an idle state.
   */
  static final int IDLE_STATE_SLEEP = 1000;
  
  /**
   * True to preload the background slides of fetched files; false in playback.
   */
  boolean m_bPreFetchBG;
  
  BackgroundMgr m_bgMgr;

  /**
   * Reads a kf file fully into memory and returns a stream over it.
   * @param stageIndex stage index
   * @throw IOException
   */
  public SCInputStream openKFFile(int stageIndex) throws IOException{
    InputStream rle_stream = _openFile(stageIndex,2);
    byte [] ba;
    try { ba = TWebUtil.readFully(rle_stream); } finally { rle_stream.close(); }
    if (ba==null) throw new IOException();
    ByteArrayInputStream bs = new ByteArrayInputStream(ba);
    // The kf data is read fully but never cached; each call reads the file again.
    
    SCInputStream output = new SCInputStream(bs);
    return output;
  }
  
  /**
   * Open SC.rle stream, from the cache if it is there, otherwise reads it and adds it to the cache.
   * 
   * @throw IOException
   */
  protected RleInputStream openSCFile(int stageIndex) throws IOException{
    RleInputStream output=null, rle_stream=null;
    if(!exists(stageIndex)) {
        TDebugOut.println(4, "RleMgr: enter openSCFile (" + stageIndex + ") ");
        InputStream  in_stream = _openFile(stageIndex,1); // open SC.rle
        byte [] ba =TWebUtil.readFully(in_stream);
        in_stream.close();
        if(ba==null) throw new IOException();
        ByteArrayInputStream bs =  new ByteArrayInputStream(ba);
        
        rle_stream =  new RleInputStream(bs);
        TDebugOut.println(4, "RleMgr: after openSCFile (" + stageIndex + ") ");
        // Tags the status with its own scene cut index, narrowed to short.
        rle_stream.getActiveStatus().scIndex=(short)stageIndex;
        
        // The mark covers the whole stream, so every getElementAt reset() rewinds the cached
        // stream to its start.
        rle_stream.mark(rle_stream.getSize());
        setElementAt(rle_stream, stageIndex);
        
       TDebugOut.println(3, "RleMgr::openSCFile: SC" + stageIndex + ".rle read to cache");
    }
    else{
      rle_stream = (RleInputStream)getElementAt(stageIndex);
    }
    // return "current" Scene Cut
    output = rle_stream;
    TDebugOut.println(4, "RleMgr::openSCFile: SC" + stageIndex + ".rle was RESET");
    return output;
  }
  
  /**
   * Returns the status of scene cut sc, loading it if it is not cached; null on failure.
   */
  public ActiveStatus getActiveStatus(int sc) {
      ActiveStatus output = null;
      RleInputStream scStream = null;
      if(!exists(sc)){
          try{
            scStream = openSCFile(sc);
          }
          catch (IOException e){
        	  TDebugOut.println(1, "RleMgr::getActiveStatus("+sc+") - IOException " + e); 
          }
      }else{
          scStream = (RleInputStream)getElementAt(sc);
      }
      if (scStream!=null) output = scStream.getActiveStatus();
      return output;
  }
  
  
  static final int m_capacity=256, m_increment=64;
  
  /**
   * 
   * @param sc scene cut number
   * @param millisecs maximum time to block waiting.
   * @return null if any failure occurs.
   * @throws InterruptedException
   */
  public ActiveStatus waitForStatus(int sc, int millisecs) throws InterruptedException{
      ActiveStatus output = null;
      long startTime=System.currentTimeMillis();
      // Each wait lasts up to LAST_FILE_SLEEP, so the call can overrun millisecs by up to that
      // much.
      while (!exists(sc) && (System.currentTimeMillis() < startTime+millisecs)){
          synchronized(this){
          try{
        	 
              TDebugOut.println(4, "RleMgr::waitForStatus: calling wait()");
              wait(LAST_FILE_SLEEP);
              
          }catch (InterruptedException e){
               TDebugOut.println(3, "RleMgr::waitForStatus() INTERRUPTED");
              throw e;
          }
          }
      }
      TDebugOut.println(4, "RleMgr::waitForStatus: after wait()");
      if (exists(sc)) output = getActiveStatus(sc);
      else  TDebugOut.println(2, "RleMgr::waitForStatus: return NULL");
      return output;
  }
 
  /**
   * Returns true if this rle file is in the cache.
   */
  public boolean exists(int stageIndex){
    boolean fileexists=false;
    try{
        // An index beyond the vector size, or a negative one, counts as not cached rather than
        // throwing.
        fileexists = (getElementAt(stageIndex)!=null);
    }catch(ArrayIndexOutOfBoundsException e){}
    return fileexists;
  }
  
  public RleMgr(WebUpdate parentApplet,TWebGlobals globals) {
    super(parentApplet);
    m_documentBase  = parentApplet.getCodeBase();
    m_rleDirUrl = globals.getBroadcastDirUrl();
    
    // Nothing is fetched until startFetching sets a positive first index. resumeFetching alone is
    // not enough.
    m_nextIndexToFetch = 0;
    m_lastRequestedIndex = 0;
    m_stopIndex = -1;
    m_bAllowFetching = false;
    
    m_rleVec = new Vector(m_capacity,m_increment);
    m_parentApplet=parentApplet;
    
    m_bRecording = globals.isPlayBack();
    m_bPreFetchBG = !m_bRecording;
    m_bgMgr = globals.getBackgroundMgr();
  }

  public int lastRleIndexFound(){
         // m_largestRleIndex can be increased only if we actually found that rle file
         return m_largestRleIndex;
  }
  
  private boolean  m_bCloseEventFetched=false;
  public boolean isClassClosedFetched(){
	  return m_bCloseEventFetched;
  }
  
/**
 * Rle Manager thread main routine; reads SC.rle files sequentially into the memory cache
 * while fetching is allowed and the stop index has not been passed.
 * <p>
 * A file that cannot be read is retried after a pause. When a class closed event is fetched
 * outside playback, fetching stops at that index. When m_bRecording is set, the loop rests
 * once it is more than LOOK_AHEAD_SIZE files ahead of the last requested index.
 * Backgrounds of fetched files are preloaded when m_bPreFetchBG is set.
 *
 * @throws ClassClosedException when interrupted while sleeping after the manager was told to stop.
 */
  protected void mainLoop() throws ClassClosedException
  {
    int rleIndex;
    
    while (!m_bShouldStop){
    	rleIndex = m_nextIndexToFetch; // always increase
    	// Runs with no stop index (-1), up to and including the stop index, or past it once a
    	// caller has requested an index beyond it.
    	if (shouldFetch() && (m_stopIndex==-1 || rleIndex <= m_stopIndex
    			|| m_lastRequestedIndex> m_stopIndex)/* allow deliberate skipping "ahead" */){
    		RleInputStream rleStream=null;
      
    		if(!exists(rleIndex)) {
    			try{
    				rleStream = openSCFile(rleIndex);
    			}catch(IOException e){ // includes file not found
    				// No pause when a later file is already cached.
    				if (lastRleIndexFound()>rleIndex ){
    					   TDebugOut.println(3,"RleMgr::mainLoop - fail to read " + rleIndex +
    							   							" continue from " + lastRleIndexFound());
    					   synchronized(this){
    					       if (rleIndex == m_nextIndexToFetch) m_nextIndexToFetch = lastRleIndexFound();
    					   }
    					   continue;
    					}
                    // The index is not advanced, so the same file is tried again after the pause.
                    sleepAwhile(LAST_FILE_SLEEP);
    				continue;
    			}
		  } // not cached at the first try to fetch 
      
		  // rleStream is non-null only for a file read on this pass. Files already cached skip
		  // both the close check and the background preload.
		  if (rleStream!= null && rleStream.getActiveStatus().isClassClosed()){
			  // check for stop-fetching-event in case playback was stopped
			  if (!m_bRecording) m_stopIndex=rleIndex;
			  m_bCloseEventFetched=true;
		  }
		  // check if to prefetch a future slide maybe with a tad of delay
		  if (m_bPreFetchBG &&  rleIndex >= m_catchUpIndex&&rleStream!=null){
	          ActiveStatus ats = rleStream.getActiveStatus();
	          short nextbgindex = ats.backgroundIndex;
	          // Waits in 500 ms steps while the background manager is busy before deciding to
	          // preload.
	          if (!m_bgMgr.isCached(nextbgindex)){
	        	  while (m_bgMgr.isBusyLoading()) sleepAwhile(500);
	        	  
	        	  // Fetching may have been paused or restarted during those sleeps. In that case
	        	  // the loop starts over without advancing, and the next index is read again.
	        	  if (shouldFetch() && rleIndex == ats.scIndex){ // could be because of stop/start jumps
	        		  if (!m_bgMgr.isCached(nextbgindex) ){
	        			  TDebugOut.println(4, "RleMgr::mainLoop  - going to preload slide "+nextbgindex);
	        			  m_bgMgr.preFetchBackground(ats); // NON blocking call
	        		  }
	        	  }else{ // doesn't allow fetching
	        		  TDebugOut.println(3, "RleMgr::mainLoop SUSPECTED stop/start fetching while sleeping");
	        		  continue;
	        	  }
	        		  
	          }else{
	        	  TDebugOut.println(4, "RleMgr::mainLoop - slide "+nextbgindex+" already cached");
	          }
		  }
		  // Advances only if no start or stop call changed m_nextIndexToFetch meanwhile. A new
		  // value set by such a call is kept.
		  incrementIndex(rleIndex);
		  // For example, with last requested index 5, the loop rests after fetching index 16.
		  if (m_bRecording && shouldFetch() && rleIndex> m_lastRequestedIndex +
              LOOK_AHEAD_SIZE/* allow deliberate skipping "ahead" */)
		  {
			  TDebugOut.println(4, "RleMgr::mainLoop - Look ahead buffer full - rest a while");
			  sleepAwhile(LOOK_AHEAD_SLEEP);
		  }
		  else
			  Thread.yield();
    	} else{ // suspended
    		sleepAwhile(IDLE_STATE_SLEEP);
    	}
    }
  }

/**
 * Turns off fetching and interrupts the manager thread.
 */
  public synchronized void pauseFetching(){
    TDebugOut.println(3, "RleMgr.pauseFetching()");
    m_bAllowFetching = false;
    // Interrupts a sleepAwhile in progress so the loop sees the change at once.
    m_cpu.interrupt();// wake the fetching thread
  }

  /**
   * Waits until the file is in the cache or the time is up, then opens it.
   * @throws InterruptedException
   */
  public synchronized RleInputStream waitForSCFile(int stageIndex, int millisecs) throws IOException, InterruptedException
  {
  	  long sleepTime, startTime=System.currentTimeMillis();
  	  long stopTime = startTime+millisecs;
  
  	  // Lets mainLoop pace its look-ahead and pass the stop index.
  	  m_lastRequestedIndex = stageIndex;
      while(!exists(stageIndex) && System.currentTimeMillis()<stopTime){
    	  // On IE one wait covers the remaining time. Elsewhere each wait lasts at most
    	  // LAST_FILE_SLEEP, and the loop rechecks the clock.
    	  if (TWebUtil.isIE(m_parentApplet)){
              sleepTime = Math.max(1, stopTime-System.currentTimeMillis());
    	  }else{
              sleepTime = Math.min(stopTime-startTime, LAST_FILE_SLEEP);
    	  }
    	  TDebugOut.println(3, "RleMgr::waitForSCFile("+stageIndex+") not in cache - calling wait("+sleepTime+")");
    	  // wait releases this monitor, so the synchronized setElementAt can add the file and
    	  // notify.
    	  wait(sleepTime); // notified when a file is added to the cache
         
    	  // Thread.interrupted also clears the flag before rethrowing.
    	  if (Thread.interrupted()){
    	      TDebugOut.println(3, "RleMgr::waitForSCFile: INTERRUPTED"); 
    	      throw new InterruptedException();
    	  }
    	  if (m_bShouldStop){
    		  TDebugOut.println(1, "RleMgr::waitForSCFile: RleMgr stopped"); 
    		  throw new IOException();
    	  }
      }
      TDebugOut.println(4, "RleMgr::waitForSCFile: after wait loop "+stageIndex);
      if(System.currentTimeMillis()>=stopTime) TDebugOut.println(2, "RleMgr::waitForSCFile: timeout EXCEEDED - try to open myself");
      // Reads the file itself if it is still not cached. This runs while holding the monitor and
      // can throw IOException.
      return openSCFile(stageIndex); // try anyway in case other thread added it to the cache
  }

  synchronized void setElementAt(RleInputStream rleStream, int stageIndex){
    try{
      // Growing pads the gap with nulls, so skipped indexes read as not cached. A negative index
      // throws in elementAt and is only logged.
      if(m_rleVec.size()<=stageIndex){
          m_rleVec.setSize(stageIndex+1);
      }
      // An occupied slot is never replaced; only null clears it. notify() runs only when the slot
      // changes, and it wakes a single waiting thread.
      if (m_rleVec.elementAt(stageIndex)==null || rleStream==null) {
    	  m_rleVec.setElementAt(rleStream,stageIndex);
    	  TDebugOut.println(4, "RleMgr::setElementAt: NOTIFY " + stageIndex);
    	  notify(); // wake a thread waiting for this file
      }
      else{
        TDebugOut.println(1, "RleMgr::setElementAt("+stageIndex+") - cache NOT empty");
      }
      
      // Raised by any call with a larger index, including a clearing call with null.
      if (stageIndex> m_largestRleIndex){
        m_largestRleIndex = stageIndex;
      }
    }catch (ArrayIndexOutOfBoundsException e){
    	TDebugOut.println(1, "RleMgr::setElementAt("+stageIndex+") - ArrayIndexOutOfBoundsException");
    }
 
  }

  synchronized RleInputStream getElementAt(int stageIndex){
    RleInputStream rleStream=null;
    rleStream = (RleInputStream) m_rleVec.elementAt(stageIndex);
    // Rewinds to the mark set in openSCFile. The same cached instance is handed to every caller,
    // so readers share one read position.
    try{if (rleStream!=null) rleStream.reset();} catch (IOException e){}
    return rleStream;
  }
    
/**
 * Turn on fetching by the manager thread.
 */
  public synchronized void resumeFetching(){
    m_bAllowFetching = true;
    TDebugOut.println(3, "RleMgr.resumeFetching()");
  }
  
  void sleepAwhile(int millisecs) throws ClassClosedException{
	  try{
		  TDebugOut.println(4,"RleMgr::mainLoop - SLEEP for "+millisecs+ " milli. nextIndex="+m_nextIndexToFetch +
                  " stopIndex=" +m_stopIndex);
		  Thread.sleep(millisecs);
	  }catch(InterruptedException e){
		  TDebugOut.println(2, "RleMgr: main loop INTERRUPTED while sleeping");
		  // An interrupt without a stop request is swallowed, and the loop rereads the fetching
		  // state.
		  if (m_bShouldStop){
			  throw new ClassClosedException("Session ended");
		  }
	  }
	 
  }
  
  synchronized void incrementIndex(int rleIndex){
	  if(rleIndex == m_nextIndexToFetch)
          m_nextIndexToFetch++;
  }
  
  /**
   * Returns the index of the last cached scene cut whose time stamp is not after the given time, or 0.
   * @param millisec time in milliseconds
   */
  public synchronized int findSCOutOfTimeStamp(int millisec){
	  short outputSC=0;
	  RleInputStream rleStream=null;
	  ActiveStatus scStatus=null;
	  // Assumes time stamps rise with index and stops at the first later one. Uncached gaps are
	  // skipped. Returns 0 when nothing qualifies.
	  for(Enumeration h=m_rleVec.elements();h.hasMoreElements();){
	      rleStream = (RleInputStream)h.nextElement();
		  if (rleStream==null) continue;
          ActiveStatus s = rleStream.getActiveStatus();
          if(s!=null && s.timeStamp<=millisec){
              scStatus = s;
          }else if (s!=null && s.timeStamp>millisec){
              break;
          }
	  }
	  if (scStatus!=null){
		  outputSC = scStatus.scIndex;
	  }
	  return outputSC;
  }
/**
 * Drops all cached RLE streams and restarts fetching from index 1.
 */
public synchronized void refresh(){
    
      // Starts at 1 because an index of 0 means stopped to shouldFetch.
      m_rleVec  = new Vector(m_capacity,m_increment);
      
      m_nextIndexToFetch = 1;
      m_lastRequestedIndex = 0;
      m_bAllowFetching = true;
  }

  synchronized boolean shouldFetch(){
      // A next index of 0 means stopped. Even with fetching allowed, nothing is read until
      // startFetching or refresh sets a positive index.
      boolean b = m_bAllowFetching && m_nextIndexToFetch>0;
      return b;
  }
  
  public void run(){
		try{
	        this.mainLoop();
		}
        catch (ClassClosedException e)
        { TDebugOut.println(3, "RleMgr: ClassClosedException caught in run()"); 
        }
        catch (ZentefenRuntimeException e){
            TDebugOut.println(0, "ZentefenRuntimeException caught in " + m_mgrName);
            e.printStackTrace();
            m_parentApplet.showMB("Zentefen runtime error", e.toString());
        }catch (RuntimeException e)
        { TDebugOut.println(0, "RuntimeException caught in " + m_mgrName);
          e.printStackTrace();
          m_parentApplet.showMB("Zentefen runtime warning","See Java console/log for more details");
        }
        catch (Exception e)
        { TDebugOut.println(0, "Exception caught in " + m_mgrName);
          e.printStackTrace();
          m_parentApplet.showMB("Zentefen runtime warning","See Java console/log for more details");
        }
	  	 
	  TDebugOut.println(2, "RleMgr: exiting run()");
  }
/**
 * A stopIndex of -1 means no limit. Entries below cipRleIndex get no background preload.
 */
public synchronized void startFetching(int firstIndex, int cipRleIndex, int stopIndex){
    TDebugOut.println(3, "RleMgr.startFetching("+firstIndex+","+cipRleIndex+","+stopIndex+")");
        
    m_nextIndexToFetch=firstIndex;
    m_stopIndex = stopIndex;
    m_lastRequestedIndex = firstIndex;
    m_catchUpIndex = cipRleIndex;

    m_bAllowFetching = true;

  
}
  public synchronized void stopFetching(){
	  TDebugOut.println(3, "RleMgr.stopFetching()");
	  m_nextIndexToFetch=0;
	  m_lastRequestedIndex = 0;
	  m_stopIndex = -1;
	  m_bAllowFetching = false;
	  // Wakes the loop from sleepAwhile so it rereads the cleared state.
	  if (m_cpu != null && m_cpu.isAlive()) m_cpu.interrupt();
  }
  
public int searchLastIndex(){ // discovers at what number of scene cut we have to start fetching
	// Search for the last existing rle file to find out the last stage
    String[] names = new String[1];
    names[0] = RleFile.SCFileExtension(m_parentApplet);
    String urlstr = TWebUtil.FindFileWithHighestIndex(m_rleDirUrl, "SC", names, 1, 10000);
    if (urlstr!=null){
      // If no file is found, the previous largest index is kept.
      m_largestRleIndex = TWebUtil.ExtractInt(urlstr);
    }
    return m_largestRleIndex;
}
/**
 * Dissolve cache entry; garbage will be collected.
 * @param rleIndex index of the cache entry
 *
 */
public synchronized void dismissFile(int rleIndex){
    setElementAt(null, rleIndex);
}
int m_lastOpenedSCType=-1, m_lastOpenedSCIndex=-1;
/**
 * Proxy to RleFile.openFile(...)
 * @param stageIndex
 * @param type either .rle (1) or kf file (2)
 * @return a reference to a new input stream (array/file).
 * @throws IOException
 */
public InputStream  _openFile(int stageIndex, int type) throws IOException {
    long startTime = System.currentTimeMillis();
    // True when the same index and type are opened twice in a row, for example when mainLoop
    // retries a failed read.
    boolean bIsRepeat = stageIndex==m_lastOpenedSCIndex && type==m_lastOpenedSCType;
    
    m_lastOpenedSCIndex = stageIndex;
    m_lastOpenedSCType = type;

    return RleFile.openFile(m_parentApplet,m_rleDirUrl,stageIndex,type,bIsRepeat);
}
  
  WebUpdate m_parentApplet;
  boolean m_bRecording;
  int m_lastRequestedIndex;
  int m_stopIndex; // the index at which to stop fetching
  boolean m_bAllowFetching; // false to stop fetching.

  URL m_documentBase; // common reference url
  URL m_rleDirUrl; //the url of the broadcast session
  
  int m_largestRleIndex = 0; // The largest rle index found so far
  
  private Vector m_rleVec;
  int m_nextIndexToFetch;
  int m_catchUpIndex;
}
