/*
 * Declares three callbacks: a talking-state change for one id, a set of changes in a Dictionary,
 * and endUpdate.
 */
package com.zentefen.web002.WebUtil;

import java.util.Dictionary;

public interface VoiceClient
{
	public void setTalking(int id, boolean talking);
	public void setTalking(Dictionary dict);
	public void endUpdate();
}
