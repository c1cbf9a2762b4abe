package br.com.welveZa.gui.v15;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.enums.EnumModeToOpenReport;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.util.ComputerInfo;
import br.com.welveZa.common.util.Crypto2;
import br.com.welveZa.common.util.CryptoAES_;
import br.com.welveZa.common.util.CryptoCS;
import br.com.welveZa.common.util.HashGenerator;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.util.NetInfo;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.json.simple.JSONObject;

public class WelveZaCntNew {

	private ConfigC configBase;
	private Study study;
	private final CSGuiMain cSGuiMain;

	public WelveZaCntNew(CSGuiMain cSGuiMain, ConfigC config) {
		this.cSGuiMain = cSGuiMain != null ? cSGuiMain : new CSGuiMain();

		configBase = config != null ? config : new ConfigC();
	}

	public ConfigC getConfigBase() {
		return configBase;
	}

	public void setConfigBase(ConfigC configBase) {
		this.configBase = configBase;
	}

	/**
	 * This method tests whether or not the internet is accessible. The links are tried in order until one of them returns content. If
	 * none does, false is returned.
	 * 
	 * @return boolean
	 * @throws CmtException
	 */
	public boolean canAccessTheInternet() throws CmtException {

		boolean ans = false;

		ArrayList<String> linksToTest = new ArrayList<>();

		linksToTest.add("https://code.jquery.com/jquery-1.10.2.min.js");
		linksToTest.add("https://cdn.jsdelivr.net/bootswatch/3.0.2/cerulean/bootstrap.min.css");
		linksToTest.add("https://maxcdn.bootstrapcdn.com/bootstrap/4.0.0/js/bootstrap.min.js");
		linksToTest.add("https://cdnjs.cloudflare.com/ajax/libs/popper.js/1.12.9/umd/popper.min.js");
		linksToTest.add("https://bootswatch.com/4/united/bootstrap.css");
		linksToTest.add("https://www.w3schools.com/");
		linksToTest.add("https://en.wikipedia.org/wiki/Main_Page");

		// Links are tried in order and the first non-empty response wins. An empty body or a
		// connection error moves on to the next link.
		for (String link : linksToTest) {
			try {
				String urlContent = new UrlDAO().getUrlContent(link, null, null, 20);
				if (urlContent == null || urlContent.equals("")) {
					continue;
				} else {
					ans = true;
					break;
				}
			} catch (CmtExceptionUrlConnection connection) {
				continue;
			}
		}

		return ans;

	}

	/**
	 * Method that asks whether or not you want to register the previous study.
	 * 
	 * @param studyAux
	 * @param stageParent 
	 * @return ButtonBar.ButtonData
	 */
	private ButtonData wantToExportPreviousReports(Study studyAux,Stage stageParent) {

		// The user is asked only when the previous study succeeded and its report was not saved.
		// Null means no question was asked, which is distinct from any answer.
		if (studyAux != null && studyAux.getStatus().equals(StudyStatusEnum.success) && !studyAux.getConfig().savedReport()) {

			String confirmTitle = Translator.trans("alert");

			String confirmLabel = Translator.trans("results_are_not_saved_want_to_save");

			// Translations hold a literal backslash-n sequence, which is replaced here with a real
			// line break.
			confirmLabel = confirmLabel.replace("\\n", "\n");

			ButtonData response = MyAlert.showConfirmDialogYesNoCancel(stageParent, "WelveZa - " + confirmTitle, confirmLabel);

			return response;
		}

		return null;
	}

	/**
	 * Shows the Program About
	 */
	public void showAboutProgram(Stage stage) {

		String msgLabel = Translator.trans("menu_help_text_about_WelveZa");
		msgLabel = msgLabel.replace("\\n", "\n");

		String title = "WelveZa - " + Translator.trans("about");
		String msg = Translator.trans("developers") + ":\nJane Roe\nJohn Doe\n\n" + Translator.trans("version") + ": "
				+ configBase.getWelveZaVersion() + "\n\n" + ConfigC.CS_SITE + "\n\n" + msgLabel;

		MyAlert.showDialogWithoutType(stage, title, msg);

	}

