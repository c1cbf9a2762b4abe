/*
 * Wraps one queued analysis as JavaFX properties so that a row can show its counter, name, time,
 * progress, similarity, status and an open label. The row copies values from the attached Study
 * when updateProgress and updateStatus are called. Both methods do nothing until setStudy has
 * supplied a study. Name, counter and main-file flag are set by the constructor or by setters.
 * Time, progress, status, similarity and the open label are written here only by the two update
 * methods.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;

import java.text.DecimalFormat;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class InputFileView {

    private final IntegerProperty analysisCounter;
    private final StringProperty inputFileName;
    private final StringProperty open;
    private final StringProperty time;
    private final StringProperty progress;
    private final StringProperty chanceOfPlagiarism;
    private final StringProperty status;
    private final BooleanProperty isMainFile;

    /**
     * A plain copy of the name given to the constructor; it does not follow later changes to the
     * inputFileName property.
     */
    private final String filepath;
    private final InputFileEnum inputFileType;
    private Study study;

    public InputFileView(int _analysisCounter, String _inputFileName, InputFileEnum type) {
        analysisCounter = new SimpleIntegerProperty(_analysisCounter);
        filepath = _inputFileName;
        inputFileType = type;
        inputFileName = new SimpleStringProperty(_inputFileName);
        time = new SimpleStringProperty("");
        progress = new SimpleStringProperty("");
        chanceOfPlagiarism = new SimpleStringProperty("");
        status = new SimpleStringProperty("");
        isMainFile = new SimpleBooleanProperty(false);
        // Created with no initial value, so getOpen returns null until a successful study sets the
        // label.
        open = new SimpleStringProperty();
    }

    public InputFileEnum getInputFileType() {
        return inputFileType;
    }

    public String getInputFileName() {
        return inputFileName.get();
    }

    public String getTime() {
        return time.get();
    }

    public String getProgress() {
        return progress.get();
    }

    public String getStatus() {
        return status.get();
    }

    public String getChanceOfPlagiarism() {
        return chanceOfPlagiarism.get();
    }

    public String getOpen() {
        return open.get();
    }

    public boolean getIsMainFile() {
        return isMainFile.get();
    }

    public void setIsMainFile(boolean _isMainFile) {
        isMainFile.set(_isMainFile);
    }

    int getAnalysisCounter() {
        return analysisCounter.get();
    }

    void setAnalysisCounter(int counter) {
        analysisCounter.set(counter);
    }

    /**
     * These accessors return the property objects themselves, so listeners and bindings see each
     * later set.
     */
    public IntegerProperty analysisCounterProperty() {
        return analysisCounter;
    }

    public StringProperty inputFileNameProperty() {
        return inputFileName;
    }

    public StringProperty progressProperty() {
        return progress;
    }

    public StringProperty statusProperty() {
        return status;
    }


    public StringProperty timeProperty() {
        return time;
    }

    public StringProperty chanceOfPlagiarismProperty() {
        return chanceOfPlagiarism;
    }

    public StringProperty openProperty() {
        return open;
    }

    public BooleanProperty isMainFileProperty() {
        return isMainFile;
    }

    public String getFilePath() {
        return filepath;
    }

    void setStudy(Study _study) {
        study = _study;
    }

    public Study getStudy() {
        return study;
    }

    /**
     * Leaves progress and time untouched while the study is waiting to process. Exceptions are
     * swallowed, so a study without progress data keeps the previous values.
     */
    void updateProgress() {
        try {
            if (study != null) {
                if (!study.getStatus().equals(StudyStatusEnum.waitingToProcess)) {
                    DecimalFormat df2 = new DecimalFormat("0.0");
                    double progressValue = study.getProgressTime().getPartialPercentage();
                    // Exactly 100 is printed as the double itself, giving "100.0%". Other values
                    // go through the "0.0" pattern, so 45.67 shows as 45.7, with the locale's
                    // decimal separator, followed by %.
                    progress.set((progressValue == 100 ? progressValue * 1 : df2.format(progressValue)) + "%");
                    time.set(study.getProgressTime().getChronometer().getCurrentTimeFormated());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Processing takes precedence over the stored status. Statuses other than canceled, error and
     * success, such as waitingToProcess, set an empty status. The labels are fixed literals and
     * are not passed through Translator. Only success fills the open label, and it fills the
     * similarity column only when the study returns a non-null value; otherwise that column keeps
     * its previous text.
     */
    public void updateStatus() {
        if (study != null) {
            String statusAux = "";
            if (study.isProcessing()) {
                statusAux = "Processando";
            } else {

                if (study.getStatus().equals(StudyStatusEnum.canceled)) {
                    statusAux = "Cancelado";

                } else if (study.getStatus().equals(StudyStatusEnum.error)) {
                    statusAux = "Error";

                } else if (study.getStatus().equals(StudyStatusEnum.success)) {
                    statusAux = "Ok";
                    open.set(Translator.trans("cs.gui.tbcOpen.text"));
                    String sim = study.getGreaterSimilarity();
                    if (sim != null) {
                        chanceOfPlagiarism.set(sim);
                    }
                }
            }
            status.set(statusAux);
        }
    }
}
