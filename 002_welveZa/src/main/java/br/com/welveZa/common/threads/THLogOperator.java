/*
 * Background thread that keeps asking a CmtLog for its new-log text and appends any non-empty text
 * to a file through FileDAO, optionally encrypted, sleeping between passes. Callers start it, may
 * swap the log with setProgress, and stop it with setDieNow(true). Because the flag is read at the
 * start of each pass, one more save runs after it is set. Write failures are swallowed, so the
 * loop keeps going.
 */
package br.com.welveZa.common.threads;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.CmtLog;

public class THLogOperator extends Thread {
	
	private CmtLog log;
	private int sleepingTime;
	private String logFileName;
	/**
	 * volatile so that a setDieNow call from another thread is seen by the running loop.
	 */
	private volatile boolean dieNow;
	private boolean encryptFile;
	
	/**
	 * Constructor
	 */
	public THLogOperator(CmtLog log, String logFileName, int sleepingTime, boolean encryptFile) {
		
		if(log != null )
			this.log = log;
		else
			this.log = new CmtLog();
		
		this.logFileName = logFileName;
		// 6000 ms is kept when the argument is negative; 0 is accepted and makes the loop run
		// without pausing.
		this.sleepingTime = 6000;
		if(sleepingTime >= 0) {
			this.sleepingTime = sleepingTime;
		}
		
		this.setDieNow(false);
		this.encryptFile = encryptFile;
	}

	public boolean isDieNow() {
		return dieNow;
	}

	public void setDieNow(boolean dieNow) {
		this.dieNow = dieNow;
	}
	
	
	public CmtLog getLog() {
		return log;
	}
	
	public void setProgress(CmtLog log) {
		if(log != null )
			this.log = log;
	}
	

	public void run() {
		
		String logsText = "";
		int iteratorId = 0;
		boolean exitNow;
		
		do {
			
			// Read before saving, so text logged before the stop request is still written on the
			// final pass.
			exitNow = this.isDieNow();	
			// iteratorId is never changed, so 0 is passed on every pass.
			logsText = this.log.getStringWithNewLogs(iteratorId);	
			
			// If there are new logs
			try {
				this.saveLog(logsText);
			} catch (CmtExceptionIO e) {
			}
			
			if(sleepingTime > 0) {
				try {
	    			this.sleep(sleepingTime);
	    		} catch (InterruptedException e) {
	    		}
			}			
			
		} while(! exitNow);
	}		
	
	/**
	 * 
	 * @param logsText
	 * @throws CmtExceptionIO
	 */
	private void saveLog(String logsText) throws CmtExceptionIO{
		
		if(logsText != null && (! logsText.isEmpty())) { //there are new logs to save

			FileDAO fileDAO = new FileDAO();
			fileDAO.appendToFile(logsText, this.logFileName, null, this.encryptFile);				
		} 
	}	
}
