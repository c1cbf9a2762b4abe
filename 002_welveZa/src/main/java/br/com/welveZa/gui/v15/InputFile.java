package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.InputFileEnum;

/**
 * One input of an analysis, either a file or a LINK. It carries its download and conversion state
 * and data about the link.
 */
public class InputFile {

	private final String inputFileName;
	private boolean isMainFile;
	private String fileName = "";
	private String fileCodename = "";
	private String sourceFileName = "";
	private String fileDir = ""; //sem / no final
	private String sourceFilePath = ""; //sem / no final

	private DownloadStatus downloadStatus;
	private ConvertStatus convertStatus;
	private String reasonForFailure;

	private String linkSource; //qual link foi considerado como fonte
	private String httpResponseCode; //response code quando conectou na URL
	private int linkFrequency; //qual mais vezes aparece no texto
	private String chunksIn;

	private final InputFileEnum inputFileType;
	private boolean redirected;

	/**
	 * inputFileType must not be null, because equals is called on it. Every new instance starts as
	 * TO_DOWNLOAD and TO_CONVERT and is not the main file.
	 */
	public InputFile(String inputFileName, InputFileEnum inputFileType) {
		this.inputFileName = inputFileName;
		this.inputFileType = inputFileType;
		
		if(this.inputFileType.equals(InputFileEnum.LINK)){
			// Only a LINK gets a linkSource here. There is no setter, so for other types it stays
			// null.
			linkSource = inputFileName;
		}
		
		downloadStatus = DownloadStatus.TO_DOWNLOAD;
		convertStatus = ConvertStatus.TO_CONVERT;
		setIsMainFile(false);
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public boolean isMainFile() {
		return isMainFile;
	}

	public void setIsMainFile(boolean isMainFile) {
		this.isMainFile = isMainFile;
	}

	@Override
	public String toString() {
		// Lists that show this object display the input name exactly as it was given.
		return inputFileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileCodename(String fileCodename) {
		this.fileCodename = fileCodename;
	}

	public String getFileCodename() {
		return fileCodename;
	}

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public String getFileDir() {
		return fileDir;
	}

	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}

	public String getSourceFilePath() {
		return sourceFilePath;
	}

	public String getVocabularyFileName() {
		// Derived from the codename, so "abc" gives "abc.voc".
		return fileCodename + ".voc";
	}

	/**
	 * @return the downloadStatus
	 */
	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * @param downloadStatus the downloadStatus to set
	 */
	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * @return the downloaded
	 */
	public boolean isDownloaded() {
		// Only DOWNLOADED counts. TRYING_TO_DOWNLOAD and NOT_DOWNLOADED both return false.
		return downloadStatus == DownloadStatus.DOWNLOADED;
	}

	/**
	 * @return the convertStatus
	 */
	public ConvertStatus getConvertStatus() {
		return convertStatus;
	}

	/**
	 * @param convertStatus the convertStatus to set
	 */
	public void setConvertStatus(ConvertStatus convertStatus) {
		this.convertStatus = convertStatus;
	}

	/**
	 * @return the converted
	 */
	public boolean isConverted() {
		// Only CONVERTED counts. TRYING_TO_CONVERT and NOT_CONVERTED both return false.
		return convertStatus == ConvertStatus.CONVERTED;
	}

	/**
	 * @return the reasonForFailure
	 */
	public String getReasonForFailure() {
		return reasonForFailure;
	}

	/**
	 * @param reasonForFailure the reasonForFailure to set
	 */
	public void setReasonForFailure(String reasonForFailure) {
		this.reasonForFailure = reasonForFailure;
	}

	/**
	 * @return the linkSource
	 */
	public String getLinkSource() {
		return linkSource;
	}

	/**
	 * @return the httpResponseCode
	 */
	public String getHttpResponseCode() {
		return httpResponseCode;
	}

	/**
	 * @param httpResponseCode the httpResponseCode to set
	 */
	public void setHttpResponseCode(String httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public void setLinkFrequency(int linkFrequency) {
		this.linkFrequency = linkFrequency;
	}

	/**
	 * Retorna apenas o número de vezes que o link apareceu no texto principal
	 * do WelveZa.
	 */
	public int getLinkFrequency() {
		return linkFrequency;
	}

	public void setChunksIn(String chunksIn) {
		this.chunksIn = chunksIn;
	}

	public String getChunksIn() {
		return chunksIn;
	}

	public InputFileEnum getInputFileType() {
		return inputFileType;
	}

	public void setRedirected(boolean redirected) {
		this.redirected = redirected;
	}

	public boolean getRedirected() {
		return redirected;
	}

	/**
	 * The constructor always starts at TO_DOWNLOAD. The other values are set only through
	 * setDownloadStatus.
	 */
	public enum DownloadStatus {
		TO_DOWNLOAD, TRYING_TO_DOWNLOAD, DOWNLOADED, NOT_DOWNLOADED
	}

	public enum ConvertStatus {
		TO_CONVERT, TRYING_TO_CONVERT, CONVERTED, NOT_CONVERTED
	}

}
