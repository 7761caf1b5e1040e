/*
 * Routes volume and mute requests either to the voice connector or, once voice is removed, to the
 * player. The constructor mutes the player and registers itself with it, so only voice is audible.
 * The last requested mute state is remembered and applied to the player when the voice source goes
 * away.
 */
package com.zentefen.web002.win32Utils;

import com.zentefen.web002.WebUpdate.AudioRegulator;
import com.zentefen.web002.WebUpdate.TPlayer;
import com.zentefen.web002.WebUtil.VoiceException;

public class VoiceRegulator implements AudioRegulator {
    public static final int SOURCE_PLAYER = 0 ;
    public static final int SOURCE_VOICE = 1 ;

    TPlayer m_player = null ;
    VoiceConnector m_voiceConnector = null ;
    private boolean m_bMuted = false ;


    /**
     * The flag is stored whichever target received the request, so it can be replayed onto the
     * player later.
     */
    public void setMute(boolean bMute)
    {
        if (m_voiceConnector != null)
            m_voiceConnector.setOutMute(bMute) ;
        else
            m_player.setMute(bMute) ;

        m_bMuted = bMute;
    }

    public boolean getUsePlayerAudio()
    {
	return (m_voiceConnector==null);
    }

    /**
     * Both arguments are required; the player is muted so the voice connector alone carries audio.
     */
    public VoiceRegulator(TPlayer player, VoiceConnector voiceConnector )
        throws VoiceException
    {
        if ((player == null) || (voiceConnector == null))
            throw new VoiceException("") ;

        m_player = player ;
        m_player.SetAudioRegulator(this) ;

        m_voiceConnector = voiceConnector ;

        m_player.setMute(true) ;
    }

    public void setVolume(int vol)
    {
        if (m_voiceConnector != null)
            m_voiceConnector.setOutVolume(vol) ;
        else
            m_player.setVolume(vol) ;
    }

    /**
     * Losing voice hands audio back to the player using the remembered mute state.
     */
    public void notifyOfSourceRemove(int source)
    {
        switch(source){
            case SOURCE_PLAYER:
                m_player = null;
                break;

            case SOURCE_VOICE:
                m_voiceConnector = null;
                if (m_player != null)
                    m_player.setMute(m_bMuted) ;
                break ;
        }
    }
    
}
