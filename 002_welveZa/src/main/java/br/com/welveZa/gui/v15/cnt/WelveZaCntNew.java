/*
 * Controller behind a JavaFX desktop GUI for running studies and handling their reports, holding
 * the base configuration, the translated UI strings, the current study and the main window. It
 * shows dialogs (about box, directory choosers, an export prompt) and copies report directories to
 * places the user picks. It opens reports either from a remote link or from a local preview file.
 * It probes Internet access and builds machine-derived user codes, which are cached in static
 * fields after the first successful computation. It sends configuration, study and machine data to
 * remote endpoints through GET links, a parameter map or a multipart POST. sendReportToCSScholar
 * stores the link returned by the server in the study config, and openStudyReport later reads that
 * link to decide what to open.
 */
package br.com.welveZa.gui.v15.cnt;

import br.com.welveZa.common.bo.FunctionsUseful;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.enums.EnumModeToOpenReport;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.util.ComputerInfo;
import br.com.welveZa.common.util.CryptoAES_;
import br.com.welveZa.common.util.CryptoCS;
import br.com.welveZa.common.util.DialogCmt;
import br.com.welveZa.common.util.HashGenerator;
import br.com.welveZa.common.util.NetInfo;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.InputFile;
import br.com.welveZa.gui.v15.InputFileView;
import br.com.welveZa.main.ProcessManager;
import br.com.welveZa.update.CheckForUpdateTH;
import br.com.welveZa.webSearch.SearchBO;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Instance state is the configuration, the translator, the study and the main window; the static
 * fields only cache the user codes shared by every instance.
 */
public class WelveZaCntNew {

    /**
     * Supplies the license key, language, version, proxy mode and default browser to the dialog,
     * link and upload methods; it is replaceable through the setter.
     */
    private ConfigC configBase;
    /**
     * Looked up by key with tryGet or get for every dialog title and message this class shows.
     */
    private PropertyValueC translator;
    /**
     * The study whose preview directory exportReports copies.
     */
    private Study study;
    /**
     * Main window whose log view resetMainLogs clears; it is final, so it is fixed at
     * construction.
     */
    private final CSGuiMain cSGuiMain;

    /**
     * Each null argument is replaced by a fresh default object, so the instance methods can
     * dereference the three fields without checking them for null right after construction.
     */
    public WelveZaCntNew(CSGuiMain cSGuiMain, ConfigC config, PropertyValueC translator) {

        this.cSGuiMain = (cSGuiMain != null) ? cSGuiMain : new CSGuiMain();

        this.configBase = (config != null) ? config : new ConfigC();
        this.translator = (translator != null) ? translator : new PropertyValueC();

    }

    public ConfigC getConfigBase() {
        return configBase;
    }

    public void setConfigBase(ConfigC configBase) {
        this.configBase = configBase;
    }

    public PropertyValueC getTranslator() {
        return translator;
    }

    public void setTranslator(PropertyValueC translator) {
        this.translator = translator;
    }

