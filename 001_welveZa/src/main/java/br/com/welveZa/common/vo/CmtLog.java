/*
 * Collects timestamped log entries of several kinds in one list and renders them as text, filtered
 * by kind. Each entry records the wall-clock time plus the shared Chronometer's formatted time. A
 * fair single-permit semaphore serialises appends and the read loop over the list. resetTimer
 * marks the start from which getProcessingTime measures elapsed time.
 */
package br.com.welveZa.common.vo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

public class CmtLog {
	private ArrayList<LogInfo> logs;
	private int[] iterators;
	private long initialTime;
	private int iteratorsSize;
    private Semaphore semLog;
	private final Chronometer chronometer;

	public CmtLog(Chronometer chronometer) {
		this.chronometer = chronometer;

		setLogsList(null);
		resetTimer();
		iteratorsSize = 3;
		iterators = new int[iteratorsSize];
		resetIterator();
        semLog = new Semaphore(1, true);
	}

	public void resetIterator() {
		this.iterators[0] = 0;
		this.iterators[1] = 0;
		this.iterators[2] = 0;
	}
	
	public List<LogInfo> getLogsList() {
		return logs;
	}

	/**
	 * A null argument gives a fresh empty list, so logs is never null. A non-null list is used as
	 * given and is not copied.
	 */
	public void setLogsList(ArrayList<LogInfo> logs) {
		if (logs != null) {
			this.logs = logs;
		} else {
			this.logs = new ArrayList<LogInfo>();
		}
	}

	public void resetTimer() {
		this.initialTime = System.currentTimeMillis();
	}

	private void add(LogInfo.LogType type, String msg) {
		// Null or empty messages are dropped before the semaphore is taken.
		if (msg==null || msg.isEmpty()) {
			return;
		}
		try {
	        semLog.acquireUninterruptibly();

	        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");		
			// Example: an entry made at 14:03:07 gets "14:03:07 [" followed by the chronometer
			// text and "]".
			String timer = format.format(new Date(System.currentTimeMillis())) + " ["
					+ chronometer.getCurrentTimeFormated() + "]";

	        LogInfo logInfo = new LogInfo(type, msg, timer);
	        logs.add(logInfo);
		} 
		catch (Exception e) {}
	    finally {
	        // Runs even when formatting or adding throws, because those exceptions are swallowed
	        // above; the permit is always returned.
	        semLog.release();
	    }
	}

	public void addLog(String msg) {
		add(LogInfo.LogType.LOG, msg);
	}

	public void addLogSimple(String msg) {
		add(LogInfo.LogType.SIMPLE_LOG, msg);
	}
	
	public void addLogSystem(String msg) {
		add(LogInfo.LogType.LOG_SYSTEM, msg);
	}

	public void addError(String msg) {
		add(LogInfo.LogType.ERROR, msg);
	}
	
	public void addWarning(String msg) {
		add(LogInfo.LogType.WARNING, msg);
	}

	@Override
	public String toString() {
		return toString(null, false);
	}

	public String getProcessingTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");		
		// elapsed time is a duration, not a local clock time
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Example: 3,725,000 ms elapsed formats as 01:02:05; a duration of 24 hours or more wraps
		// around to 00.
		String timer = format.format(new Date(System.currentTimeMillis() - this.initialTime));

		return timer;
	}

	public String getWarnings() {
		return toString(LogInfo.LogType.WARNING, true);
	}

	public String getErrors() {
		return toString(LogInfo.LogType.ERROR, true);
	}

	public String getLogsSimple() {
		return toString(LogInfo.LogType.SIMPLE_LOG, false);
	}
	
	public String getLogs() {
		return toString(LogInfo.LogType.LOG, true);
	}

	public String getLogsSys() {
		return toString(LogInfo.LogType.LOG_SYSTEM, true);
	}

	/**
	 * A null logType includes every entry, and showLogType is passed on to each entry's getLog.
	 * Each line ends with the platform line separator.
	 */
	public String toString(LogInfo.LogType logType, boolean showLogType) {
		StringBuilder answer = new StringBuilder();

		semLog.acquireUninterruptibly();
		try {
			for (LogInfo logInfo : logs) {
				if (logType == null || logInfo.getlogType().equals(logType)) {
					answer.append(logInfo.getLog(showLogType)).append(System.lineSeparator());
				}
			}
		} finally {
			semLog.release();
		}
		return answer.toString();
	}

	public boolean isEmpty() {
		return logs.isEmpty();
	}
}
