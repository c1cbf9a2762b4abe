/*
 * Tracks one comparison study: its configuration, the main input file, the candidate files, timing
 * figures, status and one report entry per pair of files to compare. The constructor sets the
 * status to waitingToProcess and builds a Progress whose chronometer the log shares. initStudy
 * starts that chronometer, names the study and assigns file codenames. initReportInfos must come
 * after that, because each pair's vocabulary path is built from the codenames. The filter and
 * failure methods classify candidates by type (FILE or LINK) and by their downloaded and converted
 * flags, and in web mode the failure checks also test the main input file.
 */
package br.com.welveZa.common.vo;

import br.com.welveZa.builderDisplay2.ReportCreateInfo;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.gui.v15.InputFile;
import br.com.welveZa.gui.v15.InputFileView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

public class Study {
	
	/**
	 * Never null: the constructor substitutes a new ConfigC when it is given null.
	 */
	private final ConfigC config;
	/**
	 * The constructor's empty list is replaced at once by the list passed to setFiles, so this
	 * object and the caller share one list. getFileLinksToCSS is the only method here that checks
	 * it for null.
	 */
	private LinkedList<InputFile> candidates;
	private String links;
	private CmtLog log;
	/**
	 * The file compared against the candidates in web mode; it is prepended to the pair list and
	 * checked by the failure methods.
	 */
	private InputFile inputFile_new;	
	/**
	 * Keyed by "codename1-codename2", so the order of the pair matters: ("A","B") and ("B","A")
	 * are separate entries.
	 */
	private final PropertyValueC reportsCommonChunks = new PropertyValueC();
	private final PropertyValueC reportsSimilarity = new PropertyValueC();
	private int mountOfSearchedTerms;	
	//times
	private Double totalTime;
	/**
	 * Accumulates newline-separated entries through addInitialProcessTime.
	 */
	private String initialProcessTime = "";
	private double conversionTime;
	private double collusionTime;
	private double previewTime;
	private double downloadTime;
	private double searchTime;
	private Progress progressTime;
	private boolean removeuHtmlReportInCSS;
	private int qtdTermos;
	private String chunksSearched;
	private StudyStatusEnum studyStatus;
	private boolean stopSearchNow;
	private boolean reportWasSentToScholar = false;
	private boolean updatedByProgressReader = false;
	private final InputFileView inputFileView;
	
	/**
	 * Filled by initReportInfos with one entry per compared pair; getReportInfos sorts it in
	 * place.
	 */
	private final ArrayList<ReportCreateInfo> reportInfos = new ArrayList<ReportCreateInfo>();
	

	public Study(ConfigC config, InputFile inputFile, LinkedList<InputFile> files, InputFileView inputFileView) {
		this.config = config != null ? config : new ConfigC();
		this.candidates = new LinkedList<InputFile>();
		this.inputFile_new = inputFile;
		this.setFiles(files);
		// inputFileView is still unassigned here, so setStatus skips the view refresh for this
		// first status.
		this.setStatus(StudyStatusEnum.waitingToProcess);
		this.progressTime = new Progress(this.config.getSearchMode());
		// The log shares the progress chronometer, so its timestamps and getTotalTime use the same
		// clock.
		this.log = new CmtLog(progressTime.getChronometer());
		this.inputFileView = inputFileView;
	}
	
	public void initStudy() {
		// getTotalTime measures from this start.
		this.progressTime.getChronometer().start();
		// Prepends on every call: with program dir "/app/" and name "x.lang" the result is
		// "/app/config/x.lang"; calling initStudy again would prefix it a second time.
		this.config.setInterLangFileName(config.getProgramDir() + "config" + File.separator + config.getInterLangFileName());
		this.config.setLanguageFileName(config.getProgramDir() + "config" + File.separator + config.getLanguageFileName());		
		this.config.setStudyName(generateFolderName());
		
		// In web mode only the main input gets a codename and candidates keep theirs. Otherwise
		// candidates are numbered from 1 in list order, e.g. prefix "C" gives C1, C2, C3.
		if (this.config.getSearchMode() == SearchModeEnum.web) {
			this.inputFile_new.setFileCodename("File");
		} else {
			int cont = 0;
			for(InputFile file : candidates) {
				cont++;
				file.setFileCodename(this.config.getCandidateCodename() + cont);
			}
		}
	}

