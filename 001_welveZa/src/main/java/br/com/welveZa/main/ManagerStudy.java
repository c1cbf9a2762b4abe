/*
 * Runs a background worker that takes studies one at a time from the ProcessManager and drives
 * each through a fixed chain of stages selected by the study's status. Each stage runs only when
 * the status equals its "waitingTo..." value. It then switches to the matching active status, does
 * its work, and asks the ProcessManager for the next status. If the stage fails, the status
 * becomes error unless the study was already canceled. A study in error or canceled therefore
 * matches none of the later stages. For each study, a log-operator thread runs beside the stages
 * and report info is saved at the start and at the end. A final step saves general reports, zips
 * report files, may send them and delete work files, and starts a statistics thread.
 */
package br.com.welveZa.main;

import br.com.welveZa.collusion.ManagerCollusion;
import br.com.welveZa.common.bo.Statistic;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.StudyDAO;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.threads.THLogOperator;
import br.com.welveZa.common.vo.Chronometer;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.fileConverter.ManagerConverter;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.WelveZaCntNew;
import br.com.welveZa.webSearch.ManagerWebSearch;
import br.com.welveZa.webSearch.SearchEngineConfig;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * A single worker thread. It keeps only the ProcessManager, which hands out studies and owns every
 * status transition used below.
 */
public class ManagerStudy extends Thread {

	private final ProcessManager processManager;

	public ManagerStudy(ProcessManager processManager) {
		this.processManager = processManager;
	}

	@Override
	public void run() {
		// The loop never ends, and each pass handles at most one study.
		while(true) {
			
			Study study;
			// The thread idles on its own monitor; another thread must call notify on this
			// object to make it poll again. The poll and the wait share the monitor. An
			// interrupt is swallowed and simply leads to another poll.
			synchronized(this){
				// A null result means nothing is queued. allAnalyzesWereProcessed is called before
				// the thread parks, so it runs once for every idle poll.
				study = processManager.getNextToPrepare();
				if (study == null) {
					processManager.allAnalyzesWereProcessed();
					try {
						wait();
					} catch (InterruptedException e) {}
				}
			}
			
			// After a wake-up from wait the study is still null, so that pass does nothing and the
			// loop polls again.
			if (study != null) {
				THLogOperator logOperator = null;
				// prepare either advances the status or sets error, and that result decides which
				// of the stage blocks below run.
				prepare(study);

				try {
					// Report info is saved here with false and again at the end with true.
					// Failures in either save are ignored, so they never stop the pipeline.
					new StudyDAO().saveStudyReportsInfo(study, false);
				} catch (Exception e) {
				}

				try {
					// If the log operator cannot be built, logOperator stays null. The null checks
					// below and the guarded saveLog call in sendToScholar allow for that.
					logOperator = new THLogOperator(study.getLog(),
							study.getConfig().getCSLogFilePath(),
							study.getConfig().getThreadsSleepingTime());
					logOperator.start();
				} catch (Exception e) {
				}

				// Each block reads the status that the previous stage left behind. For example, if
				// convertInputFile fails, the status becomes error and no later equals test
				// matches. Whatever status setNextStatusForStudy assigns decides which blocks run
				// next.
				if (study.getStatus().equals(
						StudyStatusEnum.waitingToDownloadInputfile)) {
					study.setStatus(StudyStatusEnum.downloadingInputfile);
					downloadInputFile(study);
				}

				if (study.getStatus().equals(
						StudyStatusEnum.waitingToConvertInputfile)) {
					study.setStatus(StudyStatusEnum.convertingInputfile);
					convertInputFile(study);
				}

				if (study.getStatus().equals(StudyStatusEnum.waitingToPreproc)) {
					study.setStatus(StudyStatusEnum.preproc);
					extract(study);
				}

				// The engine counters are reset for every study, whatever its status, so the
				// search stage starts from zero.
				resetNumberOfTermosInEnginesListToUse(study);

				if (study.getStatus().equals(StudyStatusEnum.waitingToSearch)) {
					study.setStatus(StudyStatusEnum.searching);
					search(study);
				}

				if (study
						.getStatus()
						.equals(StudyStatusEnum.waitingToDownload)) {
					study.setStatus(StudyStatusEnum.downloading);
					download(study);
				}

				if (study
						.getStatus()
						.equals(StudyStatusEnum.waitingToConvert)) {
					study.setStatus(StudyStatusEnum.converting);
					convert(study);
				}

				if (study
						.getStatus()
						.equals(StudyStatusEnum.waitingToCollusion)) {
					study.setStatus(StudyStatusEnum.collusion);
					compare(study);
				}

				if (study
						.getStatus()
						.equals(StudyStatusEnum.waitingToSaveReports)) {
					study.setStatus(StudyStatusEnum.savingReports);
					savingReports(study);
				}

				// The final step runs even for studies in error or canceled, as long as the sent
				// flag is unset. sendToScholar sets that flag in its finally block, so the step
				// runs once per study object.
				if (!study.reportWasSentToScholar()) {
					// The status switches only from the waiting state. Any other status is passed
					// through, and sendToScholar handles it in its own branch.
					if (study.getStatus().equals(
									StudyStatusEnum.waitingToSendToScholar)) {
						study.setStatus(StudyStatusEnum.sendingToScholar);
					}
					if(logOperator != null){
						// notify must be called while holding the log operator's monitor, so it
						// wakes before saveLog is called.
						synchronized (logOperator) {
							logOperator.notify();
						}
					}
					sendToScholar(study, logOperator);
				}
				
				try {
					new StudyDAO().saveStudyReportsInfo(study, true);
				} catch (Exception e) {
				}
				try {
					// Tells the log thread to stop once the study is done. An exception here is
					// ignored.
					if(logOperator != null)
					logOperator.setDieNow(true);
				} catch (Exception e) {
				}
				
			}
		}// loop
	}

