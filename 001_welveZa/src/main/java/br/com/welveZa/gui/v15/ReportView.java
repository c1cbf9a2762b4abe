/*
 * Holds one row of a report list as JavaFX properties, so table columns can bind to the counter,
 * input file name, formatted date, similarity, status, search mode, version text and whether HTML
 * and PDF reports exist. The constructor fixes the counter, folder and modification time and fills
 * the other text properties with empty strings; callers then fill them through setters, most of
 * which ignore null. The shown status is built from two plain fields, the raw status and a total
 * time, and is recomputed whenever either setter runs. A static helper cuts a path down to its
 * file name.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.StudyStatusEnum;

import java.text.SimpleDateFormat;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ReportView {

    private final IntegerProperty analysisCounter;//Sequência
    private final StringProperty inputFileName;//Arquivos a serem analisados
    private final long lastModified;
    /**
     * Compact timestamp text, set from lastModified but replaceable through its setter, so it can
     * differ from the long value.
     */
    private String lastModifiedString;
    private final StringProperty lastModifiedFormated;//Data de modificação
    private final StringProperty greaterSimilarity;//Maior similaridade
    private final StringProperty status;//Status Analises
    /**
     * Raw status as last set, kept apart from the status property so the time can be appended or
     * left off on each recompute.
     */
    private String status_;//status parcial ->  antes de juntar tempo constumizado
    /**
     * Processing time text, appended to the shown status only on success.
     */
    private String totalTime;//tempo de processamento customizado para a vizualização no análises
    private final StringProperty searchMode;//Modo de análise
    private final StringProperty WelveZaVersion;//Versão do WelveZa que gerou esse modelo
    private final BooleanProperty reportHtmlExists;//existe o relatório HTML correspondente a un estudo
    private final BooleanProperty reportPdfExists;//existe o relatório PDF correspondente a un estudo
    private final String analyzeFolder;//idicada a pasta onde está alocado o estudo  
    /**
     * Plain int, not a property, so a table cannot observe it; it stays 0 until set.
     */
    private int reportVersion;//identifica a versão do relatório

    public ReportView(int analysisCounter,
            String analyzeFolder,
            long lastModified,
            boolean reportPdfExists, boolean reportHtmlExists) {

        this.analysisCounter = new SimpleIntegerProperty(analysisCounter);
        this.analyzeFolder = analyzeFolder;
        this.inputFileName = new SimpleStringProperty("");
        this.lastModified = lastModified;
        // The long is boxed and read as epoch milliseconds, then formatted in the default time
        // zone for display.
        this.lastModifiedFormated = new SimpleStringProperty(
                new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss").format(lastModified));
        // Seventeen fixed-width digits from year to milliseconds, so sorting these strings as text
        // orders them by time while the year has four digits.
        this.lastModifiedString = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(lastModified);
        this.greaterSimilarity = new SimpleStringProperty("");
        this.status = new SimpleStringProperty("");
        this.status_="";
        this.totalTime="";
        this.searchMode = new SimpleStringProperty("");
        this.WelveZaVersion = new SimpleStringProperty("");
        this.reportPdfExists = new SimpleBooleanProperty(reportPdfExists);
        this.reportHtmlExists = new SimpleBooleanProperty(reportHtmlExists);
        this.reportVersion=0;
    }

    public String getInputFileName() {
        return inputFileName.get();
    }

    public String getAnalyzeFolder() {
        return analyzeFolder;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getLastModifiedString() {
        return lastModifiedString;
    }

    public void setLastModifiedString(String lastModifiedString) {
        this.lastModifiedString = lastModifiedString;
    }

    /**
     * Null is ignored, leaving the previous value, which is the empty string if never set.
     */
    public void setInputFileName(String inputFileName) {
        if (inputFileName != null) {
            this.inputFileName.set(inputFileName);
        }
    }

    /**
     * Storing the raw value and then recomputing gives the same shown status whether the status or
     * the time arrives first.
     */
    public void setStatus(String status) {
        if (status != null) {
            this.status_ = status;
            udpateStatusStringProperty();
        }
    }
    
    public void setTotalTime(String totalTime){
        if (totalTime != null) {
            this.totalTime = totalTime;
            udpateStatusStringProperty();
        }
    }
    
    /**
     * If the raw status equals the text of StudyStatusEnum.success and the time is non-empty, the
     * property reads that text, a space, then the time, e.g. time "12s" is shown after the success
     * text; any other status, or an empty time, shows the raw status alone.
     */
    private void udpateStatusStringProperty(){
        
        if(status_.equals(StudyStatusEnum.success.toString()) && totalTime != null && ! totalTime.isEmpty()){
            status.set(status_+" "+totalTime);
        }else{
            status.set(status_);
        }      
    }

    public void setSearchMode(String searchMode) {
        if (searchMode != null) {
            this.searchMode.set(searchMode);
        }
    }

    public void setWelveZaVersion(String WelveZaVersion) {
        if (WelveZaVersion != null) {
            this.WelveZaVersion.set(WelveZaVersion);
        }
    }

    public void setReportVersion(int reportVersion) {
        this.reportVersion = reportVersion;
    }

    public void setGreaterSimilarity(String greaterSimilarity) {
        if (greaterSimilarity != null) {
            this.greaterSimilarity.set(greaterSimilarity);
        }

    }

    public void setReportHtmlExists(Boolean reportHtmlExists) {
        this.reportHtmlExists.set(reportHtmlExists);
    }

    public void setReportPdfExists(Boolean reportPdfExists) {
        this.reportPdfExists.set(reportPdfExists);
    }

    public boolean reportPdfExists() {
        return reportPdfExists.get();
    }

    public boolean reportHtmlExists() {
        return reportHtmlExists.get();
    }

    public int getReportVersion() {
        return reportVersion;
    }

    public IntegerProperty analysisCounterProperty() {
        return analysisCounter;
    }

    public StringProperty inputFileNameProperty() {
        return inputFileName;
    }

    public StringProperty lastModifiedFormatedProperty() {
        return lastModifiedFormated;
    }

    public StringProperty statusProperty() {
        return status;
    }

    public StringProperty searchModeProperty() {
        return searchMode;
    }

    public String getWelveZaVersion() {
        return WelveZaVersion.get();
    }

    public StringProperty WelveZaVersionProperty() {
        return WelveZaVersion;
    }

    public StringProperty greaterSimilarityProperty() {
        return greaterSimilarity;
    }

    public BooleanProperty reportPdfExistsProperty() {
        return reportPdfExists;
    }

    public BooleanProperty reportHtmlExistsProperty() {
        return reportHtmlExists;
    }
    
    /**
     * Returns the part after the last '/', or, only when there is no '/', after the last
     * backslash; "C:\docs\a.pdf" gives "a.pdf", but "dir/sub\b.pdf" gives "sub\b.pdf" because the
     * slash is checked first. A name with neither separator comes back unchanged.
     */
    public static String getName(String fileName){
                    
                    int beginIndex=fileName.lastIndexOf("/");
                    if(beginIndex==-1){
                        beginIndex=fileName.lastIndexOf("\\");
                    }
                    if(beginIndex>-1){
                        fileName=fileName.substring(beginIndex+1);
                    }
                    
                    return fileName;
        
    }

}
