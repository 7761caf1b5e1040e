/*
 * Checked exception that carries only a description of a parameter format error.
 */
package com.zentefen.web002.WebUtil;

public class ParamFormatException extends Exception
{
	public ParamFormatException(String description) 
	{
		super(description);
	}
}