	/**
	 * A null study is skipped. A DAO failure is logged as an error instead of thrown, so only the
	 * first log call can propagate an exception.
	 */
	private void saveStudyReportsGeneral(Study study) throws Exception {
		if (study == null) {
			return;
		}
		study.getLog()
				.addLog(Translator.trans("saving_study_general_reports"));
		try {
			new StudyDAO().saveStudyReportsGeneral(study);
		} catch (Exception e) {
			study.getLog()
					.addError(
							"search.saveStudyReportsGeneral.error"
									+ e.getMessage());
		}
	}


	/**
	 * Each of the six config directories is created only when missing, so a repeat call creates
	 * nothing new.
	 */
	private void createDirectories(ConfigC config) throws Exception {
		FileDAO fileDAO = new FileDAO();
		
		if (!fileDAO.fileExists(config.getStudyDir())) {
			fileDAO.createDir(config.getStudyDir());
		}
		if (!fileDAO.fileExists(config.getDirReports())) {
			fileDAO.createDir(config.getDirReports());
		}

		if (!fileDAO.fileExists(config.getDirWebSearch())) {
			fileDAO.createDir(config.getDirWebSearch());
		}

		if (!fileDAO.fileExists(config.getWSDirToSaveFiles())) {
			fileDAO.createDir(config.getWSDirToSaveFiles());
		}
		if (!fileDAO.fileExists(config.getDirVocabularies())) {
			fileDAO.createDir(config.getDirVocabularies());
		}
		if (!fileDAO.fileExists(config.getPreviewPath())) {
			fileDAO.createDir(config.getPreviewPath());
		}
	}
	
