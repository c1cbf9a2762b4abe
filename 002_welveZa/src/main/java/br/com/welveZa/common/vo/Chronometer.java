package br.com.welveZa.common.vo;

import br.com.welveZa.common.bo.FunctionsUseful;

/**
 *  Class that allows you to Get the elapsed time between when it was started up and when it was stopped, in seconds or "hh:mm:ss" format.
 */
public class Chronometer
{
  private Long startValue = null;
  private Long stopValue  = null;
  private Long pauseValue = null;

  /*
   * Starts the chronometer
   */
  public void start ()
  {
    startValue = System.currentTimeMillis ();
    stopValue = null;
    pauseValue = null;
  }

  /*
   * Stops the chronometer.
   */
  public void stop ()
  {
    // A second stop keeps the first stop time.
    if (stopValue != null)
      return;

    // Stopping while paused fixes the end at the pause instant, so the paused span is not counted.
    if (pauseValue != null)
      stopValue = pauseValue;
    else
      stopValue = System.currentTimeMillis ();
  }

  /*
   * Calcule the chronometer time.
   *
   * @return elapsed time
   */
  private long elapsedTime ()
  {
    // Before the first start the elapsed time is zero, whatever stop or pause did.
    if (startValue == null)   // Ainda não foi feito o start...?
      return 0l;

    Long finalTime;

    if (stopValue != null)    // Já foi dado o stop?
      finalTime = stopValue;
    else
    {
      if (pauseValue != null)     // Está pausado?
        finalTime = pauseValue;
      else                        // Pegar o tempo atual
        finalTime = System.currentTimeMillis ();
    }

    return finalTime - startValue;
  }

  /*
   * Returns the elapsed time in seconds.
   *
   * @return elapsedTime in seconds
   */
  public double getCurrentTimeInSeconds ()
  {
    return elapsedTime () / 1000.0;
  }

  /*
   * Returns the currently time in "hh:mm:ss" format.
   *
   * @return currently time in "hh:mm:ss" format
   */
  public String getCurrentTimeFormated ()
  {
    return FunctionsUseful.secondsToTimeFormat (getCurrentTimeInSeconds ());
  }

  /*
   * Pause the chronometer.
   */
  public void pause_ ()
  {
    if (pauseValue == null)
      pauseValue = System.currentTimeMillis ();
  }

  /*
   * Uses the chronometer after being paused.
   */
  public void continueAfterPause_ ()
  {
    if (pauseValue == null || startValue == null || stopValue != null) // Se não tiver sido pausado ou iniciado, ou já parado...
      return;

    // Shifting the start forward by the paused span keeps that span out of the total: start 1000,
    // pause 5000, resume 8000 gives start 4000, so at 9000 the elapsed time is 5000 ms.
    startValue = startValue + (System.currentTimeMillis () - pauseValue);
    pauseValue = null;
  }
}
