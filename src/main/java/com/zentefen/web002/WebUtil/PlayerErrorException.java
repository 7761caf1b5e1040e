/*
 * Checked exception that carries only a description of a player error.
 */
package com.zentefen.web002.WebUtil;

/**
 * Player Error.
 */
public class PlayerErrorException extends Exception {
	public PlayerErrorException(String description) 
	{
		super(description);
	}
}
