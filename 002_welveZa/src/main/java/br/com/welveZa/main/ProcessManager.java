/*
 * Coordinates a batch of studies, one per entry of the shared input list, for a worker
 * ManagerStudy that is created on the first start and given this object. The worker takes work
 * through getNextToPrepare and moves each study on with setNextStatusForStudy or
 * setStatusErrorForStudy. The GUI calls start, pause and cancelAnalisys and reads the counters.
 * isProcessing is the shared switch: while it is false, no study is handed out or reported as
 * processing. Every query scans the list in order, so the first matching entry wins.
 */
package br.com.welveZa.main;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.InputFileView;

import javafx.collections.ObservableList;
import javafx.scene.web.WebEngine;

public class ProcessManager {
	private final PropertyValueC translator;
	private final ObservableList<InputFileView> inputFileList;
	protected final WebEngine webEngineAnalytics;
	
	private ManagerStudy managerStudy = null;
	
	/**
	 * Volatile because GUI calls write it while getNextToPrepare reads it on the worker's thread.
	 */
	private volatile boolean isProcessing = false;
	
	/**
	 * Set by cancelAnalisys and cleared by start; allAnalyzesWereProcessed reads it to decide
	 * whether to show the finished message.
	 */
	private volatile boolean analisysWasCanceled;
	
	private static String userEmail;

	public ProcessManager(PropertyValueC translator, ObservableList<InputFileView> inputFileList, 
			WebEngine webEngineAnalytics) {
		super();
		this.translator = translator;
		this.inputFileList = inputFileList;
		this.webEngineAnalytics = webEngineAnalytics;
	}

	public void start(String userEmail) {
		ProcessManager.userEmail = userEmail;
		isProcessing = true;
		analisysWasCanceled = false;
		// The first call creates and starts the worker; later calls wake a thread waiting on its
		// monitor rather than starting a second one. notify must run while that monitor is held,
		// hence the synchronized block.
		if(managerStudy == null) {
			managerStudy = new ManagerStudy(this, translator);
			managerStudy.start();
		}else {
			synchronized (managerStudy) {
				managerStudy.notify();
			}
		}
		
		if(CSGuiMain.progressReader != null) {
			synchronized (CSGuiMain.progressReader) {
				CSGuiMain.progressReader.notify();
			}
		}
		
	}
	
	public void allAnalyzesWereProcessed() {
		pause();
		// A cancel also ends processing, so the message is shown only for a run that ended
		// normally.
		if(!analisysWasCanceled) {
			CSGuiMain.showMessageWhenFinished();
		}
	}
	
	public void pause() {
		isProcessing = false;
		CSGuiMain.updateControls();
	}
	
	/**
	 * Returns the first study in list order whose status equals the argument; a null argument
	 * matches a study whose status is null.
	 */
	private Study getNextWithStatus(StudyStatusEnum studyStatus) {
		for (InputFileView inputFileView : inputFileList) {
			Study study = inputFileView.getStudy();
			if(study!=null && (studyStatus == null && study.getStatus() == null || study.getStatus().equals(studyStatus))) {
				return study;
			}
		}
		return null;
	}
	
	Study getNextToPrepare() {
		if(!isProcessing) {
			return null;
		}
		// Marking the study configuring before returning it makes the next call skip it: with
		// three waiting studies, successive calls return the first, second and third, then null.
		Study study =  getNextWithStatus(StudyStatusEnum.waitingToProcess);
		if(study != null) study.setStatus(StudyStatusEnum.configuring);
		return study;
	}
	
	public void markStudyAsCanceled(Study study) {
		if(study==null) {
			return;
		}
		// Records the cancel with the translated text in the study's log and final message, marks
		// it canceled and stops its chronometer; a null study is ignored.
		study.setStopSearchNow(true);
		String finalMessage = translator.tryGet("search_canceled_by_user");
		study.getLog().addLog(finalMessage);
		study.getConfig().setFinalMessage(finalMessage);
		study.setStatus(StudyStatusEnum.canceled);
		study.getProgressTime().getChronometer().stop();
	}

	public void cancelAnalisys() {
		// Both flags are set before the loop, so getNextToPrepare hands out nothing new while
		// active studies are being canceled; only studies reporting isProcessing() are marked.
		analisysWasCanceled = true;
		isProcessing = false;
		for (InputFileView inputFileView : inputFileList) {
			Study study = inputFileView.getStudy();
			if(study!=null && study.isProcessing()) {
				markStudyAsCanceled(study);
			}
		}
	}
	