    /**
     * Builds the update-check thread from silent, the base config and the parent stage, starts it
     * and returns at once without waiting. A failure in start is logged at SEVERE, and a failure
     * while building the thread is swallowed, so the caller never sees an exception.
     */
    public void checkForUpdate(Stage stageParent, boolean silent) {
        try {
            
            CheckForUpdateTH cfu = new CheckForUpdateTH(silent, configBase, stageParent);
            try {
                cfu.start();
            } catch (Exception ex) {
                Logger.getLogger(WelveZaCntNew.class.getName()).log(Level.SEVERE, null, ex);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Probes connectivity by fetching each URL in the list in order and returns true at the first
     * non-empty body. A URL that fails with a connection exception is skipped and the next one is
     * tried. If no URL answers with content, the result is false, so the worst case is one attempt
     * per list entry.
     */
    public boolean canAccessTheInternet() throws CmtException {
        UrlDAO fd = new UrlDAO();
        boolean ans = false;

        ArrayList<String> linksToTest = new ArrayList<>();

        linksToTest.add("https://code.jquery.com/jquery-1.10.2.min.js");
        linksToTest.add("https://cdn.jsdelivr.net/bootswatch/3.0.2/cerulean/bootstrap.min.css");
        linksToTest.add("https://maxcdn.bootstrapcdn.com/bootstrap/4.0.0/js/bootstrap.min.js");
        linksToTest.add("https://cdnjs.cloudflare.com/ajax/libs/popper.js/1.12.9/umd/popper.min.js");
        linksToTest.add("https://bootswatch.com/4/united/bootstrap.css");
        linksToTest.add("https://www.w3schools.com/");
        linksToTest.add("https://en.wikipedia.org/wiki/Main_Page");

        for (String string : linksToTest) {
            try {
                // A null or empty body counts as a failure for this URL, so the loop moves on
                // instead of reporting success.
                String urlContent = fd.getUrlContent(string, null, null, 20);
                if ((urlContent != null) && (!urlContent.equals(""))) {
                    ans = true;
                    break;
                }

            } catch (CmtExceptionUrlConnection exce) {

            }
        }

        return ans;
    }

    /**
     * Static loader for the translation file, which lives at programDir + "config\\" + the
     * configured file name. The path is joined without adding a separator, so programDir must
     * already end in one. A missing file throws a plain Exception that names the path. A parse
     * failure is rethrown as a plain Exception carrying the CmtException message, so callers only
     * need to catch Exception.
     */
    public static PropertyValueC loadLanguage(ConfigC configBase) throws Exception {

        PropertyValueDAO pvDAO = new PropertyValueDAO();

        // Cria o caminho para o arquivo de tradução
        String filename = configBase.getProgramDir() + "config\\" + configBase.getInterLangFileName();

        FileDAO fd = new FileDAO();
        if (!fd.isFile(filename)) {
            throw new Exception("O arquivo de tradução não existe: " + filename);
        }

        try {
            // Preenche o objeto "translate" com as linguagens do arquivo selecionado.
            // Este objeto que irá gerenciar as traduções usadas.
            PropertyValueC translator = pvDAO.getPropertyValue(filename, ConfigC.getCharset(), false, true);
            return translator;
        } catch (CmtException e) {
            throw new Exception("Erro ao carregar o arquivo de tradução: " + e.getMessage());
        }

    }

    /**
     * Asks Yes/No/Cancel only when the study finished with success status and its report is not
     * yet marked saved. In every other case it returns null without showing anything, so callers
     * must treat null as "no question was needed".
     */
    private DialogCmt.DialogResponse wantToExportPreviousReports(Study studyAux, Stage stageParent){

           
        if ((studyAux != null) && ( studyAux.getStatus().equals(StudyStatusEnum.success) && (!studyAux.getConfig().savedReport() )) )  {
            String confirmTitle = translator.tryGet("alert");
            String confirmLabel = translator.tryGet("results_are_not_saved_want_to_save");
            // Translations store line breaks as the two characters backslash and n, and this turns
            // them into real newlines before display.
            confirmLabel = confirmLabel.replace("\\n", "\n");

            DialogCmt.DialogResponse response =   DialogCmt.showConfirmDialogYesNoCancel(stageParent,"WelveZa - " + confirmTitle, confirmLabel );
            
            return response;
        }
        
        return null;
 }
    
    
    /**
     * Copies the current study's preview directory into a folder the user picks with a Swing
     * chooser that starts at the user documents path. It tells the user the result in message
     * boxes. The saved flag is set only after a successful copy, which stops
     * wantToExportPreviousReports from asking again.
     */
    private void exportReports() {

        Study studyAux = study;

        if ((studyAux != null)
                && (studyAux.getConfig() != null)) {

            FileDAO fileDAO = new FileDAO();

            JFileChooser fileChooser = new JFileChooser(ConfigC.PATH_USER_DOCUMENTS);
           
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           
            // The chooser's return code is ignored; a cancelled dialog is detected only through a
            // null selected file.
            fileChooser.showSaveDialog(null);
            if (fileChooser.getSelectedFile() == null) {
                return;
            }
            String destFileName = fileChooser.getSelectedFile().toString();
            
            
           
            try {
                // The trailing backslash makes the destination a directory path for copyDirectory.
                fileDAO.copyDirectory(studyAux.getConfig().getPreviewPath(), (destFileName) + "\\");
                JOptionPane.showMessageDialog(null, translator.tryGet("the_reports_were_exported"), "WelveZa - " + translator.tryGet("alert"), JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, translator.tryGet("was_not_possible_to_exporta_the_reports") + "\n" + translator.tryGet("error") + ": " + e.getMessage(), "WelveZa - " + translator.tryGet("alert"), JOptionPane.INFORMATION_MESSAGE);
                // Returning here skips setSavedReport, so a failed export leaves the report marked
                // unsaved and the prompt will come back.
                return;
            }

            studyAux.getConfig().setSavedReport(true);
        } else {
            JOptionPane.showMessageDialog(null, translator.tryGet("was_not_possible_to_exporta_the_reports") + "\n", "WelveZa - " + translator.tryGet("alert"), JOptionPane.INFORMATION_MESSAGE);
        }
    }    
    
 

    /**
     * Builds the about text from the translated labels, a fixed developer list, the configured
     * version, the site constant and the translated description, and shows it in a warning-style
     * dialog.
     */
    public void showAboutProgram(Stage stage) {
        
       
        String msgLabel = translator.tryGet("menu_help_text_about_WelveZa");
        msgLabel = msgLabel.replace("\\n", "\n");

        String title = "WelveZa - " + translator.tryGet("about");

        String msg = translator.tryGet("developers") + ":\nAna Souza\nPedro Lima\n\n"
                + translator.tryGet("version") + ": " + configBase.getWelveZaVersion() + "\n\n"
                + ConfigC.CS_SITE + "\n\n"
                + msgLabel;

        DialogCmt.showWarningDialog(stage, title, msg);
    }

    
                    
    /**
     * Copies srcPath into a new subfolder of destPath named after the input file's report name and
     * returns true when the copy completes. It returns false without error when destPath is not a
     * directory or the report name is empty. Null or empty arguments, or any failure while
     * creating or copying, throw a CmtException whose message is the same string exportReports
     * uses as a translator key.
     */
    public boolean exportReportsOneFile(Stage stageParent, Study studyAux, String srcPath, String destPath) throws CmtException {
        boolean ans = false;
        int cont = 0;
        String aux;
        String subfolder;
        
        if ((studyAux != null)
                && (studyAux.getConfig() != null) &&
                (srcPath != null) && (!srcPath.isEmpty()) && (destPath != null) && (!destPath.isEmpty())) {
            
            FileDAO fileDAO = new FileDAO();
            subfolder = studyAux.getInputFile().getReportName();
            
            if ((fileDAO.isDirectory(destPath)) && (subfolder != null) && (!subfolder.isEmpty())) {
             
               try {
                       
               // Windows separators are used throughout, so destPath is expected without a
               // trailing backslash here.
               destPath += "\\" + subfolder;
               
               // Finds the first free name by appending a counter. For example, if "D:\out\Rep"
               // exists, the loop tries "D:\out\Rep(1)", then "D:\out\Rep(2)", and so on; because
               // cont is incremented before the name is rebuilt, the first suffix is (1).
               for (cont = 0, aux = destPath; fileDAO.fileExists(aux); cont++, aux = destPath + "(" + cont + ")");
               
               destPath = aux;
               
               // The directory is created first, and the copy then targets it with a trailing
               // separator, matching how exportReports calls copyDirectory.
               fileDAO.createDir(destPath);
               
               fileDAO.copyDirectory(srcPath, destPath + "\\");
               ans = true;
            } catch (Exception e) {
                 throw new CmtException("was_not_possible_to_exporta_the_reports");
            }

            }
            
        } else {
             throw new CmtException("was_not_possible_to_exporta_the_reports");
        }
        
        return ans;
    }        

    /**
     * Opens a JavaFX directory chooser titled from the translator. It starts in initialDirectory
     * only when that path exists as a directory, and otherwise uses the platform default. It
     * returns null on cancel, or else the chosen path with a trailing backslash, ready for
     * concatenating a file name.
     */
    public String selectDirectory(String initialDirectory, Stage stage) {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle(translator.tryGet("cs.gui.btnOpSelectPath"));

        if ((initialDirectory != null) && (new FileDAO().isDirectory(initialDirectory))) {
            File defaultDirectory = new File(initialDirectory);

            chooser.setInitialDirectory(defaultDirectory);
        }

        File selectedDirectory
                = chooser.showDialog(stage);
        
        if(selectedDirectory == null){
            return null;            
        } else {
            return selectedDirectory.toString() + "\\";
        }

    }
    


    /**
     * Clears the main window's logs by posting the call to the JavaFX application thread through
     * Platform.runLater. This lets background threads call the method without touching UI objects
     * directly, and the reset happens later, not before the method returns.
     */
    public void resetMainLogs() {


        if (cSGuiMain != null) {

            Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cSGuiMain.resetLogs();
            }
        });
            
            

        }
    }    

    
   /**
    * Builds the usage-report GET link from the common parameters of cntBaseLink plus study
    * statistics and machine identifiers. It returns null when study or inputFilePath is null. Each
    * identifier is read in its own try block, so any that fails stays an empty string and the
    * others are still collected.
    */
   public String getCSUseLink(Study study, String inputFilePath, String srcFilename, String error) {

        if ((study != null) && (inputFilePath != null) ) {
            String link;
            
            ConfigC configTemp = study.getConfig();

            SearchBO searchBO = new SearchBO();

            String allMacs = "";
            String cpuId = "";
            String hdId = "";
            String hostName = "";
            String hardDriveSerial = "";
            String motherboardSerial = "";
            String uuid = "";
            String macTest = "";

            // If getIntance fails, cii stays null; the host name call below then throws, its catch
            // swallows it, and hostName stays empty.
            ComputerInfo cii = null;
            try {
                cii = ComputerInfo.getIntance();
            } catch (Exception e) {
            }

            try {
                allMacs = NetInfo.getAllMacs();
            } catch (Exception e) {
            }

            try {
                cpuId = ComputerInfo.getCpuSerialArrumado();
            } catch (Exception e) {
            }

            try {
                hdId = ComputerInfo.getHdSerialArrumado();
            } catch (Exception e) {
            }

            try {
                hostName = cii.getHostName();                
            } catch (Exception e) {
            }

            try {
                hardDriveSerial = ComputerInfo.getHardDriveSerial();
            } catch (Exception e) {
            }

            try {
                motherboardSerial = ComputerInfo.getMotherboardSerial();
            } catch (Exception e) {
            }

            try {
                uuid = ComputerInfo.getUUID();
            } catch (Exception e) {
            }

            try {
                macTest = NetInfo.getNewMac();
            } catch (Exception e) {
            }

            // The study's total time is passed through FunctionsUseful to get the text sent as sT.
            String searchTime = FunctionsUseful.secondsToTimeFormat(study.getTotalTime());

            // Only the study name and the error text go through encodeParam; every other value is
            // appended as it is, and spaces are handled by the replace that follows. The engNA,
            // engAva and cuc3 parameters are always sent empty.
            link = cntBaseLink(ConfigC.getCSUseLink(), configTemp, inputFilePath, null, true)
                    + "&std=" + encodeParam(configTemp.getStudyName())
                    + "&sMd=" + configTemp.getSearchMode()
                    + "&sLv=" + configTemp.getSearchLevel()
                    + "&chu=" + study.getAmountOfSearchedTerms()
                    + "&iFExt=" + FileDAO.getFileExtension(srcFilename)
                    + "&gs=" + searchBO.getGreaterSimilarity(study)
                    + "&sT=" + searchTime
                    + "&er=" + encodeParam(error)
                    + "&engNA="
                    + "&engAva="
                    + "&allMacs=" + allMacs
                    + "&hdId=" + hdId
                    + "&cpuId=" + cpuId
                    + "&hName=" + hostName
                    + "&hds=" + hardDriveSerial
                    + "&mbs=" + motherboardSerial
                    + "&uuid=" + uuid
                    + "&macTest=" + macTest                    
                    + "&email=" + ProcessManager.getUserEmail()
                    + "&cuc2=" + getCsUserCodeV2()
                    + "&cuc3="
                    + "&cuclt=" + configTemp.getCsUserCodeSaved()
                    ;

            // Spaces left in the raw values become %20; values from encodeParam already contain
            // none.
            link = link.replace(" ", "%20");

            return link;

        } else {
            return null;
        }

    }

