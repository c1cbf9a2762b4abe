/*
 * Holds one log entry made of a type, a message and a time label; the setters turn a null message
 * or time into an empty string.
 */
package br.com.welveZa.common.vo;

public class LogInfo
{
  private LogType logType;
  private String msg;
  private String timeLog;

  public LogInfo (LogType logType, String msg, String timeLog)
  {
    setTimeLog (timeLog);
    setlogType (logType);
    setMsg (msg);
  }

  public String getLog (boolean showLogType)
  {
    // With time "10:15:00", type ERROR and message "x" this gives "10:15:00 - ERROR: x", or
    // "10:15:00: x" when showLogType is false.
    return timeLog + (showLogType ? " - " + logType : "") + ": " + msg;
  }

  public String getTimeLog ()
  {
    return timeLog;
  }

  public LogType getlogType ()
  {
    return logType;
  }

  public String getMsg ()
  {
    return msg;
  }

  public void setTimeLog (String timeLog)
  {
    if (timeLog == null)
      timeLog = "";
    this.timeLog = timeLog;
  }

  public void setlogType (LogType logType)
  {
    this.logType = logType;
  }

  public void setMsg (String msg)
  {
    if (msg == null)
      msg = "";
    this.msg = msg;
  }

  public enum LogType
  {
    WARNING,
    ERROR,
    SIMPLE_LOG,
    LOG,
    LOG_SYSTEM
  }
}