	/**
	 * Opens the Directory Chooser dialog
	 * 
	 * @param initialDirectory
	 * @param stage
	 * @return
	 */
	public String selectDirectory(String initialDirectory, Stage stage) {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle(Translator.trans("cs.gui.btnOpSelectPath"));

		if (initialDirectory != null && new FileDAO().isDirectory(initialDirectory)) {
			File defaultDirectory = new File(initialDirectory);
			chooser.setInitialDirectory(defaultDirectory);
		}

		File selectedDirectory = chooser.showDialog(stage);

		if (selectedDirectory == null) {
			return null;
		} else {
			// The returned path always ends in a backslash. Null means the dialog was cancelled.
			return selectedDirectory.toString() + "\\";
		}

	}

	public void resetMainLogs() {
		if (cSGuiMain != null) {
			// The logs are reset on the JavaFX thread, so this method can be called from worker
			// threads.
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					cSGuiMain.resetLogs();

				}
			});
		}
	}

	/**
	 * Generates an alphanumeric code that is unique for each computer.
	 * 
	 * @return Returns a string of this type:
	 *         "2ef35589d44af8168c697cf8463750b731b8" (this is an example)
	 */
	private static String csUserCodeV2 = "";

	public static String getCsUserCodeV2() {

		// An empty cache means the code was never computed or the last attempt failed, so both
		// cases recompute.
		if (csUserCodeV2 != null && !csUserCodeV2.isEmpty()) {
			return csUserCodeV2;
		}

		NetInfo netInfo = new NetInfo();
		ComputerInfo cii = ComputerInfo.getIntance();

		String mac = netInfo.getMacAddress(); // Get mac of this computer.
		String cpuSerial = "";
		String hdSerial = "";
		String msgLog = "";

		mac = mac.replace("-", "");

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

		msgLog = cpuSerial.isEmpty() ? "noCpuSerial" : ""; // Don't expect this happen!
		msgLog = (msgLog.isEmpty() ? "" : " ") + (hdSerial.isEmpty() ? "noHdSerial" : ""); // Don't expect this happen!

		// A serial containing several of these words is an error message, not a serial
		int cont = 0;
		// A cpuSerial that contains more than one of these words is discarded. For example, a
		// value containing both "script" and "Temp" gives cont 2 and is cleared. A single match is
		// kept.
		for (String wordError : listWordsError) {

			if (cpuSerial.contains(wordError)) {
				cont++;

			}

		}

		if (cont > 1) {
			msgLog = (msgLog.isEmpty() ? "" : " ") + "getHdError:" + cpuSerial.replace("&", "_");
			cpuSerial = "";
		}

		// Encode mac info
		try {
			// If encryption fails, the mac is cleared and the code is built from cpuSerial alone.
			mac = CryptoAES_.encrypt(mac);
		} catch (Exception ex) {
			mac = "";
			// Don't expect this happen
			msgLog = (msgLog.isEmpty() ? "" : " ") + "errorInEncryptCUC1";

		}

		try {
			csUserCodeV2 = HashGenerator.generateSHA1(mac + cpuSerial);

		} catch (Exception ex) {
			csUserCodeV2 = "";
			// Don't expect this happen:
			msgLog = (msgLog.isEmpty() ? "" : " ") + "errorInEncryptCUC2";
		}

		return csUserCodeV2;
	}

	public static String getCsUserCode() {
		return getCsUserCodeV3();
	}

	private static String csUserCodeV3 = "";

	/**
	 * Builds the machine code from hardware identifiers and caches it in a static field. The
	 * pieces are joined in a fixed order of preference, so reordering or adding a source changes
	 * the code produced for the same computer. Every lookup may fail; a failure leaves that piece
	 * empty and it is skipped.
	 */
	private static String getCsUserCodeV3() {
		// If it was already created it will be returned to save time.
		if (csUserCodeV3 != null && !csUserCodeV3.isEmpty()) {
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

		// Obs.: Preferencia:
		// uuid;
		// motherboardSerial;
		// hardDriveSerial;
		// cpuSerial;
		// hdSerial;
		// hostName;
		// mac;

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

		// Preferencia:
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

		// The hdSerial and hostName pieces are only fallbacks, added while fewer than three pieces
		// have been gathered. For example, with uuid, motherboardSerial and cpuSerial found but
		// hardDriveSerial empty, the count is already 3, so hdSerial, hostName and mac are all
		// left out.
		if (infoToCodeCount < 3 && !hdSerial.isEmpty()) {
			infoToCode += hdSerial;
			infoToCodeCount++;
		}

		if (infoToCodeCount < 3 && !hostName.isEmpty()) {
			infoToCode += hostName;
			infoToCodeCount++;
		}

		// The mac is used only when fewer than two pieces were found, so a machine with stable
		// serials does not depend on its network adapter.
		if (infoToCodeCount < 2 && !mac.isEmpty()) {
			infoToCode += mac;
			infoToCodeCount++;
		}

		try {
			// The joined text is encrypted before it is hashed. If either step throws, the cache
			// stays empty and the next call computes the code again.
			csUserCodeV3 = HashGenerator.generateSHA1(CryptoCS.encrypt(infoToCode));
		} catch (Exception ex) {
			csUserCodeV3 = "";
		}

		return csUserCodeV3;

	}

	/**
	 * Sends to CSScholar a zip file.
	 * 
	 * @param study
	 * @param userEmail
	 * @return A boolean data indicating if operation sed was successful
	 * @throws Exception
	 */
	public boolean sendReportToCSScholar(Study study, String userEmail) throws Exception {
		if (ConfigC.CSS_LINK_receivesAnalysis == null || ConfigC.CSS_LINK_receivesAnalysis.isEmpty()) {
			MyAlert.showWarningDialog(null, Translator.trans("alert"), Translator.trans("validate.cssLink.invalid"));
			return false;
		}

		boolean ans = false;

		ConfigC config = study.getConfig();

		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		// The timestamp is appended with "&", so the configured link must already contain a query
		// string.
		String url = ConfigC.CSS_LINK_receivesAnalysis + "&now=" + df.format(new Date());

		ArrayList<String> attachments = new ArrayList<>();

		attachments.add(config.getReportZipPath());

		HashMap<String, String> postVars = new HashMap<>();

		JSONObject varsTosendInPost = new JSONObject();
		varsTosendInPost.put("CODVALIDACCESS", "YOUR_ACCESS_CODE");
		varsTosendInPost.put("csUserCod", "" + getCsUserCode());
		varsTosendInPost.put("docName", "" + study.getMainFile().getReportName());
		varsTosendInPost.put("docDesc", "");
		varsTosendInPost.put("userEmail", "" + userEmail);
		varsTosendInPost.put("userNome", "");
		varsTosendInPost.put("licenseKey", "" + configBase.getLicenseKey());
		varsTosendInPost.put("studyCod", "" + config.getStudyName());
		varsTosendInPost.put("maxSim", "" + study.getGreaterSimilarity());
		varsTosendInPost.put("language", "" + config.getLanguage());
		varsTosendInPost.put("cs_version", "" + config.getWelveZaVersion());
		varsTosendInPost.put("search_mode", "" + config.getSearchMode());
		varsTosendInPost.put("falhaD", study.hadDownloadFailure() ? "1" : "");
		varsTosendInPost.put("falhaC", study.hadConversionFailure() ? "1" : "");
		varsTosendInPost.put("search_ocorrencia", "" + config.getSearch_ocorrencia());
		varsTosendInPost.put("removido", "");
		varsTosendInPost.put("linksDownloaded", "" + study.getFileLinksToCSS());
		// Flags are sent as "1" when set and as an empty string otherwise.
		varsTosendInPost.put("usingProxy", configBase.getProxyMode().equals("informSettings") ? "1" : "");
		varsTosendInPost.put("javaVs", "" + new NetInfo().getJavaVersion());
		varsTosendInPost.put("chunksSearched", "");
		varsTosendInPost.put("report_version", "" + 4);
		varsTosendInPost.put("filesAreDecrypted", "" + 1);
		// A study that is still in the sendingToScholar state is reported to the server as
		// success.
		varsTosendInPost.put("status", "" + (study.getStatus() == (StudyStatusEnum.sendingToScholar) ? StudyStatusEnum.success : study.getStatus()).toString());

		// Only the "vars" field is encrypted. The response comes back encrypted as well and is
		// decrypted before being parsed as property values.
		String varsEnc = Crypto2.encrypt(varsTosendInPost.toJSONString());

		postVars.put("vars", varsEnc); // Esse é o unico campo que queremos criptografado

		String text = new UrlDAO().getUrlContent(url, postVars, attachments);

		// Decifra a resposta
		text = Crypto2.decrypt(text);

		PropertyValueC pv = new PropertyValueDAO().texToPropertyValue(text);
		String linkRepOpenInCSScholar
		
		
		= pv.get("linkRepOpenInCSScholar");

		// Success depends only on the response carrying linkRepOpenInCSScholar. The stored link
		// gets the current language appended so the page opens in the user's language.
		if (linkRepOpenInCSScholar != null && !linkRepOpenInCSScholar.isEmpty()) { // If the response came well, the study indicates that the report has been recorded in Scholar
			study.getConfig().setLinkRepOpenInCSScholar(linkRepOpenInCSScholar + "&changeLang=" + configBase.getLanguage());
			ans = true;
		}

		return ans;
	}

	/**
	 * Checks whether a given string represents an email
	 * 
	 * @return
	 */
	public boolean emailEValido(String email) {
		if (email == null || email.isEmpty())
			return false;
		// The domain part is either a bracketed four-part numeric literal, each part one to three
		// digits, or labels ending in a top-level part of at least two letters.
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern p = Pattern.compile(ePattern);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * Opens a study report, in the browser when it was sent to CSScholar.
	 * 
	 * @param study
	 * @param stage 
	 */
	public void openStudyReport(Study study, Stage stage) throws Exception {

		if (study == null)
			return;

		String reportLink = study.getConfig().getLinkRepOpenInCSScholar();

		boolean shouldOpenReportInCSScholar = configBase.getModeToOpenReport() == EnumModeToOpenReport.CSSCHOLAR;

		// The report opens in the browser only when all three hold: the open mode is CSSCHOLAR,
		// the study was sent to Scholar, and the stored link starts with "http". Otherwise the
		// local HTML view is used.
		if (shouldOpenReportInCSScholar && study.getConfig().sendReportToScholar() && reportLink.startsWith("http")) {// If you sent it to the Scholar, open it there
			openInBrowser(reportLink, stage);
			return;
		}

		// For now, you will only open the reports without processing them
		ReportView reportView = new ReportView(0, study.getConfig().getStudyName(), 0L, true, true);
		reportView.setLastModifiedString(study.getConfig().getStudyName());
		reportView.setInputFileName(study.getInputFileView().getInputFileName());
		reportView.setReportVersion(4);

		ViewHtmlReportController.loadWebPage(reportView, CSGuiMain.stageMain);
	}

	/**
	 * Opens path to URL in OS default navigator (ie: chrome, firefox, etc.)
	 * 
	 * @param path:
	 *            URL do path/site.
	 * @param stage 
	 */
	public void openInBrowser_OLD(String path, Stage stage) {

		String defaultBrowser = null;

		path = path.replace("\\", "/");

		try {
			defaultBrowser = configBase.getDefaultBrowser();

			if(!defaultBrowser.isEmpty() && !new FileDAO().fileExists(defaultBrowser)) {
				MyAlert.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser.configuredBrowserDoesNotExist"));
			}else if (!defaultBrowser.isEmpty()) { // What if the informed browser exists?
				Runtime.getRuntime().exec(new String[] { defaultBrowser, path });
			} else if (!Desktop.isDesktopSupported()) {
				MyAlert.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser.WithoutDefault"));
			} else {
				Desktop.getDesktop().browse(new URI(path));

			}

		} catch (Exception e) {

			if (defaultBrowser != null && !defaultBrowser.isEmpty()) {
				MyAlert.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser") + ": " + path + " ("+e.getMessage()+")");
			} else {
				MyAlert.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser.WithoutDefault") + ": " + path+" ("+e.getMessage()+")");
			}

			return;
		}

	}

	/**
	 * Opens path to URL in OS default navigator (ie: chrome, firefox, etc.)
	 * 
	 * @param path:
	 *            URL do path/site.
	 * @param stage 
	 */
	public void openInBrowser(String path, Stage stage) {

		// Backslashes are turned into forward slashes so local paths become usable as a URL
		// argument.
		path = path.replace("\\", "/");

		try {

			String defaultBrowser = configBase.getDefaultBrowser(); // Browser already configured by the user (may be empty)

			// A browser configured by the user always takes priority over detection. If its file
			// is missing, the user is warned and taken to the option where it is set.
			if (!defaultBrowser.isEmpty()) {

				if(!new FileDAO().fileExists(defaultBrowser)) {
					MyAlert.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser.configuredBrowserDoesNotExist"));

					// Abre opcao onde se configura o Default Browser
					CSGuiMain.openOptions_("tabOpGeneral", "txOpDefaultBrowser");
				}else {
					Runtime.getRuntime().exec(new String[] { defaultBrowser, path });
				}

			} else {

				String detectedBrowser = detectBrowser(); //Seek to detect browser.

				//If you have successfully detected the browser do:
				try {
					// A failed detection is thrown into the catch below, so "not found" and
					// "failed to launch" share one warning. The thrown message is empty, so no
					// "ERRO" line is added in that case.
					if (!(detectedBrowser != null && !detectedBrowser.isEmpty())) {
						throw new Exception("");
					}

					Runtime.getRuntime().exec(new String[] { detectedBrowser, path });

				} catch (Exception e) { //Se não conseguiu abrir utilizando browser detectado

					MyAlert.showWarningDialog(stage, Translator.trans("alert"), Translator.trans("erro_when_try_open_in_browser.WithoutDefault")+(e.getMessage().isEmpty()?"":"\nERRO: "+e.getMessage()));

					//Abre opcao onde se configura o Default Browser
					CSGuiMain.openOptions_("tabOpGeneral", "txOpDefaultBrowser");

				}//Fim do catch

			}//Fim do else

		} catch (Exception e) {
			MyAlert.showWarningDialog(stage, Translator.trans("alert"), e.getMessage());
		}

	}

	/**
	 * Method that sends statistics to the statistics server
	 * 
	 * @param totalTime
	 * @param timeSearching
	 * @param tipoLicenca
	 * @param studiesAdded
	 */
	public void sendStatisticsOnClose(int totalTime, int timeSearching, String tipoLicenca, int studiesAdded) {

		// Nothing is sent unless getCSUseLink is set. Connection failures are ignored.
		if(ConfigC.getCSUseLink()==null || ConfigC.getCSUseLink().isEmpty()) {
			return;
		}

		try {

			String CSStatisticLinkOnClose = "http://stats.example/cs-statistic-on-close.php?";

			HashMap<String, String> vars = new HashMap<>();

			vars.put("CODVALIDACCESS", "YOUR_ACCESS_CODE");
			vars.put("ch", configBase.getLicenseKey());
			vars.put("cuc", getCsUserCode());
			vars.put("tl", tipoLicenca);
			vars.put("ts", "" + timeSearching);
			// The tw value is the time not spent searching. For example, 600 total and 150
			// searching gives 450.
			vars.put("tw", "" + (totalTime - timeSearching));
			vars.put("sa", "" + studiesAdded);
			vars.put("vs", "" + ConfigC.getVersion());

			new UrlDAO().getUrlContent(CSStatisticLinkOnClose, vars);
		} catch (CmtExceptionUrlConnection connection) {

		}

	}

	/**
	 * Generates a list of input files from an InputFileView structure
	 * 
	 * @param inputFileList
	 * @return
	 */
	public static LinkedList<InputFile> inputFileViewsToInputFiles(ObservableList<InputFileView> inputFileList) throws CmtExceptionIO {

		LinkedList<InputFile> files = new LinkedList<>();

		for (InputFileView inputFileView : inputFileList) {
			// Input order and the main-file flag are preserved.
			InputFile file = new InputFile(inputFileView.getInputFileName(), inputFileView.getInputFileType());
			file.setIsMainFile(inputFileView.getIsMainFile());
			files.add(file);
		}

		return files;
	}

	/**
	 * This method tries to detect the browser based on a certain order of preference. Returns a string with the path to the first browser found in the default installation folder for Windows. If it does not find any installed, it returns an empty string.
	 * 
	 * @return
	 */
	private String detectBrowser() {
		FileDAO fileDAO = new FileDAO();

		// Preferencia de abertura
		ArrayList<String> browsersSeq = new ArrayList<>();
		browsersSeq.add("chrome");
		browsersSeq.add("firefo");
		browsersSeq.add("msedge"); // Microsoft Edge
		browsersSeq.add("ie.htt");

		// Tries to start with the default browser that the user has configured in the system:
		String browserKey = getDefaultBrowserOfUser(); //Ex.: "Chrome-35C3D49C6C2BE786"; //Ex2.: Edge-E2X27BRQCUHK3LUSGDGM4QQHOM

		// The registry association is tried first. An empty or missing path falls back to the
		// fixed install folders.
		try {
			String browserPathAux = getDefaultBrowserPathByBrowserKey(browserKey);

			if (!browserPathAux.isEmpty() && fileDAO.fileExists(browserPathAux)) {
				return browserPathAux;
			}
		} catch (Exception e) {

		}

		// Adapt the key so that it is equal to those that will be pieced together
		browserKey = browserKey.trim().toLowerCase();
		// The key is cut to six lowercase characters to match the keys used below. For example,
		// "Chrome-35C3D49C6C2BE786" becomes "chrome". "Edge-E2X27..." becomes "edge-e", which has
		// no paths, so the search falls through to the other browsers.
		browserKey = browserKey.substring(0, Math.min(6, browserKey.length()));

		// Puts at the beginning of the sequence of the browsers the one set as default
		if (browserKey != null && !browserKey.isEmpty()) {
			// The key is removed first so it appears only once after being moved to the front.
			browsersSeq.remove(browserKey);
			browsersSeq.add(0, browserKey);
		}

		// Browsers paths.
		HashMap<String, String> browsersPathMap = new HashMap<>();

		// Chrome
		browsersPathMap.put("chrome-1", "C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe");
		browsersPathMap.put("chrome-2", "C:\\Program Files (x86)\\Google\\Chrome\\Application\\chrome.exe");

		// Firefox
		browsersPathMap.put("firefo-1", "C:\\Program Files\\Mozilla Firefox\\firefox.exe");
		browsersPathMap.put("firefo-2", "C:\\Program Files (x86)\\Mozilla Firefox\\firefox.exe");

		// microsoft explorer new
		browsersPathMap.put("msedge-1", "C:\\Program Files (x86)\\Microsoft\\Edge\\Application\\msedge.exe");

		// microsoft explorer old
		browsersPathMap.put("ie.htt-1", "C:\\Program Files\\Internet Explorer\\iexplore.exe");
		browsersPathMap.put("ie.htt-2", "C:\\Program Files (x86)\\Internet Explorer\\iexplore.exe");

		String browserPath;

		// Try to detect browser:
		for (String browser : browsersSeq) {

			// Each browser has at most two install paths, suffixed -1 and -2. A missing entry,
			// such as msedge-2, yields null and is skipped.
			for (int i = 1; i < 3; i++) {

				browserPath = browsersPathMap.get(browser + "-" + i);

				if (browserPath != null && fileDAO.fileExists(browserPath)) {
					return browserPath;
				}

			}

		}

		return "";
	}

	/**
	 * Attempts to identify which is the default browser of the computer of the user for windows. If it does not find it, returns a blank string.
	 * 
	 * @return
	 */
	private static String getDefaultBrowserOfUser() {

		Process process = null;
		Scanner scanner = null;

		try {

			process = Runtime.getRuntime().exec("reg query \"HKCU\\Software\\Microsoft\\Windows\\Shell\\Associations\\UrlAssociations\" -v Progid -s");
			scanner = new Scanner(process.getInputStream());

			while (scanner.hasNextLine()) {

				String line = scanner.nextLine().trim().toLowerCase();

				// The ProgId value is on the line after the http UserChoice key. Stripping the
				// "ProgId" and "REG_SZ" labels leaves only the value.
				if (line.equals("hkey_current_user\\software\\microsoft\\windows\\shell\\associations\\urlassociations\\http\\userchoice")) {

					String key = scanner.nextLine();

					key = key.replaceAll("(?i)progid", "").replaceAll("(?i)reg_sz", "").trim();
					return key;
				}

			}

			return "";

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {

			if (scanner != null) {
				try {
					scanner.close();
				} catch (Exception ce) {
				}
			}

			if (process != null) {
				try {
					process.destroy();
				} catch (Exception pe) {
				}
			}

		}

	}

	/**
	 * Method that returns the path to a browser (executable program) by searching for the key where it was defined on the computer. Returns a blank string if the value is not found.
	 * 
	 * @param browserKey
	 *            string searched as key on the computer
	 * @return
	 */
	private static String getDefaultBrowserPathByBrowserKey(String browserKey) {

		// Returns "\"C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe\" \"%1\""

		Process process = null;
		Scanner scanner = null;

		try {

			// findstr narrows the ftype output to lines with the key. Only a line of the form
			// key="path" is accepted.
			String comando = "cmd.exe /c ftype | findstr " + browserKey;
			process = Runtime.getRuntime().exec(comando);

			scanner = new Scanner(process.getInputStream());

			while (scanner.hasNextLine()) {

				String line2 = scanner.nextLine().trim();

				if (line2.startsWith(browserKey + "=\"")) {

					String browserPath = line2.substring((browserKey + "=\"").length());
					// The path ends at the closing quote, which drops arguments such as "%1".
					browserPath = browserPath.substring(0, browserPath.indexOf("\""));

					return browserPath;

				}

			}

			return "";

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {

			if (scanner != null) {

				try {
					scanner.close();
				} catch (Exception ce) {
				}

			}

			if (process != null) {
				try {
					process.destroy();
				} catch (Exception pe) {
				}
			}

		}

	}

	/**
	 * This method is responsible for finding out what the default browser is installed on the computer. Returning only the name of the browser (ex.: Chrome, IE, Firefox), without the version and path. Accepted only in Windows with the registry.
	 * 
	 * @return
	 */
	public static String getDefaultBrowserNameOfSystem() {

		try {

			Process process = Runtime.getRuntime().exec("REG QUERY HKEY_CLASSES_ROOT\\http\\shell\\open\\command");

			Scanner kb = new Scanner(process.getInputStream());

			while (kb.hasNextLine()) {

				// Search whether there is a program defined to handle http requests (usually a browser).
				String registry = kb.nextLine().replaceAll("\\\\", "/").trim();

				// The pattern captures the text after the last slash up to the first dot. For
				// example, ".../chrome.exe" gives "chrome", which is then capitalised to "Chrome".
				Pattern pattern = Pattern.compile("/(?=[^/]*$)(.+?)[.]");
				Matcher matcher = pattern.matcher(registry);

				if (matcher.find()) {
					kb.close();

					// Retorna navegador
					String defaultBrowser = matcher.group(1);
					defaultBrowser = defaultBrowser.substring(0, 1).toUpperCase() + defaultBrowser.substring(1, defaultBrowser.length());

					return defaultBrowser;
				}

			}

			kb.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// On failure this returns an error text, not an empty string, so callers cannot test for
		// emptiness.
		return "Error: Unable to get default browser";
	}

	public void openLinkAboutTheLicenses(Stage stage) {

		// The page opens in English only for "en_us"; every other language gets the pt-br page.
		openInBrowser("https://vendor.example/main/" + (configBase.getLanguage().equals("en_us") ? "en" : "pt-br") + "/license", stage);

	}

	public void showMessageFeatureNotAvailableForTheFreeLicense(Stage stage) {

		ButtonData response = MyAlert.showConfirmDialogYesNo(stage, Translator.trans("msg.information"),
				Translator.trans("msg.featureNotAvailableForTheFreeLicense"));

		if (response == ButtonData.YES) {
			openLinkAboutTheLicenses(stage);
		}

	}

	public static void bringStageToTheFront(Stage stage) {
		if(stage!=null) {

			try {
				// Switching always-on-top on and then off raises the window without leaving it
				// pinned above others.
				stage.setAlwaysOnTop(true);
				stage.setAlwaysOnTop(false);
			}catch(Exception e) {
				
			}

		}

	}

	/**
	 * This method writes the start file used by the launcher.
	 */
	protected static void saveCSStartFile() {

		try {
			new FileDAO().saveToFile("started", ConfigC.get_path_to_start_file_to_launcher(),null);
		} catch (Exception e) {
			MyAlert.showErrorDialog(CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
		}

	}

	/**
	 * This method removes the start file used by the launcher.
	 */
	private static void deleteCSStartFile() {

		try {
			new FileDAO().deleteFile(ConfigC.get_path_to_start_file_to_launcher());
		} catch (Exception e) {

		}

	}

	/**
	 * This method terminates the app and removes the start file.
	 * 
	 * @param status
	 */
	public static void exitApp(int status) {

		// The single-argument form always writes the start file before exiting.
		exitApp(status, true);

	}

	/**
	 * This method terminates the app and removes the start file, optionally writing it first.
	 * 
	 * @param status
	 * @param saveCSStartFile
	 */
	public static void exitApp(int status, boolean saveCSStartFile) {

		// When requested, the start file is written and kept for two seconds. It is always deleted
		// before the process exits.
		if (saveCSStartFile) {

			try {
				saveCSStartFile(); //Refresca path de start do CS
				Thread.sleep(2000);
			} catch (Exception e) {
			}

		}

		deleteCSStartFile();

		System.exit(status);

	}

}
