/*
 * Holds the program configuration as key=value maps. loadConfig must run first: it fills the
 * static fields (site links, version, user agent, cripF, the se_ engine keys) from the program
 * file, and builds the instance map prop from the program file with the user file laid over it.
 * Most typed getters and setters go through get and set, which turn a missing key into "" and any
 * value into text. updateTheConfigFile writes back only the non-study keys whose values differ
 * from the program file. clone copies prop, so a study can change its copy while static state
 * stays shared by every instance.
 */
package br.com.welveZa.common.vo;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.enums.EnumModeToOpenReport;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.webSearch.SearchEngineConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Configuração do programa. Os valores ficam em arquivos chave=valor lidos pelo PropertyValueDAO: o arquivo
 * do programa (config/configProgram.txt, com os valores padrão) e, por cima dele, o arquivo do usuário
 * (configUser.txt na pasta do usuário), que o programa grava.
 */
public class ConfigC implements Cloneable {

	private static final String SEP = File.separator;
	private static final String CONFIG_FILE_NAME_PROGRAM = "configProgram.txt";
	private static final String CONFIG_FILE_NAME_USER = "configUser.txt";
	/** Chaves que valem só para um estudo e não vão para o arquivo do usuário. */
	private static final String[] STUDY_KEYS = {"studyName", "finalMessage", "linkRepOpenInCSScholar", "search_ocorrencia",
			"enginesNotAvailable", "savedReport", "collusionMode", "quantidadeLinksEncontrados"};

	/**
	 * These site links stay "" until loadConfig reads them from the program file.
	 */
	public static String CS_SITE = "";
	public static String CS_SITE_LINK = "";
	public static String CS_SITE_HELP_LINK = "";
	public static String CSS_LINK_receivesAnalysis = "";
	public static String URL_TO_OPEN_WHEN_START_APP = null;
	public static String VALIDATION_MESSAGE = "";
	/**
	 * This is the home directory itself, the same base that getUserDir builds on.
	 */
	public static final String PATH_USER_DOCUMENTS = System.getProperty("user.home");
	public static final String SUPPORTED_EXTENSIONS = "txt, pdf, doc, docx, rtf, html, ppt, pptx, xls, xlsx";
	public static int PROGRESS_TOTAL_INC_WEBSEARCH = 100;
	public static boolean showFreeVersionNotice = false;
	public static boolean HIDE_CS_PUBLICITY = false;
	public static boolean PODE_MOSTRAR_PUBLICIDADE = true;

	/**
	 * Starts true, and loadConfig keeps it true unless the program file holds exactly "false"; a
	 * missing key or "False" leaves it true.
	 */
	private static boolean cripF = true;
	private static String version = "";
	private static String httpUserAgent = "";
	/**
	 * The default of 10 stays when WSnumberOfResultsPerQuery is missing or not an integer.
	 */
	private static int wsNumberOfResultsPerQuery = 10;
	private static String csUseLink = "";
	private static String scholarLink = "";
	/**
	 * The setters below store null as "", so these link getters never return null.
	 */
	private static String linkVersionUpdateMap = "";
	private static boolean csScholarIsAvailable = false;
	/**
	 * setEnginesList stores the given list itself; getEnginesListToUse returns the same engine
	 * objects, while getEnginesListClone clones each one.
	 */
	private static ArrayList<SearchEngineConfig> enginesList = new ArrayList<SearchEngineConfig>();
	/** Mecanismos de busca (chaves se_*) do arquivo do programa. */
	private static PropertyValueC enginesProgram = new PropertyValueC();

	/**
	 * Before loadConfig this is empty, so text getters return "", integer getters 0 and window
	 * getters -1.
	 */
	private PropertyValueC prop = new PropertyValueC();
	/** Os valores do arquivo do programa, como foram lidos. */
	private PropertyValueC programDefaults = new PropertyValueC();

