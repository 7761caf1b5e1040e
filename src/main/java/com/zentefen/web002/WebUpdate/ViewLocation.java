package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.Encrypt;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.net.URL;

public class ViewLocation
{
	private WebUpdate m_applet = null;
	private String m_playerID = null;
	static final String EMPTY_LOCATION = "r8cm46dv";
	
	native String ntvGetID();

	/**
	 * Decrypts the ViewLocation session parameter, using the TegTitle prefix as the key. When the
	 * result equals EMPTY_LOCATION, the local location id is returned instead.
	 */
	private String getSessionID()
	{
		String encriptedLocation = null;
		// the encrypted location stored in the session
		encriptedLocation = TWebUtil.GetSessionParam_String(m_applet, "ViewLocation", "");

		String key = null;
		// Take the encription 'key' before the non breakable white space
		key= TWebUtil.GetSessionParam_String(m_applet, "TegTitle", "");
		int x = key.indexOf((char) 160);
		// The title is cut only when char 160 appears past position 0. Otherwise the whole title
		// is the key.
		if (x>0)
		{
			key = key.substring(0, x);
		}
		
		// convert the hex encoded location back before decrypting it
		encriptedLocation = Encrypt.hexToStr(encriptedLocation);
		String location = Encrypt.DecriptWithKey(encriptedLocation, key);

		if (location != null && "r8cm46dv".compareTo(location) == 0 )
		{
			location = getLocationID(); // in case of empty location token, use our id
		}
		
		return location;
	}

	public ViewLocation(WebUpdate applet)
	{
		super();
		
		m_applet = applet;
	}

	/**
	 * Editor mode and http or https code bases are allowed. Any other protocol needs the page
	 * token to equal this player's location id, and a null on either side denies.
	 */
	public boolean allowView()
	{
		boolean allow = false;
		
		if (m_applet != null)
		{
			if (m_applet.inEditorApp())
			{
				allow = true;
			}
			else
			{
				URL url = m_applet.getCodeBase();
				String sProtocol = url.getProtocol().toString().toLowerCase();
				if (sProtocol.startsWith("http"))
				{
					allow = true;
				}
				else
				{
					String playerToken = getLocationID();	// location from where the user is actually try to play on
					String fileToken = getSessionID();		// token from the HTML file
					if ( playerToken != null && fileToken != null && playerToken.compareTo(fileToken)==0 )	// same location. allow the user to see the Movie
					{
						allow = true;
					}
				}
			}
		}
		
		return allow;	
	}	

	public String getLocationID()
	{
		if (TWebUtil.isMRJ())
		{
			return "YYY";
		}
		
		String id = "";
		// A cached id is reused unless it is empty or "undefined". Otherwise the page script is
		// asked, and "" is returned when it gives nothing.
		if ((m_playerID != null) && !m_playerID.equals("") && !m_playerID.equals("undefined"))
		{
			id = m_playerID;
		}
		else
		{
			// ask the page script for the player ID
			Object result = TWebUtil.CallScriptFunction("getPlayerID");
			if (result != null)
			{
				m_playerID = result.toString();
				id = m_playerID;
			}
		}

		return id;
	}
}