	/**
	 * The AES-256 parameters apply to the log, error, report, chunk-log, links and log.log files.
	 * A file that does not exist is skipped by addFileToZip.
	 */
	private void saveReportsInZip(ConfigC config) throws Exception {
		
		ZipParameters zipParameters = new ZipParameters();
		zipParameters.setEncryptFiles(true);
		zipParameters.setEncryptionMethod(EncryptionMethod.AES);
		zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
		
	    ZipFile zipFile = new ZipFile(config.getReportZipPath(),
	    		"ZIP_PASSWORD_PLACEHOLDER".toCharArray());
	    
	    // HTML and PDF reports are stored without encryption
	    addFileToZip(zipFile, config.getReportHtmlFilePath(), null);
	    addFileToZip(zipFile, config.getReportPdfFilePath(), null);
	    
	    addFileToZip(zipFile, config.getCSLogFilePath(), zipParameters);
	    addFileToZip(zipFile, config.getWSfileToSaveError(), zipParameters);
	    addFileToZip(zipFile, config.getReportFilePath(), zipParameters);
	    addFileToZip(zipFile, config.getChunksLogFilePath(), zipParameters);
	    addFileToZip(zipFile, config.getLinksFilePath(), zipParameters);
	    
	    // The path is built by plain concatenation, so getStudyDir must already end with a
	    // separator.
	    addFileToZip(zipFile, config.getStudyDir()+"log.log", zipParameters);
	    
	}
	/**
	 * Returns quietly for a null zip or a missing file. With null parameters, zip4j adds the file
	 * with its default parameters. Exceptions are ignored, so one failed file does not stop the
	 * files that follow.
	 */
	private void addFileToZip(ZipFile zipFile, String filePath, ZipParameters zipParameters){
		if(zipFile == null || !new FileDAO().fileExists(filePath))return;
		try{
			if(zipParameters != null){
			    zipFile.addFile(filePath, zipParameters);
			}
			else{
			    zipFile.addFile(filePath);
			}
		}catch(Exception e){}
	}
	/**
	 * Reads the file text through FileDAO with the given encrypted flag and writes it to filePath
	 * + ".temp". It then adds that copy to the zip and renames the entry back to the original
	 * path. Null or empty text adds nothing.
	 */
	private void addFileFromEncrypted(ZipFile zipFile, String filePath, ZipParameters zipParameters, boolean encrypted){
		FileDAO fDAO = new FileDAO();
		if(!fDAO.fileExists(filePath))return;
		try{
			String text = fDAO.getContentFile(filePath, ConfigC.getEncoding(), encrypted);
			if(text == null || text.isEmpty())return;
			
			fDAO.saveToFile(text, filePath+".temp", ConfigC.getEncoding());
			zipFile.addFile(filePath+".temp", zipParameters);
			// renameFile renames the entry inside the archive, so the stored name matches the
			// original path and not the temp copy.
			zipFile.renameFile(filePath+".temp", filePath);
		}
		catch(Exception e){
		}
		finally{
			try{
				// The finally block tries to delete the temp copy on every path, including early
				// exits, and ignores a failure.
				fDAO.deleteFile(filePath+".temp");
			}catch(Exception e1){}
		}
	}

