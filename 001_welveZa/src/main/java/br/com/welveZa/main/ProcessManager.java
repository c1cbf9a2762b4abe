/*
 * Coordinates a batch of studies, one for each input file view that carries one, by handing them
 * to a ManagerStudy and moving each study through a chain of status values. start records the user
 * email, turns processing on, and then either creates and starts the ManagerStudy or wakes it with
 * notify on its monitor. pause and cancelAnalisys turn processing off again. The package-private
 * getNextToPrepare, setNextStatusForStudy and setStatusErrorForStudy hand out work and advance
 * stages, while the public counters and getters read the same shared list.
 */
package br.com.welveZa.main;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.InputFileView;

import javafx.collections.ObservableList;
import javafx.scene.web.WebEngine;

public class ProcessManager {

	/**
	 * Created lazily by the first start call and reused afterwards, so later starts wake the
	 * existing object rather than creating a second one.
	 */
	private ManagerStudy managerStudy = null;
	private final ObservableList<InputFileView> inputFileList;
	protected final WebEngine webEngineAnalytics;
	/**
	 * Volatile so that a write made by start, pause or cancelAnalisys is seen by other threads
	 * reading it; while it is false, getNextToPrepare and getStudyProcessing return null.
	 */
	private volatile boolean isProcessing = false;
	/**
	 * Static, so the email from the most recent start call is shared by every instance and read
	 * back through getUserEmail.
	 */
	private static String userEmail;
	/**
	 * Set by cancelAnalisys and cleared by start; while it is set, allAnalyzesWereProcessed skips
	 * the finished message.
	 */
	private volatile boolean analisysWasCanceled;

	public ProcessManager(
			final ObservableList<InputFileView> inputFileList,
			final WebEngine webEngineAnalytics) {
		this.inputFileList = inputFileList;
		this.webEngineAnalytics = webEngineAnalytics;
	}

	public void start(final String userEmail) {
		ProcessManager.userEmail = userEmail;
		this.isProcessing = true;
		this.analisysWasCanceled = false;

		// notify may only be called while holding the object's monitor, which is why it sits
		// inside a synchronized block; it wakes one thread waiting on that object.
		if (this.managerStudy == null) {
			this.managerStudy = new ManagerStudy(this);
			managerStudy.start();
		} else {
			synchronized (this.managerStudy) {
				this.managerStudy.notify();
			}
		}
		// The progress reader, when it exists, is woken the same way on every start.
		if (CSGuiMain.progressReader != null) {
			synchronized (CSGuiMain.progressReader) {
				CSGuiMain.progressReader.notify();
			}
		}
	}

	/**
	 * Ends a run by pausing; the finished message appears only if the run was not canceled, so a
	 * cancel followed by this call stays silent.
	 */
	public void allAnalyzesWereProcessed() {
		pause();
		if (!analisysWasCanceled) {
			CSGuiMain.showMessageWhenFinished();
		}
	}

	/**
	 * Only clears the flag and refreshes the GUI controls; studies keep their current status, so a
	 * later start continues from them.
	 */
	public void pause() {
		isProcessing = false;
		CSGuiMain.updateControls();
	}

	/**
	 * Scans in list order and returns the first study whose status equals studyStatus; a null
	 * studyStatus matches a study that has no status yet.
	 */
	private Study getNextWithStatus(final StudyStatusEnum studyStatus) {
		Study study;
		for (InputFileView inputFileView : this.inputFileList) {
			study = inputFileView.getStudy();
			if (study != null
					&& ((studyStatus == null && study.getStatus() == null) || study
							.getStatus().equals(studyStatus))) {
				return study;
			}
		}

		return null;
	}

	/**
	 * Returns null while paused; otherwise it claims the first waitingToProcess study by moving it
	 * to configuring, so the next call picks a different study.
	 */
	Study getNextToPrepare() {
		if (!this.isProcessing) {
			return null;
		}
		Study study = getNextWithStatus(StudyStatusEnum.waitingToProcess);
		if (study != null) {
			study.setStatus(StudyStatusEnum.configuring);
		}
		return study;
	}

	/**
	 * Flags the study to stop searching, logs and stores the translated cancel message, marks it
	 * canceled and stops its chronometer; a null study is ignored.
	 */
	public void markStudyAsCanceled(final Study study) {
		if (study == null) {
			return;
		}
		study.setStopSearchNow(true);
		final String finalMessage = Translator.trans("search_canceled_by_user");
		study.getLog().addLog(finalMessage);
		study.getConfig().setFinalMessage(finalMessage);
		study.setStatus(StudyStatusEnum.canceled);
		study.getProgressTime().getChronometer().stop();
	}

	/**
	 * Sets the canceled flag before clearing processing, then cancels each study that reports
	 * itself as processing; studies still waiting keep their status.
	 */
	public void cancelAnalisys() {
		this.analisysWasCanceled = true;
		this.isProcessing = false;
		Study study;
		for (InputFileView inputFileView : this.inputFileList) {
			study = inputFileView.getStudy();
			if (study != null && study.isProcessing()) {
				markStudyAsCanceled(study);
			}
		}
	}

