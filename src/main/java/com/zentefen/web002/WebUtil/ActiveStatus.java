package com.zentefen.web002.WebUtil;

/**
 * Playback position within a session's stream files, plus its flags byte and wDataType bit word.
 */
public class ActiveStatus {

	public short scIndex;				// index of the curent stream (.sc) file 
	public short backgroundIndex;	// index of the current backgroung image
	public short keyFrameIndex;		// index of the current annotations key frame
	public int timeStamp;		// relative tima stamp from the begining of the stream file in milliseconds
	public short captureIndex;		// index of the curent capture image
	protected byte flags;           // structure flag byte
	public short wDataType;			// wDataType flag word
	

	// flags bit values
	static final byte BOOKMARK_MASK=	0x01;
	static final byte STATUS_MASK=	0x02;
	static final byte IMAGE_TYPE_MASK = 0x04;
	/**
	 * These are hex values: 0x010 is 16 and 0x020 is 32.
	 */
	static final byte SESSION_USES_PNG_MASK = 0x010;
	static final byte SCRNREC_MASK = 0x020;

	// sctrucrure flags bit values
	public static final short ANNOTATION_BIT_MASK = 0x0001;
	public static final short POINTER_BIT_MASK = 0x0002;
	public static final short POINTER_ENDSTREAM_BIT_MASK = 0x0004;
	public static final short TRANSITION_BIT_MASK = 0x0008;
	public static final short MOUSE_ANNOTATION_BIT_MASK = 0x0020;

	// background image types
	public static final byte GIF_FORMAT=0;
	public static final byte JPG_FORMAT=1;
	public static final byte PNG_FORMAT=2;
	
	// value of class transition flag
	int m_transition=0;

	public int getTransition() {
		return m_transition;
	}



	
	// Check if the class is ended (closed)
	public boolean isClassClosed() {
		/* 
		* IF: [status] & 0x02;
		* is set class is closed
		*/		
		if ((flags & STATUS_MASK)==0) return false;
		return true;
	}

	// Check if the pointer is ended (closed)
	public boolean isTPointerEndStream() {
		/* 
		 * IF: [wDataType] & 4;
		* is set the pointer stream has ended
		*/		
		if ((wDataType & POINTER_ENDSTREAM_BIT_MASK)==POINTER_ENDSTREAM_BIT_MASK) return true;
		return false;
	}

	public boolean isMouseAnnotation() {
		/* 
		 * IF: [wDataType] & 32;
		* is set the stream holds mouse annotation
		*/
		if ((wDataType & MOUSE_ANNOTATION_BIT_MASK)==MOUSE_ANNOTATION_BIT_MASK) return true;
		return false;
	}
	
	// Check if the class is a bookmark
	public boolean isBookmark() {
		/* 
		* IF: [status] & 0x01;
		* is set class is a bookmark
		*/		
		if ((flags & BOOKMARK_MASK)==0) return false;
		return true;
	}

	public boolean isScrnRec() {
		/* 
		* IF: [status] & 0x20;
		* is set class is a Screen Recorder
		*/		
		if ((flags & SCRNREC_MASK)==0) return false;
		return true;
	}

	// Check if annotations data exists in the stream
	public boolean isAnnotationsDataExists() {
		/* 
		* IF: [wDtaType] & 1;
		* is set stream include annotation data
		*/		
		if ((wDataType & ANNOTATION_BIT_MASK)==(ANNOTATION_BIT_MASK)) return true;
		return false;
	}

	// Check if pointer data exists in the stream
	public boolean isTPointerDataExists() {
		/* 
		* IF: [wDataType] & 2 or [wDataType] & 4;
		* is set stream include pointer data
		*/		
		if ((wDataType & POINTER_BIT_MASK)==(POINTER_BIT_MASK)) return true;
		// The end-of-stream bit alone also counts as pointer data being present.
		if((wDataType & POINTER_ENDSTREAM_BIT_MASK)==(POINTER_ENDSTREAM_BIT_MASK)) return true;
		return false;
	}
	// Check if the capture is active (open)
	public boolean isCapture() {
		/* 
		* IF: [CaptureIndex]!=0;
		* then exists 
		*/		
		if (captureIndex==0) return false;
		return true;
	}
	// Get the type of the current session background images (GIF,JPG and PNG)
	public byte imageType(){
		
		// Bit 2 gives 0 (GIF) or 1 (JPG). The PNG bit overrides only GIF: flags 0x14 stay JPG,
		// while 0x10 gives PNG.
		byte type=(byte)((flags & IMAGE_TYPE_MASK)>>2);
		if (type!=1 && ((flags & SESSION_USES_PNG_MASK) != 0))
			type = PNG_FORMAT;
		return type;	//0:GIF 1: JPG 2: PNG
	};
	
}