	public InputFile getInputFile() {
		return this.inputFile_new;
	}

	public ConfigC getConfig() {
		return config;
	}

	public CmtLog getLog() {
		return log;
	}
	
	public LinkedList<InputFile> getFiles() {
		return candidates;
	}
	
	/**
	 * Local files plus links that have been downloaded, i.e. everything that has content available
	 * to convert.
	 */
	public LinkedList<InputFile> getFilesToConvert() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();
		for (InputFile file : candidates) {
			if ((file.getInputFileType() == InputFileEnum.FILE) || file.isDownloaded()) {
				filesAux.add(file);
			}
		}
		return filesAux;
	}
	
	/**
	 * Links still lacking content; getFilesNotDownload applies the identical filter.
	 */
	public LinkedList<InputFile> getFilesToDownload() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();
		for (InputFile file : candidates) {
			if ((file.getInputFileType() == InputFileEnum.LINK) && (!file.isDownloaded())) {
				filesAux.add(file);
			}
		}
		return filesAux;
	}
	
	public LinkedList<InputFile> getFilesNotDownload() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();
		for (InputFile file : candidates) {
			if ((file.getInputFileType() == InputFileEnum.LINK) && (!file.isDownloaded())) {
				filesAux.add(file);
			}
		}
		return filesAux;
	}	
	
	public LinkedList<InputFile> getFilesConverted() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();
		for (InputFile file : candidates) {
			if (file.isConverted()) {
				filesAux.add(file);
			}
		}
		return filesAux;
	}
	
	/**
	 * Only downloaded links qualify here; a local FILE that is not converted is not included.
	 */
	public LinkedList<InputFile> getFilesDownloadAndNotConverted() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();
		for (InputFile file : candidates) {
			if (file.isDownloaded() && !file.isConverted()) {
				filesAux.add(file);
			}
		}
		return filesAux;
	}
	
	/**
	 * Returns the first match or null; every candidate must have a non-null codename, since equals
	 * is called on it.
	 */
	public InputFile getFileByFileCodename(String fileCodename) {
		for (InputFile file : candidates) {
			if (file.getFileCodename().equals(fileCodename)) {
				return file;
			}
		}

		return null;
	}

	public void setFiles(LinkedList<InputFile> files) {
		this.candidates = files;
	}
	
	/**
	 * Never returns null; an unset value becomes "".
	 */
	public String getLinks() {
		return (links == null) ? "" : links;
	}

	public LinkedList<String> getFileCodenames() {
		LinkedList<String> filenames = new LinkedList<String>();
		for (InputFile file : candidates) {
			filenames.add(file.getFileCodename());
		}
		return filenames;
	}

	/**
	 * True once any candidate link lacks a download. In web mode, if no candidate failed, the main
	 * input is checked the same way.
	 */
	public boolean hadDownloadFailure() {
		boolean hadDownloadFailure = false;

		for (InputFile inputFile : candidates) {
			if (((inputFile.getInputFileType() == InputFileEnum.LINK) && !inputFile.isDownloaded())) {
				hadDownloadFailure = true;
				break;
			}
		}
		
		if (!hadDownloadFailure && getConfig().getSearchMode().equals(SearchModeEnum.web)) {
			hadDownloadFailure = (getInputFile().getInputFileType() == InputFileEnum.LINK) && !getInputFile().isDownloaded();
		}

		return hadDownloadFailure;
	}
	
	/**
	 * Uses the same test as getFilesToConvert: a file with content available that is still not
	 * converted counts as a failure.
	 */
	public boolean hadConversionFailure() {
		boolean hadConversionFailure = false;

		for (InputFile inputFile : candidates) {
			if ((inputFile.getInputFileType() == InputFileEnum.FILE || inputFile.isDownloaded()) && !inputFile.isConverted()) {
				hadConversionFailure = true;
				break;
			}
		}
		
		if (!hadConversionFailure && getConfig().getSearchMode().equals(SearchModeEnum.web)) {
			hadConversionFailure = (getInputFile().getInputFileType() == InputFileEnum.FILE || getInputFile().isDownloaded()) && !getInputFile().isConverted();
		}

		return hadConversionFailure;
	}
	
	public void putCommonChunks(String file1Codename, String file2Codename, String qtdChunks) {
		reportsCommonChunks.put(file1Codename + "-" + file2Codename, qtdChunks);
	}

	public String getCommonChunks(String file1Codename, String file2Codename) {
		return reportsCommonChunks.get(file1Codename + "-" + file2Codename);
	}

	public void putSimilarity(String file1Codename, String file2Codename, String similarity) {
		reportsSimilarity.put(file1Codename + "-" + file2Codename, similarity);
	}

	public String getSimilarity(String file1Codename, String file2Codename) {
		return reportsSimilarity.get(file1Codename + "-" + file2Codename);
	}

	public void setAmountOfSearchedTerms(int mountOfSearchedTerms) {
		this.mountOfSearchedTerms = mountOfSearchedTerms;
	}
	
	public int getAmountOfSearchedTerms() {
		return this.mountOfSearchedTerms;
	}
	
	/**
	 * Builds "key=value" lines; the initial-process entries are inserted as they are. Calling this
	 * calls getTotalTime, which stops the chronometer if it has not been stopped yet.
	 */
	public String getReportsGeneral() {
		String sep = "=";
		return "amountOfSearchedTerms" + sep + this.getAmountOfSearchedTerms() + "\ntotalTime" + sep + this.getTotalTime() + "\n" + 
		this.getInitialProcessTime() + "\n" + 
		"conversionTime" + sep + this.getConversionTime() + "\n" + 
		"collusionTime" + sep + this.getCollusionTime() + "\n" +
		"searchTime" + sep + this.getSearchTime() + "\n" + 
		"downloadTime" + sep + this.getDownloadTime() + "\n" + 
		"previewTime" + sep + this.getPreviewTime() + "\n" +
		"\n" +
		"qtdTermos" + sep + this.getQtdTermos() + "\n";

	}
	
	/**
	 * The first call stops the chronometer and caches its reading; later calls return the cached
	 * value even if the clock is restarted.
	 */
	public double getTotalTime() {
		if(this.totalTime == null) {
			Chronometer chronometer = progressTime.getChronometer();
			chronometer.stop();
			this.totalTime = chronometer.getCurrentTimeInSeconds();
		}
		return this.totalTime;
	}
	
	public void addInitialProcessTime(String initialProcessTime) {
		// Adds a newline separator except before the first entry: adding "a" then "b" yields
		// "a\nb".
		this.initialProcessTime += (this.initialProcessTime.isEmpty() ? "" : "\n") + initialProcessTime;
	}
	
	public String getInitialProcessTime() {
		return this.initialProcessTime;
	}
	
	public void setConversionTime(double conversionTime) {
		this.conversionTime = conversionTime;
	}
	
	public double getConversionTime() {
		return this.conversionTime;
	}
	
	public void setCollusionTime(double collusionTime) {
		this.collusionTime = collusionTime;
	}
	
	public double getCollusionTime() {
		return this.collusionTime;
	}	
	
	public void setPreviewTime(double previewTime) {
		this.previewTime = previewTime;
	}
	
	public double getPreviewTime() {
		return this.previewTime;
	}
	
	public void setDownloadTime(double downloadTime) {
		this.downloadTime = downloadTime;
	}
	
	public double getDownloadTime() {
		return this.downloadTime;
	}
	
	public void setSearchTime(double searchTime) {
		this.searchTime = searchTime;
	}
	
	public double getSearchTime() {
		return this.searchTime;
	}
	
	public void setQtdTermos(int qtdTermos) {
		this.qtdTermos = qtdTermos;
	}
	
	public int getQtdTermos() {
		return this.qtdTermos;
	}		
	
	public Progress getProgressTime() {
		return progressTime;
	}

	/**
	 * Returns true if the HTML shown in the CSS should be removed.
	 * 
	 * @return
	 */
	public boolean getRemoveuHtmlReportInCSS() {
		return this.removeuHtmlReportInCSS;
	}
	
	public InputFile getFileThatIsMainFileFromFiles() {
		for (InputFile file : this.getFiles()) {
			if (file.isMainFile()) {
				return file;
			}
		}
		return null;
	}
	
	/**
	 * web returns the input file; collusionOneXAll returns the flagged candidate or null. Any
	 * other mode takes the first candidate, and getFirst throws NoSuchElementException on an empty
	 * list.
	 */
	public InputFile getMainFile() {
		InputFile ans;
		if (this.config.getSearchMode() == SearchModeEnum.web) {
			ans = this.getInputFile();
		} else if (this.config.getSearchMode() == SearchModeEnum.collusionOneXAll) {
			ans = this.getFileThatIsMainFileFromFiles(); 
		} else {
			ans = this.getFiles().getFirst();
		}
		
		return ans;
	}
	
	/**
	 * Only the first flagged candidate moves to the front; the list is left unchanged when none is
	 * flagged.
	 */
	public void putTheMainFileInTheFirstPosition() { // coloca o arquivo principal na primeira posicao
		InputFile inputFileMain = null;
		for (int i = 0; i < candidates.size(); i++) {
			if (candidates.get(i).isMainFile()) {
				inputFileMain = candidates.get(i);
				candidates.remove(i);
				break;
			}
		}
		
		if (inputFileMain != null) {
			candidates.addFirst(inputFileMain);
		}
	}
	
	public String getFileLinksToCSS() {
		String ans = "";
		if (candidates != null) {
			for (InputFile inputFile : candidates) {
				if (inputFile.getInputFileType() == InputFileEnum.LINK) {
					ans += (ans.isEmpty() ? "" : ", ") + "\"" + inputFile.getLinkSource()+"@@@"+(inputFile.isDownloaded() ? "1" : "0") + "@@@" + inputFile.getHttpResponseCode()+ "@@@" + inputFile.getReasonForFailure() + "\"";
				}
			}
		}
		
		return ans;
	}
	
	

	public void setChunksSearched(String chunksSearched) {
		this.chunksSearched = chunksSearched;
	}
	
	public String getChunksSearched() {
		return this.chunksSearched;
	}
	
	/**
	 * In collusion mode every pair i<j is created: 4 files give 3+2+1 = 6 entries. Other modes
	 * pair only the first file with each of the rest, giving 3. Entries are appended without
	 * clearing, so a second call duplicates them.
	 */
	public void initReportInfos() { // inicia todos os estudos de pares para a ser mostrado depois
		putTheMainFileInTheFirstPosition(); // coloca o arquivo principal do estudo na primeira posicao
		// A copy, so prepending the web input file does not alter the candidate list.
		LinkedList<InputFile> files = new LinkedList<InputFile>();
		for (InputFile inputFile : this.candidates) {
			files.add(inputFile);
		}
		if (this.config.getSearchMode() == SearchModeEnum.web && this.getInputFile() != null) {
			files.addFirst(this.getInputFile());
		}
		
		int sizeForIndex1 = 1;
		if (this.config.getSearchMode() == SearchModeEnum.collusion) {
			// With an empty list this gives -1 and the loop does not run.
			sizeForIndex1 = files.size()-1;
		}
		
		for (int index1 = 0; index1 < sizeForIndex1; index1++) {
			InputFile inputFile1 = files.get(index1);
			
			for (int index2 = index1 + 1; index2 < files.size(); index2++) {
				InputFile inputFile2 = files.get(index2);
				ReportCreateInfo reportCreateInfo = new ReportCreateInfo(inputFile1, inputFile2);
				// Example: dirVocabularies + "C1-C2.voc", with the codenames taken in pair order.
				reportCreateInfo.setEqualsChunksFilePath(this.config.getDirVocabularies() + inputFile1.getFileCodename() + "-" + inputFile2.getFileCodename() + ".voc");
				addReportInfo(reportCreateInfo);
			}			
		}
	}
	
	public InputFileView getInputFileView() {
		return inputFileView;
	}
	
	/**
	 * The field is set before the view refresh, and any exception from the view is swallowed, so
	 * the new status always takes effect.
	 */
	public void setStatus(StudyStatusEnum studyStatus) {
		this.studyStatus = studyStatus;
		try {
			if (inputFileView != null) {
				inputFileView.updateStatus();
			}
		} catch (Exception e) {
		}
	}
	
	public StudyStatusEnum getStatus() {
		return this.studyStatus;
	}
	
	public void setStopSearchNow(boolean stopSearchNow) {
		this.stopSearchNow = stopSearchNow;
	}
	
	public boolean getStopSearchNow() {
		return this.stopSearchNow;
	}
	
	public void setReportWasSentToScholar(boolean reportWasSentToScholar) {
		this.reportWasSentToScholar = reportWasSentToScholar;
	}
	
	public boolean reportWasSentToScholar() {
		return this.reportWasSentToScholar;
	}
	
	/**
	 * A 17-digit timestamp from year to millisecond, so two studies started in the same
	 * millisecond get the same name.
	 */
	private static String generateFolderName() {
		SimpleDateFormat dateFormater;        	
		String dateFolder;
				dateFormater = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date currentTime = new Date(System.currentTimeMillis());
        dateFolder = dateFormater.format(currentTime);	
        return dateFolder; 
	}
	
	public void setUpdatedByProgressReader(boolean updatedByProgressReader) {
		this.updatedByProgressReader = updatedByProgressReader;
	}
	
	public boolean isUpdatedByProgressReader() {
		return this.updatedByProgressReader;
	}
	
	public String getLogInfoToShowToUser() {
		String logInfoToShowToUser = "";
		logInfoToShowToUser += getLog().getLogsSimple();
		return logInfoToShowToUser;
	}
	
	/**
	 * True for any non-null status other than waitingToProcess, success, error and canceled.
	 */
	public boolean isProcessing() {
		return getStatus() != null && !getStatus().equals(StudyStatusEnum.waitingToProcess) && !getStatus().equals(StudyStatusEnum.success) && !getStatus().equals(StudyStatusEnum.error) && !getStatus().equals(StudyStatusEnum.canceled);
	}
	
	private void addReportInfo(ReportCreateInfo reportInfo) {
		if (reportInfo != null) {		
			this.reportInfos.add(reportInfo);
		}
	}
	
	public ArrayList<ReportCreateInfo> getReportInfos() {
		// Sorts by ReportCreateInfo's natural ordering on each call and returns the live list
		// rather than a copy.
		Collections.sort(reportInfos);
		return this.reportInfos;
	}
	
	/**
	 * Gives "0" when there are no entries or no positive similarity. Otherwise at most two
	 * decimals, e.g. 0.456 gives "0.46", with the default locale's separator.
	 */
	public String getGreaterSimilarity() {
		DecimalFormat df = new DecimalFormat("#.##");		
		double sim = 0.0;
		for (ReportCreateInfo reportInfo : reportInfos) {	
			if (reportInfo.getSimilarity() > sim) {
				sim = reportInfo.getSimilarity();
			}
		}
		return df.format(sim);
	}
	
	/**
	 * The match is ordered: a pair stored as (A, B) is not found by ("B", "A"), which returns
	 * null.
	 */
	public ReportCreateInfo getReportInfo(String fileCodename1, String fileCodename2) {
		for (ReportCreateInfo reportInfo : reportInfos) {	
			if (reportInfo.getInputFile1().getFileCodename().equals(fileCodename1) && reportInfo.getInputFile2().getFileCodename().equals(fileCodename2)) {
				return reportInfo;
			}
		}
		return null;
	}

}
