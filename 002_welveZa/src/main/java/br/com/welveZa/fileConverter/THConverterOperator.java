/*
 * Runs one of several worker threads that share a list of input files and convert them to text one
 * at a time. Each pass claims the next TO_CONVERT file under the shared semaphore, converts it
 * through FileConverter, records CONVERTED or NOT_CONVERTED and advances progress. The loop ends
 * when no file is left to claim or when another thread sets dieNow.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.gui.v15.InputFile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Worker thread that takes files still to be converted from the shared list
 * and converts them to text.
 * 
 */
public class THConverterOperator extends Thread {

  private LinkedList<InputFile> files;
  private Semaphore semFiles;
  private ConfigC config;
  private CmtLog log;
  private Progress progress;
  /**
   * Volatile, so a stop requested from the managing thread is seen by this thread's loop.
   */
  private volatile boolean dieNow;
  PropertyValueC translator;
  private double progressFactorPercent;


  
  /**
   * Class constructor.
   * 
   * @param files
   *            List with all files to be converted
   * @param semFiles
   *            Semaphore for access to the files list
   * @param config
   *            System configuration
   * @param log
   * @param progress   
   */
  public THConverterOperator(LinkedList<InputFile> files,
      Semaphore semFiles, CmtLog log, Progress progress,
      ConfigC config, PropertyValueC translator, double progressFactorPercent) {

    this.files = files;
    this.semFiles = semFiles;
    this.config = config;
    this.log = log;
    this.progress = progress;
    setDieNow(false);
    if (translator != null){
      this.translator = translator;
    }else{
      this.translator = new PropertyValueC();
    }
    this.progressFactorPercent = progressFactorPercent;
  }

  @Override
  public void run() {
    
    FileConverter fileConverter = new FileConverter(this.log, this.translator);
    InputFile file = null;
    boolean isOk;
    int threadsSleepingTime = config.getThreadsSleepingTime();
    
    do {
      isOk = false;
      file = null;
      
      try {
        // The claim happens under the permit, so two workers sharing this semaphore cannot both
        // move the same file out of TO_CONVERT.
        this.semFiles.acquireUninterruptibly();
        file = getNextCandidateNotConverted();
      } catch (Exception e) {}
      this.semFiles.release();

      if (file != null) {
        
        try {
          isOk = fileConverter.convertFileToTxt(file, config);
        } catch(Exception e){
          this.log.addWarning("(converter) "+this.translator.tryGet("could_not_convert_the_file") 
              + ": " + file.getLinkSource() + " - " + e.getMessage());
        }
        
        if(isOk){
          // On success, the entry's directory and name are switched to the .txt output written by
          // convertFileToTxt.
          file.setFileDir(this.config.getWSDirToConvertFiles());
          file.setFileName(file.getFileCodename()+".txt");
          file.setConvertStatus(InputFile.ConvertStatus.CONVERTED);
          this.log.addLog(this.translator.tryGet("converted_file") + ": '" + file.getSourceFileName() + " "+this.translator.tryGet("to")+" " + file.getFileName());
        }else{
          // A false result and an exception both end as NOT_CONVERTED, so the file counts as
          // finished and is not claimed again.
          file.setConvertStatus(InputFile.ConvertStatus.NOT_CONVERTED);
        }
        
        if (progress != null){
          // Each file adds an equal share of the factor; with 4 files and a factor of 20, each
          // adds 5.
          progress.increment((1D/files.size())*this.progressFactorPercent, null);
        }
        
        if (threadsSleepingTime > 0){
          try {
            sleep(threadsSleepingTime);
          } catch (Exception e) {}
        }
        
      }

      // Having no file left to claim ends this worker, even if others are still converting theirs.
      if (file == null) setDieNow(true);
      
    } while (!isDieNow());

  }
  
  public boolean isDieNow() {
    return dieNow;
  }

  public void setDieNow(boolean dieNow) {
    this.dieNow = dieNow;
  }

  /**
   * Call only while holding semFiles; it returns the first TO_CONVERT file after marking it
   * TRYING_TO_CONVERT, or null when none is left.
   */
  private InputFile getNextCandidateNotConverted() {

    InputFile file = null;

    Iterator<InputFile> it = files.iterator();

    while (it.hasNext()) {
      file = it.next();
      if (file.getConvertStatus() == InputFile.ConvertStatus.TO_CONVERT) {
        file.setConvertStatus(InputFile.ConvertStatus.TRYING_TO_CONVERT);
        break;
      } else {
        file = null;
      }
    }

    return file;
  }
  
  
}
