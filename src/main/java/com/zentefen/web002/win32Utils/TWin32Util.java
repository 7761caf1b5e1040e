/*
 * Holds int constants named after Win32 wait results, COM-style status codes and this program's
 * own capture, network and playback error codes. The class has no methods or state, so values are
 * compared directly against these fields.
 */
package com.zentefen.web002.win32Utils;

public class TWin32Util {
//Win32 Wait
  public static final int INFINITE = -1;

  /**
   * (int)0xFFFFFFFF equals -1 as a Java int, the same value as INFINITE.
   */
  public static final int WAIT_FAILED = (int)0xFFFFFFFF;
  public static final int WAIT_ABANDONED = 0x00000080;
  public static final int WAIT_TIMEOUT = 0x00000102;
  public static final int WAIT_OBJECT_0 = 0x00000000;

//Returns from DX functions
  public static final int S_OK            = 0x00000000;
  /**
   * Hex literals above 0x7FFFFFFF are still int literals in Java and read as negative, so every E_
   * code here is below zero while S_OK is 0.
   */
  public static final int E_FAIL          = 0x80004005;

  /**
   * Codes with the 0x80EF prefix differ only in their low word: 0001, 0002, 0003, 0029, then 0004
   * to 0006 below.
   */
  public static final int E_TV_NET_FAIL = 0x80EF0001;
  public static final int E_TV_CAPTURE_FAIL = 0x80EF0002;
  public static final int E_TV_PLAYBACK_FAIL = 0x80EF0003;

  public static final int E_TV_CALL_FAIL = 0x80EF0029;

  //errors
  public static final int E_TV_CAPTURE_NODEVICE     = 0x80EF0004;
  public static final int E_TV_CAPTURE_ALLOCATED    = 0x80070004;
  public static final int E_TV_CAPTURE_BADDEVICEID  = 0x80070002;
  public static final int E_TV_CAPTURE_NODRIVER     = 0x80070006;
  public static final int E_TV_CAPTURE_NOMEM        = 0x80070007;
  public static final int E_TV_CAPTURE_BADFORMAT    = 0x80070020;

  public static final int E_TV_DSERR_DLL_FAIL       = 0x80EF0005;

  public static final int E_TV_DSERR_NODEVICE       = 0x80EF0006;
  public static final int E_TV_DSERR_ALLOCATED      = 0x8878000A;
  public static final int E_TV_DSERR_INVALIDPARAM   = 0x80070057;
  public static final int E_TV_DSERR_NOAGGREGATION  = 0x80040110;
  public static final int E_TV_DSERR_NODRIVER       = 0x88780078;
  public static final int E_TV_DSERR_OUTOFMEMORY    = 0x8007000E;
  public static final int E_TV_DSERR_UNINITIALIZED  = 0x887800AA;
  public static final int E_TV_DSERR_UNSUPPORTED    = 0x80004001;
  public static final int E_TV_DSERR_CONTROLUNAVAIL = 0x8878001E;
  public static final int E_TV_DSERR_BADFORMAT      = 0x88780064;
}