	/** Pasta do programa: a que contém suas classes (ou o seu jar), terminada com separador. */
	public static String getProgramDirectory() {
		try {
			// The code source is the classes folder when run from a build tree, or the jar file
			// when packaged; for a jar, its parent folder is used.
			File location = new File(ConfigC.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return (location.isDirectory() ? location : location.getParentFile()).getCanonicalPath() + SEP;
		} catch (Exception e) {
			// Any failure, such as a missing code source or a URI that is not a file, falls back
			// to the working directory.
			return new File("").getAbsolutePath() + SEP;
		}
	}

	/** Pasta do usuário, onde ficam o arquivo de configuração do usuário e o workspace padrão. */
	private static String getUserDir() {
		// With user.home set to /home/u, this gives /home/u/WelveZa/.
		return System.getProperty("user.home") + SEP + "WelveZa" + SEP;
	}

	/**
	 * Recomputed on every call from getProgramDirectory, giving
	 * <programDir>config/configProgram.txt.
	 */
	public static String get_PATH_CONFIG_FILE_NAME_PROGRAM() { return getProgramDirectory() + "config" + SEP + CONFIG_FILE_NAME_PROGRAM; }
	public static String get_PATH_CONFIG_FILE_NAME_USER() { return getUserDir() + CONFIG_FILE_NAME_USER; }
	public static String get_PATH_UPDATES() { return getUserDir() + "updates" + SEP; }
	/**
	 * This is a file, not a folder, so it gets no trailing separator.
	 */
	public static String get_path_to_start_file_to_launcher() { return getUserDir() + "started"; }

	/**
	 * All six charset getters return UTF-8 and are not read from either file.
	 */
	public static String getCharset() { return "UTF-8"; }
	public static String getEncoding() { return "UTF-8"; }
	public static String getCharsetToSaveReportHtml() { return "UTF-8"; }
	public static String getCharsetToWebSearchJar() { return "UTF-8"; }
	public static String getCharsetHttpURLConnection() { return "UTF-8"; }
	public static String getCharsetToSearchEngineHtml() { return "UTF-8"; }
	public static String getHttpUserAgent() { return httpUserAgent; }
	/** true: os arquivos de trabalho são cifrados, as abas de dados brutos ficam ocultas e os temporários são apagados. */
	public static boolean getCripF() { return cripF; }
	/**
	 * Returns the same flag as getCripF.
	 */
	public static boolean getENCRYPT_FILES() { return cripF; }
	public static String getVersion() { return version; }
	public static String getReportHtmlFileName() { return "report.html"; }
	public static String getReportPdfFileName() { return "report.pdf"; }
	public static int getWSnumberOfResultsPerQuery() { return wsNumberOfResultsPerQuery; }

	public static String getCSUseLink() { return csUseLink; }
	public static void setCSUseLink(String link) { csUseLink = link == null ? "" : link; }
	public static String getScholarLink() { return scholarLink; }
	public static void setScholarLink(String link) { scholarLink = link == null ? "" : link; }
	public static String getLINK_VERSION_UPDATE_MAP() { return linkVersionUpdateMap; }
	public static void setLINK_VERSION_UPDATE_MAP(String link) { linkVersionUpdateMap = link == null ? "" : link; }
	public static boolean CSScholarIsAvailable() { return csScholarIsAvailable; }
	public static void setCSScholarIsAvailable(boolean available) { csScholarIsAvailable = available; }

	/**
	 * Monta os mecanismos de busca a partir das chaves se_{campo}_{id}: as do arquivo do programa e, por cima
	 * delas, as de propVal (por exemplo a resposta da validação). Um mapa vazio ou null é aceito.
	 */
	public static ArrayList<SearchEngineConfig> getConfiguredEngines(PropertyValueC propVal) {
		// A new map is used so that enginesProgram is not changed by the overlay.
		PropertyValueC keys = new PropertyValueC();
		keys.putAll(enginesProgram);
		// Only the se_ keys of propVal are added, and they go in after the program's keys, so for
		// the same key propVal's value wins.
		if (propVal != null) keys.putAll(propVal.getPropVal_comChaveQueComecaCom("se_"));

		ArrayList<SearchEngineConfig> engines = new ArrayList<SearchEngineConfig>();
		// One engine is built per se_li_ key, and the key's suffix is the id shared by the other
		// keys; for example, se_li_g gives id "g" and reads se_act_g, se_ci_g and so on. An id
		// with no se_li_ key yields no engine.
		for (Map.Entry<String, String> entry : keys.getPropVal_comChaveQueComecaCom("se_li_").entrySet()) {
			String id = entry.getKey().substring("se_li_".length());
			SearchEngineConfig engine = new SearchEngineConfig(id);
			engine.setSearchLink(entry.getValue());
			// Only the exact text "true" makes the engine active; "TRUE" or "yes" do not.
			engine.setActive(keys.tryGet("se_act_" + id).equals("true"));
			engine.setStandardLink(keys.get("se_sl_" + id));
			// toInt falls back when a value is missing or not an integer: 0 for the cut offsets
			// and the sleep time, and 1 for the thread count.
			engine.setCorteIni(toInt(keys.get("se_ci_" + id), 0));
			engine.setCorteFim(toInt(keys.get("se_cf_" + id), 0));
			engine.setHttpIni(keys.get("se_hi_" + id));
			engine.setHttpFim(keys.get("se_hf_" + id));
			engine.setThreadSleepTime(toInt(keys.get("se_tst_" + id), 0));
			engine.setUseQuotationMark(keys.tryGet("se_uqm_" + id).equals("true"));
			engine.setQtdThreadsForEngine(toInt(keys.get("se_qtdThreads_" + id), 1));
			engine.setEngineGetMode(keys.get("se_getMode_" + id));
			engine.setJavaScriptToGetHtml(keys.get("se_jsgh_" + id));
			engines.add(engine);
		}
		return engines;
	}

	public static void setEnginesList(ArrayList<SearchEngineConfig> engines) {
		// null is replaced by an empty list so the loops over enginesList do not fail.
		enginesList = engines == null ? new ArrayList<SearchEngineConfig>() : engines;
	}

	public static ArrayList<SearchEngineConfig> getEnginesListClone() throws CloneNotSupportedException {
		ArrayList<SearchEngineConfig> clone = new ArrayList<SearchEngineConfig>();
		// Each engine is cloned, so callers can change the copies without touching enginesList;
		// the method throws if an engine refuses to clone.
		for (SearchEngineConfig engine : enginesList) clone.add((SearchEngineConfig) engine.clone());
		return clone;
	}

	/** Os mecanismos ativos. */
	public static ArrayList<SearchEngineConfig> getEnginesListToUse() {
		ArrayList<SearchEngineConfig> engines = new ArrayList<SearchEngineConfig>();
		// The returned list is new, but it holds the same engine objects as enginesList.
		for (SearchEngineConfig engine : enginesList) if (engine.isActive()) engines.add(engine);
		return engines;
	}

	public static int getNumberOfAvailableEngines() {
		int count = 0;
		// An engine is counted only if it is both active and available; an engine that is
		// available but inactive is not counted.
		for (SearchEngineConfig engine : getEnginesListToUse()) if (engine.isAvailable()) count++;
		return count;
	}

	/** Lê o arquivo do programa e, por cima dele, o do usuário, se existir. */
	public void loadConfig() throws CmtExceptionIO {
		PropertyValueDAO pvDAO = new PropertyValueDAO();
		// The program file is read again on every call, so calling loadConfig again resets prop
		// and drops unsaved changes.
		PropertyValueC program = pvDAO.getPropertyValue(get_PATH_CONFIG_FILE_NAME_PROGRAM());
		// Only the se_ keys are kept, for later calls to getConfiguredEngines.
		enginesProgram = program.getPropVal_comChaveQueComecaCom("se_");
		CS_SITE = program.tryGet("CS_SITE");
		CS_SITE_LINK = program.tryGet("CS_SITE_LINK");
		CS_SITE_HELP_LINK = program.tryGet("CS_SITE_HELP_LINK");
		CSS_LINK_receivesAnalysis = program.get("CSS_LINK_receivesAnalysis");
		version = program.tryGet("version");
		httpUserAgent = program.tryGet("httpUserAgent");
		cripF = !"false".equals(program.get("cripF"));
		// The current value, 10 on first load, is the fallback when the key is missing or not
		// numeric.
		wsNumberOfResultsPerQuery = toInt(program.get("WSnumberOfResultsPerQuery"), wsNumberOfResultsPerQuery);
		setLINK_VERSION_UPDATE_MAP(program.get("LINK_VERSION_UPDATE_MAP"));

		// programDefaults keeps the map as read, while prop gets a clone, so user values put into
		// prop never change the defaults that updateTheConfigFile compares against.
		programDefaults = program;
		prop = program.clone();
		// The user file is optional; when it exists, its keys go in after the program's and
		// override them.
		if (new FileDAO().fileExists(get_PATH_CONFIG_FILE_NAME_USER())) {
			prop.putAll(pvDAO.getPropertyValue(get_PATH_CONFIG_FILE_NAME_USER()));
		}
	}

	/**
	 * Grava no arquivo do usuário as opções, o histórico e a geometria das janelas: os valores que diferem
	 * dos do arquivo do programa.
	 */
	public void updateTheConfigFile() throws CmtExceptionIO {
		// A clone is used so that the removals below do not touch the live prop.
		PropertyValueC user = prop.clone();
		// Per-study values are never saved as user settings.
		for (String key : STUDY_KEYS) user.remove(key);
		// A key is dropped when its value equals the program file's value; a key missing from the
		// program file compares with null and is kept. For example, language=en_us in both files
		// is not written, but a window size found only in prop is.
		user.entrySet().removeIf(entry -> entry.getValue().equals(programDefaults.get(entry.getKey())));
		new PropertyValueDAO().savePropertyValue(user, get_PATH_CONFIG_FILE_NAME_USER(), "user settings");
	}

	/** Grava a chave de licença no arquivo do programa. */
	public void updateTheConfigProgramFile() throws CmtExceptionIO {
		PropertyValueDAO pvDAO = new PropertyValueDAO();
		// Reads the program file fresh instead of using programDefaults and changes only
		// licenseKey in that map before saving.
		PropertyValueC program = pvDAO.getPropertyValue(get_PATH_CONFIG_FILE_NAME_PROGRAM());
		program.put("licenseKey", getLicenseKey());
		pvDAO.savePropertyValue(program, get_PATH_CONFIG_FILE_NAME_PROGRAM(), "program settings");
	}

	public boolean canWriteInTheConfigProgramPath() {
		// File.canWrite is also false when the file does not exist.
		return new File(get_PATH_CONFIG_FILE_NAME_PROGRAM()).canWrite();
	}

	@Override
	public ConfigC clone() {
		try {
			// super.clone shares programDefaults and every field, and static state is shared by
			// all instances anyway; only prop is copied, so the clone's setters do not reach the
			// original.
			ConfigC clone = (ConfigC) super.clone();
			clone.prop = prop.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			// This class implements Cloneable, so super.clone is not expected to throw.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return prop.toString(System.lineSeparator());
	}

	/** Texto de configuração do módulo de conluio (configCollusion.txt), antes da lista de arquivos. */
	public String getConfigCollusion() {
		// Writes one key = value pair per line, joined with \n. The folder values depend on
		// getStudyDir, so the study name should be set before calling, and collusionMode is the
		// per-study value set by setCollusionMode.
		return "collusionMode = " + get("collusionMode")
				+ "\ngramsSize = " + getGramsSize()
				+ "\nremovePontuation = " + getRemovePontuation()
				+ "\nremoveNumbers = " + getRemoveNumbers()
				+ "\nremoveStopWords = " + getRemoveStopWords()
				+ "\nlowerCase = " + getLowerCase()
				+ "\nlanguageFileName = " + getLanguageFileName()
				+ "\ndirReports = " + getDirReports()
				+ "\ndirVocabularies = " + getDirVocabularies()
				+ "\nsaveLogIn = " + getSaveLogIn()
				+ "\ncharset = " + getCharset();
	}

	private static int toInt(String value, int defaultValue) {
		// Any failure gives defaultValue, including null (trim throws) or a number too large for
		// int; for example, " 12 " gives 12 and "12.5" gives the default.
		try { return Integer.parseInt(value.trim()); } catch (Exception e) { return defaultValue; }
	}

	private static double toDouble(String value) {
		// For example, "800.0" gives 800.0, and null or "abc" gives -1.
		try { return Double.parseDouble(value.trim()); } catch (Exception e) { return -1; }
	}

	private String get(String key) {
		// A missing key reads as "", so callers can chain equals or isEmpty without a null check.
		String value = prop.get(key);
		return value == null ? "" : value;
	}

	/**
	 * A missing or non-numeric value reads as 0.
	 */
	private int getInt(String key) { return toInt(prop.get(key), 0); }
	/**
	 * Only the exact text "true" counts as true.
	 */
	private boolean getBoolean(String key) { return get(key).equals("true"); }
	/**
	 * null is stored as "" and other values as String.valueOf, so setGramsSize(3) stores "3" and a
	 * double 800 stores "800.0".
	 */
	private void set(String key, Object value) { prop.put(key, value == null ? "" : String.valueOf(value)); }

	// Pastas e arquivos do programa e do estudo; as pastas terminam com separador.
	public String getProgramDir() { return getProgramDirectory(); }
	public String getInterLangPath() { return getProgramDir() + "config" + SEP + getInterLangFileName(); }
	public String getWorkspace() {
		String workspace = get("workspace");
		// An empty workspace falls back to <userDir>workspace/, and a set value without a trailing
		// separator gets one, so "/data/ws" becomes "/data/ws/".
		if (workspace.isEmpty()) return getUserDir() + "workspace" + SEP;
		return workspace.endsWith(SEP) ? workspace : workspace + SEP;
	}
	/**
	 * Every study path below depends on studyName; with an empty name, this is the workspace
	 * followed by a second separator.
	 */
	public String getStudyDir() { return getWorkspace() + getStudyName() + SEP; }
	public String getDirReports() { return getStudyDir() + "reports" + SEP; }
	public String getDirVocabularies() { return getStudyDir() + "vocabularies" + SEP; }
	public String getDirWebSearch() { return getStudyDir() + "webSearch" + SEP; }
	public String getWSDirToSaveFiles() { return getStudyDir() + "files" + SEP; }
	public String getPreviewPath() { return getStudyDir() + "view" + SEP; }
	/**
	 * The log goes to the study folder itself.
	 */
	public String getSaveLogIn() { return getStudyDir(); }
	public String getPreviewFilesMain() { return getReportHtmlFilePath(); }
	public String getReportHtmlFilePath() { return getPreviewPath() + getReportHtmlFileName(); }
	public String getReportPdfFilePath() { return getPreviewPath() + getReportPdfFileName(); }
	/**
	 * Despite its name, this returns the full path, the same as getReportFilePath.
	 */
	public String getReportFileName() { return getReportFilePath(); }
	public String getReportFilePath() { return getStudyDir() + "report.txt"; }
	public String getReportZipPath() { return getStudyDir() + "report.zip"; }
	public String getCSLogFilePath() { return getStudyDir() + "cs.log"; }
	public String getChunksLogFilePath() { return getStudyDir() + "chunks.log"; }
	public String getLinksFilePath() { return getStudyDir() + "links.log"; }
	public String getWSfileToSaveError() { return getStudyDir() + "wsErrors.log"; }
	public String getAnalysisFileName() { return "analysis.info"; }
	/** Caminho do executável do módulo de conluio; relativo à pasta do programa quando não é absoluto. */
	public String getCSCollusionPath() { return pathInProgramDir(get("CSCollusionPath")); }
	public String getWebSearchJarPath() { return pathInProgramDir(get("webSearchJarPath")); }
	public String getFileConverterJarPath() { return pathInProgramDir(get("fileConverterJarPath")); }
	public String getFileDownloaderJarPath() { return pathInProgramDir(get("fileDownloaderJarPath")); }

	private String pathInProgramDir(String path) {
		// An empty path stays empty and an absolute path is kept as it is; a relative path has /
		// turned into the platform separator and the program folder put in front, so "lib/ws.jar"
		// becomes <programDir>lib\ws.jar on Windows.
		return path.isEmpty() || new File(path).isAbsolute() ? path : getProgramDir() + path.replace("/", SEP);
	}

	// Links do site do programa.
	public ArrayList<String> getCsValidationLinks() {
		ArrayList<String> links = new ArrayList<String>();
		// The value is split on single spaces and empty pieces are dropped, so "a  b" gives [a, b]
		// and an empty value gives an empty list.
		for (String link : get("csValidationLinks").split(" ")) if (!link.isEmpty()) links.add(link);
		return links;
	}
	public String getCsRegInstallLink() { return get("csRegInstallLink"); }
	public String getVersionUpdateMapKey() { return get("versionUpdateMapKey"); }
	/**
	 * Returns the static version read by loadConfig, not a value from prop.
	 */
	public String getWelveZaVersion() { return getVersion(); }

	// Opções.
	public String getLanguage() { String language = get("language"); return language.isEmpty() ? "en_us" : language; }
	/**
	 * Setting "" or null makes getLanguage fall back to en_us.
	 */
	public void setLanguage(String language) { set("language", language); }
	public String getInterLangFileName() { return get("interLangFileName"); }
	public void setInterLangFileName(String interLangFileName) { set("interLangFileName", interLangFileName); }
	public String getLanguageFileName() { return get("languageFileName"); }
	public void setLanguageFileName(String languageFileName) { set("languageFileName", languageFileName); }
	public String getSearchLevel() { return get("searchLevel"); }
	public void setSearchLevel(String searchLevel) { set("searchLevel", searchLevel); }
	public SearchModeEnum getSearchMode() {
		// valueOf throws for empty or unknown text, which falls back to web.
		try { return SearchModeEnum.valueOf(get("searchMode")); } catch (Exception e) { return SearchModeEnum.web; }
	}
	public void setSearchMode(SearchModeEnum searchMode) { set("searchMode", searchMode); }
	/**
	 * True only for collusionOneXAll.
	 */
	public boolean showCheckIsMainInputFile() { return getSearchMode() == SearchModeEnum.collusionOneXAll; }
	public EnumModeToOpenReport getModeToOpenReport() {
		// Any value other than the exact name CSSCHOLAR, including "", gives LOCAL.
		return get("modeToOpenReport").equals(EnumModeToOpenReport.CSSCHOLAR.name()) ? EnumModeToOpenReport.CSSCHOLAR : EnumModeToOpenReport.LOCAL;
	}
	/**
	 * The value is stored as name() so that the comparison in getModeToOpenReport finds it again.
	 */
	public void setModeToOpenReport(EnumModeToOpenReport modeToOpenReport) { set("modeToOpenReport", modeToOpenReport.name()); }
	public boolean sendReportToScholar() { return getBoolean("sendReportToScholar"); }
	public void setSendReportToScholar(boolean send) { set("sendReportToScholar", send); }

	public String getProxyMode() { return get("proxyMode"); }
	public void setProxyMode(String proxyMode) { set("proxyMode", proxyMode); }
	public String getWShttpProxyHost() { return get("WShttpProxyHost"); }
	public void setWShttpProxyHost(String host) { set("WShttpProxyHost", host); }
	public String getWShttpProxyPort() { return get("WShttpProxyPort"); }
	public void setWShttpProxyPort(String port) { set("WShttpProxyPort", port); }
	public String getWShttpProxyUser() { return get("WShttpProxyUser"); }
	public void setWShttpProxyUser(String user) { set("WShttpProxyUser", user); }
	public String getWShttpProxyPassword() { return get("WShttpProxyPassword"); }
	public void setWShttpProxyPassword(String password) { set("WShttpProxyPassword", password); }

	public String getDefaultBrowser() { return get("defaultBrowser"); }
	public void setDefaultBrowser(String defaultBrowser) { set("defaultBrowser", defaultBrowser); }
	public String getUserEmailDefault() { return get("userEmailDefault"); }
	public void setUserEmailDefault(String email) { set("userEmailDefault", email); }
	public String getLicenseKey() { return get("licenseKey"); }
	/**
	 * This only changes prop; updateTheConfigProgramFile writes the key to the program file, and
	 * updateTheConfigFile also writes it to the user file when it differs from the program file's
	 * value.
	 */
	public void setLicenseKey(String licenseKey) { set("licenseKey", licenseKey); }
	public String getAccessibilityMark() { return get("accessibilityMark"); }
	public void setAccessibilityMark(String mark) { set("accessibilityMark", mark); }
	public String getLastSelectedFolder() { return get("lastSelectedFolder"); }
	public void setLastSelectedFolder(String folder) { set("lastSelectedFolder", folder); }
	public String getCsUserCodeSaved() { return get("csUserCodeSaved"); }
	public void setCsUserCodeSaved(String code) { set("csUserCodeSaved", code); }
	public String getAppToGetCandidates() { return get("appToGetCandidates"); }
	public void setAppToGetCandidates(String app) { set("appToGetCandidates", app); }
	/** Link da publicidade; um caminho relativo é um arquivo na pasta do programa. */
	public String getUrlToPublicity() {
		String url = get("urlToPublicity");
		// A value containing :// is returned as a URL; any other value is resolved by
		// pathInProgramDir and turned into a file URI, so "ads/index.html" becomes
		// file:<programDir>ads/index.html.
		return url.isEmpty() || url.contains("://") ? url : new File(pathInProgramDir(url)).toURI().toString();
	}
	public void setUrlToPublicity(String url) { set("urlToPublicity", url); }
	public String getPreviewFiles_scriptAndCss() { return get("previewFiles_scriptAndCss"); }
	public void setPreviewFiles_scriptAndCss(String scriptAndCss) { set("previewFiles_scriptAndCss", scriptAndCss); }

	public int getGramsSize() { return getInt("gramsSize"); }
	public void setGramsSize(int gramsSize) { set("gramsSize", gramsSize); }
	/**
	 * Returns null when the key is absent, unlike getGramsSize, which gives 0; a key that is
	 * present but not numeric gives 0.
	 */
	public Integer getGramsSizeWS() { return prop.containsKey("gramsSizeWS") ? getInt("gramsSizeWS") : null; }
	public void setGramsSizeWS(int gramsSizeWS) { set("gramsSizeWS", gramsSizeWS); }
	public boolean getRemovePontuation() { return getBoolean("removePontuation"); }
	public void setRemovePontuation(boolean remove) { set("removePontuation", remove); }
	public boolean getRemoveNumbers() { return getBoolean("removeNumbers"); }
	public void setRemoveNumbers(boolean remove) { set("removeNumbers", remove); }
	public boolean getRemoveStopWords() { return getBoolean("removeStopWords"); }
	public void setRemoveStopWords(boolean remove) { set("removeStopWords", remove); }
	public boolean getLowerCase() { return getBoolean("lowerCase"); }
	public void setLowerCase(boolean lowerCase) { set("lowerCase", lowerCase); }
	public String getFilterTermsType() { return get("filterTermsType"); }
	public String getCandidateCodename() { return get("candidateCodename"); }
	public int getMinimumFrequencyOfTheLinkToBeACandidate() { return getInt("minimumFrequencyOfTheLinkToBeACandidate"); }
	public boolean usePercentInSearchChunks() { return getBoolean("usePercentInSearchChunks"); }
	public int getThreadsSleepingTime() { return getInt("threadsSleepingTime"); }
	public int getThreadsSleepingTime_converter() { return getInt("threadsSleepingTime_converter"); }

	public int getQtdChunksToWebSearch() { return getInt("qtdChunksToWebSearch"); }
	/**
	 * These setters take text without checking it, so a non-numeric value reads back as 0 through
	 * getInt.
	 */
	public void setQtdChunksToWebSearch(String qtd) { set("qtdChunksToWebSearch", qtd); }
	public int getQtdChunksToWebSearchMin() { return getInt("qtdChunksToWebSearchMin"); }
	public void setQtdChunksToWebSearchMin(String qtd) { set("qtdChunksToWebSearchMin", qtd); }
	public int getQtdChunksToWebSearchMax() { return getInt("qtdChunksToWebSearchMax"); }
	public void setQtdChunksToWebSearchMax(String qtd) { set("qtdChunksToWebSearchMax", qtd); }
	public int getQtdChunksToWebSearch_quick() { return getInt("qtdChunksToWebSearch_quick"); }
	/**
	 * The per-level values below are plain keys with no link to the min, max or current values
	 * above; nothing here copies one into another.
	 */
	public void setQtdChunksToWebSearch_quick(int qtd) { set("qtdChunksToWebSearch_quick", qtd); }
	public int getQtdChunksToWebSearch_normal() { return getInt("qtdChunksToWebSearch_normal"); }
	public void setQtdChunksToWebSearch_normal(int qtd) { set("qtdChunksToWebSearch_normal", qtd); }
	public int getQtdChunksToWebSearch_detailed() { return getInt("qtdChunksToWebSearch_detailed"); }
	public void setQtdChunksToWebSearch_detailed(int qtd) { set("qtdChunksToWebSearch_detailed", qtd); }
	public int getQtdChunksToWebSearch_custom() { return getInt("qtdChunksToWebSearch_custom"); }
	public void setQtdChunksToWebSearch_custom(String qtd) { set("qtdChunksToWebSearch_custom", qtd); }
	public int getQtdChunksToWebSearchMin_quick() { return getInt("qtdChunksToWebSearchMin_quick"); }
	public void setQtdChunksToWebSearchMin_quick(int qtd) { set("qtdChunksToWebSearchMin_quick", qtd); }
	public int getQtdChunksToWebSearchMin_normal() { return getInt("qtdChunksToWebSearchMin_normal"); }
	public void setQtdChunksToWebSearchMin_normal(int qtd) { set("qtdChunksToWebSearchMin_normal", qtd); }
	public int getQtdChunksToWebSearchMin_detailed() { return getInt("qtdChunksToWebSearchMin_detailed"); }
	public void setQtdChunksToWebSearchMin_detailed(int qtd) { set("qtdChunksToWebSearchMin_detailed", qtd); }
	public int getQtdChunksToWebSearchMin_custom() { return getInt("qtdChunksToWebSearchMin_custom"); }
	public void setQtdChunksToWebSearchMin_custom(String qtd) { set("qtdChunksToWebSearchMin_custom", qtd); }
	public int getQtdChunksToWebSearchMax_quick() { return getInt("qtdChunksToWebSearchMax_quick"); }
	public void setQtdChunksToWebSearchMax_quick(int qtd) { set("qtdChunksToWebSearchMax_quick", qtd); }
	public int getQtdChunksToWebSearchMax_normal() { return getInt("qtdChunksToWebSearchMax_normal"); }
	public void setQtdChunksToWebSearchMax_normal(int qtd) { set("qtdChunksToWebSearchMax_normal", qtd); }
	public int getQtdChunksToWebSearchMax_detailed() { return getInt("qtdChunksToWebSearchMax_detailed"); }
	public void setQtdChunksToWebSearchMax_detailed(int qtd) { set("qtdChunksToWebSearchMax_detailed", qtd); }
	public int getQtdChunksToWebSearchMax_custom() { return getInt("qtdChunksToWebSearchMax_custom"); }
	public void setQtdChunksToWebSearchMax_custom(String qtd) { set("qtdChunksToWebSearchMax_custom", qtd); }

	/**
	 * Thread and file counts read as 0 when the key is missing or not numeric.
	 */
	public int getWSnumberOfThreadsDownload() { return getInt("WSnumberOfThreadsDownload"); }
	public void setWSnumberOfThreadsDownload(int qtd) { set("WSnumberOfThreadsDownload", qtd); }
	public int getWSnumberOfThreadsConverter() { return getInt("WSnumberOfThreadsConverter"); }
	public void setWSnumberOfThreadsConverter(int qtd) { set("WSnumberOfThreadsConverter", qtd); }
	public int getWSnumberOfFilesToDownload() { return getInt("WSnumberOfFilesToDownload"); }
	public void setWSnumberOfFilesToDownload(int qtd) { set("WSnumberOfFilesToDownload", qtd); }
	public int getViewFontSize() { return getInt("viewFontSize"); }
	public void setViewFontSize(int viewFontSize) { set("viewFontSize", viewFontSize); }

	// Tamanho e posição das janelas; negativo quando ainda não foi guardado.
	public double getStageMainWidth() { return toDouble(prop.get("stageMainWidth")); }
	public void setStageMainWidth(double value) { set("stageMainWidth", value); }
	public double getStageMainHeigth() { return toDouble(prop.get("stageMainHeigth")); }
	public void setStageMainHeigth(double value) { set("stageMainHeigth", value); }
	public double getStageMainPosX() { return toDouble(prop.get("stageMainPosX")); }
	public void setStageMainPosX(double value) { set("stageMainPosX", value); }
	public double getStageMainPosY() { return toDouble(prop.get("stageMainPosY")); }
	public void setStageMainPosY(double value) { set("stageMainPosY", value); }
	public double getStageOptionsWidth() { return toDouble(prop.get("stageOptionsWidth")); }
	public void setStageOptionsWidth(double value) { set("stageOptionsWidth", value); }
	public double getStageOptionsHeigth() { return toDouble(prop.get("stageOptionsHeigth")); }
	public void setStageOptionsHeigth(double value) { set("stageOptionsHeigth", value); }
	public double getStageOptionsPosX() { return toDouble(prop.get("stageOptionsPosX")); }
	public void setStageOptionsPosX(double value) { set("stageOptionsPosX", value); }
	public double getStageOptionsPosY() { return toDouble(prop.get("stageOptionsPosY")); }
	public void setStageOptionsPosY(double value) { set("stageOptionsPosY", value); }
	public double getStageReportsWidth() { return toDouble(prop.get("stageReportsWidth")); }
	public void setStageReportsWidth(double value) { set("stageReportsWidth", value); }
	public double getStageReportsHeigth() { return toDouble(prop.get("stageReportsHeigth")); }
	public void setStageReportsHeigth(double value) { set("stageReportsHeigth", value); }
	public double getStageReportsPosX() { return toDouble(prop.get("stageReportsPosX")); }
	public void setStageReportsPosX(double value) { set("stageReportsPosX", value); }
	public double getStageReportsPosY() { return toDouble(prop.get("stageReportsPosY")); }
	public void setStageReportsPosY(double value) { set("stageReportsPosY", value); }
	public double getStageSeeReportWidth() { return toDouble(prop.get("stageSeeReportWidth")); }
	public void setStageSeeReportWidth(double value) { set("stageSeeReportWidth", value); }
	public double getStageSeeReportHeigth() { return toDouble(prop.get("stageSeeReportHeigth")); }
	public void setStageSeeReportHeigth(double value) { set("stageSeeReportHeigth", value); }
	public double getStageSeeReportPosX() { return toDouble(prop.get("stageSeeReportPosX")); }
	public void setStageSeeReportPosX(double value) { set("stageSeeReportPosX", value); }
	public double getStageSeeReportPosY() { return toDouble(prop.get("stageSeeReportPosY")); }
	public void setStageSeeReportPosY(double value) { set("stageSeeReportPosY", value); }

	// Valores de um estudo (na cópia da configuração que o estudo recebe).
	public String getStudyName() { return get("studyName"); }
	/**
	 * Changing the study name moves every path built on getStudyDir. This key is in STUDY_KEYS, so
	 * it is never saved to the user file.
	 */
	public void setStudyName(String studyName) { set("studyName", studyName); }
	public String getFinalMessage() { return get("finalMessage"); }
	public void setFinalMessage(String finalMessage) { set("finalMessage", finalMessage); }
	public String getLinkRepOpenInCSScholar() { return get("linkRepOpenInCSScholar"); }
	public void setLinkRepOpenInCSScholar(String link) { set("linkRepOpenInCSScholar", link); }
	public String getSearch_ocorrencia() { return get("search_ocorrencia"); }
	public void setSearch_ocorrencia(String ocorrencia) { set("search_ocorrencia", ocorrencia); }
	public String getEnginesNotAvailable() { return get("enginesNotAvailable"); }
	public void setEnginesNotAvailable(String engines) { set("enginesNotAvailable", engines); }
	/**
	 * Only the exact text "true" counts as saved.
	 */
	public boolean savedReport() { return getBoolean("savedReport"); }
	public void setSavedReport(boolean saved) { set("savedReport", saved); }
	/**
	 * There is no getter here; getConfigCollusion reads this key through get.
	 */
	public void setCollusionMode(String collusionMode) { set("collusionMode", collusionMode); }
	/**
	 * Stored as text; no getter for it appears in this class.
	 */
	public void setQuantidadeLinksEncontrados(int quantidade) { set("quantidadeLinksEncontrados", quantidade); }
}
