/*
 * Runs a worker thread that takes studies one at a time from the ProcessManager and drives each
 * through a fixed chain of stages: preparation, input download and conversion, chunk extraction,
 * web search, candidate download and conversion, comparison, report saving and final delivery.
 * Each stage runs only when the study's status equals that stage's waiting status. The stage
 * method then either asks processManager for the next status or, unless the study is already
 * canceled, records a final message and marks it as errored. A study whose status stops matching
 * the waiting statuses skips the remaining stages but still reaches sendToScholar. sendToScholar
 * runs once per study; it zips the reports and logs, may upload them, and may record statistics.
 */
package br.com.welveZa.main;

import br.com.welveZa.builderDisplay2.CreatorDisplay2;
import br.com.welveZa.builderDisplay2.ReportCreateInfo;
import br.com.welveZa.collusion.ManagerCollusion;
import br.com.welveZa.common.bo.Statistic;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.StudyDAO;
import br.com.welveZa.common.enums.EnumModeToOpenReport;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.threads.THLogOperator;
import br.com.welveZa.common.vo.Chronometer;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.fileConverter.ManagerConverter;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.cnt.WelveZaCntNew;
import br.com.welveZa.webSearch.ManagerWebSearch;
import br.com.welveZa.webSearch.SearchBO;
import br.com.welveZa.webSearch.SearchEngineConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The thread waits on its own monitor with no timeout, so code that queues a study must notify
 * this instance for a new poll to happen.
 */
public class ManagerStudy extends Thread {

	/**
	 * Supplies the next study to prepare and makes every status change on success or error; each
	 * stage calls back into it.
	 */
	private final ProcessManager processManager;
	/**
	 * Gives localized text by key for the log lines, progress labels and final messages; some
	 * error messages here are fixed strings instead.
	 */
	private final PropertyValueC translator;
	

	public ManagerStudy(ProcessManager processManager, PropertyValueC translator) {
		this.processManager = processManager;
		this.translator = translator;
	}
	
