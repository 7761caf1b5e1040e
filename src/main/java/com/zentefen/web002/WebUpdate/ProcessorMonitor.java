/*
 * Thread that, while the page is in URL mode, calls the script function "urlMonitor" once a second
 * until it returns a non-zero whole number. It then restores the processor's saved mode. If the
 * monitor finished and Processor.m_bNeedPlay is set, it resumes the screen recording when one is
 * in progress with status 0 or 1; otherwise it resumes the player under the same status test.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;

class ProcessorMonitor extends Thread
{
	final Processor processor;
    ProcessorMonitor(Processor pProcessor, String s)
    {
        super(s);
        processor = pProcessor;
    }
    public void run()
    {
        // Stays true until the page's URL monitor reports a non-zero value
        boolean	bFinished = true;
        // The loop also ends on exit (returning at once), on a mode change, on a null result or on
        // text that is not a number.
        while (bFinished)
        {
            if (TWebUtil.m_bExit)
                return;
            if (processor.m_wu.getMode() != WebUpdate.MODE_URL)
                break;
            Object	obj = TWebUtil.CallScriptFunction("urlMonitor");
            if (obj == null)
                break;
            String	Time = obj.toString();

            int     nPointPos = -1;
            // The fractional part is dropped: "12.5" becomes 12 and ends the loop, while "0.0"
            // becomes 0 and polling continues.
            if ((nPointPos = Time.indexOf(".")) >= 0)
                Time = Time.substring(0, nPointPos);
            try
            {
                int	nTime = Integer.parseInt(Time);
                if (nTime != 0)
                    bFinished = false;
            }
            catch(NumberFormatException e)
            {
                break;
            }
            TWebUtil.sleep(1000);
        }
        // Runs after any break as well, so the saved mode comes back even when the monitor gave no
        // usable value.
        if (processor.m_wu.getMode() == WebUpdate.MODE_URL)
            processor.m_wu.setMode(processor.m_savedMode);
        // Playback resumes only when a non-zero value ended the loop.
        if (!bFinished
                && Processor.m_bNeedPlay)
        {
            if (processor.m_wu.getScreeenRecording() != null && processor.m_wu.getScreeenRecording().m_bInSR && (processor.m_wu.getScreeenRecording().getStatus() == 0
                    || processor.m_wu.getScreeenRecording().getStatus() == 1))
                processor.m_wu.getScreeenRecording().play(false);
            else if (processor.m_player != null && (processor.m_player.GetStatus() == 0
                    || processor.m_player.GetStatus() == 1))
                processor.m_player.Play();
        }
        // Cleared on every path except the early return on exit.
        Processor.m_bNeedPlay = false;
    }
}
