/*
 * Keeps a process-wide singleton log of the latest 100 messages plus one header line. AddLog
 * appends to a fixed array and, once it is full, shifts entries left to drop the oldest. GetLog
 * renders the header followed by numbered entries separated by CRLF.
 */
package com.tencent.tmgp;

public class MsdkLog {
    
	private int mLogCount = 0;
	private int MAX_LOG_COUNT = 100;
    private String[] logList ;
    private static MsdkLog mInstance;
    
    private String topLog;

    public static MsdkLog GetInstance(){
    	if(mInstance == null){
    		mInstance = new MsdkLog();
    		mInstance.Init();
    	}
    	return mInstance;
    }
    
    private void Init(){
        logList = new String[MAX_LOG_COUNT];
    }
    
    public void SetTopLog(String log){
    	topLog = log;
    }
 
    public void AddLog(String log){
        try {
            if(mLogCount >= MAX_LOG_COUNT)
            	PollLog();
            logList[mLogCount] = log;
            mLogCount ++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Moves entries 1..count-1 down one slot, discarding index 0, then sets the count to 99 so
     * AddLog writes the new entry into the last slot.
     */
    private void PollLog(){
        try {
        	for(int i = 1; i < mLogCount && i < logList.length; i++){
        		logList[i - 1] = logList[i];
        	}

        	mLogCount = MAX_LOG_COUNT - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
    public void ClearLog(){
        mLogCount = 0;
    }
 
    public String GetLog(){
    	StringBuilder builder = new StringBuilder();
    	// A null topLog is appended as the text null.
    	builder.append(topLog).append("\r\n");
        for (int i = 0; i < mLogCount; i++) {
            builder.append(i+1).append(": ").append(logList[i]).append("\r\n");
        }
        return builder.toString();
    }
    
    public void UploadException(String desc){
        try {
                throw new RuntimeException(desc);
        } catch (Throwable ex) {
                new RuntimeException(desc, ex);
        }
        
    }

}