    /**
     * Turns null into the text "null" through String.valueOf, then URL-encodes the value as UTF-8.
     * URLEncoder writes spaces as +, which is swapped for %20 to suit query strings, so "a b&c"
     * becomes "a%20b%26c". UTF-8 support is required of every Java platform, so in practice the
     * fallback branch that returns the raw value is not reached.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
    

    
    /**
     * Gathers the parameters shared by the remote calls: MAC, LAN IP, language, license key, OS
     * user, Java version, program version, a timestamp, the input file size and the user code. In
     * GET mode it appends them to baseLink, starting with "vKey=" and no separator, so baseLink
     * must already end in "?" or "&". In any other mode baseLink is returned unchanged. When vars
     * is given, the same values and an access-code entry are also written into that caller-owned
     * map, for example for a POST.
     */
    public String cntBaseLink(String baseLink,  ConfigC configTemp, String inputFilePath, HashMap<String, String> vars, boolean inGetMode){


        String pcMac = "";
        
        NetInfo netInfo = new NetInfo();
        
        FileDAO fd = new FileDAO();

        // Produces 14 digits; the last three, the second minute digit plus the seconds, feed vKey.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        pcMac = netInfo.getMacAddress();
        String ipLan = netInfo.getIpAddress();

        String lang = configTemp.getLanguage();
        String lic = configTemp.getLicenseKey();

        String userSo = netInfo.getUserSO();
        String javaVs = netInfo.getJavaVersion();

        String cs_vs_intern = configTemp.getWelveZaVersion();
        String now = dateFormat.format(new Date());

        String inputFSize = "";
        String csUserCode = getCsUserCode();
        

        if (inputFilePath != null) {
            // The file size as decimal text; it stays empty when no input path is given.
            inputFSize = "" + fd.getFileSize(inputFilePath);
        }
        
        /*
            Chave de validação formada por:
            3 últimos caracteres do mac address (quando disponíveis);
            3 primeiros caracteres da versão do copy spider;
            3 últimos caracteres do momento atual.
        */
        
        String vKey = cs_vs_intern.substring(0,3)+now.substring(now.length() - 3);
        
        // The key is the last three MAC characters (only when the MAC has at least three), then
        // the first three version characters, then the last three timestamp characters. For
        // example, with MAC ending "A-2B", version "2.5.1" and a timestamp ending "456", the key
        // is "-2B2.5456". With an empty MAC it is "2.5456". The version must have at least three
        // characters, or substring throws.
        if(pcMac.length() >= 3){
            vKey = pcMac.substring(pcMac.length() - 3) + vKey;
        }
        
        String link = baseLink
                +  (inGetMode? "vKey=" + vKey
                + "&lic=" + lic
                + "&ipL=" + ipLan
                + "&mac=" + pcMac
                + "&vs=" + cs_vs_intern
                + "&lan=" + lang
                + "&iFSz=" + inputFSize
                + "&so=" + userSo
                + "&jVs=" + javaVs
                + "&now=" + now
                + "&msgLog="
                + "&cuc=" + csUserCode : "");

        
        // The map is changed in place, and keys that already exist are overwritten.
        if(vars != null){
            vars.put("CODVALIDACCESS", "ACCESS_CODE_PLACEHOLDER");
            vars.put("vKey", vKey);
            vars.put("lic", lic);
            vars.put("ipL", ipLan);
            vars.put("mac", pcMac);
            vars.put("vs", cs_vs_intern);
            vars.put("lan", lang);
            vars.put("iFSz", inputFSize);
            vars.put("so", userSo);        
            vars.put("jVs", javaVs);
            vars.put("cuc", csUserCode);
        }

       
       
        return link;        
    }
    
    
    /**
     * Cache for getCsUserCodeV2; an empty value means it is not computed yet, so a failed
     * computation is simply retried on the next call.
     */
    private static String csUserCodeV2 = "";
    /**
     * Derives a user code from the MAC and the CPU serial, with dashes removed from the MAC, CPU
     * serial and disk serial. The MAC is encrypted with CryptoAES_, and the result is SHA-1 of the
     * encrypted MAC followed by the CPU serial. The result is cached statically, so after the
     * first non-empty result later calls return it without touching the hardware.
     */
    public static String getCsUserCodeV2() {

        if ((csUserCodeV2 != null) && (!csUserCodeV2.isEmpty())) {
            return csUserCodeV2;
        }

        NetInfo netInfo = new NetInfo();
        ComputerInfo cii = ComputerInfo.getIntance();

        String mac = netInfo.getMacAddress();
        String cpuSerial = "";
        String hdSerial = "";
        String msgLog = "";
        int cont;


        mac = mac.replace("-", "");        

        // Words that appear in error text printed by the serial-reading script instead of a
        // serial; matching is case-sensitive.
        LinkedList<String> listWordsError = new LinkedList<>();

        listWordsError.add("Erro do CScript");
        listWordsError.add("script");
        listWordsError.add("Temp");
        listWordsError.add("AppData");
        listWordsError.add("tempo");
        listWordsError.add("excedido");

        try {
            cpuSerial = cii.getCpuSerial();
            cpuSerial = cpuSerial.replace("-", "");
        } catch (Exception e) {
        }

        try {
            hdSerial = cii.getHdSerial();
            hdSerial = hdSerial.replace("-", "");
        } catch (Exception e) {
        }

        msgLog = cpuSerial.isEmpty() ? "noCpuSerial" : "";
        msgLog = (msgLog.isEmpty() ? "" : " ") + (hdSerial.isEmpty() ? "noHdSerial" : "");

        /*
            Detecta quando o script retorna uma mensagem de erro
            no lugar do numero serial da CPU; nesse caso o serial é descartado.
        */
        cont = 0;
        for (String wordError : listWordsError) {
            if (cpuSerial.contains(wordError)) {
                cont++;
            }
        }

        // Two or more matches are needed before the CPU serial is discarded. For example, text
        // containing both "AppData" and "Temp" scores 2 and is dropped, while a single accidental
        // match keeps the serial.
        if (cont > 1) {
            msgLog = (msgLog.isEmpty() ? "" : " ") + "getHdError:" + cpuSerial.replace("&", "_");
            cpuSerial = "";
        }

        // If encryption fails, the MAC becomes empty, so the hash is taken over the CPU serial
        // alone.
        try {
            mac = CryptoAES_.encrypt(mac);
        } catch (Exception ex) {
            mac = "";
            msgLog = (msgLog.isEmpty() ? "" : " ") + "errorInEncryptCUC1";

        }

        try {
            csUserCodeV2 = HashGenerator.generateSHA1(mac + cpuSerial);
        } catch (Exception ex) {
            csUserCodeV2 = "";
            msgLog = (msgLog.isEmpty() ? "" : " ") + "errorInEncryptCUC2";
        }

        return csUserCodeV2;
    }
    