	void setStatusErrorForStudy(Study study) {
		if(study==null) {
			return;
		}
		study.setStatus(StudyStatusEnum.error);
	}
	
	void setNextStatusForStudy(Study study) {
		if(study==null) {
			return;
		}
		// A search mode other than web goes from configuring straight to waitingToDownload,
		// skipping the input-file, preproc and search stages. A web study with a LINK input goes
		// to waitingToDownloadInputfile; any other input goes to waitingToConvertInputfile. Each
		// active stage then leads to the next waiting one, and sendingToScholar leads to success.
		// Any other status, such as a waiting one, error or canceled, is left unchanged.
		if( study.getStatus() == StudyStatusEnum.configuring ) {
			if( study.getConfig().getSearchMode() != SearchModeEnum.web ) {
				study.setStatus(StudyStatusEnum.waitingToDownload);
			}
			else
			if( study.getInputFile().getInputFileType() == InputFileEnum.LINK) {
				study.setStatus(StudyStatusEnum.waitingToDownloadInputfile);
			}else {
				study.setStatus(StudyStatusEnum.waitingToConvertInputfile);
			}
		}
		else 
		if( study.getStatus() == StudyStatusEnum.downloadingInputfile ) {
			study.setStatus(StudyStatusEnum.waitingToConvertInputfile);
		}
		else
		if( study.getStatus() == StudyStatusEnum.convertingInputfile ) {
			study.setStatus(StudyStatusEnum.waitingToPreproc);
		}
		else
		if( study.getStatus() == StudyStatusEnum.preproc ) {
			study.setStatus(StudyStatusEnum.waitingToSearch);
		}
		else
		if( study.getStatus() == StudyStatusEnum.searching ) {
			study.setStatus(StudyStatusEnum.waitingToDownload);
		}
		else
		if( study.getStatus() == StudyStatusEnum.downloading ) {
			study.setStatus(StudyStatusEnum.waitingToConvert);
		}
		else
		if( study.getStatus() == StudyStatusEnum.converting ) {
			study.setStatus(StudyStatusEnum.waitingToCollusion);
		}
		else
		if( study.getStatus() == StudyStatusEnum.collusion ) {
			study.setStatus(StudyStatusEnum.waitingToSaveReports);
		}
		else
		if( study.getStatus() == StudyStatusEnum.savingReports ) {
			study.setStatus(StudyStatusEnum.waitingToSendToScholar);
		}
		else
		if( study.getStatus() == StudyStatusEnum.sendingToScholar ) {
			study.setStatus(StudyStatusEnum.success);
		}
	}
	
	public static String getUserEmail() {
		// Returns an empty string, not null, before the first start.
		return userEmail == null ? "" : userEmail;
	}

	public boolean isProcessing() {
		return isProcessing;
	}

	public Study getStudyProcessing() {
		// While paused this returns null even if a study still reports isProcessing().
		if(isProcessing) {
			for (InputFileView inputFileView : inputFileList) {
				Study study = inputFileView.getStudy();
				if(study!=null && study.isProcessing()) {
					return study;
				}
			}
		}
		return null;
	}

	public Study getLastStudyProccessed() {
		for (InputFileView inputFileView : inputFileList) {
			Study study = inputFileView.getStudy();
			// Returns the first study in list order, not the latest, whose status is anything but
			// waitingToProcess.
			if(study!=null && !study.getStatus().equals(StudyStatusEnum.waitingToProcess)) {
				return study;
			}
		}
		return null;
	}

	public int getQuantityWithStatusDifferentOf(StudyStatusEnum studyStatusEnum) {
		int quantity = 0;
		for (InputFileView inputFileView : inputFileList) {
			Study study = inputFileView.getStudy();
			// Entries without a study are skipped: two waiting studies and one success give 1 here
			// for waitingToProcess, and 2 from getQuantityWithStatusEquals.
			if(study!=null && !study.getStatus().equals(studyStatusEnum)) {
				quantity++;
			}
		}
		return quantity;
	}
	
	public int getQuantityWithStatusEquals(StudyStatusEnum studyStatusEnum) {
		int quantity = 0;
		for (InputFileView inputFileView : inputFileList) {
			Study study = inputFileView.getStudy();
			if(study!=null && study.getStatus().equals(studyStatusEnum)) {
				quantity++;
			}
		}
		return quantity;
	}

	public int getNumberOfAnalisys() {
		int quantity = 0;
		for (InputFileView inputFileView : inputFileList) {
			if(inputFileView.getStudy()!=null) {
				quantity++;
			}
		}
		return quantity;
	}
	
}
