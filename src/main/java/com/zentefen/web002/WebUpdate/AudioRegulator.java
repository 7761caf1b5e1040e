/*
 * Declares volume, mute, player-audio and source-removal operations for audio control.
 */
package com.zentefen.web002.WebUpdate;

public interface AudioRegulator
{
    public void setVolume(int vol);
    public void setMute(boolean bMute);
    public boolean getUsePlayerAudio();
    public void notifyOfSourceRemove(int index);
}