    /**
     * The current user code, used by cntBaseLink, sendReportToCSScholar and sendStatisticsOnClose;
     * it delegates to the V3 scheme.
     */
    public static String getCsUserCode() {
        return getCsUserCodeV3();
    }

    /**
     * Cache for getCsUserCodeV3, following the same rule: an empty value means it is recomputed on
     * the next call.
     */
    private static String csUserCodeV3 = "";
    /**
     * Concatenates the available identifiers in a fixed order: UUID, motherboard serial,
     * hard-drive serial and CPU serial whenever non-empty, then the disk serial and host name only
     * while fewer than three are collected, then the MAC only while fewer than two are collected.
     * Each lookup failure just leaves its value empty. The order and thresholds decide the code,
     * so changing them changes the code produced for every machine.
     */
    private static String getCsUserCodeV3(){

        if ((csUserCodeV3 != null) && (!csUserCodeV3.isEmpty())) {
            return csUserCodeV3;
        }


        ComputerInfo cii = ComputerInfo.getIntance();

        String uuid = "";
        String hardDriveSerial = "";
        String motherboardSerial = "";
        String hostName = "";
        String cpuSerial = "";
        String hdSerial = "";
        String infoToCode = "";
        String mac = "";

        int infoToCodeCount = 0;

        try {
            uuid = ComputerInfo.getUUID();
        } catch (Exception e) {
        }

        try {
            motherboardSerial = ComputerInfo.getMotherboardSerial();
        } catch (Exception e) {
        }

        try {
            hardDriveSerial = ComputerInfo.getHardDriveSerial();
        } catch (Exception e) {
        }

        try {
            cpuSerial = ComputerInfo.getCpuSerialArrumado();
        } catch (Exception e) {
        }

        try {
            hdSerial = ComputerInfo.getHdSerialArrumado();
        } catch (Exception e) {
        }

        try {
            hostName = cii.getHostName();
        } catch (Exception e) {
        }

        try {
            mac = NetInfo.getNewMac();
        } catch (Exception e) {
        }

        if (!uuid.isEmpty()) {
            infoToCode += uuid;
            infoToCodeCount++;
        }

        if (!motherboardSerial.isEmpty()) {
            infoToCode += motherboardSerial;
            infoToCodeCount++;

        }

        if (!hardDriveSerial.isEmpty()) {
            infoToCode += hardDriveSerial;
            infoToCodeCount++;
        }

        if (!cpuSerial.isEmpty()) {
            infoToCode += cpuSerial;
            infoToCodeCount++;
        }

        // Example: with only the UUID, disk serial and host name available, the count goes 1, 2
        // and then 3, and the MAC is skipped because the count is not below two.
        if (infoToCodeCount < 3 && !hdSerial.isEmpty()) {
            infoToCode += hdSerial;
            infoToCodeCount++;
        }

        if (infoToCodeCount < 3 && !hostName.isEmpty()) {
            infoToCode += hostName;
            infoToCodeCount++;
        }

        if (infoToCodeCount < 2 && !mac.isEmpty()) {
            infoToCode += mac;
            infoToCodeCount++;
        }

        try {
            // The concatenation is encrypted with CryptoCS and then hashed with SHA-1. On failure
            // the cache stays empty, so the next call tries again.
            csUserCodeV3 = HashGenerator.generateSHA1(CryptoCS.encrypt(infoToCode));
        } catch (Exception ex) {
            csUserCodeV3 = "";
        }

        return csUserCodeV3;

    }

