package br.com.welveZa.common.vo;

import br.com.welveZa.builderDisplay2.ReportCreateInfo;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.gui.v15.InputFile;
import br.com.welveZa.gui.v15.InputFileView;
import br.com.welveZa.webSearch.SearchBO;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * To welveZa, this class can be a study for a file, multiple files (collusion search), one file versus web (web search)
 */
public class Study {

	private final ConfigC config;

	private final PropertyValueC translator;

	private LinkedList<InputFile> candidates;

	private String links;

	private CmtLog log;

	private boolean hadDownloadFailure;

	private boolean hadConversionFailure;

	private InputFile inputFile_new;

	private final PropertyValueC reportsCommonChunks;

	private final PropertyValueC reportsSimilarity;

	private int mountOfSearchedTerms;

	private Double totalTime;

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

	/**
	 * This indicates whether or not the report was sent to Scholar.
	 */
	private boolean reportWasSentToScholar = false;

	private boolean updatedByProgressReader = false;

	private final InputFileView inputFileView;

	/**
	 * Constructor
	 * 
	 * @param config
	 * @param translator
	 * @param inputFile
	 * @param files :list the files that will be processed
	 * @param inputFileView
	 */
	public Study(final ConfigC config, final PropertyValueC translator, final InputFile inputFile, final LinkedList<InputFile> files,
			final InputFileView inputFileView) {

		//Set configuration
		this.config = (config != null) ? config : new ConfigC();

		//Set translations
		this.translator = (translator != null) ? translator : new PropertyValueC();

		/** Set initial variables */
		candidates = new LinkedList<InputFile>();

		log = new CmtLog();

		reportsCommonChunks = new PropertyValueC();

		reportsSimilarity = new PropertyValueC();

		this.inputFile_new = inputFile;

		// candidates holds the caller's list itself, replacing the empty list made just above; a
		// null list is stored as null.
		setFiles(files);

		// inputFileView is still null here because it is assigned below, so this first status
		// change never updates the view.
		setStatus(StudyStatusEnum.waitingToProcess);

		// Uses the search mode of the effective config, which is a fresh ConfigC when null was
		// passed.
		progressTime = new Progress(this.config.getSearchMode());

		this.inputFileView = inputFileView;

	}

	/**
	 * Initialized study variables for execution, in the File Search and Web Search module
	 */
	public void initStudy() {

		// Total time runs from here until the first getTotalTime call, which stops the chronometer
		// and caches the result.
		progressTime.getChronometer().start();

		//Configuration files
		config.setInterLangFileName(config.getProgramDir() + "config\\" + config.getInterLangFileName());
		config.setLanguageFileName(config.getProgramDir() + "config\\" + config.getLanguageFileName());

		// Every call gives the study a new random name.
		config.setStudyName(generateXID());

		//In web file search: Initialized the codename of input file and complete the path.
		if (config.getSearchMode() == SearchModeEnum.web) {

			String filename = inputFile_new.getInputFileName();
			// Everything after the last backslash is the name, e.g. "C:\\docs\\a.pdf" gives index
			// 7, name "a.pdf" and dir "C:\\docs\\". With no backslash, index is -1 and the whole
			// string is the name.
			int index = filename.lastIndexOf("\\");
			inputFile_new.setFileName(filename.substring(index + 1, filename.length()));

			// In web mode only the input file is named here; candidates keep whatever codename
			// they already have.
			inputFile_new.setFileCodename("File");

			//The displayed source name starts as the file name
			inputFile_new.setSourceFileName(inputFile_new.getFileName());

			//If it is a local file, has its complete path. If it is link has no path
			if (inputFile_new.getInputFileType() == InputFileEnum.FILE) {
				inputFile_new.setFileDir(filename.substring(0, index) + "\\");
			}
			// For links no directory is set above, so the source path takes whatever getFileDir
			// already holds.
			inputFile_new.setSourceFilePath(inputFile_new.getFileDir());
		} else
		//Initialized the codename of each file and their complete path
		{
			int cont = 0;
			for (InputFile file : candidates) {
				cont++;
				String filenameAux = file.getInputFileName();
				int index = filenameAux.lastIndexOf("\\");
				file.setFileName(filenameAux.substring(index + 1, filenameAux.length()));

				// The codename is the configured prefix plus the 1-based position, so the third
				// candidate gets the prefix followed by 3. Reordering candidates before this loop
				// changes which file gets which number.
				file.setFileCodename(config.getCandidateCodename() + cont);

				//The displayed source name starts as the file name
				file.setSourceFileName(file.getFileName());

				//If it is a local file, has its complete path. If it is a link has no path
				if (file.getInputFileType() == InputFileEnum.FILE) {
					file.setFileDir(filenameAux.substring(0, index) + "\\");
				}
				file.setSourceFilePath(file.getFileDir());

			} // for cont
		} // else

	}

