/*
 * Converts a study's input files to text with worker threads that share one file list, then polls
 * that list until the work ends. convertInputFile runs convertFiles on a one-item list holding the
 * study's input file, and raises CmtException when that file did not end up converted.
 * convertFiles starts the workers and stops them once every file is finished, progress stalls or
 * the user cancels.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.gui.v15.InputFile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class ManagerConverter {
  
  
  private PropertyValueC translator; 
  
  /**
   * A null translator is replaced by an empty one, so the tryGet calls need no null check.
   */
  public ManagerConverter (PropertyValueC translator){
    if (translator != null){
      this.translator = translator;
    }else{
      this.translator = new PropertyValueC();
    }
  }
  
  /**
   * Convert the file and set convertStatus.
   * @param study
   * @param config
   * @throws CmtException
   */
  public void convertInputFile(Study study, ConfigC config) throws CmtException {

    study.getLog().addLogSimple(translator.tryGet("converting_input_file"));
    study.getProgressTime().setCurrentProcess(translator.tryGet("converting_input_file"));
    
    InputFile file = study.getInputFile();
    LinkedList<InputFile> files = new LinkedList<InputFile>();
    files.add(file);
    
    // With a one-item list, that single file advances progress by the whole factor.
    convertFiles(study, files, config, study.getProgressTime().PERCENTAGE_TO_CONVERT_INPUT_FILE);
    
    if (!file.isConverted()){
      throw new CmtException(translator.tryGet("could_not_convert_the_file") 
        + ": " + (file.getInputFileType() == InputFileEnum.LINK 
        ? file.getLinkSource()
        : file.getSourceFileName()));
    }
    
  }
  
  /**
   * Convert all files (Threads multiplas).
   * 
   * @param files
   *            List with all files to be converted
   *            
   */
  public void convertFiles(Study study, LinkedList<InputFile> files, ConfigC config, double progressFactorPercent) throws CmtException {

    if (files == null || files.isEmpty()){
      return;
    }
    
    study.getLog().addLog(this.translator.tryGet("converting_files"));
    
    // One permit, shared by all workers, so each file is claimed by one worker only.
    Semaphore semFiles = new Semaphore(1);
    int numberOfFiles = files.size();
    study.getLog().addLog(this.translator.tryGet("number_of_files_to_convert")+": "+ numberOfFiles);
    int qtdOfThreads = config.getWSnumberOfThreadsConverter();
    // For 3 files and 8 configured threads, 3 workers start.
    qtdOfThreads = (numberOfFiles < qtdOfThreads ? numberOfFiles : qtdOfThreads );
    THConverterOperator[] converterOperator = new THConverterOperator[qtdOfThreads];
    
    for (int i=0; i<qtdOfThreads; i++){
      
      converterOperator[i] = new THConverterOperator(files, semFiles, study.getLog(), study.getProgressTime(), config, this.translator, progressFactorPercent); 
      converterOperator[i].start();
      
    }

    Integer qtdFilesProcessed = 0;
    Integer qtdFilesProcessedPrevius = 0;
    int processoTravado = 0;
    int sleepTime = 10*1000;
    int qtdMaxProcessoTravado = 30; // (Tempo de sleepTime) * (qtdMaxProcessoTravado) = (5 minutos)
    int qtdFilesToProcess = files.size();
    boolean isToWait;
    
    do{
      
      try {
        Thread.sleep(sleepTime);
      }catch(InterruptedException e){}
      
      // Verify if the process is stuck
      try {
        // Finished means CONVERTED or NOT_CONVERTED, and the count is rebuilt from zero on each
        // 10-second pass.
        qtdFilesProcessedPrevius = qtdFilesProcessed;
        qtdFilesProcessed = 0;
        Iterator<InputFile> it = files.iterator();
        while (it.hasNext()){
          InputFile inputFileAux = it.next();
          if((inputFileAux.getConvertStatus() == InputFile.ConvertStatus.CONVERTED) 
            || (inputFileAux.getConvertStatus() == InputFile.ConvertStatus.NOT_CONVERTED)) { 
            qtdFilesProcessed++;
          }
        }
      } catch (Exception e){}
      
      // A pass with no new finished file adds to the stall counter and any progress resets it, so
      // 30 flat passes in a row end the wait.
      if (qtdFilesProcessed <= qtdFilesProcessedPrevius){
        processoTravado++;
      }else{
        processoTravado = 0;
      }
      
      isToWait = qtdFilesProcessed < qtdFilesToProcess;
      
      isToWait = (isToWait && (processoTravado < qtdMaxProcessoTravado));
      
    }while (isToWait && !study.getStopSearchNow());
    
    // setDieNow ends each worker's loop at its next check, and interrupt wakes a worker sleeping
    // between files so it gets there sooner.
    for (int i=0; i<qtdOfThreads; i++){
      
      converterOperator[i].setDieNow(true);
      converterOperator[i].interrupt();
      
    }
    
    // Cancellation is raised only after the workers were told to stop.
    if (study.getStopSearchNow()){
      throw new CmtException(translator.tryGet("search_canceled_by_user"));
    }
    
  }
  

}
