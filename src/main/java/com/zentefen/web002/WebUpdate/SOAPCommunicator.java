package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;

/**
 * Keeps a live collaboration login alive until the chat's own polling takes over.
 */
class SOAPCommunicator {

	static SOAPCommunicator createInstance() {
		return new SOAPCommunicator();
	}

	/**
	 * Waits for the control panel, checking every period ms, then polls through ControlPanelPoller
	 * until its collaboration area is alive.
	 */
	void keepAlive(WebUpdate wu, String cycle, int period) {
		while (!TWebUtil.m_bExit && wu.getControlPanel() == null) {
			TWebUtil.sleep(period);
		}
		if (!TWebUtil.m_bExit) {
			new ControlPanelPoller(wu.getControlPanel(), cycle).run();
		}
	}
}