    /**
     * Uploads a finished study to the remote analysis endpoint as multipart form data: text fields
     * for identity, license, study and environment, plus the report zip as a file part. It then
     * parses the response as property text. It returns true only when the response holds a
     * non-empty linkRepOpenInCSScholar, which is stored in the study config for openStudyReport.
     * An unconfigured endpoint shows a warning and returns false. Errors while writing the request
     * propagate as IOException; an error opening the response returns false.
     */
    public boolean sendReportToCSScholar(Study study, String userEmail) throws MalformedURLException, IOException {
        if ((ConfigC.CSS_LINK_receivesAnalysis == null) || (ConfigC.CSS_LINK_receivesAnalysis.isEmpty())) {
            DialogCmt.showWarningDialog(null, translator.get("alert"), translator.get("validate.cssLink.invalid"));
            return false;
        }

        boolean ans = false;

        SearchBO searchBO = new SearchBO();
        PropertyValueDAO pvDAO = new PropertyValueDAO();
        NetInfo netInfo = new NetInfo();

        String docName;
        String docDesc = "";
        String chunksSearched = "";
        String userNome = "";

        ConfigC config = study.getConfig();


        String search_mode =  config.getSearchMode() + "";

        // The document name depends on the search mode: web uses the single input file,
        // collusionOneXAll uses the file flagged as main, and any other mode uses the first file
        // in the study's list.
        if (config.getSearchMode() == SearchModeEnum.web) {

            docName = study.getInputFile().getReportName();
        } else if (config.getSearchMode() == SearchModeEnum.collusionOneXAll) {
            
            docName = study.getFileThatIsMainFileFromFiles().getReportName();
            
        } else {

            docName = study.getFiles().getFirst().getReportName();
        }

        String csUserCod = getCsUserCode();
        String licenseKey = configBase.getLicenseKey();
        String studyCod = config.getStudyName();
        String maxSim = searchBO.getGreaterSimilarity(study);
        String language = config.getLanguage();
        String fileLinksToCSS = study.getFileLinksToCSS();
        String cs_version = config.getWelveZaVersion();
        
        // The flags follow one convention: "1" when set and an empty string when not, which is
        // also how removido and usingProxy are sent.
        String falhaDownload = study.hadDownloadFailure() ? "1" : "";
        String falhaConversion = study.hadConversionFailure() ? "1" : "";
        
        String search_ocorrencia = config.getSearch_ocorrencia();
       
        
        String removido = study.getRemoveuHtmlReportInCSS()? "1" : "";    
        
        String javaVs = netInfo.getJavaVersion();
        
        // Only the proxy mode "informSettings" counts as using a proxy.
        String usingProxy = configBase.getProxyMode().equals("informSettings")? "1" : "";
        
        
        
        
        
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        Date dateobj = new Date();

        // The timestamp is joined with "&", so the endpoint constant must already carry a query
        // string.
        String url = ConfigC.CSS_LINK_receivesAnalysis + "&now=" + df.format(dateobj);

        String text = "";

        String charset = "UTF-8";
        String filename = config.getReportZipPath();
        File textFile = new File(filename);
        String boundary = Long.toHexString(System.currentTimeMillis()); // Just generate some unique random value.
        String CRLF = "\r\n"; // Line separator required by multipart/form-data.

        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", ConfigC.getHttpUserAgent());

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Both streams are closed when this block ends, which completes the request body before
        // the response is read. The writer's autoflush only reacts to println, printf and format,
        // not append, so each part ends with an explicit flush. That keeps the text bytes ahead of
        // the raw file bytes written straight to output.
        try (OutputStream output = connection.getOutputStream();
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true)) {

            writer.append("--" + boundary).append(CRLF);
            // Each part is written the same way: boundary line, Content-Disposition with the field
            // name, content type, blank line, value, line break. A new field must follow this
            // order to be parsed as a separate part.
            writer.append("Content-Disposition: form-data; name=\"" + "CODVALIDACCESS" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append("ACCESS_CODE_PLACEHOLDER").append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "csUserCod" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(csUserCod).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "docName" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(docName).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "docDesc" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(docDesc).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "userEmail" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(userEmail).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "userNome" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(userNome).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "licenseKey" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(licenseKey).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "studyCod" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(studyCod).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "maxSim" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(maxSim).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "language" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(language).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "cs_version" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(cs_version).append(CRLF).flush();
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "search_mode" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(search_mode).append(CRLF).flush();
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "falhaD" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(falhaDownload).append(CRLF).flush();
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "falhaC" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(falhaConversion).append(CRLF).flush();
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "search_ocorrencia" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(search_ocorrencia).append(CRLF).flush();
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "removido" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(removido).append(CRLF).flush();            
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "linksDownloaded" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(fileLinksToCSS).append(CRLF).flush();

            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "usingProxy" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(usingProxy).append(CRLF).flush();
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "javaVs" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(javaVs).append(CRLF).flush();

            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "chunksSearched" + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
            writer.append(CRLF).append(chunksSearched).append(CRLF).flush();            
            
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + "arquivo" + "\"; filename=\"" + textFile.getName() + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF); // Text file itself must be saved in this charset!
            writer.append(CRLF).flush();
            // The zip bytes bypass the writer and go directly to the underlying stream, which is
            // why the writer is flushed just before and output just after.
            Files.copy(textFile.toPath(), output);
            output.flush(); // Important before continuing with writer!
            writer.append(CRLF).flush(); // CRLF is important! It indicates end of boundary.

            // End of multipart/form-data.
            writer.append("--" + boundary + "--").append(CRLF).flush();
        }

