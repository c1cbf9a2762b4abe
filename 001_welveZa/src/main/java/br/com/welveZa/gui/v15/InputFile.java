/*
 * Holds the processing state of one input to a comparison, which is either a local file or a web
 * link. The constructor fixes the name, type and report name, and starts the download and
 * conversion statuses at their first values. Later stages record the HTTP code, failure reason,
 * content type, chunk count and attempt count through setters. The path methods derive working
 * file names from the codename, and getMsgFailure and isSuccessfullyProcessed read the two
 * statuses to summarize the outcome for the report.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.fileConverter.FileContent;

public class InputFile {

    private final String inputFileName;
    private boolean isMainFile;
    /**
     * Starts empty, so names built before setFileCodename reduce to the directory plus a suffix,
     * such as dir + ".txt".
     */
    private String fileCodename = "";

    private DownloadStatus downloadStatus;
    private ConvertStatus convertStatus;
    private String reasonForFailure;
    /**
     * Set only for links, where it holds the URL; it stays null for files.
     */
    private String linkSource;
    private String httpResponseCode;

    private int chunksIn;
    private final InputFileEnum inputFileType;
    private String compareMode = "";
    private FileContent.ContentType contentType;
    private final String sourceName;
    /**
     * Raised by incNumeroDeTentativas; nothing here ever resets it.
     */
    private int numeroDeTentativas = 0;
    /**
     * Cached path of the downloaded copy, filled on the first call to getFileNameDownloaded.
     */
    private String fileNameDownloaded = null;

    public InputFile(String _inputFileName, InputFileEnum _inputFileType) {
        this.inputFileName = _inputFileName;
        this.inputFileType = _inputFileType;

        // For a link, the URL itself serves as both the link source and the report name.
        if (inputFileType.equals(InputFileEnum.LINK)) {
            linkSource = inputFileName;
            sourceName = _inputFileName;

        } else {
            // For files, the report name is the text after the last separator: "C:\docs\a.pdf"
            // gives "a.pdf". A path with no separator gives the whole string, because lastIndexOf
            // returns -1 and -1 + 1 = 0.
            sourceName = inputFileName.substring(inputFileName.lastIndexOf(java.io.File.separator) + 1, inputFileName.length());
        }

        downloadStatus = DownloadStatus.TO_DOWNLOAD;
        convertStatus = ConvertStatus.TO_CONVERT;
        setIsMainFile(false);
    }

    public enum DownloadStatus {
        TO_DOWNLOAD, TRYING_TO_DOWNLOAD, DOWNLOADED, NOT_DOWNLOADED
    }

    public enum ConvertStatus {
        TO_CONVERT, TRYING_TO_CONVERT, CONVERTED, NOT_CONVERTED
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
        return this.inputFileName;
    }

    public void setFileCodename(String fileCodename) {
        this.fileCodename = fileCodename;
    }

    public String getFileCodename() {
        return fileCodename;
    }

    public String getVocabularyFileName() {
        return fileCodename + ".voc";
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isDownloaded() {
        return (this.downloadStatus == DownloadStatus.DOWNLOADED);
    }

    public ConvertStatus getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(ConvertStatus convertStatus) {
        this.convertStatus = convertStatus;
    }

    public boolean isConverted() {
        return (this.convertStatus == ConvertStatus.CONVERTED);
    }

    public String getReasonForFailure() {
        return reasonForFailure;
    }

    public void setReasonForFailure(String reasonForFailure) {
        this.reasonForFailure = reasonForFailure;
    }

    public String getLinkSource() {
        return linkSource;
    }

    public String getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(String httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public void setChunksIn(int chunksIn) {
        this.chunksIn = chunksIn;
    }

    public int getChunksIn() {
        return chunksIn;
    }

    public InputFileEnum getInputFileType() {
        return inputFileType;
    }

    public String getCompareMode() {
        return compareMode;
    }

    /**
     * Joins modes with ", ": adding "A" and then "B" gives "A, B". Null or empty modes are
     * skipped, and a repeated mode is appended again.
     */
    public void addCompareMode(String compareMode) {
        if ((compareMode == null) || (compareMode.isEmpty())) {
            return;
        }
        this.compareMode += (this.compareMode.isEmpty() ? "" : ", ") + compareMode;
    }

    public void setContentType(FileContent.ContentType contentType) {
        this.contentType = contentType;
    }

    public FileContent.ContentType getContentType() {
        return contentType;
    }

    public String getReportName() {
        return sourceName;
    }

    /**
     * Returns "" for a downloaded and converted link or for a converted file. An undownloaded link
     * gets the download text plus the class of its HTTP code. Codes are tested from high to low,
     * so 600 and above is caught before the 500 range, and 404 before the general 4xx text; for
     * example, "503" adds the 5xx text and 503. Any other failure gets the conversion text. Either
     * message ends with the stored reason when one is set.
     */
    public String getMsgFailure() {
        String msgFailure = "";
        if ((getInputFileType() == InputFileEnum.LINK) && (!isDownloaded())) {
            int responseCode = 0;
            msgFailure = Translator.trans("report.candicate.failure.download");
            try {
                // A null, empty or non-numeric code makes parseInt throw. The exception is ignored
                // and responseCode stays 0, so no code text is added.
                responseCode = Integer.parseInt(getHttpResponseCode() == null ? "" : getHttpResponseCode());
            } catch (Exception e) {
            }

            if (responseCode >= 600) {
                msgFailure += " - " + Translator.trans("report.candicate.failureHttpResponse6__") + " " + responseCode;
            } else if (responseCode >= 500) {
                msgFailure += " - " + Translator.trans("report.candicate.failureHttpResponse5__") + " " + responseCode;
            } else if (responseCode == 404) {
                msgFailure += " - " + Translator.trans("report.candicate.failureHttpResponse404") + " " + responseCode;
            } else if (responseCode >= 400) {
                msgFailure += " - " + Translator.trans("report.candicate.failureHttpResponse4__") + " " + responseCode;
            } else if (responseCode > 0) {
                msgFailure += " HTTP response code: " + responseCode;
            }

            if ((getReasonForFailure() != null) && (!getReasonForFailure().isEmpty())) {
                msgFailure += " - " + getReasonForFailure();
            }

        } else if (!isConverted()) {
            msgFailure = Translator.trans("report.candicate.failure.conversion");
            if ((getReasonForFailure() != null) && (!getReasonForFailure().isEmpty())) {
                msgFailure += ": " + getReasonForFailure();
            }
        }
        return msgFailure;
    }

    /**
     * A file only needs to be converted; a link must also have been downloaded.
     */
    public boolean isSuccessfullyProcessed() {
        return (((getInputFileType() == InputFileEnum.FILE)
                || (isDownloaded()))
                && isConverted());
    }

    public int getNumeroDeTentativas() {
        return numeroDeTentativas;
    }

    public void incNumeroDeTentativas() {
        this.numeroDeTentativas++;
    }

    /**
     * The first call fixes the path, so later calls ignore their directory argument and any later
     * change of content type. The directory is joined without a separator: "/tmp/" with codename
     * "abc" and a content type whose toString is "PDF" gives "/tmp/abc.down.pdf". With no content
     * type, the extension is left off.
     */
    public String getFileNameDownloaded(String dirToSaveFiles) {
        if (fileNameDownloaded == null) {
            String extension = "";
            if ((getInputFileType() == InputFileEnum.LINK) && (contentType != null)) {
                extension = "." + contentType.toString().toLowerCase();
            }
            fileNameDownloaded = dirToSaveFiles + this.getFileCodename() + ".down" + extension;
        }
        return fileNameDownloaded;
    }

    /**
     * Links are converted from their downloaded copy; files are read from the original path given
     * to the constructor.
     */
    public String getFileNameToConvert(String dirToSaveFiles) {
        if (getInputFileType() == InputFileEnum.LINK) {
            return getFileNameDownloaded(dirToSaveFiles);
        }
        return inputFileName;
    }

    /**
     * Not cached, unlike the download path, so it follows the current codename and the directory
     * passed in.
     */
    public String getFileNameConverted(String dirToSaveFiles) {
        return dirToSaveFiles + this.getFileCodename() + ".txt";
    }
}
