/*
 * Holds one row of the analysis table as JavaFX properties that the table columns bind to, plus
 * the path and input type fixed at construction. A Study is attached later through setStudy.
 * updateProgress and updateStatus read that study and copy its percentage, elapsed time, status
 * word, open-link text and highest similarity into the properties. Both do nothing until a study
 * is set, and updateProgress also waits until the study has left waitingToProcess. Bound cells
 * redraw on each change, so these updates belong on the JavaFX Application Thread, where the
 * progress reader sends updateProgress through Platform.runLater.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.webSearch.SearchBO;

import java.text.DecimalFormat;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Row of the analysis table, showing an input file and the progress of its study.
 */
public class InputFileView {
	
	/**
	 * Keeps the name given to the constructor, even if the inputFileName property is later changed
	 * through its accessor.
	 */
	private final String filepath;
	private final InputFileEnum inputFileType;
	private final IntegerProperty analysisCounter; //number or order of analysis
	private final StringProperty inputFileName;
	private final StringProperty open;
	private final StringProperty time;
	private final StringProperty progress;
	private final StringProperty chanceOfPlagiarism;
	private final StringProperty status;
	private final BooleanProperty isMainFile;

	private Study study; //study associated with this input file

	public InputFileView(int analysisCounter, String inputFileName, InputFileEnum type) {
		this.analysisCounter = new SimpleIntegerProperty();
		this.analysisCounter.set(analysisCounter);
		this.inputFileName = new SimpleStringProperty();
		this.open = new SimpleStringProperty();
		this.time = new SimpleStringProperty();
		this.progress = new SimpleStringProperty();
		this.chanceOfPlagiarism = new SimpleStringProperty();
		this.status = new SimpleStringProperty();
		this.isMainFile = new SimpleBooleanProperty();

		this.filepath = inputFileName;
		this.inputFileType = type;
		
		this.inputFileName.set(inputFileName);
		this.time.set("");
		this.progress.set("");
		this.chanceOfPlagiarism.set("");
		this.status.set("");
		this.isMainFile.set(false);
	}
	
	public InputFileEnum getInputFileType(){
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

	public void setIsMainFile(boolean isMainFile) {
        this.isMainFile.set(isMainFile);
    }
	
	int getAnalysisCounter() {
		return analysisCounter.get();
	}

	void setAnalysisCounter(int analysisCounter) {
		this.analysisCounter.set(analysisCounter);
	}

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

	void setStudy(Study study) {
		this.study = study;
	}

	public Study getStudy() {
		return study;
	}

	void updateProgress() {
		// Any exception is swallowed, so a failed read leaves progress and time as they were
		// instead of failing the caller.
		try {
			if (study != null && !study.getStatus().equals(StudyStatusEnum.waitingToProcess)) {
				DecimalFormat df2 = new DecimalFormat("0.0");
				double progressValue = study.getProgressTime().getPartialPercentage();
				// Exactly 100 is printed as the raw double, giving "100.0%". Other values use the
				// "0.0" pattern with the default locale's separator, so 42.37 becomes "42.4%" or
				// "42,4%".
				progress.set("" + (progressValue == 100 ? progressValue * 1d : df2.format(progressValue)) + "%");

				time.set(study.getProgressTime().getChronometer().getCurrentTimeFormated());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * isProcessing is checked before the status enum, so a processing study shows "Processando"
	 * whatever its status, and an unlisted status leaves an empty string. Only on success are the
	 * open text and the highest similarity filled in; a null similarity keeps the previous chance
	 * value.
	 */
	public void updateStatus() {
		if (study != null) {
			String statusAux = "";
			if (study.isProcessing()) {
				statusAux = "Processando";
			} else if (study.getStatus().equals(StudyStatusEnum.canceled)) {
				statusAux = "Cancelado";
			} else if (study.getStatus().equals(StudyStatusEnum.error)) {
				statusAux = "Error";
			} else if (study.getStatus().equals(StudyStatusEnum.success)) {
				statusAux = "Ok";
				open.set(CSGuiMain.trans("cs.gui.tbcOpen.text"));
				String sim = new SearchBO().getGreaterSimilarity(study);
				if (sim != null) {
					chanceOfPlagiarism.set(sim);
				}
			}
			status.set(statusAux);
		}
	}
}
