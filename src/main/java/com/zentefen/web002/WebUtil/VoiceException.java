/*
 * Checked exception that carries only a message, passed on to Exception.
 */
package com.zentefen.web002.WebUtil;

public class VoiceException extends Exception
{
    public VoiceException(String msg)
    {
        super(msg);
    }
}
