/*
 * Start and end time accessors shared by timed items such as CCContainer.
 */
package com.zentefen.web002.WebUtil;

public interface EditorStruct {
    public void SetStartTime(int startTime);
    public int GetStartTime();
    public void SetEndTime(int endTime);
    public int GetEndTime();
}
