/*
 * Background thread that calls ColaborationArea.getDataDummy with the code base and login name
 * every five seconds until the panel's collaboration area exists and is alive.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;

class ControlPanelPoller extends Thread 
{ 
	final ControlPanel panel;
	ControlPanelPoller(ControlPanel pPanel, String s) 
	{ 
		super(s); 
		panel = pPanel;
	}
	public void run() 
	{ 
    	while(panel.getCollaborationArea() == null || !panel.getCollaborationArea().isAlive())
        {
            ColaborationArea.getDataDummy(panel.m_wu.getCodeBase(), panel.m_loginName);
        	TWebUtil.sleep(5000);
        }
	}
}
