/*
 * Background thread that keeps the file list and the process log in step with running studies.
 * Each pass asks every listed study that has progress to refresh its row, then posts the engine
 * count and log display to the JavaFX thread. After a pass with nothing to refresh while the
 * process manager is idle it blocks on its own monitor until notified; otherwise it sleeps one
 * second. Stopping takes setting the flag and, when the thread is waiting, a notify on this
 * object; the flag is read at the top of a pass, so one more pass runs after it is set.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.main.ProcessManager;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.TextArea;

public class THProgressReader extends Thread {

    private int sleepingTime;
    /**
     * Volatile so a value written by another thread is seen at the next pass.
     */
    private volatile boolean dieNow;
    private final ObservableList<InputFileView> inputFileViewList;
    private final TextArea txaMaProcess;
    private final ProcessManager processManager;
    /**
     * Read and written only inside showLog, which runs on the FX thread.
     */
    private Study latestStudyShown;
    

    public THProgressReader(ObservableList<InputFileView> inputFileViewList, TextArea txaMaProcess, ProcessManager processManager) {
        this.inputFileViewList = inputFileViewList;
        this.txaMaProcess = txaMaProcess;
        this.sleepingTime = 1000;
        this.dieNow = false;
        this.processManager=processManager;
    }

    public boolean isDieNow() {
        return dieNow;
    }

    public void setDieNow_(boolean dieNow) {
        this.dieNow = dieNow;
    }

    @Override
    public void run() {
        // Declared outside the loop, so if a pass throws before assigning it, the count from the
        // previous pass decides whether to wait or sleep.
        int numberOfAnalyzesToUpdateProgress=0;
        boolean finish;
        do {
            
            // Read before the work, so the pass that sees the flag still updates once more before
            // the loop ends.
            finish=isDieNow();

            try {
                numberOfAnalyzesToUpdateProgress = updateProgressAll();
            } catch (Exception e) {
            }
            
            try {
                updateGeneralInfo();
            } catch (Exception e) {
            }
            

            //nada a atualizar: aguarda ser notificado
            if (numberOfAnalyzesToUpdateProgress==0 && ! processManager.isProcessing()) {

                // wait() needs this object's monitor; it returns on notify or interrupt, and
                // either way the loop goes on to the next pass.
                synchronized (this) {

                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }

            } else if (sleepingTime > 0) {

                try {
                    sleep(sleepingTime);
                } catch (InterruptedException e) {
                }
            }
        } while (!finish);
    }

    
    
    
   /**
    * 
    * @return número de análises que podem ser atualizadas
    */
    private int updateProgressAll() throws Exception {
        int numberOfAnalyzesToUpdateProgress=0;
        for (InputFileView inputFileView : inputFileViewList) {
            Study study = inputFileView.getStudy();
            if (study != null) {                                
                // Waiting studies have no progress yet, and studies already marked by
                // updateProgress are skipped. A study is counted even if its refresh throws, which
                // keeps the thread from waiting.
                if (!study.getStatus().equals(StudyStatusEnum.waitingToProcess) 
                        && ! study.isUpdatedByProgressReader()) {
                    numberOfAnalyzesToUpdateProgress++;
                    try {
                        updateProgress(study);
                    } catch (Exception e) {
                        System.err.println("" + e.getMessage());
                    }
                }
            }
        }
        
        return numberOfAnalyzesToUpdateProgress;
    }

    private void updateProgress(Study study) throws Exception {
        try {
            study.getInputFileView().updateProgress();
        } catch (Exception e) {
            
        }
        
        //será atualizado uma ultima vez, ao final do estudo
        if(study.getStatus().equals(StudyStatusEnum.success)){
            // Only success marks the study, so it gets one refresh after it finishes and none
            // after that; studies in any other state are refreshed again on every pass.
            study.setUpdatedByProgressReader(true);
        }

    }

    private void updateEnginesStatus() {
        String text = "";
        if (processManager.isProcessing()) {
            text = "Available engines: " + ConfigC.getNumberOfAvailableEngines();
        }

        // Runs on the FX thread through updateGeneralInfo because it changes a control; the empty
        // text leaves the label blank while idle.
        CSGuiMain.maStatusAvailableEngines_STATIC.setText(text);
    }
    
    private void showLog() {

        Study study = processManager.getStudyProcessing();

        if (study != null) {
            
            // A study other than the last one shown means the area holds another study's log, so
            // it is cleared and then refilled by the length check below.
            if(latestStudyShown!=null && latestStudyShown!=study){
                txaMaProcess.clear();
            }

            String textLogs;
            // getCripF chooses between the full log and the shorter text meant for the user.
            if(! ConfigC.getCripF()){
                textLogs = study.getLog().toString();
            }else{
                textLogs = study.getLogInfoToShowToUser();    
            }
            
            // Line breaks are turned into \n before the length is compared with the area's text.
            textLogs = textLogs.replace(System.lineSeparator(), "\n");

            //o log está crescendo
            if (textLogs.length() > txaMaProcess.getText().length()) {
                double pos = txaMaProcess.getScrollTop();
                int anchor = txaMaProcess.getAnchor();
                int caret = txaMaProcess.getCaretPosition();
                txaMaProcess.setText(textLogs);

                if (txaMaProcess.isFocused()) {
                    txaMaProcess.setScrollTop(pos);
                    txaMaProcess.selectRange(anchor, caret);
                } else {
                    txaMaProcess.positionCaret(textLogs.length());
                }
            }
            
            latestStudyShown=study;
        }
    }

    private void updateGeneralInfo() {
        // Both updates change controls, so they are queued to the FX thread; each has its own try
        // so a failure in one does not skip the other.
        Platform.runLater(new Runnable() {
            @Override
            public void run() { 
               
               
                try {
                    updateEnginesStatus();
                } catch (Exception e) {
                }
                
                try {
                    showLog();
                } catch (Exception e) {
                }
                
            }
        });
        
    }

}