	private void prepare(Study study) {
		try {
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();

			// collusionOneXAll needs a main file. Without one, the study goes straight to error
			// and initStudy is never called.
			if (study.getConfig().getSearchMode() == SearchModeEnum.collusionOneXAll && study.getFileThatIsMainFileFromFiles() == null) {

				study.getConfig().setFinalMessage(
						Translator.trans("runSearch.collusionOneXAll.noMainFileSelected"));

				processManager.setStatusErrorForStudy(study);
			} else {
				
				study.getProgressTime().increment(
						1.0 * study.getProgressTime().PERCENTAGE_TO_CONFIGURING,
						Translator.trans("configuring"));
				study.getLog().addLogSimple(Translator.trans("configuring"));

				// createDirectories reads its paths from the config, so it runs after initStudy.
				study.initStudy();// initialize study and configure
				createDirectories(study.getConfig());
				study.addInitialProcessTime("Time_StudyPreparer="
						+ chronometerPartial.getCurrentTimeInSeconds());
				
				processManager.setNextStatusForStudy(study);
			}
		} catch (Exception e) {
			// A canceled study keeps its canceled status. An exception raised after a cancel does
			// not overwrite it with error. Every stage below repeats this check.
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				study.getConfig().setFinalMessage(
						"ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	private void downloadInputFile(Study study) {
		try {
			// Only web mode with a LINK input may download an input file. Any other case throws
			// CmtException, and the catch turns it into an error with the translated message
			// followed by the exception text.
			if (study.getConfig().getSearchMode() != SearchModeEnum.web) {
				throw new CmtException(
						"Apenas o modo 'Busca na Internet' pode precisar de download de arquivo de entrada.");
			}
			if (study.getInputFile().getInputFileType() != InputFileEnum.LINK) {
				throw new CmtException("O arquivo de entrada não é uma url.");
			}

			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();
			
			// Each stage builds a fresh ManagerWebSearch over the study's config, log and progress
			// time and the global engine list.
			ManagerWebSearch managerWebSearch = new ManagerWebSearch(study
					.getConfig(), 
					study.getLog(),
					study.getProgressTime(), 
					ConfigC.getEnginesListToUse());
			
			managerWebSearch.downloadInputFile(study);

			study.addInitialProcessTime("Time_DownloadInputFile="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				
				study.getConfig()
						.setFinalMessage(
								Translator
										.trans("could_not_download_the_input_file")
										+ " " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	private void convertInputFile(Study study) {
		try {
			// The same web-only guard as the download stage. Here the catch adds no translated
			// prefix.
			if (study.getConfig().getSearchMode() != SearchModeEnum.web) {
				throw new CmtException(
						"Apenas o modo 'Busca na Internet' pode precisar de conversão de arquivo de entrada.");
			}
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();
			
			ManagerConverter managerConverter = new ManagerConverter();

			managerConverter.convertInputFile(study, study.getConfig());

			study.addInitialProcessTime("Time_ConvertInputFile="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			
			
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				study.getConfig().setFinalMessage("ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	private void extract(Study study) {
		try {
			if (study.getConfig().getSearchMode() != SearchModeEnum.web) {
				throw new CmtException(
						"Apenas o modo 'Busca na Internet' pode precisar de pre-processamento de arquivo de entrada.");
			}
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();

			ManagerCollusion managerCollusion = new ManagerCollusion(study
					.getLog());

			study.getProgressTime().setCurrentProcess(
					Translator.trans("extracting_chunks"));
			study.getLog().addLogSimple(
					Translator.trans("extracting_chunks"));
			// extractChunks runs before the progress increment, so progress moves only after
			// extraction succeeds.
			managerCollusion.extractChunks(study);
			
			study.getProgressTime().increment(
					1.0 * study.getProgressTime().PERCENTAGE_TO_EXTRACT_CHUNKS,
					null);

			study.addInitialProcessTime("Time_Extraction="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				study.getConfig().setFinalMessage("ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	private void search(Study study) {
		try {
			// Candidate links are gathered only in web mode. Other modes reaching this stage end
			// in error.
			if (study.getConfig().getSearchMode() != SearchModeEnum.web) {
				throw new CmtException(
						"Apenas o modo 'Busca na Internet' usa a etapa WebSearch.");
			}

			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();
			
			ManagerWebSearch managerWebSearch = new ManagerWebSearch(study
					.getConfig(), 
					study.getLog(),
					study.getProgressTime(), 
					ConfigC.getEnginesListToUse());
			
			managerWebSearch.getLinksCandidates(study);

			study.addInitialProcessTime("Time_Search="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				
				study.getConfig().setFinalMessage("ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	/**
	 * Unlike the earlier stages, this one has no search-mode check.
	 */
	private void download(Study study) {
		try {
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();

			ManagerWebSearch managerWebSearch = new ManagerWebSearch(study
					.getConfig(), 
					study.getLog(),
					study.getProgressTime(), 
					ConfigC.getEnginesListToUse());

			managerWebSearch.downloadCandidates(study);

			study.addInitialProcessTime("Time_DownloadFiles="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				
				study.getConfig().setFinalMessage("ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	private void convert(Study study) {
		try {
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();

			// The emptiness test uses getFiles, but the conversion receives getFilesToConvert.
			// With no files, the stage still records its time and advances the status.
			if (study.getFiles().size() > 0) {

				study.getProgressTime().setCurrentProcess(
						Translator.trans("converting_files"));
				study.getLog().addLogSimple(
						Translator.trans("converting_files"));

				ManagerConverter managerConverter = new ManagerConverter();
				managerConverter.convertFiles(study, study.getFilesToConvert(),
						study.getConfig(),
						study.getProgressTime().PERCENTAGE_TO_CONVERTER);
			}

			study.addInitialProcessTime("Time_ConvertFiles="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				
				study.getConfig().setFinalMessage("ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	private void compare(Study study) {
		try {
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();

			// initReportInfos runs before the file check, so report info is set up even when there
			// are no files to compare.
			study.initReportInfos();

			if (study.getFiles().size() > 0) {

				study.getProgressTime().setCurrentProcess(
						Translator.trans("processing_collusion"));
				study.getLog().addLogSimple(
						Translator.trans("processing_collusion"));

				ManagerCollusion managerCollusion = new ManagerCollusion(study
						.getLog());

				// web and collusionOneXAll compare one file against all the others, and collusion
				// compares all against all. Any other mode compares nothing but still advances.
				if ((study.getConfig().getSearchMode() == SearchModeEnum.web)
						|| (study.getConfig().getSearchMode() == SearchModeEnum.collusionOneXAll)) {

					managerCollusion.compareFilesOneVersusAll(study);
				}

				else {

					if (study.getConfig().getSearchMode() == SearchModeEnum.collusion) {

						managerCollusion.compareFilesAllVersusAll(study);
					}
				}

				study.getLog().addLog(
						Translator.trans("fim_processing_collusion"));
				study.getProgressTime().increment(
						1.0 * study.getProgressTime().PERCENTAGE_TO_COLLUSION,
						null);
			}

			study.addInitialProcessTime("Time_Collusion="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				
				study.getConfig().setFinalMessage("ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		}
	}

	private void savingReports(Study study) {
		try {
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();

			study.getProgressTime().setCurrentProcess(
					Translator.trans("saving_reports"));

			new StudyDAO().saveStudyReports(study);

			study.getConfig().setFinalMessage(
					Translator
							.trans("msg.operation_completed_see_results"));
			study.getLog().addLog(
					Translator.trans("process_completed"));

			// Setting partial to total fills the progress bar completely.
			study.getProgressTime().setPartial(
					study.getProgressTime().getTotal());
			study.getProgressTime().setCurrentProcess(
					Translator.trans("search_completed"));

			study.getLog().addLogSimple(
					Translator.trans("search_completed"));
			study.addInitialProcessTime("Time_SavingReports="
					+ chronometerPartial.getCurrentTimeInSeconds());
			
			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				
				study.getConfig().setFinalMessage(
						"ERROR in savingReports: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
			// The chronometer stops whether or not the save succeeded. sendToScholar stops it
			// again in case this stage was skipped.
			study.getProgressTime().getChronometer().stop();
		}
	}

	/**
	 * Each sub-step has its own try, so one failure does not stop the rest. The order matters:
	 * work files and the zip are deleted only after the optional send.
	 */
	private void sendToScholar(Study study, THLogOperator logOperator) {
		try {
			study.getProgressTime().getChronometer().stop();// in case it is not stopped
			
			try{
				saveStudyReportsGeneral(study);
			}catch(Exception e){
			}
			
			try{
				logOperator.saveLog();
			}catch(Exception e){
			}
			
			try{
			saveReportsInZip(study.getConfig());
			}catch(Exception e){
				study.getLog().addError("search.saveReportsInZip.error"+e.getMessage());
			}
			
			if (study.getConfig().sendReportToScholar()) {
				try {

					// WelveZaCntNew gets a null first argument and the study config. Any failure
					// while sending is ignored.
					WelveZaCntNew csCnt = new WelveZaCntNew(null,
							study.getConfig());
					csCnt.sendReportToCSScholar(study,
							ProcessManager.getUserEmail());
				} catch (Exception e) {
				}
			}

			// When ConfigC.getCripF() is true, the four work directories and the report zip are
			// removed.
			if (ConfigC.getCripF()) {
				try {
					deleteProgramTempFiles(study);
				} catch (Exception e) {
				}
			}

			// Only a study in sendingToScholar is advanced and triggers CSGuiMain.decUso(). A
			// study still in another active status, such as savingReports, is forced to error with
			// a message naming its last status.
			if (study.getStatus().equals(StudyStatusEnum.sendingToScholar)) {
				
				processManager.setNextStatusForStudy(study);
				
				CSGuiMain.decUso();
				
			} else if (!study.getStatus().equals(StudyStatusEnum.error) && 
					!study.getStatus().equals(StudyStatusEnum.canceled)) {

				study.setStopSearchNow(true);
				String finalMessage = "O status da análise não foi atualizado corretamente. Último status: "
						+ study.getStatus();
				
				study.setStatus(StudyStatusEnum.error);
				study.getLog().addLog(finalMessage);
				study.getConfig().setFinalMessage(finalMessage);
			}
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)) {
				
				study.getConfig().setFinalMessage("ERROR: " + e.getMessage());
				
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
			// Setting the flag in finally stops the check in run from repeating this step, even
			// after an exception.
			study.setReportWasSentToScholar(true);
		}
		try {
			// The statistics thread shares the ProcessManager's webEngineAnalytics and starts
			// after all other work. A failure to start is ignored.
			new Statistic(processManager.webEngineAnalytics, study).start();
		} catch (Exception e) {
		}
	}

	private void resetNumberOfTermosInEnginesListToUse(
			Study study) {
		try {
			// Iterates the global engine list shared by all studies. A failure is logged only as a
			// warning on the current study.
			for (SearchEngineConfig searchEngineConfig : ConfigC.getEnginesListToUse()) {
				
				searchEngineConfig.resetNumberOfLog();
			}
		} catch (Exception e) {
			study.getLog().addWarning(
					"Erro in resetNumberOfTermosInEnginesListToUse: "
							+ e.getMessage());
		}
	}
	
	/**
	 * The report zip is deleted along with the directories. This runs after saveReportsInZip, so
	 * any use of the zip must come before it.
	 */
	private void deleteProgramTempFiles(Study study) {

		if (study == null) {
			return;
		}

		clearDirectory(study.getConfig().getWSDirToSaveFiles());
		clearDirectory(study.getConfig().getDirReports());
		clearDirectory(study.getConfig().getDirVocabularies());
		clearDirectory(study.getConfig().getDirWebSearch());

		deleteFile(study.getConfig().getReportZipPath());
	}

	private void deleteFile(String filename) {
		FileDAO fd = new FileDAO();
		try {
			fd.deleteFile(filename);
		} catch (Exception e) {
		}
	}

	/**
	 * Only an existing directory is removed with its content. A null path or a non-directory path
	 * is ignored, as is any exception.
	 */
	private void clearDirectory(String filename) {
		FileDAO fd = new FileDAO();
		try {
			if (filename != null) {
				if (fd.isDirectory(filename)) {
					fd.deleteDirectoryAndContent(filename);
				}
			}
		} catch (Exception e) {
		}
	}
}
