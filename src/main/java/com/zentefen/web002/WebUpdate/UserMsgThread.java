package com.zentefen.web002.WebUpdate;

public class UserMsgThread
{
	/**
	 * This constant is the only member the class declares.
	 */
	static final String SM_FOLDER				= "clients"; //	sites manager folder
}
