package br.com.welveZa.common.vo;

import br.com.welveZa.common.vo.LogInfo.LogType;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

/**
 * Log entries shared between threads. Writers and getStringWithNewLogs take semLog, and each of
 * three readers keeps its own read position in iterators.
 */
public class CmtLog
{
  private ArrayList<LogInfo> logs;
  /**
   * Slot i holds the index of the next entry reader i has not yet taken; iteratorId must be 0, 1
   * or 2.
   */
  private int [] iterators;
  private long initialTime;
  private int iteratorsSize;
  private Semaphore semLog;

  public CmtLog
  ()
  {
    setLogsList (null);
    resetTimer ();
    iteratorsSize = 3;
    iterators = new int [iteratorsSize];
    resetIterator ();
    semLog = new Semaphore (1, true);
  }

  public void resetIterator
  ()
  {
    iterators [0] = 0;
    iterators [1] = 0;
    iterators [2] = 0;
  }

  public List<LogInfo> getLogsList ()
  {
    return logs;
  }

  /**
   * A null list is replaced by a new empty one; any other list is used as given, not copied.
   */
  public void setLogsList (ArrayList<LogInfo> logs)
  {
    if (logs != null)
      this.logs = logs;
    else
      this.logs = new ArrayList<LogInfo> ();
  }

  public void resetTimer ()
  {
    initialTime = System.currentTimeMillis ();
  }

  /*
   * Adds the log to the list of logs.
   * @param logType - Type of the log
   * @param msg - log message
   * @param showTimer - Boolean parameter to show the timer.
   */
  public void add (LogType logType, String msg, boolean showTimer)
  {
    // Null or empty messages are dropped.
    if (msg == null || msg.isEmpty ())
      return;

    try
    {
      semLog.acquireUninterruptibly ();
      String timer = "";
      if (showTimer)
      {
        SimpleDateFormat format = new SimpleDateFormat ("HH:mm:ss");
        // Wall-clock time in the local time zone, unlike the duration in getProcessingTime.
        timer = format.format (new Date (System.currentTimeMillis ()));
      }
      LogInfo logInfo = new LogInfo (logType, msg, timer);
      logs.add (logInfo);
    }
    catch (Exception e)
    {

    }
    finally
    {
      semLog.release ();
    }

  }

  public void addLog (String msg)
  {
    add (LogType.LOG, msg, true);
  }

  public void addLogSimple (String msg)
  {
    add (LogType.SIMPLE_LOG, msg, true);
  }

  public void addLogSystem (String msg)
  {
    add (LogType.LOG_SYSTEM, msg, true);
  }

  public void addError (String msg)
  {
    add (LogType.ERROR, msg, true);
  }

  public void addWarning (String msg)
  {
    add (LogType.WARNING, msg, true);
  }

  @Override
  public String toString ()
  {
    return toString (null, false);
  }

  public String getStringWithNewSimpleLogs (int iteratorId)
  {
    String answer = "";
    semLog.acquireUninterruptibly ();
    try
    {
      int it = logs.size ();
      // The position passes every entry, not only simple ones, so entries skipped here are not
      // returned later by getStringWithNewLogs for the same id.
      for (; iterators [iteratorId] < it; ++iterators [iteratorId])
      {
        LogInfo log = logs.get (iterators [iteratorId]);
        LogType logType = log.getlogType ();
        if (logType == LogType.SIMPLE_LOG)
          answer += logs.get (iterators [iteratorId]).getLog (false) + "\n";
      }
    }
    finally
    {
      semLog.release ();
    }

    return answer;
  }

  public String getStringWithNewLogs (int iteratorId)
  {
    String answer = "";
    try
    {
      semLog.acquireUninterruptibly ();
      int it = logs.size ();
      // Each entry is returned once per id; resetIterator rewinds all three positions to the
      // start.
      for (; iterators [iteratorId] < it; ++iterators [iteratorId])
        answer += logs.get (iterators [iteratorId]).getLog (true) + "\n";
    }
    catch (Exception e)
    {

    }
    finally
    {
      semLog.release ();
    }

    return answer;
  }

  public String getProcessingTime ()
  {
    SimpleDateFormat format = new SimpleDateFormat ("HH:mm:ss");
    // The value is a duration, so it must not be shifted by the local time zone
    format.setTimeZone (TimeZone.getTimeZone ("UTC"));
    // Elapsed millis formatted as a time of day: 3,725,000 ms gives "01:02:05". HH wraps, so 25
    // hours shows as "01:00:00".
    String timer = format.format (new Date (System.currentTimeMillis () - initialTime));
    return timer;
  }

  /*
   * Gets the description of all warnings that occurred in the processing.
   *
   * @return A string containing all warnings that occurred when processing
   */
  public String getWarnings ()
  {
    return toString (LogType.WARNING, true);
  }

  /*
   * Gets the description of all errors that occurred in the processing.
   *
   * @return A string containing all errors that occurred when processing
   */
  public String getErrors ()
  {
    return toString (LogType.ERROR, true);
  }

  /*
   * Gets the description of all simple logs that occurred in the processing.
   *
   * @return A string containing all simple logs
   */
  public String getLogsSimple ()
  {
    return toString (LogType.SIMPLE_LOG, false);
  }

  /*
   * Gets a description of all the logs that occurry in processing.
   *
   * @return A string containing all logs that occurred processing
   */
  public String getLogs ()
  {
    return toString (LogType.LOG, true);
  }

  public String getLogsSys ()
  {
    return toString (LogType.LOG_SYSTEM, true);
  }

  /*
   * Returns the error message, warnings, logs obtained in the processing.
   *
   * @return The error message, warnings, logs obtained in the processing
   */
  public String toString (LogType logType, boolean showLogType)
  {
    String answer = "";
    semLog.acquireUninterruptibly ();
    try
    {
      // A null type selects every entry.
      for (LogInfo logInfo : logs)
        if (logType == null || logInfo.getlogType ().equals (logType))
          answer += logInfo.getLog (showLogType) + "\n";
    }
    finally
    {
      semLog.release ();
    }

    return answer;
  }

  /*
   * Check if the list is empty - there are no logs.
   *
   * @return Boolean - True for a list of empty logs
   */
  public boolean isEmpty ()
  {
    return logs.isEmpty ();
  }

}
