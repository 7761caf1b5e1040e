/*
 * Plays a QuickTime movie inside an applet through QuickTime for Java, from a local file or an
 * rtsp/http stream, and reports its state through the TPlayer methods. OpenStream builds the
 * Movie, a MovieController and a hidden component added to the applet, creates end-of-movie and
 * rate callbacks, and starts a QTMonitor thread; Play, Pause, SetTime and Stop then drive the
 * controller. Movie state is guarded by the static m_lock, and the callbacks reach the player
 * through the static g_singleton. The rate callback marks the stream connected, which gates timing
 * and volume calls, while the monitor records an error when playback stalls. finish cancels the
 * callbacks, stops the monitor, removes the component and closes the QuickTime session.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.applet.Applet;
import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.view.QTComponent;
import quicktime.app.view.QTFactory;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTException;
import quicktime.std.clocks.ExtremesCallBack;
import quicktime.std.clocks.RateCallBack;
import quicktime.std.clocks.TimeBase;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.image.Matrix;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.media.DataRef;

public class TQTPlayer61 extends TPlayer {
	/** Value of maxLoadedTimeInMovie() while the loaded time is not known yet */
	public static final int MAX_LOADED_TIME_UNKNOWN = 2147483647;
	/**
	 * Thread running the latest QTMonitor; each monitor compares itself with this field and quits
	 * once a newer one replaces it.
	 */
	Thread m_monitorThread = null;
	Rectangle m_bounds;
	
	/**
	 * Set by every constructor to the newest instance; both callback classes act on this player
	 * rather than on their enclosing one.
	 */
	static TQTPlayer61 g_singleton = null;
	
	/**
	 * Static, so all instances and the monitor thread share one lock with the callbacks that call
	 * back into Pause and Play.
	 */
	static Object m_lock = new Object();

	
    // Variables related to movies
    DataRef m_dataRef = null;
    Movie m_movie = null;
    MovieController m_mc= null;
    QTComponent m_qtc = null;
    MovieEndReached m_movieEndReachedCallback ;
    TimeBaseRateCallBack m_moviesRateCallback;
    boolean m_streamSet = false;
    /**
     * 0 after Stop, 1 after Pause, 2 after Play; GetStatus returns it, and the monitor's stall
     * check only applies while it is 2.
     */
    int m_lastControlCmd = 0;               // will use same states as mplayer2
    /**
     * Start of the monitor's 70-second stall window, refreshed on every Play, Pause or Stop.
     */
    long m_lastControlCmdSysTime = System.currentTimeMillis();
    private boolean m_bAudioOnly;
    String m_streamName;
    Applet m_con;
	public static final int ERROR_OPEN_FILE = 1;
	public static final int ERROR_OPEN_RTSP = 2;
	private int m_error = 0;
	private boolean m_isBuffering = false;

	/**
	 * Set only by the rate callback and cleared by closeStream; until it is true, GetTotalTime and
	 * drvGetTime return 0 and setVolume and setMute do nothing.
	 */
	boolean m_bStreamConnected = false;
	boolean m_bEndStreamReached = false;
	boolean m_bLoop = false;
	/**
	 * True until an open succeeds; a running monitor exits on its next pass once closeStream sets
	 * it.
	 */
	boolean m_bStreamClosed = true;
	/**
	 * Requested video size from SetVidSize; OpenStream may clamp it to m_bounds.
	 */
	private int m_vidW;
	private int m_vidH;
	Rectangle m_playerBounds = null;
	private boolean m_bLocal;
	private boolean m_bFirstPlay = true;
	/**
	 * Position in milliseconds reported by drvGetTime while m_pausedAtSystemTime is non-zero, that
	 * is between Pause and the next Play.
	 */
	private int m_pausedAt = 0;
	private long m_pausedAtSystemTime = 0;
	int m_volume = 100;
	/**
	 * -1 means not yet worked out; IsUsingServer caches 1 for an rtsp/http name, else 0, and
	 * closeStream resets it so the next name is checked again.
	 */
	private int m_isUsingServer = -1;
	int m_errorCode = 0;
	String m_errorDesc = "";
	
	// error codes 
	/// an error that couldn't be mapped to a QuickTime error or other other error type
	public  static final int ERROR_UNKNOWN = -1;
	/// <p>General Open error</p>
	public static final int ERROR_OPEN = -2;
	/// <p>The QuickTime movie could not be opened</p>
	public static final int ERROR_FILE_NOT_EXIST = -3;
	
	/**
	 * Below OS X sub-version 3 the stricter "6.5" is required; later systems accept "6.1".
	 */
	public static String getQTJRequiredVer() {
		if ( TWebUtil.getOSXSubVer() < 3) {
			return "6.5";
		} else {
			return "6.1";
		}
	}
	
	/**
	 * Any recorded error gives 4, no opened stream or controller gives 5, otherwise the last
	 * control command code.
	 */
	public int GetStatus() {
		int playerError = GetErrorCode() ;
		if ( playerError != 0 )
			return 4;

		if ((! m_streamSet) || (m_mc == null))
			return 5;

		return m_lastControlCmd;
	}
	
	/**
	 * Callbacks are cancelled and dropped here, but the movie, controller and component are kept
	 * until the next open replaces them or finish removes the component.
	 */
	private void closeStream() {
		m_bStreamClosed = true;
		m_bStreamConnected = false;
		m_isUsingServer = -1;
		if (m_movieEndReachedCallback != null) {
			m_movieEndReachedCallback.cancelAndCleanup();
			m_movieEndReachedCallback = null;
		}
		if (m_moviesRateCallback != null) {
			m_moviesRateCallback.cancelAndCleanup();
			m_moviesRateCallback = null;
		}
	}

	/**
	 *  Opens QuickTime movie stream
	 */
	public boolean OpenStream( 
		String streamName,
		boolean bAudioOnly 
		) 
	{
        // Held for the whole open so callbacks, the monitor and control calls never see a
        // half-built movie.
        synchronized (m_lock) {
			this.m_streamName = streamName;
			this.m_bAudioOnly = bAudioOnly;
			try {
				closeStream();
				String sLower = streamName.toLowerCase();
				// Names starting with rtsp or http, case-insensitively, open as remote data
				// references; anything else is treated as a file path relative to the applet.
				if ( ( sLower.startsWith("rtsp")) || (sLower.startsWith("http")) ) {
					m_dataRef = new DataRef(m_streamName);
					m_movie = Movie.fromDataRef(m_dataRef, 1);
					m_bLocal = false;
				} else {
	            		m_movie = Movie.fromFile(OpenMovieFile.asRead(new QTFile(getPath(streamName))));
	            		m_bLocal = true;
				}
				
	            if (m_movie != null) {
	                m_mc = new MovieController(m_movie);
	                m_mc.setKeysEnabled(false);
	            }
	            // Only remote streams are scaled: the x and y factors are the requested m_vidW and
	            // m_vidH divided by the movie box width and height.
	            if (!m_bLocal) {
	        		if (m_movie != null) {
	        			Matrix matrix = new Matrix();
	        			matrix.scale(m_vidW/m_movie.getBox().getWidth(), m_vidH/m_movie.getBox().getHeight(), 0, 0);
	        			m_movie.setMatrix(matrix);
					}
	            }
	            if ( (m_movie != null) && (m_mc != null) && (m_bounds != null)) {
	                // setting player bounds;
	            	    if ((m_vidW > m_bounds.width) || (m_vidH > m_bounds.height)) {
	                    m_playerBounds = m_bounds;
	                    this.m_vidW = m_bounds.width;
	                    this.m_vidH = m_bounds.height;
	                } else {
	                    m_playerBounds = new Rectangle(m_bounds.x + (m_bounds.width - m_vidW)/2 , m_bounds.y + (m_bounds.height - m_vidH)/2, m_vidW, m_vidH);
	                }

					// In audio-only mode the 160x120 component sits at (-161,-121), wholly outside
					// the applet's top-left edge.
					if (TWebUtil.getAudioOnly()){
						m_playerBounds = new Rectangle(-161, -121, 160, 120);
					}
	                m_mc.setFlags(8);
	                // Detaches a component left by an earlier open so reopening does not stack
	                // components in the applet.
	                if ((m_qtc != null) && (m_qtc.asComponent().getParent() != null)) {
	                    m_qtc.asComponent().getParent().remove(m_qtc.asComponent());
	                }
	                m_qtc = QTFactory.makeQTComponent(m_mc);
	                m_qtc.asComponent().setBounds(m_playerBounds);
	                // Stays hidden until the first Play shows it.
	                m_qtc.asComponent().setVisible(false);
	                m_bFirstPlay = true;

                    // Index 0 puts the component first in the container, which AWT paints above
                    // its siblings.
                    m_con.add(m_qtc.asComponent(),0);

	                // Created here but not registered; Play arms both callbacks with callMeWhen.
	                m_movieEndReachedCallback = new MovieEndReached(m_movie.getTimeBase(), 2);
	                m_moviesRateCallback = new TimeBaseRateCallBack(m_movie.getTimeBase(), 1, TQTPlayer.myFlag);
	                
	            }
	            m_streamSet = true;
				m_bStreamClosed = false;
				// A new monitor starts on every open. It stops once it sees m_bStreamClosed, an
				// error, a newer monitor, or TWebUtil.m_bExit.
				m_monitorThread = new Thread (new TQTPlayer61.QTMonitor(),"QTMonitor");
				m_monitorThread.start();
				return true;
			} catch (QTException e) {
            		setError(-3, "Cannot open QuickTime file.");
                TDebugOut.println(0, getPlayerErrorDescription() + " "  + m_streamName);
                e.printStackTrace();
                return false;
			}
        }
	}
	
	
	private String getPath(String sFileName) {
		// resolve the name against the applet code base and unescape the resulting path
		String sFile = sFileName;
		// With no applet, or a name that does not form a URL against the code base, the name is
		// returned unchanged.
		try {
			if (  m_con != null ) {
				String sURL = new URL(m_con.getCodeBase(), sFileName).getFile();
				sFile = TWebUtil.unescape(sURL);
			}
		} catch ( MalformedURLException e1 ) {
			sFile = sFileName;
		}
		return sFile;
	}
	
	/**
	 * Always succeeds; clearing the paused time makes drvGetTime read the movie clock again once
	 * playback resumes.
	 */
	private boolean reOpenStream() {
		m_pausedAtSystemTime = 0;
		return true;
	}
	
	/**
	 * Opens a stream with a visible, attached, keyboard-enabled controller and starts playing at
	 * once; unlike OpenStream it neither scales remote movies, hides the component nor starts a
	 * monitor thread.
	 */
	public boolean OpenStreamWizard( 
		String streamName 
		)
	{
        synchronized (m_lock) {
			this.m_streamName = streamName;
			try {
				closeStream();
				String sLower = streamName.toLowerCase();
				if ( ( sLower.startsWith("rtsp")) || (sLower.startsWith("http")) ) {
					m_dataRef = new DataRef(this.m_streamName);
					m_movie = Movie.fromDataRef(m_dataRef, 1);
					m_bLocal = false;
				} else {
	            		m_movie = Movie.fromFile(OpenMovieFile.asRead(new QTFile(getPath(streamName))));
	            		m_bLocal = true;
				}
	            if (m_movie != null)
	                m_mc = new MovieController(m_movie);
	            if ( (m_movie != null) && (m_mc != null) && (m_bounds != null)) {
	                // setting player bounds;
	                if ((m_vidW > m_bounds.width) && (m_vidH > m_bounds.height)) {
	                    m_playerBounds = m_bounds;
	                    this.m_vidW = m_bounds.width;
	                    this.m_vidH = m_bounds.height;
	                } else {
	                	m_playerBounds = new Rectangle(m_bounds.x + (m_bounds.width - m_vidW)/2 , m_bounds.y + (m_bounds.height - m_vidH)/2, m_vidW, (int)(m_vidH + m_mc.getRequiredSize().getHeight()));
	                }
	                m_mc.setAttached(true);
	                m_qtc = QTFactory.makeQTComponent(m_mc);
	                // Inserts the component at z-order 0 through TWebUtil instead of adding it
	                // directly.
	                TWebUtil.addAtZorder(m_con, m_qtc.asComponent(),0);
	                m_movieEndReachedCallback = new MovieEndReached(m_movie.getTimeBase(), 2);
	                m_moviesRateCallback = new TimeBaseRateCallBack(m_movie.getTimeBase(), 1, TQTPlayer.myFlag);
	                m_qtc.asComponent().setBounds(m_playerBounds);
	                m_mc.setKeysEnabled(true);
	                m_mc.activate();
	                m_mc.play(1);
	            }
	            m_streamSet = true;
				m_bStreamClosed = false;
				
				return true;
			} catch (QTException e) {
				setError(-3, "Cannot open QuickTime file.");
                TDebugOut.println(0, getPlayerErrorDescription() + " "  + m_streamName);
                e.printStackTrace();
				return false;
			}
        }
	}

	/* 
	 *   To be used for similar purpose as MPlayer2.Stop
	 */
	public boolean Stop()
	{
        // seek to 0 position and pause
		boolean b = Pause() & SetTime(0);
		// The non-short-circuit & runs SetTime even when Pause fails; the stopped state 0 is
		// recorded only when both succeed.
		if (b) {
		    m_lastControlCmd = 0;
			m_lastControlCmdSysTime = System.currentTimeMillis();
		}
		return b;
	}
	
	/**
	 * Whole seconds by integer division, e.g. duration 6000 at time scale 600 gives 10; 0 until
	 * connected or when the scale is 0.
	 */
	public int GetTotalTime()
	{
		// Checked without the lock to skip locking before connection, then checked again under the
		// lock.
		if (! m_bStreamConnected){
			return 0;
		}
		
        synchronized (m_lock) {
	        if (m_movie != null)
				try {
		    		if (! m_bStreamConnected){
			    		return 0;
			    	}
		        if ( m_movie.getTimeScale() != 0)  {
		        	return m_movie.getDuration()/ m_movie.getTimeScale();
		        }
			} catch (StdQTException e) {
				e.printStackTrace() ;
			}
	        return 0;
        }
	}

	/**
	 * Fixed at 1000 whatever the stream.
	 */
	public double GetBufferingTime() {
		return 1000;
	}


	/**
	 * Worked out from the stream name on first use and cached; with no name yet it stays -1 and
	 * the result is false.
	 */
	public boolean IsUsingServer()
	{
		if (  ( m_isUsingServer == -1)  && (  m_streamName != null ) )  {
			String sLower = m_streamName.toLowerCase();
			m_isUsingServer = ((sLower.startsWith("rtsp") )|| (sLower.startsWith("http")) ) ?1:0;
		}
		if ( m_isUsingServer != 1 ) {
			return false;
		}
		return true;
			
	}

	public void setBounds(Rectangle bounds) {
		m_bounds = bounds;
	}

	public boolean UnloadAsf() {
		return false;
	}

	/**
	 * Stop runs first because it needs the controller; then the callbacks are cancelled, the
	 * monitor interrupted, the component removed and the process-wide QuickTime session closed.
	 */
	public void finish() throws QTException {
        synchronized (m_lock) {
			Stop();
			closeStream();
			if (m_monitorThread != null) {
				m_monitorThread.interrupt();
			}
			if ((m_qtc != null) && (m_qtc.asComponent().getParent() != null)) {
				m_qtc.asComponent().getParent().remove(m_qtc.asComponent());
			}
			if (QTSession.isInitialized()) {
				QTSession.close();
			}
        }
	}

	/**
	 * Reports buffering only for rtsp/http streams; Play sets the flag and the rate callback or
	 * monitor clears it.
	 */
	protected boolean IsBuffering() {
		return IsUsingServer() && m_isBuffering;
	}

	public int GetErrorCode() {
		return m_errorCode;
	}

	public int getVideoCodec() {
		return 2;
	}

	/**
	 * The instructions differ by OS X sub-version in the same way as getQTJRequiredVer.
	 */
	public static String getQTJNotInstalledMsg() {
		String sHowTo;
		if ( TWebUtil.getOSXSubVer() < 3) {
			sHowTo = " or above), Please use 'Software Update' feature of your OS X to install 'QuickTime for Java', or see Apple's support site for information.";
		} else {
			sHowTo = " or above), Please re-install QuickTime with 'QuickTime for Java' option.";
		}
		return "Cannot find 'QuickTime for Java' (version " + getQTJRequiredVer() + sHowTo;
	}

	/**
	 * Muting sets the controller volume to 0; unmuting restores m_volume scaled to 0.0-1.0, e.g.
	 * 80 gives 0.8. Ignored until the stream is connected.
	 */
	public void setMute(boolean bMute) {
		if (!m_bStreamConnected){
			return;
		}
        synchronized (m_lock) {
			if (m_mc == null)
				return;
			try {
				if (bMute) {
					m_mc.setVolume(0.0f);
				} else {
					m_mc.setVolume(m_volume / 100.0f);
				}
			} catch (QTException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Opens the shared QuickTime session under m_lock and turns every failure into a
	 * PlayerErrorException with a readable message, closing the session again before rethrowing.
	 */
	public TQTPlayer61(Applet con) throws PlayerErrorException {
		super(con);
		try {
			this.m_con = con;
			g_singleton = this;
			try {
				synchronized (m_lock){
					if (!QTSession.isInitialized()){
						QTSession.open();
					}
				}
			} catch (NoClassDefFoundError t) {
				TDebugOut.println(0, 
						getQTJNotInstalledMsg() + " "  + t.getClass().getName() + " msg:" + t.getMessage());
				throw new PlayerErrorException(
						getQTJNotInstalledMsg());
			} catch (SecurityException t) {
				TDebugOut.println(0, 
						getQTJNotInstalledMsg()+ " "  + t.getClass().getName() + " msg:" + t.getMessage());
				throw new PlayerErrorException(
					getQTJNotInstalledMsg());
			} catch (Exception t) {
				t.printStackTrace();
				if ( (t instanceof ClassNotFoundException) ||
					(t instanceof FileNotFoundException) ) {
					// QTJ not installed
					TDebugOut.println(0, 
							getQTJNotInstalledMsg() + " "  + t.getClass().getName() + " msg:" + t.getMessage());
					throw new PlayerErrorException(
							getQTJNotInstalledMsg());
				} else {
					// Use reflection techniques for rare cases when we might need to know the errorCode
					try {
						// Looks up QTException by name and reads its errorCode reflectively; code
						// -2093 yields a re-install message, any other code uses the exception's
						// own message.
						Class qtExceptionClass = Class.forName("quicktime.QTException");
						if (qtExceptionClass.isInstance(t)){
							String msg = "Problem with QuickTime install "; 
							Method methErrorCode = qtExceptionClass.getMethod("errorCode", null);
							Integer retVal = (Integer)methErrorCode.invoke(t, null);
							if (retVal.intValue() == -2093 ) {
								msg += "QuickTime must be re-installed.";
							} else {
								msg += t.getMessage();
							}
							TDebugOut.println(0, msg);
							throw new PlayerErrorException(msg);
						}
						
					} catch (PlayerErrorException e2) {
						throw e2;
					} catch (Throwable e1) {
					}
					throw new PlayerErrorException("Unknown error constructing TQTPlayer( "  + t.getClass().getName() + " ):" + t.getMessage());
				}
			} 
			// A session whose major version is below 6 is rejected as well, which also closes it
			// in the handler below.
			int qtMajorVer = QTSession.getMajorVersion();
			if ( qtMajorVer < 6)  {
				String errDesc = "In order to view a Lumora session, QuickTime 6 must be installed. The installed version is " + qtMajorVer + ".";
				TDebugOut.println(0,errDesc);
				throw new PlayerErrorException(errDesc);
			}
		} 
		catch (PlayerErrorException e) {
			// Every PlayerErrorException from the checks above passes through here, so no failed
			// constructor leaves the session open.
			try {
				// release the QuickTime Session
				synchronized (m_lock){
					if (QTSession.isInitialized()){
						QTSession.close();
					}
				}
			} catch (Throwable t) {
			}
			throw e;
		}

	}


	public boolean ReloadEditor()
	{
		return false;
	}

	public void Enable(boolean bEnable) {   }

	public void SetVidSize(int vidW, int vidH) {
		m_vidW = vidW;
		m_vidH = vidH;
	}

	/**
	 * Converts milliseconds to movie time units and seeks, pausing during the seek and resuming
	 * only if the movie was playing; clears the end-reached flag so the next Play does not rewind.
	 */
	public boolean SetTime(int milliseconds) {
        synchronized (m_lock) {
			if (m_mc == null)
				return false;
			try {
				if (m_bEndStreamReached){
					m_bEndStreamReached = false;
				}
				boolean bPlaying = (m_mc.getPlayRate() == 0) ? false : true;
				if (bPlaying) {
					Pause();
				}
					int quantum = m_movie.getTimeScale();
					// The long product avoids int overflow, e.g. 5000 ms at scale 600 gives 3000
					// units.
					int toTime = (int) (( (long) quantum * milliseconds ) / 1000);
					// make sure to not go over the movie duration
					if (toTime >= m_movie.getDuration() ) {
						toTime = m_movie.getDuration() - (2 * quantum); 
					}
	
					m_mc.goToTime(new TimeRecord(quantum, toTime));
					m_pausedAt = milliseconds;
					if (bPlaying){
						Play();
					}
				return true;
			} catch (QTException e) {
	            setError(e, -1, "Cannot continue to play media stream");
	            return false;
			}
        }
	}

	/**
	 * Captures the position before stopping; m_pausedAt is read while m_pausedAtSystemTime is
	 * still unchanged, so an already paused movie keeps its stored position.
	 */
	protected boolean Pause() {
        synchronized (m_lock) {
			if (m_mc == null)
				return false;
			try {
				m_pausedAt = drvGetTime();
				m_pausedAtSystemTime = System.currentTimeMillis();
				m_mc.play(0);
				m_lastControlCmd = 1;
				m_lastControlCmdSysTime = System.currentTimeMillis();
				return true;
			} catch (StdQTException e) {
	            setError(e, -1, "Cannot continue to play media stream");
	            return false;
			}
        }
	}
	
	/**
	 * Before connection the call is dropped entirely and m_volume is not updated either.
	 */
	public void setVolume(int vol) {
		if (!m_bStreamConnected){
			return;
		}
        synchronized (m_lock) {
			m_volume = vol;
			
			if (m_mc == null)
				return;
			try {
				m_mc.setVolume(m_volume / 100.0f);
			} catch (QTException e) {
				e.printStackTrace();
			}
        }
	}

	public boolean LoadAsf(String strModule) {
		return false;
	}

	public void setBuffering(boolean isBuffering) {
		m_isBuffering = isBuffering;
	}

	public void setLoop(boolean bLoop)
	{
		m_bLoop = bLoop;
	}

	public boolean getLoop()
	{
		return m_bLoop;
	}

	/**
	 * Releases the QuickTime resources through finish when the player is collected.
	 */
	protected void finalize() throws Throwable {
        finish();
	}

	public String getPlayerErrorDescription() {
		return m_errorDesc;
	}

	public void show(boolean show) {
	}

	/**
	 * Swallows every failure from finish and always reports success.
	 */
	public boolean Terminate() {
		try {
			finish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Starts or resumes playback, re-arming both callbacks each time and recording state 2 when it
	 * succeeds.
	 */
	public boolean Play() {
        synchronized (m_lock) {
    		if (m_mc == null)
    			return false;
    		try {
    			// The first Play after an open rewinds to 0 and shows the hidden component.
    			if (m_bFirstPlay){
    				m_mc.goToTime(new TimeRecord(m_movie.getTimeScale(), 0));
    				m_qtc.asComponent().setVisible(true);
    				m_con.repaint();
    			} 
    			if ( reOpenStream() ) {

    				// After the end callback fired, playback restarts from the beginning instead
    				// of the end.
    				if ( m_bEndStreamReached ) {
    					m_bEndStreamReached = false;
    					m_mc.goToTime(new TimeRecord(m_movie.getTimeScale(), 0));
    				}
    				// re-register the end of movie callback
    				if (m_movieEndReachedCallback != null) {
    					// Cancelling before callMeWhen keeps each callback registered only once
    					// across repeated Play calls.
    					m_movieEndReachedCallback.cancel();
    					m_movieEndReachedCallback.callMeWhen();
    				}

    				// re-register the rate callback
    				if (m_moviesRateCallback != null)  {
    					m_moviesRateCallback.cancel();
    					m_moviesRateCallback.callMeWhen();
    				}
    				// Playback is started only when stopped; the first start uses play and later
    				// ones prerollAndPlay, and setVolume takes effect only once connected.
    				if (m_mc.getPlayRate() == 0 ) {
    					setBuffering(true);
    					if (m_bFirstPlay){
    						m_mc.play(1);
    					} else {
        					m_mc.prerollAndPlay(1);
    					}
    					m_bFirstPlay = false;
    					setVolume(m_volume);
    				}
    			} else {
    				setError(ERROR_UNKNOWN, "Cannot continue to play media stream");
    				return false;
    			}
    			m_lastControlCmd = 2;
    			m_lastControlCmdSysTime = System.currentTimeMillis();
    			return true;
    		} catch (StdQTException e) {
	            setError(e, -1, "Cannot continue to play media stream");
	            return false;
			} catch (QTException e) {
	            setError(e, -1, "Cannot continue to play media stream");
	            return false;
			}

        }
    }
	
	/**
	 * Writes code and text together under m_lock so readers see a matching pair; GetStatus reports
	 * 4 while the code is non-zero.
	 */
	void setError(int errorCode, String errorText)
	{
        synchronized (m_lock) {
			m_errorCode = errorCode;
			m_errorDesc  = errorText;
        }
	}
	
	/**
	 * A zero error code from QuickTime falls back to the default code, and an empty message to the
	 * default text.
	 */
	void setError(QTException e, int defaultErrorCode, String defaultErrorDesc)	
	{
		// if the error code is 0 assign the default error text
		int errCode = (e.errorCode() != 0) ? e.errorCode() : defaultErrorCode;

		String errDesc = (e.getMessage().length() != 0) ? e.getMessage() : 
								defaultErrorDesc;
		
		setError(errCode,errDesc);
        TDebugOut.println(0, getPlayerErrorDescription() + " "  + m_streamName);
        e.printStackTrace();
	}
	
	/**
	 * Milliseconds from movie time units, e.g. time 1500 at scale 600 gives 2500; 0 before
	 * connection or when the scale is 0, and the stored position while paused.
	 */
	protected int drvGetTime()
	{
		if (! m_bStreamConnected){
			return 0;
		}
		if (m_pausedAtSystemTime != 0){
			return m_pausedAt;
		}
        synchronized (m_lock) { // call in Pause
			int retVal = 0;
			if ( ( m_mc != null ) ) {
				try {
					if ( m_movie.getTimeScale() != 0 ) {
						retVal = (int) (( (long) m_movie.getTime() * 1000 ) /
							m_movie.getTimeScale()) ;
					}
				} catch ( StdQTException e ) {
		            setError(e, -1, "Cannot continue to play media stream");
				}
			}
			return retVal;
        }
	}

	/**
	 * When the time base reaches its extreme, the player is paused and marked as ended; with
	 * looping on, Play then rewinds and restarts it.
	 */
	private class MovieEndReached extends ExtremesCallBack
	{
		public MovieEndReached(TimeBase tb, int theFlags) throws QTException {
			super(tb, theFlags);
		}

		public void execute() {
			if ( g_singleton != null){
				g_singleton.Pause();
				g_singleton.m_bEndStreamReached = true;
				if (g_singleton.getLoop()){
					g_singleton.Play();
				}
			}
			
		}
	}

	/**
	 * Marks the stream connected and no longer buffering when the rate changes; on OS X 10.3 and
	 * later it waits until the movie's maximum loaded time is no longer MAX_LOADED_TIME_UNKNOWN.
	 */
	public class TimeBaseRateCallBack extends RateCallBack {
		int m_updatesMaxLoadedTimeInMovie;

		public TimeBaseRateCallBack(TimeBase tb, float theRequestedRate,
				int theFlags) throws QTException {
			super(tb, theRequestedRate, theFlags);
			// The behavior of this object is version dependent.
			m_updatesMaxLoadedTimeInMovie = -1;
		}

		public void execute() {
			if ((g_singleton != null) && (g_singleton.m_movie != null)){
				try {
					if (updatesMaxLoadedTimeInMovie()) {
						if (g_singleton.m_movie.maxLoadedTimeInMovie() == MAX_LOADED_TIME_UNKNOWN) {
							return;
						}
					} 
					g_singleton.setBuffering(false);
					g_singleton.m_bStreamConnected = true;
				} catch (StdQTException e) {
					TDebugOut.println(0,"exception in m_movie.maxLoadedTimeInMovie()");
					e.printStackTrace();
				}
			}
		}

		/** 
		 * For OS X 10.3 and above this returns true.
		 * For OS X 10.2 it returns false.
		 */
		private boolean updatesMaxLoadedTimeInMovie() {
			// just determine this one time
			if (m_updatesMaxLoadedTimeInMovie == -1) { 
				// 0 below OS X sub-version 3 and 1 otherwise, worked out once per callback object.
				m_updatesMaxLoadedTimeInMovie = ((TWebUtil.getOSXSubVer() < 3) ? 0 : 1);
			}
			if ( m_updatesMaxLoadedTimeInMovie != 1) {
				return false;
			}
			return true;
		}

	}
	 
	/**
	 * Polls once a second until the movie is gone, an error is recorded, the applet is exiting,
	 * the stream closes or a newer monitor replaces this one.
	 */
	public class QTMonitor implements Runnable {

		public void run() {
			try {
				while (  ( m_movie != null) && ( !TWebUtil.m_bExit ) && ( GetErrorCode() == 0) ) 
				{
					if ( m_bStreamClosed || ( m_monitorThread != Thread.currentThread() ) ) {
						break;
					}
	
					synchronized (m_lock) { // call in Pause
						// A rate of exactly 1 means playback is moving, so buffering is cleared
						// without waiting for the rate callback.
						float rate = m_movie.getRate();
						if (rate == 1) {
							setBuffering(false);
						}
						long mSecs = System.currentTimeMillis();
						// Fails only when the last command was Play, more than 70000 ms have
						// passed since it, and the stream is either not connected or stopped at
						// rate 0.
						if (!(( ( m_bStreamConnected ) && ( rate != 0 ) ) || 
							( m_lastControlCmd != 2 ) || ( (mSecs - m_lastControlCmdSysTime) <= 70000))) {
							// no progress has been made
							String playerTXT = "QuickTime player cannot open the instructor media stream.";
							// The transport hint is added only when the applet is not loaded
							// through the file protocol, and only before connection.
							if (!m_bStreamConnected){
								if (! TWebUtil.isFileProtocol(m_con)) {
									playerTXT += "One ";
									playerTXT +="Reason may be ";
									playerTXT +="That the streaming transport is not correct for the current settings. you may alter the 'Streaming Transport' method in the 'QuickTime Preferences' menu of the QuickTime application.";
									playerTXT +=" If you keep getting this message, please contact your site administrator.";
								}
							}
							// Before connection the stall is reported as ERROR_OPEN, after it as
							// ERROR_UNKNOWN; either way the recorded error also ends the loop.
							if (! m_bStreamConnected){
								setError(TQTPlayer61.ERROR_OPEN, playerTXT);
							} else {
								setError(ERROR_UNKNOWN, "Cannot continue to play media stream");
							}
							TDebugOut.println(0, getPlayerErrorDescription() + " "  + m_streamName);
							break;
						}
					}
					TWebUtil.sleep(1000); // Wait a bit
				}
			} catch (StdQTException e) {
	            setError(e, -1, "Cannot get the media stream rate.");
			}
		}
	}
}
