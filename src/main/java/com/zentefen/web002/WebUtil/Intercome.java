/*
 * Voice channel control: start and stop talking, check whether it is heard, stop, and set the
 * volumes.
 */
package com.zentefen.web002.WebUtil;

public interface Intercome
{

	public boolean StartTalking();
	public boolean StopTalking();
	public boolean isHeard();
	public void Stop();

	public void setInVolume(int Volume);
	public void setOutVolume(int Volume);
	public int getOutVolume();
}
