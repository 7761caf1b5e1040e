/*
 * Wraps QuickTime for Java as a TPlayer that opens a local file or an rtsp/http stream, shows it
 * on a QTCanvas inside the applet and drives play, pause, seek and volume. The constructor opens
 * the QuickTime session and rejects major versions below 6. SetVidSize and setBounds must be
 * called before OpenStream or OpenStreamWizard, which build the movie, attach it to the canvas,
 * create the end and rate callbacks and start a QTMonitor thread. Play, Pause, SetTime and Stop
 * record the last command and its time, which GetStatus reports and the monitor uses to detect a
 * stalled stream. Failures are stored as an error code and description rather than thrown. Shared
 * state is guarded by the static m_lock, and the callbacks reach the player through the static
 * g_singleton.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.applet.Applet;
import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.display.QTCanvas;
import quicktime.app.players.MoviePlayer;
import quicktime.app.players.QTPlayer;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.std.clocks.ExtremesCallBack;
import quicktime.std.clocks.RateCallBack;
import quicktime.std.clocks.TimeBase;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.image.Matrix;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.media.DataRef;

public class TQTPlayer extends TPlayer
{
	/**
	 * Holds the most recent monitor thread; a QTMonitor whose own thread no longer matches this
	 * field returns, so each new open retires the previous monitor.
	 */
	Thread m_monitorThread = null;
	Rectangle m_bounds;
	/**
	 * Set to the most recently constructed instance; both QuickTime callbacks act on it rather
	 * than on the object that created them.
	 */
	static TQTPlayer g_singleton = null;
	/**
	 * Static, so every instance shares one lock; methods touching the movie, player or error
	 * fields synchronize on it, as do session open and close.
	 */
	static Object m_lock = new Object(); //to prevent conflicts on methods usings common variables using threads

	/* QuickTime */
	private QTCanvas m_QTCanvas;
	DataRef m_dataRef;
	Movie m_movie;
	MoviePlayer m_moviePlayer;
	MovieController m_mc;
	MovieEndReached m_movieEndReachedCallback;
	TimeBaseRateCallBack m_moviesRateCallback;
	boolean m_streamSet = false;
	/**
	 * Last command applied: 0 after Stop, 1 after Pause, 2 after Play; QTMonitor measures stalls
	 * from m_lastControlCmdSysTime.
	 */
	int m_lastControlCmd = 0;
	long m_lastControlCmdSysTime = System.currentTimeMillis();
	private boolean m_bAudioOnly;
	String m_streamName;
	Applet m_con;

	public static final int ERROR_OPEN_FILE = 1;   
	public static final int ERROR_OPEN_RTSP = 2;   
	private int m_error = 0; //no error

	private boolean m_isBuffering = false;
	/**
	 * Becomes true only when the rate callback fires; GetTotalTime reports 0 until then, and
	 * QTMonitor uses it to choose between an open error and a playback error.
	 */
	boolean m_bStreamConnected = false;
	boolean m_bEndStreamReached = false;
	boolean m_bLoop = false;
	boolean m_bStreamClosed = true;
	private int m_vidW, m_vidH;
	/**
	 * Computed in OpenStream and applied to the canvas on the first Play.
	 */
	Rectangle m_playerBounds = null;
	private boolean m_bLocal;
	public static int myFlag = 24;
	private boolean m_bFirstPlay = true;
	private int m_pausedAt = 0;
	/**
	 * Nonzero while paused; drvGetTime then returns m_pausedAt instead of asking the player, and
	 * reOpenStream uses it to measure how long the pause lasted.
	 */
	private long m_pausedAtSystemTime = 0;
	int m_volume = 100;
	private int m_isUsingServer = -1;

	// m_isUsingServer above caches the result of IsUsingServer() (-1 = not checked yet)
	int m_errorCode = 0;
	String m_errorDesc = "";
	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_OPEN = -2;
	public static final int ERROR_FILE_NOT_EXIST = -3;

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#GetStatus()
	 */
	public int GetStatus()
	{
		// An error takes precedence, so 4 is reported even with a stream open; 5 means nothing is
		// open yet.
		if (GetErrorCode() != 0) return 4;
		if (!m_streamSet || m_moviePlayer == null) return 5;
		return m_lastControlCmd;
	}

	private void closeStream()
	{
		// Setting the flag first makes a running QTMonitor return on its next pass; the callbacks
		// are cancelled and dropped so they no longer fire on the old time base.
		m_bStreamClosed = true;
		if (m_movieEndReachedCallback != null)
		{
			m_movieEndReachedCallback.cancelAndCleanup();
			m_movieEndReachedCallback  = null;
		}
		if (m_moviesRateCallback != null)
		{
			m_moviesRateCallback.cancelAndCleanup();
			m_moviesRateCallback = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#OpenStream(java.lang.String, boolean)
	 */
	public boolean OpenStream(String stream, boolean bAudioOnly)
	{
		synchronized (m_lock)
		{
			m_streamName = stream;

			m_bAudioOnly = bAudioOnly;
			try
			{
				closeStream();
				String strStream = stream.toLowerCase();
				// The prefix test is on the lowercased name, so "RTSP" also counts as streaming;
				// any other name is treated as a path and resolved through getPath.
				if (strStream.startsWith("rtsp") || strStream.startsWith("http"))
				{
					// streaming case
					m_dataRef = new DataRef(m_streamName);
					m_movie = Movie.fromDataRef(m_dataRef, 257);
					m_bLocal = false;
				}
				else
				{
					// local case
					QTFile file = new QTFile(getPath(stream));
					OpenMovieFile omf = OpenMovieFile.asRead(file);
					m_movie = Movie.fromFile(omf);
					m_bLocal = true;
				}

				if (m_movie != null)
				{
					m_mc = new MovieController(m_movie, 8);
					m_mc.setAttached(false);
					m_mc.setKeysEnabled(true);
					m_moviePlayer = new MoviePlayer(m_movie);
				}

				if (m_QTCanvas != null)
				{
					// The video is centred when it fits the bounds in both dimensions. For
					// example, bounds (0,0,640,480) and video 320x240 give (160,120,320,240).
					// Otherwise the video fills the bounds and takes their size. SetVidSize and
					// setBounds must be called before opening.
					if (m_vidW <= m_bounds.width && m_vidH <= m_bounds.height)
					{
						m_playerBounds = new Rectangle(
								m_bounds.x + (m_bounds.width  - m_vidW) / 2, 
								m_bounds.y + (m_bounds.height - m_vidH) / 2,
								m_vidW,
								m_vidH
								);
					} else {
						m_playerBounds = m_bounds;
						m_vidW = m_bounds.width;
						m_vidH = m_bounds.height;					
					}
					// Audio-only places the player rectangle entirely at negative coordinates,
					// from -161 to -1 horizontally, left of and above the container's origin.
					if (TWebUtil.getAudioOnly())
						m_playerBounds = new Rectangle(-161, -121, 160, 120);
					
					m_QTCanvas.removeClient();
					
					// Streams are scaled to the video size; for example, m_vidW 320 and a box
					// width of 160 give scaleX 2. Local files get no matrix here.
					if (!m_bLocal)
					{
						Matrix m = new Matrix();
						float scaleX = (1f*m_vidW) / m_movie.getBox().getWidth();
						float scaleY = (1f*m_vidH) / m_movie.getBox().getHeight();
						m.scale(scaleX, scaleY, 0, 0);
						m_moviePlayer.setMatrix(m);
					}
					
					m_QTCanvas.setClient(m_moviePlayer, true);
					m_QTCanvas.clientChanged(m_movie.getBox().getWidth(), m_movie.getBox().getHeight());
					m_QTCanvas.invalidate();
					m_QTCanvas.setVisible(true);
				}

				// Both callbacks are created here but only armed by callMeWhen in Play.
				m_movieEndReachedCallback = new MovieEndReached(m_movie.getTimeBase(), 2);
				// Set up a callback that is called when the rate of our movie changes due to buffering.
				m_moviesRateCallback = new TimeBaseRateCallBack(m_movie.getTimeBase(), 1, myFlag);

				m_streamSet = true;
				m_bStreamClosed = false;
				m_monitorThread = new Thread(new QTMonitor(), "QTMonitor");
				m_monitorThread.start();
			}
			catch (QTException e) {
				setError(ERROR_FILE_NOT_EXIST, "Cannot open QuickTime file.");
				TDebugOut.println(0, getPlayerErrorDescription()+" "+ m_streamName);
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/**
	 * Reopens closed stream of the movie
	 * @return always true
	 */
	private boolean reOpenStream() 
	{
		boolean res = true;
		// For example, a stream paused at system time T and resumed at T+61000 ms is reopened,
		// while one resumed at T+30000 is not. Local files are never reopened.
		if ( !m_bLocal
		  && (m_pausedAtSystemTime > 0)
		  && ((System.currentTimeMillis() - m_pausedAtSystemTime) > 59999)
		   )
		{
			try
			{
		        // The canvas is replaced by a fresh hidden one at index 0, and the movie is
		        // rebuilt from the stored m_dataRef so the same stream is reconnected.
		        m_con.remove(m_QTCanvas);
				closeStream();

				m_QTCanvas = new QTCanvas(2, 0.5F, 0.5F);
		        m_con.add(m_QTCanvas, 0);
				m_QTCanvas.setBounds(m_bounds);
				m_QTCanvas.setVisible(false);

				//Open stream
				m_movie = Movie.fromDataRef(m_dataRef, 257);
				// The existing controller is kept and rebound to the new movie and the new canvas
				// port.
				m_mc.removeMovie();
				m_mc.setMovie(m_movie, m_QTCanvas.getPort(), new QDPoint(0, 0));
				m_moviePlayer = new MoviePlayer(m_movie);

				/* adapt the zoom factor */
				Matrix m = new Matrix();
				float scaleX = (1f*m_vidW) / m_movie.getBox().getWidth();
				float scaleY = (1f*m_vidH) / m_movie.getBox().getHeight();
				m.scale(scaleX, scaleY, 0, 0);
				m_moviePlayer.setMatrix(m);

				m_QTCanvas.removeClient();
				m_QTCanvas.setClient(m_moviePlayer, true);
				m_QTCanvas.clientChanged(m_movie.getBox().getWidth(), m_movie.getBox().getHeight());
				m_QTCanvas.invalidate();

				//Set Player up
				m_movieEndReachedCallback = new MovieEndReached(m_movie.getTimeBase(), 2);
				// Set up a callback that is called when the rate of our movie changes due to buffering.
				m_moviesRateCallback = new TimeBaseRateCallBack(m_movie.getTimeBase(), 1, myFlag);

				m_QTCanvas.setBounds(m_bounds);
				m_QTCanvas.setVisible(true);
				// Restores the position saved by Pause unless the end was reached, in which case
				// Play seeks to 0 instead.
				if (!m_bEndStreamReached) SetTime(m_pausedAt);
			}
			catch (StdQTException e)
			{
				// Errors are only recorded through setError, where QTMonitor and GetStatus then
				// see them.
				setError(e,ERROR_UNKNOWN,"Cannot continue to play media stream");
			}
			catch (QTException e)
			{
				setError(e,ERROR_UNKNOWN,"Cannot continue to play media stream");
			}
		}
		// Cleared on every call, whether or not a reopen happened, so drvGetTime goes back to
		// reading the live player time once playback resumes.
		m_pausedAtSystemTime = 0;
		return res;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#OpenStreamWizard(java.lang.String)
	 */
	public boolean OpenStreamWizard(String stream)
	{
		synchronized (m_lock)
		{
			m_streamName = stream;
			try
			{
				closeStream();
				String strStream = stream.toLowerCase();
				if (strStream.startsWith("rtsp") || strStream.startsWith("http"))
				{
					// streaming case
					m_dataRef = new DataRef(m_streamName);
					m_movie = Movie.fromDataRef(m_dataRef, 257);
					m_bLocal = false;
				}
				else
				{
					// local case
					QTFile file = new QTFile(getPath(stream));
					OpenMovieFile omf = OpenMovieFile.asRead(file);
					m_movie = Movie.fromFile(omf);
					m_bLocal = true;
				}

				// Here the attached controller is wrapped in a QTPlayer that becomes the canvas
				// client; m_moviePlayer is not assigned by this method.
				QTPlayer m_player = null;
				if (m_movie != null)
				{
					m_mc = new MovieController(m_movie);
					m_mc.setAttached(true);
					m_mc.setKeysEnabled(true);
					m_player = new QTPlayer(m_mc);
				}

				if (m_QTCanvas != null)
				{
					m_playerBounds = m_bounds;
					m_QTCanvas.removeClient();

					/* change the size of the movie */
					Matrix m = new Matrix();
					// The scale is bounds over video size and is applied to the movie itself; for
					// example, bounds 640x480 and video 320x240 give a factor of 2 on each axis.
					float scaleX = ((float)m_bounds.width) / m_vidW;
					float scaleY = ((float)m_bounds.height) / m_vidH;
					m.scale(scaleX, scaleY, 0, 0);
					m_movie.setMatrix(m);

					m_QTCanvas.setClient(m_player, true);
					m_QTCanvas.clientChanged(m_movie.getBox().getWidth(), m_movie.getBox().getHeight());
					m_QTCanvas.invalidate();

					m_QTCanvas.setVisible(true);
				}

				m_movieEndReachedCallback = new MovieEndReached(m_movie.getTimeBase(), 2);
				// Set up a callback that is called when the rate of our movie changes due to buffering.
				m_moviesRateCallback = new TimeBaseRateCallBack(m_movie.getTimeBase(), 1, myFlag);

				m_streamSet = true;
				m_bStreamClosed = false;
				m_monitorThread = new Thread(new QTMonitor(), "QTMonitor");
				m_monitorThread.start();

				/* play */
				m_mc.goToTime(new TimeRecord(m_player.getScale(), 0));
				m_mc.play(1);
				
				m_QTCanvas.setBounds(m_playerBounds);
				m_QTCanvas.setVisible(true);
			}
			catch (QTException e) {
				setError(ERROR_FILE_NOT_EXIST, "Cannot open QuickTime file.");
				TDebugOut.println(0, getPlayerErrorDescription()+" "+ m_streamName);
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#Stop()
	 */
	public boolean Stop()
	{
		// The bitwise &= still runs SetTime(0) when Pause fails; the command becomes 0 only if
		// both succeed.
		boolean bSuccess = Pause();
		bSuccess &= SetTime(0);
		if (bSuccess)
		{
			m_lastControlCmd = 0;
			m_lastControlCmdSysTime = System.currentTimeMillis();
		}
		return bSuccess;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#GetTotalTime()
	 */
	public int GetTotalTime()
	{
		synchronized (m_lock)
		{
			if (m_moviePlayer != null)
				try
				{
					// Returns whole seconds by integer division; for example, duration 36000 at
					// scale 600 gives 60. A zero scale, an Integer.MIN_VALUE duration or a stream
					// not yet connected all give 0.
					if (m_bStreamConnected && m_moviePlayer.getScale() != 0 && m_moviePlayer.getDuration() != Integer.MIN_VALUE)
					{
						return m_moviePlayer.getDuration() / m_moviePlayer.getScale();
					}
				}
				catch (StdQTException e1)
				{
					e1.printStackTrace();
				}
				catch (QTException e)
				{
					e.printStackTrace();
				}

			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#GetBufferingTime()
	 */
	public double GetBufferingTime()
	{
		return 1000;
	}

	/* get local path file fron file://
	 */
	private String getPath(String stream) 
	{
		String res = stream;
		try 
		{
			// Resolves the name against the applet code base and unescapes the file part; for
			// example, code base directory /app/ and "media/clip.mov" give "/app/media/clip.mov".
			// Without an applet, or on a malformed URL, the input comes back unchanged.
			if (m_con != null) {
				URL filePath = new URL(m_con.getCodeBase(), stream);
				res = TWebUtil.unescape(filePath.getFile());					
			}
		} catch (MalformedURLException e) {
			res = stream;
		}
		return res;
	}


	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#IsUsingServer()
	 */
	public boolean IsUsingServer()
	{
		if (m_isUsingServer == -1 && m_streamName != null)
		{
			String strStream = m_streamName.toLowerCase();
			m_isUsingServer = (strStream.startsWith("rtsp") || strStream.startsWith("http")) ? 1 : 0;
		}
		return (m_isUsingServer == 1);
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#setBounds(java.awt.Rectangle)
	 */
	public void setBounds(Rectangle rect) 
	{
		m_bounds = rect;
		if (m_con != null) {
			// Each call with an applet creates a new canvas and adds it at index 0, hidden until
			// OpenStream shows it.
			m_QTCanvas = new QTCanvas(2, 0.5F, 0.5F);
		}
		if (m_QTCanvas != null) {
			m_con.add(m_QTCanvas, 0);
			m_QTCanvas.setVisible(false);
		}
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#UnloadAsf()
	 */
	public boolean UnloadAsf()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#finish()
	 */
	public void finish() throws QTException
	{
		synchronized (m_lock)
		{
			// Stop runs while the player still exists; closeStream then sets the flag that also
			// makes the monitor return on its next pass.
			Stop();
			closeStream();
			if (m_monitorThread != null)
				m_monitorThread.interrupt();

			if (m_QTCanvas != null)
			{
				m_QTCanvas.removeClient();
				m_QTCanvas = null;
			}
			// QTSession is static, so this closes QuickTime for every instance, not just this one.
			if (QTSession.isInitialized()) QTSession.close();
		}
	}

	protected boolean IsBuffering()
	{
		// Buffering only counts for rtsp/http streams; local files report false even while the
		// flag is set.
		return IsUsingServer() && m_isBuffering;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#GetErrorCode()
	 */
	public int GetErrorCode()
	{
		return m_errorCode;
	}
	
	/*
	 * return current player's codec
	 */
	public int getVideoCodec()
	{
		return 2;
	}
	
	public static String getQTJRequiredVer()
	{
		return "6.0";
	}
	public static String getQTJNotInstalledMsg()
	{
		return "Cannot find 'QuickTime for Java' (version "+ getQTJRequiredVer() +" or above), "+
					"Please re-install QuickTime with 'QuickTime for Java' option.";
	}
	public void setMute(boolean muteOn)
	{
		synchronized (m_lock)
		{
			if (m_moviePlayer != null) {
				try {
					m_moviePlayer.setMuted(muteOn);
				} catch (QTException e) {
					e.printStackTrace();
				}
			}
			// Unmuting reapplies the last stored volume.
			if (!muteOn) setVolume(m_volume);
		}
	}

	/**
	 * Constructor
	 * @param con applet
	 */
	public TQTPlayer(Applet con) throws PlayerErrorException
	{
		super(con);

		try {
			m_con = con;
			// Registered before the session opens, so callbacks from any stream opened later act
			// on this instance; it stays set even if construction fails.
			g_singleton = this;
			try {
				synchronized (m_lock)
				{
					if (!QTSession.isInitialized()) QTSession.open();
				}
			} catch (NoClassDefFoundError e) {
				TDebugOut.println(0, getQTJNotInstalledMsg()+" "+e.getClass().getName()+" msg:"+e.getMessage());
				throw new PlayerErrorException(getQTJNotInstalledMsg());
			} catch(SecurityException e) {
				TDebugOut.println(0, getQTJNotInstalledMsg()+" "+e.getClass().getName()+" msg:"+e.getMessage());
				throw new PlayerErrorException(getQTJNotInstalledMsg());
			} catch(Exception e) {
				// Class or file not found is reported as a missing QuickTime for Java. A
				// QTException is recognised by reflection and its code is read through its
				// errorCode method; anything else, including a reflection failure, ends in the
				// generic message.
				e.printStackTrace();
				if ( (e instanceof java.lang.ClassNotFoundException)
				  || (e instanceof java.io.FileNotFoundException)
				   )
				{
					TDebugOut.println(0, getQTJNotInstalledMsg()+" "+e.getClass().getName()+" msg:"+e.getMessage());
					throw new PlayerErrorException(getQTJNotInstalledMsg());
				} else {
					try {
						// looked up by reflection so a missing QuickTime install is reported, not thrown
						Class pe = Class.forName("quicktime.QTException");
						if (pe.isInstance(e)) {
							String message = "Problem with QuickTime install ";
							Method m = pe.getMethod("errorCode", null);
							int errorCode= ((Integer) m.invoke(e, null)).intValue();
							if (errorCode== -2093) {
								message += "QuickTime must be re-installed.";
							}
							else {
								message += e.getMessage();
							}
							TDebugOut.println(0, message);
							throw new PlayerErrorException(message);
						}
					} catch (PlayerErrorException pee) {
						throw pee;
					} catch (Throwable ee) {}
					throw new PlayerErrorException("Unknown error constructing TQTPlayer( "+ e.getClass().getName() +" ):"+ e.getMessage());
				}
			}
	
			// Sessions older than major version 6 are rejected with a PlayerErrorException.
			int majorVer = QTSession.getMajorVersion();
			if (majorVer < 6) {
				String message = "In order to view a Lumora session, QuickTime 6 must be installed. "
						+ "The installed version is " + majorVer + ".";
				TDebugOut.println(0, message);
				throw new PlayerErrorException(message);
			}
		} catch (PlayerErrorException e) {
			// Any PlayerErrorException raised above closes a session this constructor may have
			// opened, then rethrows, so a failed construction does not leave QuickTime open.
			try {
				synchronized (m_lock)
				{
					if (QTSession.isInitialized()) QTSession.close();
				}
			} catch (Throwable e2) {}
			throw e;
		}
	}

	public class TimeBaseRateCallBack extends RateCallBack {
		public TimeBaseRateCallBack(TimeBase aTimeBase, float rate, int aFlags) throws QTException	{
			super(aTimeBase, rate, aFlags);
		}
		/**
		 * Runs when QuickTime triggers the rate condition armed in Play; it ends buffering and
		 * marks the stream connected.
		 */
		public void execute() {
			if (g_singleton != null) {
				g_singleton.setBuffering(false);
				g_singleton.m_bStreamConnected = true;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#ReloadEditor()
	 */
	public boolean ReloadEditor()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#Enable(boolean)
	 */
	public void Enable(boolean bEnable)
	{
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#SetVidSize(int, int)
	 */
	public void SetVidSize(int vidW, int vidH)
	{
		m_vidW = vidW;
		m_vidH = vidH;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#SetTime(int)
	 */
	public boolean SetTime(int miliSec)
	{
		synchronized (m_lock)
		{
			if (m_moviePlayer == null) return false;
			try {
				if (m_bEndStreamReached) m_bEndStreamReached = false;
				int fromState = m_lastControlCmd;
				// A playing movie is paused for the seek and resumed afterwards; because Pause
				// stamps m_pausedAtSystemTime, the following Play does not reopen the stream.
				boolean wasPlaying = fromState == 2;
				if (wasPlaying) Pause();
				int scale = m_moviePlayer.getScale();
				// Converts milliseconds to movie time units. For example, scale 600 and 5000 ms
				// gives 3000. The product is computed as a long.
				int newTime = (int)((long)scale*miliSec/1000);
				// Seeks at or past the end are pulled back two seconds; for example, duration 6000
				// at scale 600 and 12000 ms give 7200, which is clamped to 4800.
				if (newTime >= m_movie.getDuration())
				{
					newTime = m_movie.getDuration() - 2*scale;
				}
				m_mc.goToTime(new TimeRecord(scale,newTime));
				// Kept in milliseconds so that drvGetTime reports the new position while paused.
				m_pausedAt = miliSec;
				if (wasPlaying) Play();
			} catch (QTException e) {
				setError(e, ERROR_UNKNOWN, "Cannot continue to play media stream");
				return false;
			}
			return true;
		}
	}

	/**
	 * pause current stream
	 * @return successful
	 */
	protected boolean Pause() 
	{
		synchronized (m_lock)
		{
			if (m_moviePlayer == null) return false;
			try {
				// The position is read before the timestamp is set; on a second Pause drvGetTime
				// returns the stored m_pausedAt, so the first pause position is kept.
				m_pausedAt = drvGetTime();
				m_pausedAtSystemTime = System.currentTimeMillis();
				m_moviePlayer.setRate(0);
				m_lastControlCmd = 1;
				m_lastControlCmdSysTime = System.currentTimeMillis();
			}
			catch (StdQTException e) {
				setError(e,ERROR_UNKNOWN,"Cannot continue to play media stream");
				return false;
			}
			return true;
		}
	}

	private class MovieEndReached extends ExtremesCallBack 
	{
	
		public MovieEndReached(TimeBase aTimeBase, int aEventType) throws QTException {
			super(aTimeBase, aEventType);
		}
	
		public void execute() 
		{
			// At the end the movie is paused and flagged; with looping on, Play sees the flag and
			// seeks back to 0 before restarting.
			if (g_singleton != null) {
				g_singleton.Pause();
				g_singleton.m_bEndStreamReached = true;
				if (g_singleton.getLoop())
                {
					g_singleton.Play();
                }
			}
		}
	
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#setVolume(int)
	 */
	public void setVolume(int volume)
	{
		synchronized (m_lock)
		{
			m_volume = volume;
			if (m_moviePlayer != null) {
				try {
					// Divides by 100, so 50 becomes 0.5; m_volume keeps the value for Play and
					// setMute.
					m_moviePlayer.setVolume(volume/100f);
				} catch (QTException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#LoadAsf(java.lang.String)
	 */
	public boolean LoadAsf(String url)
	{
		return false;
	}

	public class QTMonitor implements Runnable {
		public void run() 
		{
			float rate;
			try {
				int maxWaitMillis = 70*1000;
				while ((m_movie != null) && (!TWebUtil.m_bExit) && (GetErrorCode() == 0)) 
				{
					// Returns once closeStream has run or a newer monitor has replaced this one.
					if (m_bStreamClosed || Thread.currentThread() != m_monitorThread) return;
					synchronized (m_lock)
					{
						rate = m_movie.getRate();
						// Only a rate of exactly 1 clears buffering.
						if (rate == 1) setBuffering(false);
						long sysTime = System.currentTimeMillis();
						// A stall needs the rate still at 0, Play as the last command and more
						// than 70000 ms since it; for example, Play at T and still stopped at
						// T+70001 ms sets the error and ends the monitor.
						if (rate == 0
								&& m_lastControlCmd == 2 
								&& (sysTime - m_lastControlCmdSysTime) > maxWaitMillis)
						{
							String errorDesc;
							// The rate callback never fired, so the stream is treated as never
							// opened; the transport hint is added only when the applet is not
							// loaded through the file protocol.
							if (!m_bStreamConnected)
							{
								String strReason;
								errorDesc = "QuickTime player cannot open the instructor media stream.";
								if (!TWebUtil.isFileProtocol(m_con)) {
									strReason = "One Reason may be " +
											"That the streaming transport is not correct for the current settings. " +
											"you may alter the 'Streaming Transport' method in the 'QuickTime Preferences' " +
											"menu of the QuickTime application.";
									errorDesc += strReason + " If you keep getting this message, please contact your site administrator.";
								}
								setError(ERROR_OPEN, errorDesc);
							}
							else {
								errorDesc = "Cannot continue to play media stream";
								setError(ERROR_UNKNOWN, errorDesc);
							}
							TDebugOut.println(0, getPlayerErrorDescription()+" "+ m_streamName);
							return;
						}
					}
					// The sleep happens outside the lock, so control calls are not blocked between
					// polls.
					TWebUtil.sleep(1000);
				}
			} catch (StdQTException e) {
				// A failure reading the rate sets an error and ends monitoring.
				setError( e, ERROR_UNKNOWN,"Cannot get the media stream rate.");
				return;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#setBuffering(boolean)
	 */
	public void setBuffering(boolean newVal) 
	{
		m_isBuffering = newVal;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#setLoop(boolean)
	 */
	public void setLoop(boolean bLoop)
	{
		m_bLoop = bLoop;
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#getLoop()
	 */
	public boolean getLoop()
	{
		return m_bLoop;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable
	{
		// Runs the full finish, including closing the shared QTSession.
		finish();
	}


	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#getPlayerErrorDescription()
	 */
	public String getPlayerErrorDescription() {
		return m_errorDesc;
	}


	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#show(boolean)
	 */
	public void show(boolean bShow)
	{
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#Terminate()
	 */
	public boolean Terminate()
	{
		try {
			// Anything finish throws is swallowed, and true is returned regardless.
			finish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}							

	/* (non-Javadoc) 
	 * @see com.zentefen.web002.WebUpdate.TPlayer#Play()
	 */
	public boolean Play() 
	{
		synchronized (m_lock)
		{
			if (m_moviePlayer == null) return false;
			try {
				// The first Play seeks to 0 and applies the player rectangle computed in
				// OpenStream.
				if (m_bFirstPlay) {
					m_mc.goToTime( new TimeRecord(m_moviePlayer.getScale(), 0) );
					m_QTCanvas.setBounds(m_playerBounds);
				}
				if (!reOpenStream())
				{
					setError(-1,"Cannot continue to play media stream");
					return false;
				}
				
				if (m_bEndStreamReached) {
					m_bEndStreamReached = false;
					TimeRecord tr = new TimeRecord(m_moviePlayer.getScale(), 0);
					m_mc.goToTime(tr);
				}
				// Both callbacks are cancelled and re-armed on every Play, so each playback gets a
				// fresh notification.
				if (m_movieEndReachedCallback != null) {
					m_movieEndReachedCallback.cancel();
					m_movieEndReachedCallback.callMeWhen();
				}
				if (m_moviesRateCallback != null) {
					m_moviesRateCallback.cancel();
					m_moviesRateCallback.callMeWhen();
				}
				// Only a stopped movie is started; buffering is set here and cleared by the rate
				// callback or by QTMonitor seeing a rate of 1.
				if (m_moviePlayer.getRate() == 0) {
					setBuffering(true);
					m_moviePlayer.setRate(1);
					m_QTCanvas.update(m_QTCanvas.getGraphics());
					setVolume(m_volume);
					m_bFirstPlay = false;
				}
				m_lastControlCmd = 2;
				m_lastControlCmdSysTime = System.currentTimeMillis();
				return true;
			}
			catch (StdQTException e) {
				setError(e,ERROR_UNKNOWN,"Cannot continue to play media stream");
				return false;
			}
			catch (QTException e) {
				setError(e,ERROR_UNKNOWN,"Cannot continue to play media stream");
				return false;
			}
		}
	}

	void setError(int errorCode, String desc) 
	{
		synchronized (m_lock)
		{
			m_errorCode = errorCode;
			m_errorDesc = desc;
		}
	}
	
	void setError(QTException e, int errCode, String desc) 
	{
		// The exception's own code and message win; for example, an errorCode of 0 with an empty
		// message stores errCode and desc.
		setError(e.errorCode() != 0 ? e.errorCode() : errCode, e.getMessage().length() != 0 ? e.getMessage() : desc);
		TDebugOut.println(0, getPlayerErrorDescription()+" "+ m_streamName);
		e.printStackTrace();
	}

	/* (non-Javadoc)
	 * @see com.zentefen.web002.WebUpdate.TPlayer#drvGetTime()
	 */
	protected int drvGetTime() 
	{
		if (m_pausedAtSystemTime != 0) return m_pausedAt; //while paused, report the stored pause position
		synchronized (m_lock)
		{
			int curTime = 0;
			if (m_moviePlayer != null) {
				try {
					// Converts time units to milliseconds in integer arithmetic; for example, time
					// 3000 at scale 600 gives 1000*3000/600 = 5000.
					if (m_moviePlayer.getScale() != 0) curTime = 1000*m_moviePlayer.getTime()/m_moviePlayer.getScale();
				} catch (StdQTException e) {
					setError(e,ERROR_UNKNOWN,"Cannot continue to play media stream");
				} catch (QTException e) {
					setError(e,ERROR_UNKNOWN,"Cannot continue to play media stream");
				}
			}
			return curTime;
		}
	}

}