	public InputFile getInputFile() {
		return inputFile_new;
	}

	public ConfigC getConfig() {
		return config;
	}

	public CmtLog getLog() {
		return log;
	}

	/**
	 * Gets all files of the study
	 * 
	 * @return files
	 */
	public LinkedList<InputFile> getFiles() {
		return candidates;
	}

	/**
	 * Gets all files that must be converted of the study
	 * 
	 * @return
	 */
	public LinkedList<InputFile> getFilesToConvert() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();

		for (InputFile file : candidates) {
			// Local files, plus links only once they have been downloaded.
			if (file.getInputFileType() == InputFileEnum.FILE || file.isDownloaded()) {
				filesAux.add(file);
			}
		}

		return filesAux;
	}

	/**
	 * Gets all files that must be download of the study
	 * 
	 * @return
	 */
	public LinkedList<InputFile> getFilesToDownload() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();

		for (InputFile file : candidates) {
			if (file.getInputFileType() == InputFileEnum.LINK) {
				if (!file.isDownloaded()) {
					filesAux.add(file);
				}
			}
		}

		return filesAux;
	}

	/**
	 * Gets all files that were converted of the study
	 * 
	 * @return
	 */
	public LinkedList<InputFile> getFilesConverted() {
		LinkedList<InputFile> filesAux = new LinkedList<InputFile>();

		for (InputFile file : candidates) {
			if (file.isConverted()) {
				filesAux.add(file);
			}
		}

		return filesAux;
	} // getFilesConverted

	/**
	 * Get File by Codename
	 * 
	 * @param fileCodename - codename
	 * @return file
	 */
	public InputFile getFileByFileCodename(String fileCodename) {

		for (InputFile file : candidates) {
			// Returns the first match, or null when no candidate has this codename.
			if (file.getFileCodename().equals(fileCodename)) {
				return file;
			}
		}

		return null;

	} // getFileByFileCodename

	/**
	 * Put all files of the study
	 * 
	 * @param files
	 */
	public void setFiles(LinkedList<InputFile> files) {
		candidates = files;
	}

	/**
	 * @return
	 */
	public String getLinks() {
		return (links == null) ? "" : links;
	}

	/**
	 * There is link that identifies whether the link was downloaded or not, the HTTP code error was and the message
	 * 
	 * @param links
	 */
	public void setLinks(String links) {
		this.links = links;
	}

	/**
	 * Gets the codename of all the input files.
	 * 
	 * @return codeNames of the files
	 */
	public LinkedList<String> getFileCodenames() {
		LinkedList<String> filenames = new LinkedList<String>();

		for (InputFile file : candidates) {
			filenames.add(file.getFileCodename());
		}

		return filenames;
	}

	/**
	 * Indicates whether at least one link could not be successfully downloaded.
	 * 
	 * @param hadDownloadFailure
	 */
	public void setHadDownloadFailure(boolean hadDownloadFailure) {
		this.hadDownloadFailure = hadDownloadFailure;
	}

	/**
	 * To find out if at least one link could not be successfully downloaded.
	 * 
	 * @return
	 */
	public boolean hadDownloadFailure() {
		return hadDownloadFailure;
	}

	/**
	 * Indicates whether at least one file could not be successfully converted.
	 * 
	 * @param hadConversionFailure
	 */
	public void setHadConversionFailure(boolean hadConversionFailure) {
		this.hadConversionFailure = hadConversionFailure;
	}

	/**
	 * To find out if at least one document of the study could not be successfully converted
	 * 
	 * @return
	 */
	public boolean hadConversionFailure() {
		return hadConversionFailure;
	}

	/**
	 * Put the common chunks between two documents in the property
	 * 
	 * @param file1Codename
	 * @param file2Codename
	 * @param qtdChunks
	 */
	public void putCommonChunks(String file1Codename, String file2Codename, String qtdChunks) {
		// The key is "first-second", so the order matters: a lookup with the codenames swapped
		// does not find this entry.
		reportsCommonChunks.put(file1Codename + "-" + file2Codename, qtdChunks);
	}

	/**
	 * Get the common chunks between two documents that were set in the putCommonChunks method.
	 * 
	 * @param file1Codename
	 * @param file2Codename
	 * @return
	 */
	public String getCommonChunks(String file1Codename, String file2Codename) {
		return reportsCommonChunks.get(file1Codename + "-" + file2Codename);
	}

	/**
	 * Put similarity of two documents in the property.
	 * 
	 * @param file1Codename
	 * @param file2Codename
	 * @param similarity
	 */
	public void putSimilarity(String file1Codename, String file2Codename, String similarity) {
		reportsSimilarity.put(file1Codename + "-" + file2Codename, similarity);
	}

	/**
	 * Get the similarity between two documents that were set in the putSimilarity method.
	 * 
	 * @param file1Codename
	 * @param file2Codename
	 * @return
	 */
	public String getSimilarity(String file1Codename, String file2Codename) {
		return reportsSimilarity.get(file1Codename + "-" + file2Codename);
	}

	/**
	 * Sets the number of terms that were searched
	 * 
	 * @param mountOfSearchedTerms
	 */
	public void setAmountOfSearchedTerms(int mountOfSearchedTerms) {
		this.mountOfSearchedTerms = mountOfSearchedTerms;
	}

	/**
	 * Gets the number of terms that were searched
	 * 
	 * @return
	 */
	public int getAmountOfSearchedTerms() {
		return mountOfSearchedTerms;
	}

	/**
	 * Get all general information for the report
	 * 
	 * @return report string
	 */
	public String getReportsGeneral() {
		String sep = "=";

		// Each line is "key=value", except the initial process times, which go in as they were
		// added. Building this report stops the chronometer through getTotalTime.
		return "amountOfSearchedTerms" + sep + getAmountOfSearchedTerms() + "\n" + "totalTime" + sep + getTotalTime() + "\n"
				+ getInitialProcessTime() + "\n" + "conversionTime" + sep + getConversionTime() + "\n" + "collusionTime" + sep
				+ getCollusionTime() + "\n" + "searchTime" + sep + getSearchTime() + "\n" + "downloadTime" + sep + getDownloadTime()
				+ "\n" + "previewTime" + sep + getPreviewTime() + "\n" + "\n" + "qtdTermos" + sep + getQtdTermos() + "\n";

	}

	public double getTotalTime() {
		// Computed once; every later call returns the same value, even if work continues.
		if (totalTime == null) {
			final Chronometer chronometer = progressTime.getChronometer();
			chronometer.stop();
			totalTime = chronometer.getCurrentTimeInSeconds();
		}
		return totalTime;
	}

	public void addInitialProcessTime(String initialProcessTime) {
		// Entries are joined by newlines with none before the first, e.g. adding "a" then "b"
		// gives "a\nb".
		this.initialProcessTime = this.initialProcessTime + ((this.initialProcessTime.isEmpty()) ? "" : "\n") + initialProcessTime;
	}

	public String getInitialProcessTime() {
		return initialProcessTime;
	}

	public void setConversionTime(double conversionTime) {
		this.conversionTime = conversionTime;
	}

	public double getConversionTime() {
		return conversionTime;
	}

	public void setCollusionTime(double collusionTime) {
		this.collusionTime = collusionTime;
	}

	public double getCollusionTime() {
		return collusionTime;
	}

	public void setPreviewTime(double previewTime) {
		this.previewTime = previewTime;
	}

	public double getPreviewTime() {
		return previewTime;
	}

	public void setDownloadTime(double downloadTime) {
		this.downloadTime = downloadTime;
	}

	public double getDownloadTime() {
		return downloadTime;
	}

	public void setSearchTime(double searchTime) {
		this.searchTime = searchTime;
	}

	public double getSearchTime() {
		return searchTime;
	}

	public void setQtdTermos(int qtdTermos) {
		this.qtdTermos = qtdTermos;
	}

	public int getQtdTermos() {
		return qtdTermos;
	}

	/**
	 * Gets the progress of time.
	 * 
	 * @return
	 */
	public Progress getProgressTime() {
		return progressTime;
	}

	/**
	 * Set to remove the HTML report in CSS.
	 * 
	 * @param removeuHtmlReportInCSS
	 */
	public void setRemoveuHtmlReportInCSS(boolean removeuHtmlReportInCSS) {
		this.removeuHtmlReportInCSS = removeuHtmlReportInCSS;
	}

	/**
	 * Returns true if the HTML shown in the CSS should be removed.
	 * 
	 * @return
	 */
	public boolean getRemoveuHtmlReportInCSS() {
		return this.removeuHtmlReportInCSS;
	}

	/**
	 * The document that was designated as the main file, in the Collusion Search, is searched
	 * 
	 * @return
	 */
	public InputFile getFileThatIsMainFileFromFiles() {
		for (InputFile file : getFiles()) {
			if (file.isMainFile()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The file that was designated as the main file in the Collusion Search is placed in the first position of the list.
	 */
	public void putTheMainFileInTheFirstPosition() {
		InputFile inputFileMain = null;
		// Only the first main file found is moved to the head. If there is none, the list is left
		// as it was.
		for (int index = 0; index < candidates.size(); index++) {
			if (candidates.get(index).isMainFile()) {
				inputFileMain = candidates.get(index);
				candidates.remove(index);
				break;
			}
		}
		if (inputFileMain != null) {
			candidates.addFirst(inputFileMain);
		}
	} // putTheMainFileInTheFirstPosition

	/**
	 * Create a string to be put in the CSS of the report, to show the links provided by the user.
	 * 
	 * @return
	 */
	public String getFileLinksToCSS() {
		String ans = "";
		if (candidates != null) {
			for (InputFile inputFile : candidates) {
				if (inputFile.getInputFileType() == InputFileEnum.LINK) {
					// Each link becomes a quoted "source@@@flag@@@code@@@reason" item, flag 1 if
					// downloaded and 0 if not, and items are separated by ", ".
					ans = ans + ((ans.isEmpty()) ? "" : ", ") + "\"" + inputFile.getLinkSource() + "@@@"
							+ ((inputFile.isDownloaded()) ? "1" : "0") + "@@@" + inputFile.getHttpResponseCode() + "@@@"
							+ inputFile.getReasonForFailure() + "\"";
				}
			}
		}
		return ans;
	}

	/**
	 * Sets the chunks that were searched.
	 * 
	 * @param chunksSearched
	 */
	public void setChunksSearched(String chunksSearched) {
		this.chunksSearched = chunksSearched;
	}

	/**
	 * Gets the chunk that was searched.
	 * 
	 * @return
	 */
	public String getChunksSearched() {
		return chunksSearched;
	}

	/**
	 * List with reportCreateInfo objects that have been cross-referenced according to the welveZa System Business Rules.
	 */
	private LinkedList<ReportCreateInfo> listReportCreateInfo = null;

	/**
	 * Gets the cross referenced preview information to create the report
	 * 
	 * @return
	 */
	public LinkedList<ReportCreateInfo> getReportCreateInfo() {

		// Built once and cached, so similarities or file states changed afterwards do not show in
		// later calls.
		if (listReportCreateInfo == null) {

			SearchBO searchBO = new SearchBO();

			LinkedList<String> fileCodenames = getFileCodenames();

			PropertyValueC similarity = new PropertyValueC();

			this.listReportCreateInfo = new LinkedList<ReportCreateInfo>();

			/**** The pairs of files to compare are filled according to the search mode ****/
			String fileCodename1;
			// Web mode pairs the input file with each candidate.
			if (getConfig().getSearchMode() == SearchModeEnum.web) {
				fileCodename1 = getInputFile().getFileCodename();
				for (String fileCodename2 : getFileCodenames()) {
					similarity.put(fileCodename1 + "-" + fileCodename2, getSimilarity(fileCodename1, fileCodename2));
				}
			} else if (getConfig().getSearchMode() == SearchModeEnum.collusion) {
				// Every unordered pair with i before j, so n files give n(n-1)/2 pairs, e.g. 4
				// files give 6 pairs.
				for (int i = 0; i < fileCodenames.size() - 1; i++) {
					fileCodename1 = fileCodenames.get(i);
					for (int j = i + 1; j < fileCodenames.size(); j++) {
						String fileCodename2 = fileCodenames.get(j);
						similarity.put(fileCodename1 + "-" + fileCodename2, getSimilarity(fileCodename1, fileCodename2));

					}
				}
			} else if (getConfig().getSearchMode() == SearchModeEnum.collusionOneXAll) {
				// This mode needs a file marked as main.
				InputFile inputThatIsMainFile = getFileThatIsMainFileFromFiles();
				fileCodename1 = inputThatIsMainFile.getFileCodename();
				for (String fileCodename2 : fileCodenames) {
					if (!fileCodename2.equals(fileCodename1)) {
						similarity.put(fileCodename1 + "-" + fileCodename2, getSimilarity(fileCodename1, fileCodename2));
					}
				}
			}

			//Pairs are sorted by similarity
			LinkedList<String> filesCodename = searchBO.sort(similarity);

			//Build the report information for each sorted pair
			for (String fileCodename_ : filesCodename) {

				// Splits the pair key at "-", so a codename containing "-" would be split into the
				// wrong parts.
				StringTokenizer sk = new StringTokenizer(fileCodename_, "-");

				fileCodename1 = sk.nextToken();

				String fileCodename2 = sk.nextToken();

				InputFile file1;
				// In web mode the first file is the input file, which is not among the candidates
				// searched by codename.
				if (getConfig().getSearchMode() == SearchModeEnum.web) {
					file1 = getInputFile();
				} else {
					file1 = getFileByFileCodename(fileCodename1);
				}

				InputFile file2 = getFileByFileCodename(fileCodename2);

				ReportCreateInfo reportCreateInfo = createReportCreateInfo(file1, file2);

				listReportCreateInfo.add(reportCreateInfo);
			} // for similarity

		} // if (listReportCreateInfo == null)

		return this.listReportCreateInfo;

	} // getReportCreateInfo end

	/**
	 * Creates an object with the information that will be used in the report creation process
	 *
	 * @param file1
	 * @param file2
	 * @return object with the information that will be used in the report creation process
	 */
	private ReportCreateInfo createReportCreateInfo(InputFile file1, InputFile file2) {
		String file1Codename = file1.getFileCodename();
		String file2Codename = file2.getFileCodename();
		DecimalFormat df = new DecimalFormat("#.##");

		ReportCreateInfo reportCreateInfo = new ReportCreateInfo();

		boolean successfullyProcessed = true;

		// The threshold is in percent. The stored similarity is a fraction, e.g. "0.035" becomes
		// 3.5 and passes; "0.1234" becomes 12.34 and is shown as "12.34".
		double limiar = 3d;

		/** Similarity is left at 0 percent if it cannot be read **/
		double sim;
		try {
			// A missing or unparsable similarity counts as 0 percent.
			sim = 100d * Double.parseDouble(this.getSimilarity(file1Codename, file2Codename));
		} catch (Exception e) {
			sim = 0d;
		}

		/** Data entry **/
		if (file1.getInputFileType() == InputFileEnum.LINK) {
			reportCreateInfo.setFile1Name(file1.getLinkSource());
			reportCreateInfo.setFile1LinkSource(file1.getLinkSource());
		} else {//FILE
			reportCreateInfo.setFile1Name(file1.getSourceFileName());
			// Local files get "#" as their link source.
			reportCreateInfo.setFile1LinkSource("#");
		}

		if (file2.getInputFileType() == InputFileEnum.LINK) {
			reportCreateInfo.setFile2Name(file2.getLinkSource());
			reportCreateInfo.setFile2LinkSource(file2.getLinkSource());
		} else {//FILE
			reportCreateInfo.setFile2Name(file2.getSourceFileName());
			reportCreateInfo.setFile2LinkSource("#");
		}

		reportCreateInfo.setChunksIn1("");

		/** I treat the first document **/
		String msgFailure = "";
		// A link that was never downloaded gets extra text for codes of 600 and up, 5xx, 404 and
		// other 4xx. A missing, unparsable or lower code adds no code part.
		if (file1.getInputFileType() == InputFileEnum.LINK && !file1.isDownloaded()) {
			int httpResponseCode = 0;
			// The link was not downloaded; add the HTTP status code (if any)
			successfullyProcessed = false;
			msgFailure = translator.tryGet("report.candicate.failure.download");
			try {
				httpResponseCode = Integer.parseInt((file1.getHttpResponseCode() == null) ? "" : file1.getHttpResponseCode());
			} catch (Exception ePH) {
				// I just put httpResponseCode = 0
			}
			if (httpResponseCode >= 600) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse6__") + " " + httpResponseCode;
			} else if (httpResponseCode >= 500) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse5__") + " " + httpResponseCode;
			} else if (httpResponseCode == 404) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse404") + " " + httpResponseCode;
			} else if (httpResponseCode >= 400) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse4__") + " " + httpResponseCode;
			}
			if (file1.getReasonForFailure() != null && !file1.getReasonForFailure().isEmpty()) {
				msgFailure = msgFailure + " - " + file1.getReasonForFailure();
			}
		} else if (!file1.isConverted()) {
			successfullyProcessed = false;
			msgFailure = translator.tryGet("report.candicate.failure.conversion");
			if (file1.getReasonForFailure() != null && !file1.getReasonForFailure().isEmpty()) {
				msgFailure = msgFailure + ": " + file1.getReasonForFailure();
			}
		} else {
			reportCreateInfo.setChunksIn1(file1.getChunksIn());
		} // else
		reportCreateInfo.setFile1MsgFailure(msgFailure);

		/** I treat the second document **/
		reportCreateInfo.setChunksIn2("");
		msgFailure = "";

		if (file2.getInputFileType() == InputFileEnum.LINK && !file2.isDownloaded()) {
			int httpResponseCode = 0;
			// The link was not downloaded; add the HTTP status code (if any)
			successfullyProcessed = false;
			msgFailure = translator.tryGet("report.candicate.failure.download");
			try {
				httpResponseCode = Integer.parseInt((file2.getHttpResponseCode() == null) ? "" : file2.getHttpResponseCode());
			} catch (Exception ePH) {
				// Just put httpResponseCode = 0
			}
			if (httpResponseCode >= 600) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse6__") + " " + httpResponseCode;
			} else if (httpResponseCode >= 500) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse5__") + " " + httpResponseCode;
			} else if (httpResponseCode == 404) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse404") + " " + httpResponseCode;
			} else if (httpResponseCode >= 400) {
				msgFailure = msgFailure + " - " + translator.tryGet("report.candicate.failureHttpResponse4__") + " " + httpResponseCode;
			}
			if (file2.getReasonForFailure() != null && !file2.getReasonForFailure().isEmpty()) {
				msgFailure = msgFailure + " - " + file2.getReasonForFailure();
			}
		} else if (!file2.isConverted()) {
			successfullyProcessed = false;
			msgFailure = translator.tryGet("report.candicate.failure.conversion");
			if (file2.getReasonForFailure() != null && !file2.getReasonForFailure().isEmpty()) {
				msgFailure = msgFailure + ": " + file2.getReasonForFailure();
			}
		} else {
			reportCreateInfo.setChunksIn2(file2.getChunksIn());
		} // else
		reportCreateInfo.setFile2MsgFailure(msgFailure);

		// Similarity, common chunks and the threshold flag are reported only when both files were
		// processed; otherwise they are blank and false.
		if (successfullyProcessed) {
			reportCreateInfo.setSimilarity(df.format(sim));
			reportCreateInfo.setCommonChunks(getCommonChunks(file1Codename, file2Codename));
			// Similarity is higher than the threshold;
			reportCreateInfo.setSimilarityIsMoreThan3(sim >= limiar); 
		} else {
			reportCreateInfo.setSimilarity("");
			reportCreateInfo.setCommonChunks("");
			reportCreateInfo.setSimilarityIsMoreThan3(false);
		}

		reportCreateInfo.setSuccessfullyProcessed(successfullyProcessed);

		// The directory and file name are joined with no separator added.
		reportCreateInfo.setFile1Path(config.getWSDirToConvertFiles() + file1.getFileName());

		reportCreateInfo.setFile2Path(config.getWSDirToConvertFiles() + file2.getFileName());

		// The vocabulary file is named after the pair key, "first-second.voc".
		reportCreateInfo.setEqualsChunksFilePath(config.getDirVocabularies() + file1Codename + "-" + file2Codename + ".voc");

		reportCreateInfo.setDisplayFilePath(config.getPreviewFilesMain());
		
		reportCreateInfo.setDisplayFilePathPdf(config.getPreviewFilesMainPdf());

		reportCreateInfo.setFile1CodeName(file1Codename);

		reportCreateInfo.setFile2CodeName(file2Codename);

		return reportCreateInfo;
	} // createReportCreateInfo

	/**
	 * Gets the view of the input file.
	 * 
	 * @return
	 */
	public InputFileView getInputFileView() {
		return inputFileView;
	}

	/**
	 * Set the current status of the study
	 * 
	 * @param studyStatus
	 */
	public void setStatus(StudyStatusEnum studyStatus) {
		// The status is stored before the view update, and any failure in the update is swallowed,
		// so the new status always takes effect.
		this.studyStatus = studyStatus;
		
		//To change the visualization in main screen
		try {
			if (inputFileView != null) {
				inputFileView.updateStatus();
			}
		} catch (Exception e) {
			//EMPTY!
		}
	}

	/**
	 * Get the current status of the study
	 * 
	 * @return
	 */
	public StudyStatusEnum getStatus() {
		return studyStatus;
	}

	/**
	 * Asks for the file search and search on the web to stop.
	 * 
	 * @param stopSearchNow
	 */
	public void setStopSearchNow(boolean stopSearchNow) {
		this.stopSearchNow = stopSearchNow;
	}

	/**
	 * Get the value that is true if it asks to stop the search.
	 * 
	 * @return
	 */
	public boolean getStopSearchNow() {
		return this.stopSearchNow;
	}

	/**
	 * Sets whether or not the report was sent to Scholar.
	 * 
	 * @param reportWasSentToScholar
	 */
	public void setReportWasSentToScholar(boolean reportWasSentToScholar) {
		this.reportWasSentToScholar = reportWasSentToScholar;
	}

	/**
	 * Gets whether the report was sent to Scholar.
	 * 
	 * @return
	 */
	public boolean reportWasSentToScholar() {
		return reportWasSentToScholar;
	}

	/**
	 * Generate a new random id.
	 * 
	 * @return
	 */
	public static String generateXID() {
		// The UUID text form, 36 characters.
		return "" + UUID.randomUUID();
	}

	/**
	 * Method that defines whether it has been updated by the progress reader.
	 * 
	 * @param updatedByProgressReader
	 */
	public void setUpdatedByProgressReader(boolean updatedByProgressReader) {
		this.updatedByProgressReader = updatedByProgressReader;
	}

	/**
	 * Gets if any reading process has already updated these files or not.
	 * 
	 * @return
	 */
	public boolean isUpdatedByProgressReader() {
		return updatedByProgressReader;
	}

	/**
	 * Gets log information to show in logView
	 * 
	 * @return
	 */
	public String getLogInfoToShowToUser() {
		String logInfoToShowToUser = "";

		logInfoToShowToUser += getLog().getLogsSimple();

		return logInfoToShowToUser;
	}

	/**
	 * Checks if the selected study is busy.
	 * 
	 * @return
	 */
	public boolean isProcessing() {
		// Any status other than null and the four idle or final states counts as busy.
		if (//
		(getStatus() != null)//
				&& !getStatus().equals(StudyStatusEnum.waitingToProcess)//
				&& !getStatus().equals(StudyStatusEnum.success)//
				&& !getStatus().equals(StudyStatusEnum.error)//
				&& !getStatus().equals(StudyStatusEnum.canceled)//
		) {
			return true;
		}

		return false;
	}

} // public class Study end