        // The response body is read line by line into text with newline separators; a read error
        // keeps whatever lines were already collected.
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        } catch (IOException disable) {
            disable.getMessage();
            return ans;
        }
        try {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                text = text + inputLine + "\n";
            }
        } catch (IOException exception) {
            exception.getMessage();
        }
        try {
            in.close();
        } catch (IOException exception) {

        }

        // The response is parsed as property text, and only the linkRepOpenInCSScholar key is
        // used.
        PropertyValueC pv = pvDAO.texToPropertyValue(text);
        String linkRepOpenInCSScholar = pv.get("linkRepOpenInCSScholar");

        // The stored link is cleared first, so a response without a link leaves no earlier link
        // behind for openStudyReport.
        study.getConfig().setLinkRepOpenInCSScholar("");
        if ((linkRepOpenInCSScholar != null) && (!linkRepOpenInCSScholar.isEmpty())) {
            study.getConfig().setLinkRepOpenInCSScholar(linkRepOpenInCSScholar);
            ans = true;
        }

        return ans;  
        
    }

       
    public boolean emailEValido(String email) {

        if ((email == null) || (email.isEmpty())) {
            return false;
        }

            String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
            Pattern p = Pattern.compile(ePattern);
            Matcher m = p.matcher(email);
            return m.matches();
    
    }    
    
    /**
     * Opens the remote link, with the configured language appended as changeLang, only when the
     * open mode is CSSCHOLAR, a link was stored by sendReportToCSScholar and the HTML report was
     * not removed. Otherwise it opens the local preview main file. A null study is ignored.
     */
    public void openStudyReport(Study study, Stage stage ){

        if (study == null) {
            return;
        }

        String linkRepOpenInCSScholar = study.getConfig().getLinkRepOpenInCSScholar();

        if ((study.getConfig().getModeToOpenReport().equals(EnumModeToOpenReport.CSSCHOLAR))
                && (linkRepOpenInCSScholar != null) && (!linkRepOpenInCSScholar.isEmpty()) && (!study.getRemoveuHtmlReportInCSS())) {
            openInBrowser(linkRepOpenInCSScholar + "&changeLang=" + configBase.getLanguage(), stage);

        } else {

            String link = study.getConfig().getPreviewFilesMain();

            openInBrowser("file:///" + link.replace(" ", "%20"), stage);
        }

    }
    
    /**
     * Opens path in the configured browser or in the system default. A configured browser path
     * that does not exist shows a warning. An existing one is launched with the browser path and
     * the target quoted. With no browser configured, it uses Desktop.browse when supported and
     * otherwise warns. Any exception becomes a warning that includes the path and the message,
     * worded by whether a browser was configured.
     */
    public void openInBrowser(String path, Stage stage) {

        String defaultBrowser = null;

        // Para funcionar a ida da função Desktop.getDesktop().browse(new URI(path));
        path = path.replace("\\", "/");

        try {

            defaultBrowser = configBase.getDefaultBrowser();

            if ((!defaultBrowser.isEmpty())
                    && (!new FileDAO().fileExists(defaultBrowser))) {

                DialogCmt.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser.configuredBrowserDoesNotExist"));

            } else if (!defaultBrowser.isEmpty()) {

                Runtime.getRuntime().exec("\"" + defaultBrowser + "\" \"" + path + "\"");
            } else if (!Desktop.isDesktopSupported()) {

                DialogCmt.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser.WithoutDefault"));

            } else {

                Desktop.getDesktop().browse(new URI(path));

            }

        } catch (Exception ex) {

            if ((defaultBrowser != null) && (!defaultBrowser.isEmpty())) {
                DialogCmt.showWarningDialog(stage, translator.tryGet("alert"), translator.tryGet("erro_when_try_open_in_browser") + ": " + path + " (" + ex.getMessage() + ")");
            } else {
                DialogCmt.showWarningDialog(stage, translator.tryGet("alert"), translator.tryGet("erro_when_try_open_in_browser.WithoutDefault") + ": " + path + " (" + ex.getMessage() + ")");
            }
        }
    }    
    
    
    /**
     * Sends closing statistics only when the usage link is configured: license key, user code,
     * license type, searching time, other time, studies added and version. The other time is total
     * minus searching, so totalTime 600 and timeSearching 150 send ts=150 and tw=450. The response
     * is discarded, and connection failures are swallowed, so closing never fails here.
     */
    public void sendStatisticsOnClose(int totalTime, int timeSearching, String tipoLicenca, int studiesAdded) {

        if ((ConfigC.getCSUseLink() == null) || (ConfigC.getCSUseLink().isEmpty())) {
            return;
        }

        try {
            UrlDAO fileDAO = new UrlDAO();
            String CSStatisticLinkOnClose = "https://stats.example/cs-statistic-on-close.php?";
            
            HashMap<String, String> vars = new HashMap<>();

            vars.put("CODVALIDACCESS", "ACCESS_CODE_PLACEHOLDER");
            vars.put("ch", configBase.getLicenseKey());
            vars.put("cuc", getCsUserCode());
            vars.put("tl", tipoLicenca);
            vars.put("ts", "" + timeSearching);
            vars.put("tw", "" + (totalTime - timeSearching));
            vars.put("sa", "" + studiesAdded);
            vars.put("vs", "" + ConfigC.getVersion());         

            fileDAO.getUrlContent(CSStatisticLinkOnClose, vars);
        } catch (CmtExceptionUrlConnection exceptionUrlConnection) {

        }

    }
        
    /**
     * Builds a new list with one InputFile per view, in the same order, copying the name, type and
     * main-file flag. The view list is not modified, and an empty list gives an empty result.
     */
    public static LinkedList<InputFile> inputFileViewsToInputFiles(ObservableList<InputFileView> inputFileList ) {

        LinkedList<InputFile> files = new LinkedList<>();
        
        for (InputFileView inputFileView : inputFileList) {
            InputFile file = new InputFile(inputFileView.getInputFileName(), inputFileView.getInputFileType() );
            file.setIsMainFile(inputFileView.getIsMainFile());
            files.add(file);
        }
                
        return files;
    }    
    
}
