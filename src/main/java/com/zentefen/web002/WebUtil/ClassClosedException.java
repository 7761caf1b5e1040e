package com.zentefen.web002.WebUtil;

/**
 * The class closed exception.
 */
public class ClassClosedException extends Exception {
	/**
	 * Instantiates a new class closed exception.
	 * 
	 * @param message
	 *          the exception message
	 */
	public ClassClosedException(String message) {
		// The message becomes the exception's detail message.
		super(message);
	}
}