	@Override
	public void run() {
		// Never exits: when no study is waiting, it reports to the manager and parks on this
		// object's monitor until notified. The poll and the wait share the monitor, so a notify
		// made after the poll is not lost.
		while (true) {
			// Declared outside the synchronized block so the stages run without holding the
			// monitor, and another thread can take the lock while a study is in progress.
			Study study;
			synchronized(this) {
				study = processManager.getNextToPrepare();
				if(study==null){
					// Called on every empty poll, including after an interrupted or spurious
					// wake-up, so the manager may hear this more than once in one idle spell.
					processManager.allAnalyzesWereProcessed();
					// An interrupt only ends the wait; the loop goes round and polls again, so
					// interrupting does not stop this thread.
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			// After a wake-up, study is still null, so this block is skipped and the next loop
			// pass polls for work.
			if(study!=null){
				THLogOperator logOperator = null;
				// prepare always runs first and either moves the status on or marks the study as
				// errored, which then decides which blocks below match.
				prepare(study);
				try {
					// Starts a log writer thread for this study. If it cannot be built, the study
					// still runs without it, and logOperator stays null so the stop request below
					// is skipped.
					logOperator = new THLogOperator(study.getLog(),study.getConfig().getLogFileName(), study.getConfig().getThreadsSleepingTime(), ConfigC.getENCRYPT_FILES());
					logOperator.start();		
				} catch (Exception e) {}
				// The order of these blocks fixes the pipeline order. A study that enters at a
				// later status skips every earlier block, and a stage that ends in error leaves no
				// later waiting status to match.
				if(study.getStatus().equals(StudyStatusEnum.waitingToDownloadInputfile)){
					study.setStatus(StudyStatusEnum.downloadingInputfile);
					downloadInputFile(study);
				}
				if(study.getStatus().equals(StudyStatusEnum.waitingToConvertInputfile)){
					study.setStatus(StudyStatusEnum.convertingInputfile);
					convertInputFile(study);
				}
				if(study.getStatus().equals(StudyStatusEnum.waitingToPreproc) ){
					study.setStatus(StudyStatusEnum.preproc);
					extract(study);
				}
				//preparing to employ the engines
				resetNumberOfTermosInEnginesListToUse(study);
				if(study.getStatus().equals(StudyStatusEnum.waitingToSearch) ){
					study.setStatus(StudyStatusEnum.searching);
					search(study);
				}
				if(study.getStatus().equals(StudyStatusEnum.waitingToDownload) ){
					study.setStatus(StudyStatusEnum.downloading);
					download(study);
				}
				if(study.getStatus().equals(StudyStatusEnum.waitingToConvert) ){
					study.setStatus(StudyStatusEnum.converting);
					convert(study);
				}
				if(study.getStatus().equals(StudyStatusEnum.waitingToCollusion) ){
					study.setStatus(StudyStatusEnum.collusion);
					compare(study);
				}
				if(study.getStatus().equals(StudyStatusEnum.waitingToSaveReports)){
					study.setStatus(StudyStatusEnum.savingReports);
					savingReports(study);
				}
				
				//sends the report only once per study
				if(!study.reportWasSentToScholar()){
					// Only a study at waitingToSendToScholar is moved to sendingToScholar, but
					// every unsent study, errored or canceled ones included, still goes through
					// sendToScholar, which reads the status to decide how to finish.
					if(study.getStatus().equals(StudyStatusEnum.waitingToSendToScholar)){
						study.setStatus(StudyStatusEnum.sendingToScholar);
					}
					sendToScholar(study);
				}
				
				try{
					if (logOperator != null){
						// Asks the log writer to stop once this study is finished; failures here
						// are ignored so the worker keeps looping.
						logOperator.setDieNow(true);
					}
				}catch (Exception e) {}
			}
		}//while
	}
	
	public void processStudy(Study study) throws Exception {
	}	
	/**
	 * Saves the comparison reports in HTML format, which will be displayed to the user in the program.
	 * 
	 * @param study
	 * @throws CmtException
	 * @throws IOException
	 */
	private void savePreview(Study study) throws CmtException, IOException {
		if (study==null) return;
		study.getLog().addLog(translator.tryGet("saving_preview"));
		LinkedList<ReportCreateInfo> listReportCreateInfo = study.getReportCreateInfo();
		// Fills the header and footer of each ReportCreateInfo in place before rendering, because
		// CreatorDisplay2.create receives this same list.
		for (ReportCreateInfo reportCreateInfo : listReportCreateInfo) {
			createHeaderAndFooterToHtml(reportCreateInfo,study);
		}
		study.getLog().addLog(translator.tryGet("number_of_files_to_save") + " " + listReportCreateInfo.size());
		// With an empty list nothing is rendered, though a count of 0 is still logged.
		if (listReportCreateInfo.size() > 0) {
			CreatorDisplay2 creatorDisplay = new CreatorDisplay2(translator);
			study.getLog().addLog(translator.tryGet("saving_preview_before_create"));
			creatorDisplay.create(study,listReportCreateInfo);
			study.getLog().addLog(translator.tryGet("saving_preview_after_create"));
		}
	}
	
	/**
	 * Saves the study reports through StudyDAO.saveStudyReportsIni. A failure is logged with the
	 * key text joined straight to the exception message, and is not rethrown, so savingReports
	 * carries on.
	 */
	private void saveStudyReports(Study study) throws Exception {
		if (study==null) return;
		study.getLog().addLog(translator.tryGet("saving_study_reports"));
		StudyDAO studyDAO = new StudyDAO(translator);
		try{
			studyDAO.saveStudyReportsIni(study);
		}catch(Exception e){
			study.getLog().addError("search.saveStudyReports.error"+e.getMessage());
		}
	}
	
	/**
	 * Saves the general reports through StudyDAO; like saveStudyReports, it logs a failure instead
	 * of throwing, and it is called from sendToScholar before the zip is built.
	 */
	private void saveStudyReportsGeneral(Study study) throws Exception {
		if (study==null) return;
		study.getLog().addLog(translator.tryGet("saving_study_general_reports"));
		try{
			new StudyDAO(translator).saveStudyReportsGeneral(study);
		}catch (Exception e) {
			study.getLog().addError("search.saveStudyReportsGeneral.error"+e.getMessage());
		}
	}
	
	/**
	 * Creates each working directory named by the config that does not yet exist: study, reports,
	 * web save, vocabularies, web convert and preview. prepare calls it after initStudy; a failure
	 * propagates and makes prepare mark the study as errored.
	 */
	private void createDirectories(ConfigC config) throws Exception {
		FileDAO fileDAO = new FileDAO();
		if(!fileDAO.fileExists(config.getStudyDir())){
			fileDAO.createDir(config.getStudyDir());
		}
		if(!fileDAO.fileExists(config.getDirReports())){
			fileDAO.createDir(config.getDirReports());
		}
		if(!fileDAO.fileExists(config.getWSDirToSaveFiles())){
			fileDAO.createDir(config.getWSDirToSaveFiles());
		}
	 	if(!fileDAO.fileExists(config.getDirVocabularies())){
			fileDAO.createDir(config.getDirVocabularies());
		}
		if(!fileDAO.fileExists(config.getWSDirToConvertFiles())){
			fileDAO.createDir(config.getWSDirToConvertFiles());
		}		
		if(!fileDAO.fileExists(config.getPreviewPath())){
			fileDAO.createDir(config.getPreviewPath());
		}
	}
	
	/**
	 * Writes the zip at getReportZipPath with up to six entries: report.html and report.pdf,
	 * cs.log, then cs.error and log.log if they exist in the study directory, and cs.spgs taken
	 * from the report file. Each entry is copied in its own try block, so an unreadable file is
	 * printed and skipped while the other entries are still written.
	 */
	private void saveReportsInZip(Study study) throws Exception {
		ConfigC config = study.getConfig();
        byte[] buffer = new byte[1024];
    	// If the output file cannot be opened, the method throws before any entry is written;
    	// sendToScholar logs that error.
    	FileOutputStream fos = new FileOutputStream(config.getReportZipPath());
    	ZipOutputStream zos = new ZipOutputStream(fos);
    	boolean enviarHtml = false;
    	FileDAO fDAO = new FileDAO();
    	try{
    		File f = new File(config.getPreviewFilesMain());
	        long fileLength = f.length();
	        // File.length returns 0 for a missing file, so an absent preview still counts as
	        // small. For example, a 12,000,000-byte preview fails this test and neither
	        // report.html nor report.pdf goes into the zip.
	        if (fileLength < 10000000L) {
	        	enviarHtml= true;
	        }
    	}catch (Exception e) {
    		System.out.println(e.getMessage());
		}
    	try{
	        File f = new File(config.getPreviewFilesMainPdf());
	        f.length();
        }catch (Exception e) {
        	System.out.println(e.getMessage());
		}        
        if(enviarHtml){
	    	try{
	    		ZipEntry ze= new ZipEntry("report.html"); 
	        	zos.putNextEntry(ze);
	    	    FileInputStream in = new FileInputStream(config.getPreviewFilesMain());
	    	    int len;
	    	    // read returns -1 at end of file, which ends the loop; the last partial buffer is
	    	    // written with its real length len.
	    	    while ((len = in.read(buffer)) > 0) {
	    	    	zos.write(buffer, 0, len);
	    	    }
	    	    in.close();
	    	    zos.closeEntry();
	    	}catch (Exception ex) {
					System.err.println(ex.getMessage());
			}
	    	
	    	try{
	    		ZipEntry ze= new ZipEntry("report.pdf"); 
	        	zos.putNextEntry(ze);
	    	    FileInputStream in = new FileInputStream(config.getPreviewFilesMainPdf());
	    	    int len;
	    	    while ((len = in.read(buffer)) > 0) {
	    	    	zos.write(buffer, 0, len);
	    	    }
	    	    in.close();
	    	    zos.closeEntry();
	    	}catch (Exception ex) {
				System.err.println(ex.getMessage());
			}
        }else{
        	// When the HTML preview is too large, the study is flagged with this setter instead of
        	// getting the HTML and PDF entries.
        	study.setRemoveuHtmlReportInCSS(true);
        }
    	    
		try{	    	    
    		ZipEntry ze= new ZipEntry("cs.log"); 
        	zos.putNextEntry(ze);
    	    FileInputStream in = new FileInputStream(config.getLogFileName());
    	    int len;
    	    while ((len = in.read(buffer)) > 0) {
    	    	zos.write(buffer, 0, len);
    	    }
    	    in.close();
    	    zos.closeEntry();
    	}catch (Exception ex) {
				System.err.println(ex.getMessage());
		}
		// cs.error and log.log are optional and their presence is checked first; cs.log and
		// cs.spgs are always tried.
		if(fDAO.fileExists(config.getStudyDir() + "cs.error")){
			try{
				ZipEntry ze = new ZipEntry("cs.error");
				zos.putNextEntry(ze);
				FileInputStream in = new FileInputStream(config.getStudyDir() + "cs.error");
				int len;
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				in.close();
				zos.closeEntry();
			}catch (Exception ex) {
				System.err.println(ex.getMessage());
			}
		}
		if(fDAO.fileExists(config.getStudyDir() + "log.log")){
			try{
				ZipEntry ze = new ZipEntry("log.log");
				zos.putNextEntry(ze);
				FileInputStream in = new FileInputStream(config.getStudyDir() + "log.log");
				int len;
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				in.close();
				zos.closeEntry();
			}catch (Exception ex) {
				System.err.println(ex.getMessage());
			}
		}
    
	    try{	    	    
    		ZipEntry ze= new ZipEntry("cs.spgs"); 
        	zos.putNextEntry(ze);
    	    FileInputStream in = new FileInputStream(config.getReportFileName());
    	    int len;
    	    while ((len = in.read(buffer)) > 0) {
    	    	zos.write(buffer, 0, len);
    	    }
    	    in.close();
    	    zos.closeEntry();
    	}catch (Exception ex) {
				System.err.println(ex.getMessage());
		}
	    // Closing writes the zip's central directory and closes the file stream under it.
	    zos.close();
	}
	
	/**
	 * creates header and footer information for each report
	 */
	private ReportCreateInfo createHeaderAndFooterToHtml(ReportCreateInfo reportCreateInfo,Study study){
		// The footer closes the div that the header opens and puts a marker comment between
		// candidates.
		String footerInformation = "</div>\n<!-- DIVISOR_DIV_CANDIDATE -->\n";
		ConfigC config = study.getConfig();
		String msg_about_the_text = translator.tryGet("msg_preview_about_the_text");
		// The two escaped file names in bold fill the two variables of the
		// msg_preview_about_the_text template through changeVarsValue.
		String[] varsValues = new String[2];
		varsValues[0] = "<b>" + escapeHtml(reportCreateInfo.getFile1Name()) + "</b>";
		varsValues[1] = "<b>" + escapeHtml(reportCreateInfo.getFile2Name()) + "</b>";
		msg_about_the_text = translator.changeVarsValue(msg_about_the_text, varsValues);
		// In web mode the div id uses only the second file's code name, as cand_X, and the labels
		// read input file and file found. In the other modes the id joins both code names, as
		// cand_A-B, with file1 and file2 labels.
		String headerInformation = config.getSearchMode() == SearchModeEnum.web
				?"\n<div class='divisor divisor-texto' id=\"cand_" + reportCreateInfo.getFile2CodeName() + "\"><hr class='text-separator'><br>"+translator.tryGet("inputFile")+": "
				:"\n<div class='divisor divisor-texto' id=\"cand_" + reportCreateInfo.getFile1CodeName() + "-" + reportCreateInfo.getFile2CodeName() + "\"><hr class='text-separator'><br>"+translator.tryGet("preview.file1")+": ";
		// Names and link targets go through escapeHtml, so a quote in a link stays inside the href
		// value and markup in a name shows as text. Chunk counts and similarity are appended
		// without escaping.
		headerInformation = headerInformation + "<a href='" + escapeHtml(reportCreateInfo.getFile1LinkSource()) + "' target='_blank'>" + escapeHtml(reportCreateInfo.getFile1Name()) + "</a>";
		headerInformation = headerInformation + " (" + reportCreateInfo.getChunksIn1() + " " + translator.tryGet("terms") +")<br>"+translator.tryGet(config.getSearchMode() == SearchModeEnum.web?"fileFound":"preview.file2")+": <a href='" + escapeHtml(reportCreateInfo.getFile2LinkSource()) + "' target='_blank'>" + escapeHtml(reportCreateInfo.getFile2Name()) + "</a>";
		// For example, 40 common chunks and a similarity of 12.5 appear as the translated
		// commonChunks label followed by 40, and the similarity label followed by 12.5%.
		headerInformation = headerInformation + " (" + reportCreateInfo.getChunksIn2() + " " + translator.tryGet("terms")+")<br><br>"+translator.tryGet("commonChunks")+": " + reportCreateInfo.getCommonChunks() + "<br>"+translator.tryGet("similarity")+": " + reportCreateInfo.getSimilarity() + "%<br><br><div class='textInfo'>"+msg_about_the_text+"<br><hr class='text-separator'></div>";
		// The passed object is changed in place; the returned reference is that same instance, and
		// savePreview does not use it.
		reportCreateInfo.setHeaderInformation(headerInformation);
		reportCreateInfo.setFooterInformation(footerInformation);
		return reportCreateInfo;
	}
	
	/**
	 * Escapes one character at a time in a single pass, so an '&' added as part of an entity is
	 * never escaped again. For example, Tom's <b> becomes Tom&#39;s &lt;b&gt;. A null value
	 * becomes the text "null".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		// Starts with the input length as capacity; the builder grows when entities make the
		// output longer.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void prepare(Study study) {
		try{
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();
			// In collusionOneXAll mode a main file must already be chosen. Without one, the study
			// is marked as errored with a translated message, and no directories are created.
			if (study.getConfig().getSearchMode() == SearchModeEnum.collusionOneXAll && study.getFileThatIsMainFileFromFiles()==null){
	        			study.getConfig().setFinalMessage(translator.tryGet("runSearch.collusionOneXAll.noMainFileSelected"));
	        			processManager.setStatusErrorForStudy(study);
			}else{
            	// Adds the configuring share of the progress bar before initialization, so the bar
            	// moves even if initStudy then fails.
            	study.getProgressTime().increment(1.0 * study.getProgressTime().PERCENTAGE_TO_CONFIGURING, translator.tryGet("configuring"));
        		study.getLog().addLogSimple(translator.tryGet("configuring"));
 				study.initStudy();
 				// Runs after initStudy and creates the directories from the paths in the study's
 				// config.
 				createDirectories(study.getConfig());
				study.addInitialProcessTime("Time_StudyPreparer=" + chronometerPartial.getCurrentTimeInSeconds());
				// On success the status goes to whatever processManager picks; run then enters the
				// first block whose waiting status matches.
				processManager.setNextStatusForStudy(study);
			}
		} catch (Exception e) {
				// A canceled study keeps its status and message. Any other failure records "ERROR:
				// " plus the exception message and marks the study as errored.
				if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
					study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
					processManager.setStatusErrorForStudy(study);
				}
		} finally {	}
	}	
	
	private void downloadInputFile(Study study) {
		try {
			// Only web mode with a LINK input gets here without an exception. Any other
			// combination throws, and the catch adds the translated
			// could_not_download_the_input_file prefix to the message.
			if (study.getConfig().getSearchMode() == SearchModeEnum.web){
				if(study.getInputFile().getInputFileType() == InputFileEnum.LINK){
					Chronometer chronometerPartial = new Chronometer();
						chronometerPartial.start();
					// Each web stage builds a new ManagerWebSearch from the study's config, log
					// and progress, together with the engine list from ConfigC.
					ManagerWebSearch managerWebSearch = new ManagerWebSearch(study.getConfig(), study.getLog(), study.getProgressTime(), translator, ConfigC.getEnginesListToUse());                    	
					managerWebSearch.downloadInputFile(study);
					// Each stage appends its elapsed seconds under its own Time_ key to the
					// study's process-time record.
					study.addInitialProcessTime("Time_DownloadInputFile=" + chronometerPartial.getCurrentTimeInSeconds());
					processManager.setNextStatusForStudy(study);
				}else{
					throw new CmtException("O arquivo de entrada não é uma url.");
				}
			}else{
				throw new CmtException("Apenas o modo 'Busca na Internet' pode precisar de download de arquivo de entrada.");	
			}
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage(translator.tryGet("could_not_download_the_input_file") + " " + e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
		}
	}	


	
	private void convertInputFile(Study study) {
		try {
			// Web mode only; any other mode throws, and the study is marked as errored unless it
			// was already canceled.
			if (study.getConfig().getSearchMode() == SearchModeEnum.web){

				Chronometer chronometerPartial = new Chronometer();
				chronometerPartial.start();
				ManagerConverter managerConverter = new ManagerConverter(translator);
				managerConverter.convertInputFile(study,study.getConfig());
				study.addInitialProcessTime("Time_ConvertInputFile=" + chronometerPartial.getCurrentTimeInSeconds());
				processManager.setNextStatusForStudy(study);
			}else{
				throw new CmtException("Apenas o modo 'Busca na Internet' pode precisar de conversão de arquivo de entrada.");
			}																	
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
		}
	}	
	
	private void extract(Study study) {
		try {
			if (study.getConfig().getSearchMode() == SearchModeEnum.web){
			   	Chronometer chronometerPartial = new Chronometer();
				chronometerPartial.start();
			    ManagerCollusion managerCollusion = new ManagerCollusion(study.getLog(), translator);
			    // The progress label is set before extraction, but the extraction share is added
			    // only after extractChunks returns.
			    study.getProgressTime().setCurrentProcess(translator.tryGet("extracting_chunks"));
        		study.getLog().addLogSimple(translator.tryGet("extracting_chunks"));
                managerCollusion.extractChunks(study);
                study.getProgressTime().increment(1.0 * study.getProgressTime().PERCENTAGE_TO_EXTRACT_CHUNKS, null);
                study.addInitialProcessTime("Time_Extraction=" + chronometerPartial.getCurrentTimeInSeconds());
                processManager.setNextStatusForStudy(study);
			}else{
				throw new CmtException("Apenas o modo 'Busca na Internet' pode precisar de pre-processamento de arquivo de entrada.");	
			}
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
		}
	}	
	
	private void search(Study study) {
		try {
			if (study.getConfig().getSearchMode() == SearchModeEnum.web){
					Chronometer chronometerPartial = new Chronometer();
						chronometerPartial.start();
					ManagerWebSearch managerWebSearch = new ManagerWebSearch(study.getConfig(), study.getLog(), study.getProgressTime(), translator, ConfigC.getEnginesListToUse());
						// Collects candidate links from the engines; run resets each engine's
						// counter just before this stage, so each study starts from a reset count.
						managerWebSearch.getLinksCandidates(study);
						study.addInitialProcessTime("Time_Search=" + chronometerPartial.getCurrentTimeInSeconds());
						processManager.setNextStatusForStudy(study);
			}else{
				throw new CmtException("Apenas o modo 'Busca na Internet' usa a etapa WebSearch.");
			}																	
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
		}
	}	
	
	private void download(Study study) {
		try {
			// Unlike the earlier stages there is no mode check: any study that reaches
			// waitingToDownload is downloaded through ManagerWebSearch.
			Chronometer chronometerPartial = new Chronometer();
				chronometerPartial.start();
			ManagerWebSearch managerWebSearch = new ManagerWebSearch(study.getConfig(), study.getLog(), study.getProgressTime(), translator, ConfigC.getEnginesListToUse());
				managerWebSearch.downloadCandidates(study);
				study.addInitialProcessTime("Time_DownloadFiles=" + chronometerPartial.getCurrentTimeInSeconds());
				processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
		}
	}	
	
	private void convert(Study study) {
		try {
			Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();
			// With no files, conversion is skipped, but the time is still recorded and the status
			// still moves on. The size check reads getFiles while the converter receives
			// getFilesToConvert.
			if (study.getFiles().size() > 0){
			  study.getProgressTime().setCurrentProcess(translator.tryGet("converting_files"));
        		study.getLog().addLogSimple(translator.tryGet("converting_files"));
			   	ManagerConverter managerConverter = new ManagerConverter(translator);
			   	managerConverter.convertFiles(study, study.getFilesToConvert(), study.getConfig(),study.getProgressTime().PERCENTAGE_TO_CONVERTER);
			}
		    study.addInitialProcessTime("Time_ConvertFiles=" + chronometerPartial.getCurrentTimeInSeconds());
			processManager.setNextStatusForStudy(study);	
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
		}
	}	
	
	private void compare(Study study) {
		try {
		   	Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();
			if (study.getFiles().size() > 0){
				study.getProgressTime().setCurrentProcess(translator.tryGet("processing_collusion"));
        			study.getLog().addLogSimple(translator.tryGet("processing_collusion"));
			    ManagerCollusion managerCollusion = new ManagerCollusion(study.getLog(), translator);
					// web and collusionOneXAll compare one file against all the others, and
					// collusion compares every pair. Any other mode compares nothing but still
					// logs the end and adds the collusion share.
					if (study.getConfig().getSearchMode() == SearchModeEnum.web || study.getConfig().getSearchMode() ==  SearchModeEnum.collusionOneXAll){	
						managerCollusion.compareFilesOneVersusAll(study);
					}else if (study.getConfig().getSearchMode() == SearchModeEnum.collusion){
						managerCollusion.compareFilesAllVersusAll(study);
					}
				study.getLog().addLog(translator.tryGet("fim_processing_collusion"));
				study.getProgressTime().increment(1.0 * study.getProgressTime().PERCENTAGE_TO_COLLUSION, null);
			}
            study.addInitialProcessTime("Time_Collusion=" + chronometerPartial.getCurrentTimeInSeconds());
            processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {
		}
	}
	
	private void savingReports(Study study) {
		try {
		   	Chronometer chronometerPartial = new Chronometer();
			chronometerPartial.start();
			study.getProgressTime().setCurrentProcess(translator.tryGet("saving_reports"));
       		study.getLog().addLogSimple(translator.tryGet("saving_reports"));
			// saveStudyReports catches its own errors, so a failed save does not stop the preview
			// or the final save below.
			saveStudyReports(study);
			study.getProgressTime().increment(1.0 * study.getProgressTime().PERCENTAGE_TO_saveStudyReports, null);
			// The HTML preview is built only when the study has files; progress for it is shown by
			// label only.
			if (study.getFiles().size() > 0){
				study.getProgressTime().setCurrentProcess(translator.tryGet("saving_preview"));
  		        savePreview(study);
			}
			// saveStudyReportsFim is wrapped on its own, so its failure is only logged and the
			// study is still marked complete below.
			try{
				//SAVE DEFINITIVE INFORMATION
				new StudyDAO(translator).saveStudyReportsFim(study);
			}catch (Exception e) {
				study.getLog().addError("search.saveStudyReports.error"+e.getMessage());
			}
			//sets all processed
			study.getConfig().setFinalMessage(translator.tryGet("msg.operation_completed_see_results"));
			// Setting partial to total fills the progress bar, and the completed message is set
			// before the status moves on.
			study.getLog().addLog(translator.tryGet("process_completed"));
			study.getProgressTime().setPartial(study.getProgressTime().getTotal());            
			study.getProgressTime().setCurrentProcess(translator.tryGet("search_completed"));
       		study.getLog().addLogSimple(translator.tryGet("search_completed"));
       			study.addInitialProcessTime("Time_SavingReports=" + chronometerPartial.getCurrentTimeInSeconds());
       			processManager.setNextStatusForStudy(study);
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){//in this case it has already been set
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		} finally {	study.getProgressTime().getChronometer().stop(); 		
		}
	}
	
	private void sendToScholar(Study study) {
		try {
		   	// Stops the progress chronometer here too, because this runs for studies that failed
		   	// before savingReports reached its finally block.
		   	study.getProgressTime().getChronometer().stop();
			SearchBO searchBO = new SearchBO();
			try{
				// The general reports, the zip and the upload are each tried on their own; a
				// failure in one does not skip the next.
				saveStudyReportsGeneral(study);
			}catch (Exception e) {}
			try{
				saveReportsInZip(study);
			}catch (Exception e) {
				study.getLog().addError("search.saveReportsInZip.error"+e.getMessage());
			}
			
			// Uploads only when the config's open mode is CSSCHOLAR, using the email held by
			// ProcessManager; upload failures are ignored.
			if (study.getConfig().getModeToOpenReport().equals(EnumModeToOpenReport.CSSCHOLAR)){
				try{
					WelveZaCntNew csCnt = new WelveZaCntNew(null, study.getConfig(), translator);
					csCnt.sendReportToCSScholar(study, ProcessManager.getUserEmail());
				}catch (Exception e) {}
			}
			// Temporary files are deleted unless CSGuiMain.isDev() returns true, and deletion
			// failures are ignored.
			if (!CSGuiMain.isDev()){
				try{
					searchBO.deleteProgramTempFiles(study);
				}catch (Exception e) {}
			}
			// Only a study in sendingToScholar moves on normally and calls CSGuiMain.decUso; a
			// study in error or canceled keeps its status.
			if (study.getStatus().equals(StudyStatusEnum.sendingToScholar)){
				    processManager.setNextStatusForStudy(study);
				    CSGuiMain.decUso();
			}else if (!study.getStatus().equals(StudyStatusEnum.error) && !study.getStatus().equals(StudyStatusEnum.canceled)){
				study.setStopSearchNow(true);
				String finalMessage = "O status da análise não foi atualizado corretamente. Último status: "+study.getStatus();
				study.setStatus(StudyStatusEnum.error);
				study.getLog().addLog(finalMessage);
				study.getConfig().setFinalMessage(finalMessage);
			}
		} catch (Exception e) {
			if (!study.getStatus().equals(StudyStatusEnum.canceled)){
				study.getConfig().setFinalMessage("ERROR: "+e.getMessage());
				processManager.setStatusErrorForStudy(study);
			}
		}finally{
			// Set in finally so run never sends the same study twice, even when this method
			// throws.
			study.setReportWasSentToScholar(true);
		}
		// If ConfigC allows it, statistics are sent on a separate Statistic thread for every study
		// that reaches here, failed ones included; any failure is ignored.
		try{
			//Statistics
			if (ConfigC.getRECORD_STATISTICS()){
				String error = "";
				WelveZaCntNew csCnt = new WelveZaCntNew(null, study.getConfig(), translator);
				String csUseLink = csCnt.getCSUseLink(study, study.getInputFile().getInputFileName(), study.getInputFile().getSourceFileName(), error);
				Statistic statistic = new Statistic(processManager.webEngineAnalytics,csUseLink);
				statistic.start();
			}
		}catch (Exception e) {
		}

	}	
	
	//RESETS THE NUMBER OF TERMS USED BY SEARCH ENGINES IN THE LIST TO USE
	private void resetNumberOfTermosInEnginesListToUse(Study study) {
		try{
			// Resets the counter of each engine in the ConfigC list. A failure only adds a warning
			// to the study log, so the search stage still runs.
			for (SearchEngineConfig searchEngineConfig : ConfigC.getEnginesListToUse()) {
				searchEngineConfig.resetNumberOfLog();
			}
		}catch (Exception e) {
			study.getLog().addWarning("Erro in resetNumberOfTermosInEnginesListToUse: "+e.getMessage());
		}
	}
}
