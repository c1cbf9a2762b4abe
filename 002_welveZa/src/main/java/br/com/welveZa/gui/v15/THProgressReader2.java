package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.main.ProcessManager;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.TextArea;

/**
 * Thread created to read the progress of the analysis status (TableView) and
 * the log information of the current study (TextAreaView)
 */
public class THProgressReader2 extends Thread {

	/**
	 * Every second, while rows still need updates or the manager is processing, it refreshes
	 * progress and then posts the engine label and log to the JavaFX thread. When idle it waits on
	 * this object.
	 */
	private final int sleepingTime;
	private volatile boolean dieNow;
	private final ObservableList<InputFileView> inputFileViewList;
	private final TextArea txaMaProcess;
	private final ProcessManager processManager;

	public THProgressReader2(ObservableList<InputFileView> inputFileViewList,
			TextArea txaMaProcess,
			ProcessManager processManager) {
		this.inputFileViewList = inputFileViewList;
		this.txaMaProcess = txaMaProcess;
		this.sleepingTime = 1000;
		this.dieNow = false;
		this.processManager = processManager;
	}

	public boolean isDieNow() {
		return dieNow;
	}

	public void setDieNow_(boolean dieNow) {
		this.dieNow = dieNow;
	}

	@Override
	public void run() {
		boolean finish;
		int numberOfAnalyzesToUpdateProgress = 0;
		do {
			// finish is read at the start of the pass, so after setDieNow_(true) one more full
			// pass runs before the loop exits.
			finish = isDieNow();
			try {
				//updates all analysis whose processing is not yet finished
				numberOfAnalyzesToUpdateProgress = updateProgressAll();

			} catch (Exception e) {
			}
			try {
				updateGeneralInfo();
			} catch (Exception e) {
			}

			// Idle means no row needs an update and nothing is processing.
			if (numberOfAnalyzesToUpdateProgress == 0 && !processManager.isProcessing()) { //waits while not processing
				//a thread já foi inicializada
				synchronized (this) {
					try {
						// There is no timeout, so this thread resumes only on notify or notifyAll
						// on this instance, or on an interrupt.
						if (!processManager.isProcessing()) {
							this.wait();
						}
					} catch (InterruptedException ex) {
					}
				}

			} else if (sleepingTime > 0) { //updates progress once per second
				try {
					sleep(sleepingTime);
				} catch (InterruptedException ex) {
				}
			}
		} while (!finish);
	}

	/**
	 * Updates the progress of the analyses not yet marked as updated and
	 * returns how many there were
	 *
	 * @throws Exception
	 */
	private int updateProgressAll() throws Exception {
		Study study;
		int numberOfAnalyzesToUpdateProgress = 0;
		// Counts rows whose study has left waitingToProcess and is not yet flagged. A failing row
		// is only printed, so the others still update.
		for (InputFileView inputFileView : inputFileViewList) {
			study = inputFileView.getStudy();
			if (study != null && !study.getStatus().equals(StudyStatusEnum.waitingToProcess)
					&& !study.isUpdatedByProgressReader()) {

				// Counted before the update, so a row that fails still keeps the loop polling.
				numberOfAnalyzesToUpdateProgress++;

				try {
					updateProgress(study);
				} catch (Exception e) {
					//if you can not updateProgress of a file within this list, you can not
					//interrupt the updateProgress of other files
					System.err.println("" + e.getMessage());
				}
			}
		}
		return numberOfAnalyzesToUpdateProgress;
	}

	/**
	 * Updates the progress of the analysis referring to this study
	 */
	private void updateProgress(final Study study) throws Exception {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Errors are ignored, so the success flag below is still set.
					study.getInputFileView().updateProgress();
				} catch (Exception e) {
				}
			}
		});
		//a partir do sucesso, o estudo é marcado para não ser mais atualizado
		if (study.getStatus().equals(StudyStatusEnum.success)) {
			study.setUpdatedByProgressReader(true);
		}
	}

	/**
	 * Shows the number of available engines while processing
	 */
	private void updateEnginesStatus() {
		String text = "";
		if (processManager.isProcessing()) {
			text = "Available engines: " + ConfigC.getNumberOfAvailableEngines();
		}
		// Cleared to empty text while nothing is processing.
		CSGuiMain.maStatusAvailableEngines_STATIC.setText(text);
	}

	/**
	 * Shows the logs of the current study being processed (FILE)
	 */
	private void showLog() {
		Study study = this.processManager.getStudyProcessing();
		if (study != null) {

			String textLogs;
			
			if(CSGuiMain.isDev()){
				textLogs = study.getLog().toString();
			} else {
				textLogs = study.getLogInfoToShowToUser();
			}
			
			// Text is replaced only when it changed, so the caret is not reset every second. It is
			// then moved to the end so the latest lines show.
			if (textLogs != null && !textLogs.equals(this.txaMaProcess.getText())) {
				this.txaMaProcess.setText(textLogs);
				this.txaMaProcess.positionCaret(txaMaProcess.getText().length());
			}
		}
	}

	/**
	 * Updates the status of the available engines and the log of the current
	 * study
	 */
	private void updateGeneralInfo() {
		// this is the code executed on the UI (JavaFX Application) Thread
		Platform.runLater(new Runnable() {
			// Both parts touch controls, so they run on the JavaFX thread. Each has its own try so
			// one failure does not skip the other.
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
