/*
 * Background thread that repeatedly renders a CmtLog to text and saves it to a file through
 * FileDAO until setDieNow(true) is called.
 */
package br.com.welveZa.common.threads;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;

public class THLogOperator extends Thread {
	private CmtLog log;
	private int sleepingTime;
	private final String logFileName;
	private volatile boolean dieNow;
	
	
	
	public THLogOperator( CmtLog log, String logFileName, int sleepingTime)
	{
		this.log = log;
		this.logFileName = logFileName;
		// Defaults to 6000 ms, which any negative argument keeps, while 0 saves without pausing.
		this.sleepingTime = 6000;
		if( sleepingTime>=0 )this.sleepingTime = sleepingTime;
		setDieNow( false );
	}



	public boolean isDieNow()
	{
		return dieNow;
	}



	public void setDieNow(boolean dieNow)
	{
		this.dieNow = dieNow;
	}



	public CmtLog getLog() {
		return log;
	}



	public void setProgress(CmtLog log) {
		if(log!=null)this.log = log;
	}
	
	
	
	public void run()
	{
		boolean exitNow;
		do{
			// The stop flag is read before sleeping and saving, so one final save still runs after
			// a stop request.
			exitNow = isDieNow();
			if( sleepingTime>0 )
			{
				try{
					sleep(sleepingTime);
				}catch(InterruptedException e){}
			}
			
			try{
				saveLog();
			}catch(Exception e){}
		}while(!exitNow);
	}
	
	
	
	public void saveLog() throws Exception
	{		
		String logsText =  log.toString(null, true);

		new FileDAO().saveToFile( logsText, logFileName, ConfigC.getCharsetToWebSearchJar(), true);
	}

}