	void setStatusErrorForStudy(final Study study) {
		if (study == null) {
			return;
		}
		study.setStatus(StudyStatusEnum.error);
	}

	/**
	 * Moves a study from an active stage to the waiting state of the following stage; any status
	 * not tested here, including the waiting states, is left unchanged.
	 */
	void setNextStatusForStudy(final Study study) {
		if (study == null) {
			return;
		}
		if (study.getStatus() == StudyStatusEnum.configuring) {
			// Configuring branches three ways: a non-web search mode goes straight to
			// waitingToDownload, a web search with a LINK input file first downloads that file,
			// and any other web input goes to conversion.
			if (study.getConfig().getSearchMode() != SearchModeEnum.web) {
				study.setStatus(StudyStatusEnum.waitingToDownload);
			} else if (study.getInputFile().getInputFileType() == InputFileEnum.LINK) {
				study.setStatus(StudyStatusEnum.waitingToDownloadInputfile);
			} else {
				study.setStatus(StudyStatusEnum.waitingToConvertInputfile);
			}
		} else if (study.getStatus() == StudyStatusEnum.downloadingInputfile) {
			study.setStatus(StudyStatusEnum.waitingToConvertInputfile);
		} else if (study.getStatus() == StudyStatusEnum.convertingInputfile) {
			study.setStatus(StudyStatusEnum.waitingToPreproc);
		} else if (study.getStatus() == StudyStatusEnum.preproc) {
			study.setStatus(StudyStatusEnum.waitingToSearch);
		} else if (study.getStatus() == StudyStatusEnum.searching) {
			study.setStatus(StudyStatusEnum.waitingToDownload);
		} else if (study.getStatus() == StudyStatusEnum.downloading) {
			study.setStatus(StudyStatusEnum.waitingToConvert);
		} else if (study.getStatus() == StudyStatusEnum.converting) {
			study.setStatus(StudyStatusEnum.waitingToCollusion);
		} else if (study.getStatus() == StudyStatusEnum.collusion) {
			study.setStatus(StudyStatusEnum.waitingToSaveReports);
		} else if (study.getStatus() == StudyStatusEnum.savingReports) {
			study.setStatus(StudyStatusEnum.waitingToSendToScholar);
		} else if (study.getStatus() == StudyStatusEnum.sendingToScholar) {
			study.setStatus(StudyStatusEnum.success);
		}
	}

	/**
	 * Returns an empty string, not null, before any start call.
	 */
	public static String getUserEmail() {
		return userEmail == null ? "" : userEmail;
	}

	public boolean isProcessing() {
		return this.isProcessing;
	}

	/**
	 * Returns null while paused, even if a study still reports processing; otherwise it returns
	 * the first processing study in list order.
	 */
	public Study getStudyProcessing() {
		if (this.isProcessing) {
			Study study;
			for (InputFileView inputFileView : this.inputFileList) {
				study = inputFileView.getStudy();
				if (study != null && study.isProcessing()) {
					return study;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first study in list order whose status is not waitingToProcess.
	 */
	public Study getLastStudyProccessed() {
		for (InputFileView inputFileView : this.inputFileList) {
			Study study = inputFileView.getStudy();
			if (study != null
					&& !study.getStatus().equals(
							StudyStatusEnum.waitingToProcess)) {
				return study;
			}
		}
		return null;
	}

	/*
	 * Get the number of the InputFiles that its analysis status is different
	 * from studyStatusEnum parameter.
	 */
	public int getQuantityWithStatusDifferentOf(StudyStatusEnum studyStatusEnum) {
		int quantity = 0;
		for (InputFileView inputFileView : this.inputFileList) {
			Study study = inputFileView.getStudy();
			if (study != null && !study.getStatus().equals(studyStatusEnum)) {
				quantity++;
			}
		}
		return quantity;
	}

	/*
	 * Get the number of the InputFiles that its analysis status is equals to
	 * studyStatusEnum parameter.
	 */
	public int getQuantityWithStatusEquals(StudyStatusEnum studyStatusEnum) {
		// For example, three views holding studies with success, error and success, plus one view
		// with no study, give 2 here for success and 1 from getQuantityWithStatusDifferentOf;
		// views without a study are never counted.
		int quantity = 0;
		for (InputFileView inputFileView : this.inputFileList) {
			Study study = inputFileView.getStudy();
			if (study != null && study.getStatus().equals(studyStatusEnum)) {
				quantity++;
			}
		}
		return quantity;
	}

	/**
	 * Counts the views that carry a study, whatever its status; the example above gives 3.
	 */
	public int getNumberOfAnalisys() {
		int quantity = 0;
		for (InputFileView inputFileView : this.inputFileList) {
			if (inputFileView.getStudy() != null) {
				quantity++;
			}
		}
		return quantity;
	}
	
}
