package br.com.welveZa.common.vo;

import br.com.welveZa.common.enums.SearchModeEnum;

import java.util.concurrent.Semaphore;

/**
 * Class used to control the processing of study in percent.
 */
public class Progress
{
  /* Values in percentage that variables are involved in correctly indicate progress to the user. */
  public final double PERCENTAGE_TO_CONFIGURING;
  public final double PERCENTAGE_TO_DOWNLOAD_INPUT_FILE;
  public final double PERCENTAGE_TO_CONVERT_INPUT_FILE;
  public final double PERCENTAGE_TO_EXTRACT_CHUNKS;
  public final double PERCENTAGE_TO_SEARCH;
  public final double PERCENTAGE_TO_DOWNLOAD;
  public final double PERCENTAGE_TO_CONVERTER;
  public final double PERCENTAGE_TO_COLLUSION;
  public final double PERCENTAGE_TO_saveStudyReports;
  public final double PERCENTAGE_TO_CREATOR_DISPLAY;
  /* Reach (total) and partial study. */
  private final double total;
  private double partial;
  private String currentProcess;
  private Chronometer chronometer;
  private final Semaphore semProgress;

  /**
   * Class constructor.
   */

  public Progress (SearchModeEnum searchMode)
  {
    // With total fixed at 100, partial is already a percentage.
    this.total = 100;
    this.partial = 0;
    currentProcess = "";
    // The chronometer is created but not started.
    chronometer = new Chronometer ();
    semProgress = new Semaphore (1, true);

    // A null mode is treated as web. Each branch's stage weights sum to 100: web puts 85 on
    // search, while the other mode spreads weight over download 13, conversion 34, collusion 9,
    // reports 9 and display 34.
    if (searchMode == null || searchMode.equals (SearchModeEnum.web))
    {
      this.PERCENTAGE_TO_CONFIGURING = 1;
      this.PERCENTAGE_TO_DOWNLOAD_INPUT_FILE = 1;
      this.PERCENTAGE_TO_CONVERT_INPUT_FILE = 1;
      this.PERCENTAGE_TO_EXTRACT_CHUNKS = 1;
      this.PERCENTAGE_TO_SEARCH = 85;
      this.PERCENTAGE_TO_DOWNLOAD = 3;
      this.PERCENTAGE_TO_CONVERTER = 3;
      this.PERCENTAGE_TO_COLLUSION = 1;
      this.PERCENTAGE_TO_saveStudyReports = 1;
      this.PERCENTAGE_TO_CREATOR_DISPLAY = 3;
    }
    else
    {
      this.PERCENTAGE_TO_CONFIGURING = 1;
      this.PERCENTAGE_TO_DOWNLOAD_INPUT_FILE = 0;
      this.PERCENTAGE_TO_CONVERT_INPUT_FILE = 0;
      this.PERCENTAGE_TO_EXTRACT_CHUNKS = 0;
      this.PERCENTAGE_TO_SEARCH = 0;
      this.PERCENTAGE_TO_DOWNLOAD = 13;
      this.PERCENTAGE_TO_CONVERTER = 34;
      this.PERCENTAGE_TO_COLLUSION = 9;
      this.PERCENTAGE_TO_saveStudyReports = 9;
      this.PERCENTAGE_TO_CREATOR_DISPLAY = 34;
    }
  }

  /**
   * Get temporary total chronometer processing.
   *
   * @return the cronometer
   */
  public Chronometer getChronometer ()
  {
    return chronometer;
  }

  /**
   * @param chronometerTempTotal the cronometer to set
   */
  public void setChronometer (Chronometer chronometerTempTotal)
  {
    // A null chronometer keeps the current one.
    if (chronometerTempTotal != null)
      this.chronometer = chronometerTempTotal;
  }

  /**
   * @return the total
   */
  public double getTotal ()
  {
    return total;
  }

  /**
   * Get the total processing as a percentage.
   *
   * @return the total percentage
   */
  public int getTotalPercentage ()
  {
    // Always 100, independent of partial.
    return 100;
  }

  /**
   * @return the partial
   */
  public double getPartial ()
  {
    return partial;
  }

  /**
   * Gets the percentage of the process partial concerning the total.
   *
   * @return The percentage of the partial process with respect to the total
   */
  public double getPartialPercentage ()
  {
    // With total 100 this equals partial, e.g. 42.5 gives 42.5.
    return (partial * 100 / total);
  }

  /**
   * @param partial the partial to set
   */
  public void setPartial (double partial)
  {
    // Values above total are clamped to it; negative values are ignored and the previous partial
    // stays. For example, 120 gives 100 and -5 leaves it unchanged.
    if (partial > total)
      this.partial = total;
    else
    {
      if (partial >= 0)
        this.partial = partial;
    }
  }

  /*
   * Increment the partial process.
   *
   * @param incrementMore - an added value to the current partial
   * @param currentProcess - the current process
   */
  public void increment (double incrementMore, String currentProcess)
  {
    try
    {
      semProgress.acquireUninterruptibly ();
      // The read and the write happen under semProgress, so concurrent increments are not lost. A
      // step that would go below zero is dropped whole: partial 3 plus -5 stays 3.
      setPartial (getPartial () + incrementMore);
      setCurrentProcess (currentProcess);
    }
    catch (Exception e)
    {

    }
    finally
    {
      semProgress.release ();
    }
  }

  /**
   * Get description of the current progress.
   *
   * @return The description of the current processing
   */
  public String getCurrentProcess ()
  {
    return currentProcess;
  }

  /**
   * Sets the description of the current progress
   *
   * @param currentProcess - The description of the current processing
   */
  public void setCurrentProcess (String currentProcess)
  {
    // A null description keeps the previous one.
    if (currentProcess != null)
      this.currentProcess = currentProcess;
  }
}
