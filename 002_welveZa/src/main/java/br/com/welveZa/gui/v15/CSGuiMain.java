/*
 * Runs a JavaFX desktop client that collects input files or links, starts plagiarism searches
 * through a ProcessManager, shows their progress in a table, and manages an options window, a
 * link-input dialog and a free-version notice. The same class is the controller for all four FXML
 * files, and FXMLLoader builds a new instance for each load, so initialize picks its setup branch
 * from the FXML file name. Window controls and all shared state (config, translator, process
 * manager, input list, licence limits) therefore live in static fields that every instance reads.
 * The licence reply from validateLicense feeds setLimitationsLicense, whose flags and limits later
 * gate searching, adding files and which options are shown. Startup differs with the "-splash"
 * argument: init() loads config and validates on the launcher thread before any window opens;
 * otherwise initialize does it when the main FXML loads.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.bo.CmtTH;
import br.com.welveZa.common.bo.FunctionsUseful;
import br.com.welveZa.common.bo.Reg;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.enums.EnumModeToOpenReport;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.util.CryptoCS;
import br.com.welveZa.common.util.DialogCmt;
import br.com.welveZa.common.util.DialogCmt.DialogResponse;
import br.com.welveZa.common.util.Util;
import br.com.welveZa.common.vo.Chronometer;
import br.com.welveZa.common.vo.CmtProxy;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.gui.preloader.MyPreloader;
import br.com.welveZa.gui.v15.cnt.WelveZaCntNew;
import br.com.welveZa.gui.v15.cnt.InstanceManager;
import br.com.welveZa.gui.v15.icons.MyImage;
import br.com.welveZa.main.ProcessManager;

import br.com.welveZa.webSearch.SearchEngineConfig;
import br.com.welveZa.webSearch.THBrowser;

import com.sun.javafx.application.LauncherImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JOptionPane;

public class CSGuiMain extends Application implements Initializable {

    /**
     * Count of studies sent with the closing statistics in closeCSGuiMain; it is public so code
     * outside this class can increase it.
     */
    public static int countStudiesAdded = 0;
    /**
     * Started in initMainElements and read once in closeCSGuiMain to report how many whole seconds
     * the program stayed open; if it was never started, that read throws, the exception is caught
     * and 0 is sent.
     */
    private static Chronometer chronometerTimeOpened;
    /**
     * Total whole seconds of searching, increased by incSearchTime and sent with the closing
     * statistics.
     */
    private static int timeSearching = 0;
    /**
     * initialize compares the last segment of the loaded resource URL against these four names, so
     * each must match its FXML file name exactly, including case.
     */
    private final String FXML_MAIN = "CSGuiMain.fxml";
    private final String FXML_OPTIONS = "CSGuiOptions.fxml";
    private final String FXML_INPUT_FILE_LINK = "CSGuiInputFileLink.fxml";
    private final String FXML_FREE_VERSION_NOTICE = "showFreeVersionNotice.fxml";
    /**
     * Shared by every controller instance and used as owner of all dialogs; closeWindows sets it
     * to null when the main window closes.
     */
    protected static Stage stageMain;
    private static Stage stageOptions;
    private static Stage stageInputLink;
    private static Stage stageShowFreeVersionNotice;
    private static UpdaterPublicity updaterPublicity;
    /**
     * Assigned the main-window WelveZaCntNew by initConfigs and used by every instance for browser
     * opening, directory choice, report export and update checks.
     */
    protected static WelveZaCntNew cntNewAux;
    private static CmtTH cmtTH;
    /**
     * These column objects are created in code by initTableInputFile rather than by FXML, so they
     * exist only in the instance that loaded the main FXML until initMainElements copies them into
     * the static mirrors.
     */
    private TableColumn<InputFileView, Integer> tbcAnalysisCounter;
    private TableColumn<InputFileView, String> tbcInputFileName;
    private TableColumn<InputFileView, String> tbcTime;
    private TableColumn<InputFileView, String> tbcProgress;
    private TableColumn<InputFileView, String> tbcChance;
    private TableColumn<InputFileView, String> tbcStatus;
    private TableColumn<InputFileView, String> tbcRemove;
    private TableColumn<InputFileView, String> tbcOpen;
    private TableColumn<InputFileView, String> tbcIsMainFile;
    /**
     * Backing list of the input table, shared with ProcessManager and THProgressReader2; any add
     * or remove here updates the table directly, and it is rebuilt from empty each time the main
     * FXML loads.
     */
    protected static ObservableList<InputFileView> inputFileList;
    /**
     * Started in initialize after ProcessManager exists; it gets the input list, the process text
     * area and the manager.
     */
    public static THProgressReader2 progressReader;
    @FXML
    private Menu mnMaFile;
    @FXML
    private Menu mnMaTools;
    @FXML
    private Menu mnMaHelp;
    @FXML
    private MenuItem mnItMaSave_UI;
    /**
     * Every control ending in _STATIC is a static copy of an FXML field from the main window,
     * filled in initMainElements, so the options controller and the static helpers
     * (updateControls, removeInputFile) can reach main-window controls from a different instance.
     */
    private static MenuItem mnItMaSave_STATIC;
    @FXML
    private MenuItem mnItMaExit;
    @FXML
    private MenuItem mnItMaOptions;
    @FXML
    private MenuItem mnItMaDeleteHistory;
    @FXML
    private MenuItem mnItMaHome;
    @FXML
    private MenuItem mnItMaHelp;
    @FXML
    private MenuItem mnItMaCFU;
    @FXML
    private MenuItem mnItMaAbout;
    @FXML
    private Button btnMaStart_UI;
    private static Button btnMaStart_STATIC;
    @FXML
    private Button btnMaStop_UI;
    private static Button btnMaStop_STATIC;
    @FXML
    private Button btnMaSave_UI;
    private static Button btnMaSave_STATIC;
    @FXML
    private Button btnMaOpenScholar_UI;
    private static Button btnMaOpenScholar_STATIC;
    @FXML
    private Button btnMaOptions;
    @FXML
    private Button btnMaClear;
    @FXML
    private Button btnMaEncrypt;
    @FXML
    private Button btnMaDecrypt;
    @FXML
    private Button btnMaAddFile_UI;
    private static Button btnMaAddFile_STATIC;
    @FXML
    private Button btnMaAddLink;
    private static Button btnMaAddLink_STATIC;
    @FXML
    private TableView tbMaInputFiles;
    private static TableView tbMaInputFiles_STATIC;
    @FXML
    private TextArea txaMaProcess_UI;
    private static TextArea txaMaProcess_STATIC;
    @FXML
    private WebView wvMaPublicity;
    @FXML
    private WebView wvMaGoogleAnalytics;
    @FXML
    private Label lbMaUserEmail;
    @FXML
    private Label lbMaSearchMode;
    @FXML
    private TextField txtMaUserEmail;
    @FXML
    private ComboBox cbbMaSearchMode;
    /**
     * Only read in myUpdateControls, which disables each of its toggles during a search when the
     * config shows the main-file check.
     */
    protected static final ToggleGroup groupMaSearchMode = new ToggleGroup();
    @FXML
    private Button btnIfReports;
    @FXML
    private Button btnIfSave;
    @FXML
    private Button btnIfLogs;
    @FXML
    private Button btnIfWarnings;
    @FXML
    private Button btnIfLinks;
    @FXML
    private Menu mnIfFile;
    @FXML
    private Menu mnIfDisplay;
    @FXML
    private MenuItem mnItIfSave;
    @FXML
    private MenuItem mnItIfExit;
    @FXML
    private MenuItem mnItIfProcess;
    @FXML
    private MenuItem mnItIfLogs;
    @FXML
    private MenuItem mnItIfWarnings;
    @FXML
    private MenuItem mnItIfLinks;
    @FXML
    private WebView wvRpGen;
    @FXML
    private WebView wvIfPublicity;
    @FXML
    private TextArea txaIfProcess;
    @FXML
    private SplitPane splitPaneMA;
    private static SplitPane splitPaneMA_STATIC;
    private static Node splitPaneMAItem_STATIC;
    @FXML
    private WebView wvRdReport;
    @FXML
    private WebView wvRdPublicity;
    @FXML
    private TabPane tabPaneOp;
    @FXML
    private Tab tabOpSearchLevel;
    @FXML
    private Tab tabOpProxy;
    @FXML
    private Tab tabOpLicense;
    @FXML
    private Tab tabOpPath;
    @FXML
    private Tab tabOpRestrict;
    @FXML
    private Tab tabOpGeneral;
    @FXML
    private Pane paneOpRestrict;
    @FXML
    private Pane paneOpSearchLevelCustom;
    @FXML
    private Label lbOpSelectLevel;
    @FXML
    private Label lbOpNumThreadDown;
    @FXML
    private Label lbOpNumThreadConvert;
    @FXML
    private Label lbOpNumChunksSearch;
    @FXML
    private Label lbOpNumChunksSearchDesc;
    @FXML
    private Label lbOpNumChunksSearchMax;
    @FXML
    private Label lbOpNumChunksSearchMin;
    @FXML
    private Label lbOpAdvancedSett;
    @FXML
    private Label lbOpProxyHost;
    @FXML
    private Label lbOpProxyPort;
    @FXML
    private Label lbOpProxyUser;
    @FXML
    private Label lbOpProxyPassword;
    @FXML
    private Label lbOpWorkspace;
    @FXML
    private Label lbOpDefaultBrowser;
    @FXML
    private Label lbOpRemovePont;
    @FXML
    private Label lbOpRemoveNum;
    @FXML
    private Label lbOpToLower;
    @FXML
    private Label lbOpRemoveStopW;
    @FXML
    private Label lbOpGramSizeWS;
    @FXML
    private Label lbOpGramSizeCol;
    @FXML
    private Label lbOpNumCandidatesToDown;
    @FXML
    private Label lbOpMinToIsCand;
    @FXML
    private Label lbOptTpLicense;
    @FXML
    private Label lbOptSearchWeb;
    @FXML
    private Label lbOptSearchCollusion;
    @FXML
    private Label lbOptUsoQtdExcucoesPor;
    @FXML
    private Label lbOptUsoQtdExcucoesPorValue;
    @FXML
    private Label lbOptUsoSaldoDeExecucoes;
    @FXML
    private Label lbOptUsoSaldoDeExecucoesValue;
    @FXML
    private Label lbOptJavaVersion;
    @FXML
    private Label optTpLicenseValue;
    @FXML
    private Label lbOptProxyTpLicense;
    @FXML
    private Label optProxyTpLicenseValue;
    @FXML
    private Label optTpSearchWeb;
    @FXML
    private Label optTpSearchCollusion;
    @FXML
    private RadioButton rbOpLevelQuick;
    @FXML
    private RadioButton rbOpLevelNormal;
    @FXML
    private RadioButton rbOpLevelDetailed;
    @FXML
    private RadioButton rbOpLevelCustom;
    @FXML
    private RadioButton rbOpWorkDefault;
    @FXML
    private RadioButton rbOpWorkSelected;
    @FXML
    private TextField txOpNumTheardDown;
    @FXML
    private TextField txOpNumTheardConvert;
    @FXML
    private TextField txOpNumChunksSearchMax;
    @FXML
    private TextField txOpNumChunksSearchMin;
    @FXML
    private TextField txOpProxyHost;
    @FXML
    private TextField txOpProxyPort;
    @FXML
    private TextField txOpProxyUser;
    @FXML
    private PasswordField pfOpProxyPassword;
    @FXML
    private TextField txOpWorkspace;
    @FXML
    private TextField txOpDefaultBrowser;
    @FXML
    private TextField txOpGramSizeCol;
    @FXML
    private TextField txOpGramSizeWS;
    @FXML
    private TextField txOpNumCandidatesToDown;
    @FXML
    private TextField txOpMinToIsCand;
    @FXML
    private ComboBox cbbOpNumChunksSearch;
    @FXML
    private ComboBox cbbOpRemovePont;
    @FXML
    private ComboBox cbbOpRemoveNum;
    @FXML
    private ComboBox cbbOpToLower;
    @FXML
    private ComboBox cbbOpRemoveStopW;
    @FXML
    private CheckBox cbOpProxyDoNotUse;
    @FXML
    private CheckBox cbOpProxyAutoDetect;
    @FXML
    private CheckBox cbOpProxyInformSett;
    @FXML
    private CheckBox cbOpMakeInternetAccessTest;
    @FXML
    private Button btnOpSave;
    @FXML
    private Button btnOpCancel;
    @FXML
    private Button btnOpSelectPath;
    @FXML
    private Button btnOpDefaultBrowser;
    @FXML
    private Button btnLKSaveTheKey;
    @FXML
    private Button btnLKRemoveKey;
    @FXML
    private Label lbOpChangeSearchMode;
    @FXML
    private RadioButton rbOpChangeSModelColAllXAll;
    @FXML
    private RadioButton rbOpChangeSModelColOneXAll;
    @FXML
    private RadioButton rbOpChangeSModelWS;
    @FXML
    private ToggleGroup groupOpSearchLevel = new ToggleGroup();
    @FXML
    private ToggleGroup groupOpSearchMode = new ToggleGroup();
    @FXML
    private ToggleGroup groupOpWorkspace = new ToggleGroup();
    @FXML
    private TextField txLKLicenseKey;
    @FXML
    private TextField txOptCsUserCode;
    @FXML
    private Label lbOptLicenseKey;
    @FXML
    private Label lbOptCsUserCode;
    @FXML
    private Label lbOpUiLanguage;
    @FXML
    private ComboBox cbbOpUiLanguage;
    @FXML
    private Label lbOpLanguageSearch;
    @FXML
    private ComboBox cbbOpLanguageSearch;
    @FXML
    private Label lbOpUserEmailDefault;
    @FXML
    private TextField txOpUserEmailDefault;
    @FXML
    private Label lbOpInternetAccess;
    @FXML
    private Label lbOpInternetAccessResult;
    @FXML
    private Label lbOpCSSiteAccess;
    @FXML
    private Label lbOpCSSiteAccessResult;
    @FXML
    private Label lbOpProxyTest;
    @FXML
    private Label lbOpProxyTestResult;
    @FXML
    private Tab tabOpAccessibility;
    @FXML
    private Label lbOpAccessibilityMark;
    @FXML
    private CheckBox cbOpAccessibilityShowTermsOnFinal;
    @FXML
    private ComboBox cbbOpAccessibilityMark;
    @FXML
    private Label maInternetAccess;
    @FXML
    private Label maStatusAvailableEngines;
    @FXML
    private Label maStatusRight;
    @FXML
    private ListView lvRestEngines;
    @FXML
    private Tab tabOpRestEngines;
    @FXML
    private TextField txtRestSleepTime;
    @FXML
    private TextField txtRestQtdThreads;
    @FXML
    private CheckBox cbRestEngineActive;
    @FXML
    private CheckBox cbRestUseQuotationMark;
    @FXML
    private ComboBox cbbRestUseWebview;
    @FXML
    private Label lbInputLink;
    @FXML
    private TextField txInputLink;
    @FXML
    private Button btnInputLink;
    @FXML
    private Label lbFreeVersionNotice;
    @FXML
    private ImageView imgViewFreeVersionNotice;
    @FXML
    private Button btnFreeVersionNoticeOk;
    @FXML
    private Button btnFreeVersionNoticeLike;
    @FXML
    private Button btnFreeVersionNoticeBuyLicense;
    @FXML
    private HBox hBoxSearchsWebView;
    public static HBox hBoxSearchsWebView_STATIC;
    /**
     * The static label and string property below are public so code outside this class can write
     * status text or engine availability into the main window.
     */
    private static Label maStatusRight_STATIC;
    private static Label maInternetAccess_STATIC;
    public static Label maStatusAvailableEngines_STATIC;
    public static StringProperty propertyMaStatusAvailableEngines = new SimpleStringProperty();
    private static Menu mnMaFile_STATIC;
    private static Menu mnMaTools_STATIC;
    private static Menu mnMaHelp_STATIC;
    private static MenuItem mnItMaExit_STATIC;
    private static MenuItem mnItMaOptions_STATIC;
    private static MenuItem mnItMaDeleteHistory_STATIC;
    private static MenuItem mnItMaHome_STATIC;
    private static MenuItem mnItMaHelp_STATIC;
    private static MenuItem mnItMaCFU_STATIC;
    private static MenuItem mnItMaAbout_STATIC;
    private static Button btnMaOptions_STATIC;
    private static Button btnMaClear_STATIC;
    private static Button btnMaDecrypt_STATIC;
    private static Button btnMaEncrypt_STATIC;
    private static TableColumn<InputFileView, String> tbcInputFileName_STATIC;
    private static TableColumn<InputFileView, String> tbcTime_STATIC;
    private static TableColumn<InputFileView, String> tbcProgress_STATIC;
    private static TableColumn<InputFileView, String> tbcChance_STATIC;
    private static TableColumn<InputFileView, String> tbcStatus_STATIC;
    private static TableColumn<InputFileView, String> tbcOpen_STATIC;
    private static TableColumn<InputFileView, String> tbcIsMainFile_STATIC;
    private static Label lbMaUserEmail_STATIC;
    private static Label lbMaSearchMode_STATIC;
    protected static ComboBox cbbMaSearchMode_STATIC;
    private static TextField txtMaUserEmail_STATIC;
    /**
     * Indices of the three items in cbbMaSearchMode; changeLanguageMain inserts the items at
     * exactly these positions, and saveSearchMode, changeSearchModeInGuiMain, getSearchModeDesc
     * and myUpdateControls map index to SearchModeEnum through them, so the three values must stay
     * 0, 1 and 2 and match that insertion order.
     */
    protected static final int cbbMaSearchMode_WEB = 0;
    private static final int cbbMaSearchMode_COLLUSION_oneXAll = 1;
    private static final int cbbMaSearchMode_COLLUSION = 2;
    boolean wEnLinkFirst = true;
    /**
     * Single configuration shared by all controller instances; initConfigs replaces it, and each
     * Study receives a clone of it so later option changes do not alter a study already created.
     */
    protected static ConfigC configBase;
    /**
     * Replaced by initConfigs and again by saveOptions when the interface language changes; trans
     * falls back to the raw key while it is still null.
     */
    protected static PropertyValueC translator;
    protected static ProcessManager processManager;
    /**
     * The LICENCA_*, TIPOLICENCA_*, USO_* and CAN_ACCESS_RESTRICTED fields are all reset and
     * refilled from the validation reply in setLimitationsLicense, and are read by
     * usuarioPodeBuscar, userCanAddMoreFiles, runSearch and the options window.
     */
    private static boolean LICENCA_E_VALIDA = false;
    private static boolean CONSEGUIU_ACESSAR_A_INTERNET = false;
    private static boolean CONSEGUIU_ACESSAR_O_SITE = false;
    /**
     * Default value of TIPOLICENCA_ID when the reply has no usable type id; userCanAddMoreFiles
     * compares against the same literal to choose the licence-purchase prompt instead of a plain
     * warning.
     */
    private static final String TIPOLICENCA_FREE = "1";
    protected static String TIPOLICENCA_ID = "";
    private static String TIPOLICENCA_NOME = "";
    private static boolean LICENCA_PODE_BUSCAR_WEB = false;
    private static boolean LICENCA_PODE_BUSCAR_EM_CONLUIO = false;
    private static int LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH = 0;
    private static int LICENCA_MAX_ARQUIVOS_EM_CONLUIO = 0;
    private static int LICENCA_SALDO_DE_BUSCA_DISPONIVEL = 0;
    /**
     * False until validateLicense has run once; usuarioPodeBuscar refuses every search before
     * that, and only after it will it retry validation on its own.
     */
    private static boolean LICENCA_JA_TENTOU_VALIDAR = false;
    private static boolean CAN_ACCESS_RESTRICTED = false;
    /**
     * USO_CONTROLAR turns on the search balance check in runSearch and the decrement in decUso;
     * USO_SALDO_DE_BUSCAS is that balance and USO_MAXIMO_DE_EXECUCOES is shown in the refusal
     * message and in the options window.
     */
    private static boolean USO_CONTROLAR;
    private static int USO_SALDO_DE_BUSCAS;
    private static int USO_MAXIMO_DE_EXECUCOES;
    /**
     * Set in main from the first command-line argument before launch and decides which of init()
     * or initialize performs configuration loading, the single-instance check and licence
     * validation.
     */
    private static boolean usandoPreloader = false;
    /**
     * Working list edited by the options window; it reaches ConfigC only when the options are
     * saved with CAN_ACCESS_RESTRICTED set.
     */
    private ArrayList<SearchEngineConfig> enginesListOptions;
    /**
     * Engine shown in the options form; when the list selection moves, its sleep time and thread
     * count are written back from the text fields before the next engine is loaded.
     */
    private SearchEngineConfig searchEngineConfigSelected;
    /**
     * Last validation reply, or null when validation failed; setLimitationsLicense replaces null
     * with an empty PropertyValueC so every later lookup still works and leaves the restrictive
     * defaults in place.
     */
    private static PropertyValueC propValValidade;

    static {
        // Set when the class is first loaded, before any network code in this program runs: use
        // the operating system proxy settings, prefer IPv4 addresses and allow only TLSv1.2 for
        // HTTPS.
        System.setProperty("java.net.useSystemProxies", "true");
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("https.protocols", "TLSv1.2");
    }

    /**
     * intializes some elements
     */
    private void initMainElements() {
        // The analytics web view only provides the engine handed to ProcessManager in initialize;
        // it is hidden from the user.
        if (wvMaGoogleAnalytics != null) {
            wvMaGoogleAnalytics.setVisible(false);
        }
        // These copies must run before changeLanguageMain and updateControls below, which only use
        // the static fields and would otherwise meet nulls.
        mnItMaSave_STATIC = mnItMaSave_UI;
        btnMaStart_STATIC = btnMaStart_UI;
        btnMaStop_STATIC = btnMaStop_UI;
        btnMaSave_STATIC = btnMaSave_UI;
        btnMaOpenScholar_STATIC = btnMaOpenScholar_UI;
        btnMaAddFile_STATIC = btnMaAddFile_UI;
        btnMaAddLink_STATIC = btnMaAddLink;
        txaMaProcess_STATIC = txaMaProcess_UI;
        splitPaneMA_STATIC = splitPaneMA;

        mnMaFile_STATIC = mnMaFile;
        mnMaTools_STATIC = mnMaTools;
        mnMaHelp_STATIC = mnMaHelp;
        mnItMaExit_STATIC = mnItMaExit;
        mnItMaOptions_STATIC = mnItMaOptions;
        mnItMaDeleteHistory_STATIC = mnItMaDeleteHistory;
        mnItMaHome_STATIC = mnItMaHome;
        mnItMaHelp_STATIC = mnItMaHelp;
        mnItMaCFU_STATIC = mnItMaCFU;
        mnItMaAbout_STATIC = mnItMaAbout;
        btnMaOptions_STATIC = btnMaOptions;
        btnMaClear_STATIC = btnMaClear;
        btnMaDecrypt_STATIC = btnMaDecrypt;
        btnMaEncrypt_STATIC = btnMaEncrypt;
        tbcInputFileName_STATIC = tbcInputFileName;
        tbcTime_STATIC = tbcTime;
        tbcProgress_STATIC = tbcProgress;
        tbcChance_STATIC = tbcChance;
        tbcStatus_STATIC = tbcStatus;
        tbcOpen_STATIC = tbcOpen;
        tbcIsMainFile_STATIC = tbcIsMainFile;
        tbMaInputFiles_STATIC = tbMaInputFiles;
        lbMaUserEmail_STATIC = lbMaUserEmail;
        lbMaSearchMode_STATIC = lbMaSearchMode;
        cbbMaSearchMode_STATIC = cbbMaSearchMode;
        txtMaUserEmail_STATIC = txtMaUserEmail;
        maInternetAccess_STATIC = maInternetAccess;
        maStatusAvailableEngines_STATIC = maStatusAvailableEngines;
        maStatusRight_STATIC = maStatusRight;
        hBoxSearchsWebView_STATIC = hBoxSearchsWebView;

        // The field is cleared here and then set from the saved default email a few lines below,
        // once the search-mode listener is in place.
        txtMaUserEmail.setText("");

        // Labels must exist before changeSearchModeInGuiMain selects an index, because the combo
        // items are created only inside changeLanguageMain.
        changeLanguageMain();
        changeSearchModeInGuiMain();
        // Registered after the initial selection so loading the saved mode does not immediately
        // write it back; from here on each user change of mode is saved, rechecks main-file flags
        // and trims the input list.
        cbbMaSearchMode_STATIC.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String t, String t1) {
                saveSearchMode();
            }
        });

        txtMaUserEmail_STATIC.setText(configBase.getUserEmailDefault());

        txaMaProcess_STATIC.setEditable(false);
        // Hands the publicity web engine to UpdaterPublicity, which was created during config
        // loading, so startPublicity can later load content into it.
        updaterPublicity.addEngine(wvMaPublicity.getEngine());
        wvMaPublicity.getEngine().getLoadWorker().stateProperty().addListener(
                new HyperLinkRedirectListener(wvMaPublicity));

        // Image file names are looked up by MyImage; each image is placed above the button text.
        MyImage.setImageButton(btnMaAddFile_STATIC, "addFile.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnMaAddLink_STATIC, "addLink.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnMaStart_STATIC, "start.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnMaStop_STATIC, "stop.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnMaSave_STATIC, "save.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnMaOpenScholar_STATIC, "report.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnMaOptions, "settings.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnMaClear, "clear.png", null, false, ContentDisplay.TOP);
        // Encrypt and decrypt stay hidden; their handlers still exist and updateControls still
        // enables or disables them.
        btnMaDecrypt.setVisible(false);
        btnMaEncrypt.setVisible(false);

        // Keeps the second split-pane item so it can be removed while idle and put back at index 1
        // during a search, or by encryptText and decryptText; the FXML must therefore declare at
        // least two items.
        splitPaneMAItem_STATIC = splitPaneMA.getItems().get(1);

        // The save menu item, the save button and the whole File menu are hidden and disabled, so
        // saveAllReports is not reachable from these controls.
        mnItMaSave_STATIC.setVisible(false);
        mnItMaSave_STATIC.setDisable(true);
        btnMaSave_STATIC.setVisible(false);
        btnMaSave_STATIC.setDisable(true);

        mnMaFile_STATIC.setVisible(false);
        mnMaFile_STATIC.setDisable(true);

        // Runs the control-state refresh through Platform.runLater, so it takes effect after this
        // setup returns.
        updateControls();
        // A Chronometer failure is ignored; closeCSGuiMain then reports 0 seconds open.
        try {
            chronometerTimeOpened = new Chronometer();
            chronometerTimeOpened.start();
        } catch (Exception e) {
        }
    }

    /**
     * Relabels every main-window control from the current translator; saveOptions calls it again
     * after a language change so the open main window follows without a restart.
     */
    void changeLanguageMain() {
        mnMaFile_STATIC.setText(trans("cs.gui.mnMaFile"));
        mnMaTools_STATIC.setText(trans("cs.gui.mnMaTools"));
        mnMaHelp_STATIC.setText(trans("cs.gui.mnMaHelp"));
        mnItMaSave_STATIC.setText(trans("cs.gui.mnItMaSave"));
        mnItMaExit_STATIC.setText(trans("cs.gui.mnItMaExit"));
        mnItMaOptions_STATIC.setText(trans("cs.gui.mnItMaOptions"));
        mnItMaDeleteHistory_STATIC.setText(trans("cs.gui.mnItMaDeleteHistory"));
        mnItMaHome_STATIC.setText(trans("cs.gui.mnItMaHome"));
        mnItMaHelp_STATIC.setText(trans("cs.gui.mnItMaHelp"));
        mnItMaCFU_STATIC.setText(trans("cs.gui.mnItMaCFU"));
        mnItMaAbout_STATIC.setText(trans("cs.gui.mnItMaAbout"));
        btnMaStart_STATIC.setText(trans("cs.gui.btnMaStart"));
        btnMaStop_STATIC.setText(trans("cs.gui.btnMaStop"));
        btnMaSave_STATIC.setText(trans("cs.gui.btnMaSave"));
        btnMaOpenScholar_STATIC.setText(trans("cs.gui.btnMaOpenScholar"));
        btnMaOptions_STATIC.setText(trans("cs.gui.btnMaOptions"));
        btnMaClear_STATIC.setText(trans("cs.gui.btnMaClear"));
        btnMaDecrypt_STATIC.setText(trans("cs.gui.btnMaDecrypt"));
        btnMaEncrypt_STATIC.setText(trans("cs.gui.btnMaEncrypt"));
        btnMaAddFile_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaAddFile.tooltip")));
        btnMaAddLink_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaAddLink.tooltip")));
        btnMaStart_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaStart")));
        btnMaStop_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaStop")));
        btnMaSave_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaSave")));
        btnMaOpenScholar_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaOpenScholar")));
        btnMaOptions_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaOptions")));
        btnMaClear_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaClear")));
        btnMaEncrypt_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaEncrypt")));
        btnMaDecrypt_STATIC.setTooltip(new Tooltip(trans("cs.gui.btnMaDecrypt")));
        btnMaAddFile_STATIC.setText(trans("cs.gui.btnMaAddFile"));
        btnMaAddLink_STATIC.setText(trans("cs.gui.btnMaAddLink"));
        tbcInputFileName_STATIC.setText(trans("cs.gui.tbcInputFileName"));
        tbcTime_STATIC.setText(trans("cs.gui.tbcTime"));
        tbcProgress_STATIC.setText(trans("cs.gui.tbcProgress"));
        tbcChance_STATIC.setText(trans("cs.gui.tbcChance"));
        tbcStatus_STATIC.setText(trans("cs.gui.tbcStatus"));
        tbcOpen_STATIC.setText(trans("cs.gui.tbcOpen"));
        tbcIsMainFile_STATIC.setText(trans("cs.gui.tbcIsMainFile"));
        lbMaUserEmail_STATIC.setText(trans("cs.gui.lbMaUserEmail"));
        lbMaUserEmail_STATIC.setTooltip(new Tooltip(trans("cs.gui.lbMaUserEmail.tooltip")));
        lbMaSearchMode_STATIC.setText(trans("cs.gui.lbMaSearchMode"));
        lbMaSearchMode_STATIC.setTooltip(new Tooltip(trans("cs.gui.lbMaSearchMode.tooltip")));

        // The combo items are rebuilt in the fixed index order of the cbbMaSearchMode_* constants,
        // and the index selected before clearing is selected again, so a relabel keeps the chosen
        // mode; for example index 2 stays on the all-against-all collusion entry.
        ObservableList<String> itemsitemsSM = cbbMaSearchMode_STATIC.getItems();
        int selectedIndex = cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex();
        itemsitemsSM.clear();
        itemsitemsSM.add(cbbMaSearchMode_WEB, trans("gui.op.cbOpChangeSModelWS"));
        itemsitemsSM.add(cbbMaSearchMode_COLLUSION_oneXAll, trans("gui.op.cbOpChangeSModelColOneXAll"));
        itemsitemsSM.add(cbbMaSearchMode_COLLUSION, trans("gui.op.cbOpChangeSModelCol"));
        cbbMaSearchMode_STATIC.getSelectionModel().select(selectedIndex);

        // The right status label shows the translated version label followed by the version from
        // the config, such as "Version: 1.2" when the translation reads "Version".
        maStatusRight_STATIC.setText(trans("cs.status.version_label") + ": " + configBase.getWelveZaVersion());
    }

    /**
     * intializes some elements of Options
     */
    private void initOptionsElements() {
        // Called only for the options FXML; it labels the controls, fills the combos and attaches
        // listeners, and resetOptionsVarsValues must run afterwards to load the saved values into
        // them.
        tabOpSearchLevel.setText(trans("cs.gui.tabOpSearchLevel"));
        tabOpProxy.setText(trans("cs.gui.tabOpProxy"));
        tabOpLicense.setText(trans("cs.gui.tabLicense"));
        tabOpPath.setText(trans("cs.gui.tabOpPath"));
        tabOpAccessibility.setText(trans("cs.gui.tabOpAccessibility"));
        tabOpGeneral.setText(trans("cs.gui.tabOpGeneral"));
        lbOpSelectLevel.setText(trans("cs.gui.lbOpSelectLevel"));
        lbOptTpLicense.setText(trans("cs.gui.lbOptTpLicense"));//licence type
        lbOptProxyTpLicense.setText(trans("cs.gui.lbOptTpLicense"));
        lbOptSearchWeb.setText(trans("cs.gui.lbOptSearchWeb"));
        lbOptSearchCollusion.setText(trans("cs.gui.lbOptSearchCollusion"));
        lbOptUsoQtdExcucoesPor.setText(trans("cs.gui.lbOptUsoQtdExcucoesPor"));
        lbOptUsoSaldoDeExecucoes.setText(trans("cs.gui.lbOptUsoSaldoDeExecucoes"));
        lbOpNumThreadDown.setText(trans("cs.gui.lbOpNumThreadDown"));
        lbOpNumThreadConvert.setText(trans("cs.gui.lbOpNumThreadConvert"));
        lbOpNumChunksSearch.setText(trans("cs.gui.lbOpNumChunksSearch"));
        lbOpNumChunksSearchDesc.setText(trans("cs.gui.lbOpNumChunksSearchDesc"));
        lbOpNumChunksSearchMax.setText(trans("cs.gui.lbOpNumChunksSearchMax"));
        lbOpChangeSearchMode.setText(trans("cs.gui.lbOpChangeSearchMode"));
        lbOptLicenseKey.setText(trans("cs.gui.lbOptLicenseKey"));
        lbOptCsUserCode.setText(trans("cs.gui.lbOptCsUserCode"));
        lbOpNumChunksSearchMin.setText(trans("cs.gui.lbOplbOpNumChunksSearchMin"));
        lbOpAdvancedSett.setText(trans("cs.gui.lbOpAdvancedSett"));
        lbOpProxyHost.setText(trans("cs.gui.lbOpProxyHost"));
        lbOpProxyPort.setText(trans("cs.gui.lbOpProxyPort"));
        lbOpProxyUser.setText(trans("cs.gui.lbOpProxyUser"));
        lbOpProxyPassword.setText(trans("cs.gui.lbOpProxyPassword"));
        lbOpWorkspace.setText(trans("cs.gui.lbOpWorkspace"));
        lbOpDefaultBrowser.setText(trans("cs.gui.lbOpDefaultBrowser"));
        lbOpRemovePont.setText(trans("cs.gui.lbOpRemovePont"));
        lbOpRemoveNum.setText(trans("cs.gui.lbOpRemoveNum"));
        lbOpToLower.setText(trans("cs.gui.lbOpToLower"));
        lbOpRemoveStopW.setText(trans("cs.gui.lbOpRemoveStopW"));
        lbOpGramSizeWS.setText(trans("cs.gui.lbOpGramSizeWS"));
        lbOpGramSizeCol.setText(trans("cs.gui.lbOpGramSizeCol"));
        lbOpNumCandidatesToDown.setText(trans("cs.gui.lbOpNumCandidatesToDown"));
        lbOpMinToIsCand.setText(trans("cs.gui.lbOpMinToIsCand"));
        tabOpRestEngines.setText(trans("cs.gui.lbOpUserTheEngine"));
        lbOpInternetAccess.setText(trans("cs.gui.lbOpInternetAccess"));
        lbOpCSSiteAccess.setText(trans("cs.gui.lbOpCSSiteAccess"));
        // The proxy test labels are blanked and the internet-test checkbox is hidden, so these
        // three parts of the form show nothing.
        lbOpProxyTest.setText("");
        lbOpProxyTestResult.setText("");
        lbOpAccessibilityMark.setText(trans("cs.gui.lbOpAccessibilityMark"));
        cbbOpAccessibilityMark.setTooltip(new Tooltip("cs.gui.cbbOpAccessibilityMark.hint"));

        rbOpLevelQuick.setText(trans("cs.gui.rbOpLevelQuick"));
        rbOpLevelNormal.setText(trans("cs.gui.rbOpLevelNormal"));
        rbOpLevelDetailed.setText(trans("cs.gui.rbOpLevelDetailed"));
        rbOpLevelCustom.setText(trans("cs.gui.rbOpLevelCustom"));
        rbOpWorkDefault.setText(trans("cs.gui.rbOpWorkDefault"));
        rbOpWorkSelected.setText(trans("cs.gui.rbOpWorkSelected"));
        txOpNumTheardDown.setText("");
        txOpNumTheardConvert.setText("");
        txOpNumChunksSearchMax.setText("");
        txOpNumChunksSearchMin.setText("");
        txOpProxyHost.setText("");
        txOpProxyPort.setText("");
        txOpProxyUser.setText("");
        pfOpProxyPassword.setText("");
        txOpWorkspace.setText("");
        txOpDefaultBrowser.setText("");
        txOpGramSizeCol.setText("");
        txOpGramSizeWS.setText("");
        txOpNumCandidatesToDown.setText("");
        txOpMinToIsCand.setText("");
        rbOpChangeSModelColAllXAll.setText(trans("cs.gui.cbOpChangeSModelCol"));
        rbOpChangeSModelColOneXAll.setText(trans("cs.gui.cbOpChangeSModelColOneXAll"));
        rbOpChangeSModelWS.setText(trans("cs.gui.cbOpChangeSModelWS"));
        cbOpProxyAutoDetect.setText(trans("cs.gui.cbOpProxyAutoDetect"));
        cbOpProxyInformSett.setText(trans("cs.gui.cbOpProxyInformSett"));
        cbOpAccessibilityShowTermsOnFinal.setText(trans("cs.gui.cbOpAccessibilityShowTermsOnFinal"));
        cbOpProxyDoNotUse.setText(trans("cs.gui.cbOpProxyDoNotUse"));
        cbOpMakeInternetAccessTest.setVisible(false);
        btnOpSave.setText(trans("cs.gui.btnOpSave"));
        btnOpCancel.setText(trans("cs.gui.btnOpCancel"));
        btnOpSelectPath.setText(trans("cs.gui.btnOpSelectPath"));
        btnOpDefaultBrowser.setText(trans("cs.gui.btnOpDefaultBrowser"));
        lbOpUiLanguage.setText(trans("cs.gui.lbOpUiLanguage"));
        lbOpLanguageSearch.setText(trans("cs.gui.lbOpLanguageSearch"));
        lbOpUserEmailDefault.setText(trans("cs.gui.lbOpUserEmailDefault"));

        //configure the combo for chunks number
        ObservableList<String> items1 = cbbOpNumChunksSearch.getItems();
        items1.clear();
        // Items are the strings "1" to "100", so item index i holds chunk count i + 1;
        // changeSearchLevelConfig relies on this when it selects count - 1.
        for (int i = 1; i <= 100; i++) {
            items1.add("" + i);
        }
        cbbOpNumChunksSearch.setItems(items1);
        //configure the combo of interface languages
        ObservableList<String> items2 = cbbOpUiLanguage.getItems();
        items2.clear();
        items2.add(trans("cs.gui.lbOpUiLanguage.en_us"));
        items2.add(trans("cs.gui.lbOpUiLanguage.pt_br"));
        items2.add(trans("cs.gui.lbOpUiLanguage.es_es"));
        cbbOpUiLanguage.setItems(items2);
        // UI language combo order is en_us, pt_br, es_es; any stored language other than pt_br and
        // es_es selects index 0. saveOptions maps the index back in the same order.
        if (configBase.getLanguage().equals("pt_br")) {
            cbbOpUiLanguage.getSelectionModel().select(1);
        } else if (configBase.getLanguage().equals("es_es")) {
            cbbOpUiLanguage.getSelectionModel().select(2);
        } else {
            cbbOpUiLanguage.getSelectionModel().select(0);
        }

        //configure the combo for the language of the search model term
        items2 = cbbOpLanguageSearch.getItems();
        items2.clear();
        items2.add(trans("cs.gui.lbOpLanguageSearch.en_us"));
        items2.add(trans("cs.gui.lbOpLanguageSearch.pt_br"));
        items2.add(trans("cs.gui.lbOpLanguageSearch.es_es"));
        cbbOpLanguageSearch.setItems(items2);
        // Selection is matched on the stored collusion language file name; an unknown name falls
        // back to index 0, and saveOptions then writes the en_us file name.
        if (configBase.getLanguageFileName().equals("lang-collusion-pt_br.lng")) {
            cbbOpLanguageSearch.getSelectionModel().select(1);
        } else if (configBase.getLanguageFileName().equals("lang-collusion-es_es.lng")) {
            cbbOpLanguageSearch.getSelectionModel().select(2);
        } else {
            cbbOpLanguageSearch.getSelectionModel().select(0);
        }
        // One shared yes/no list backs all four text-cleaning combos; saveOptions maps the chosen
        // translated text back to "1" or "0".
        items2 = cbbOpRemovePont.getItems();
        items2.clear();
        items2.add(trans("gui.op.yes"));
        items2.add(trans("gui.op.no"));
        cbbOpRemovePont.setItems(items2);
        cbbOpRemoveNum.setItems(items2);
        cbbOpToLower.setItems(items2);
        cbbOpRemoveStopW.setItems(items2);

        // Two choices: an empty string or the bracket pair; a stored value other than the bracket
        // pair selects the empty entry.
        items2 = cbbOpAccessibilityMark.getItems();
        items2.clear();
        items2.add("");
        items2.add("[[ ]]");
        cbbOpAccessibilityMark.setItems(items2);
        if (configBase.getAccessibilityMark().equals("[[ ]]")) {
            cbbOpAccessibilityMark.getSelectionModel().select(1);
        } else {
            cbbOpAccessibilityMark.getSelectionModel().select(0);
        }

        //add listener to accepet only int number
        Util.addListenerToAccepetOnlyInt(txOpNumChunksSearchMax, 0, 1000, stageOptions);
        // Each field is limited through Util.addListenerToAccepetOnlyInt with the bounds given
        // here, for example 0 to 1000 chunks, 1 to 100 gram size and 0 to 10 threads.
        Util.addListenerToAccepetOnlyInt(txOpNumChunksSearchMin, 0, 1000, stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpGramSizeCol, 1, 100, stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpGramSizeWS, 1, 100, stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpNumCandidatesToDown, 1, 100, stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpMinToIsCand, 1, 100, stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpNumTheardDown, 0, 10, stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpNumTheardConvert, 0, 10, stageOptions);
        /**
         * Listeners.
         */
        cbRestEngineActive.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue< ? extends Boolean > observable, Boolean oldValue, Boolean newValue) {
                try {
                    // Writes the checkbox into the engine currently selected in the list, then
                    // refreshes the list cells so the active state shows at once; if nothing is
                    // selected the call fails and the error dialog is shown.
                    SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                    searchEngineConfig.setActive(cbRestEngineActive.isSelected());
                    lvRestEngines.refresh();
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
                }
            }
        });
        // Same pattern as the active checkbox: the quotation-mark choice goes straight into the
        // selected engine object.
        cbRestUseQuotationMark.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue< ? extends Boolean > observable, Boolean oldValue, Boolean newValue) {
                try {
                    SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                    searchEngineConfig.setUseQuotationMark(cbRestUseQuotationMark.isSelected());
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
                }
            }
        });
        // A null value, which can occur while the combo items are rebuilt, is ignored so the
        // engine mode is not erased.
        cbbRestUseWebview.valueProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue ov, String oldValue, String newValue) {
                try {
                    if (newValue != null) {
                        SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                        searchEngineConfig.setEngineGetMode(newValue);
                    }
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
                }
            }
        });
        txtRestSleepTime.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue< ? extends String > observable, String oldValue, String newValue) {
                try {
                    // Util.matchesOnlyInt filters the entry to an integer no smaller than 0 with
                    // no upper bound; when the filtered text differs it is written back, which
                    // fires this listener again with the filtered value.
                    String valueOnlyInt = Util.matchesOnlyInt(newValue, 0, null);
                    if (!valueOnlyInt.equals(newValue)) {
                        txtRestSleepTime.setText(valueOnlyInt);
                    }
                    SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                    // The engine is only updated when the text differs from its stored value,
                    // which avoids rewriting it while changeEngineConfig fills the field from that
                    // same engine.
                    if (!txtRestSleepTime.getText().equals(searchEngineConfig.getThreadSleepTime() + "")) {
                        searchEngineConfig.setThreadSleepTime(Integer.parseInt(txtRestSleepTime.getText()));
                    }
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
                }
            }
        });
        txtRestQtdThreads.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue< ? extends String > observable, String oldValue, String newValue) {
                try {
                    // Same filtering as the sleep-time field, but the thread count is limited to 0
                    // to 10.
                    String valueOnlyInt = Util.matchesOnlyInt(newValue, 0, 10);
                    if (!valueOnlyInt.equals(newValue)) {
                        txtRestQtdThreads.setText(valueOnlyInt);
                    }
                    SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                    if (!txtRestQtdThreads.getText().equals(searchEngineConfig.getQtdThreadsForEngine() + "")) {
                        searchEngineConfig.setQtdThreadsForEngine(Integer.parseInt(txtRestQtdThreads.getText()));
                    }
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
                }
            }
        });
        // The auto-detect proxy checkbox and the show-terms checkbox are hidden, although
        // resetOptionsVarsValues may still select auto-detect.
        cbOpProxyAutoDetect.setVisible(false);
        cbOpAccessibilityShowTermsOnFinal.setVisible(false);
        lvRestEngines.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                try {
                    // Order matters: first save the text fields into the engine that was selected,
                    // then load the newly selected engine into the form; reversed, the new
                    // engine's values would be written into the old one.
                    updateSearchEngineConfigAfterChangeEngine();
                    changeEngineConfig();
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
                }
            }
        });

        // Once any input has left the waiting state the search level can no longer change, so that
        // tab is disabled and the proxy tab is opened instead.
        boolean hasProcessedFiles = (processManager.getQuantityWithStatusDifferentOf(StudyStatusEnum.waitingToProcess) > 0);
        if (hasProcessedFiles) {
            tabOpSearchLevel.setDisable(hasProcessedFiles);
            tabPaneOp.getSelectionModel().select(tabOpProxy);
        }
    }

    /**
     * Opens the window to add a link as input
     *
     * @throws IOException
     */
    @FXML
    private void addInputURL() throws IOException {
        // Refuses before opening the dialog when the licence or connection forbids searching or
        // the licence limit on files is already reached.
        try {
            if (!usuarioPodeBuscar()) {
                return;
            }
            if (!userCanAddMoreFiles(false)) {
                return;
            }
            // Only one link dialog exists at a time; an earlier one is closed before the new one
            // replaces it.
            if (stageInputLink != null) {
                stageInputLink.close();
            }
            // Loading this FXML builds a new controller instance, whose initialize labels the
            // dialog through initInputFileLinkElements.
            Parent root = FXMLLoader.load(getClass().getResource(FXML_INPUT_FILE_LINK));
            Scene scene = new Scene(root);
            scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());
            stageInputLink = new Stage();
            stageInputLink.setTitle(trans("cs.gui.inputLink.windowTitle"));
            // Application-modal with the main window as owner, so the main window takes no input
            // until this dialog closes.
            stageInputLink.initModality(Modality.APPLICATION_MODAL);
            stageInputLink.initOwner(stageMain);
            stageInputLink.setScene(scene);
            stageInputLink.setResizable(false);
            stageInputLink.initStyle(StageStyle.UTILITY);

            stageInputLink.show();
            // Both the window close and the Escape key null the static reference, which lets the
            // other handlers tell whether the dialog is still open.
            stageInputLink.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent onClosing) {
                    stageInputLink.close();
                    stageInputLink = null;
                }
            });

            stageInputLink.getScene().addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode() == KeyCode.ESCAPE) {
                        stageInputLink.close();
                        stageInputLink = null;
                    }
                }
            });
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Add the informed link as input
     *
     * @param event
     */
    @FXML
    private void onclickBtnAddInputFiles(ActionEvent event) {
        try {
            // The text is URL-decoded with the configured charset, so "a%20b" becomes "a b"; if
            // decoding throws, the raw text is kept.
            String url = txInputLink.getText();
            try {
                url = URLDecoder.decode(url, ConfigC.getCharsetToURLDecoderInAddRRL());
            } catch (Exception e) {
            }
            // If the limit was already reached, the dialog closes at once without adding anything.
            if (!userCanAddMoreFiles(false)) {
                stageInputLink.close();
                stageInputLink = null;
                return;
            }
            if ((url != null) && !url.isEmpty()) {
                // Links rejected by THBrowser.isValidLink only produce a warning and keep the
                // dialog open for another try.
                if (!THBrowser.isValidLink(url)) {
                    DialogCmt.showWarningDialog(stageInputLink, trans("alert"), trans("msg.addFiles.invalidLink"));
                } else {
                    addNewAnalysis(url, InputFileEnum.LINK);
                    scrollToLastInputFileAdded(url);
                    txInputLink.setText("");
                    updateControls();
                    // Checked silently after the add: when this link filled the last free slot,
                    // the dialog closes instead of waiting for another link.
                    if (!userCanAddMoreFiles(true)) {
                        stageInputLink.close();
                        stageInputLink = null;
                        return;
                    }
                }
            } else {
                DialogCmt.showWarningDialog(stageInputLink, trans("alert"), trans("msg.addFiles.noLink"));
            }

            // Focus returns to the link field so several links can be entered in a row.
            txInputLink.requestFocus();
        } catch (Exception e) {
            DialogCmt.showErrorDialog((stageInputLink == null ? stageMain : stageInputLink), "Error", e.getMessage());
        }
    }

    /**
     * Silently ignores a path that is already listed; otherwise the new row gets the 1-based
     * counter size + 1 and a waiting study before it is added to the table.
     */
    private void addNewAnalysis(String filepath, InputFileEnum inputFileType) {
        if (!inputFileViewListHaveThisInputFile(filepath)) {
            InputFileView inputFileView = new InputFileView(inputFileList.size() + 1, filepath, inputFileType);
            createStudyWebForInputFileView(inputFileView);
            inputFileList.add(inputFileView);
        }
    }

    /**
     * Builds a one-file Study on a clone of the config, with the file saved under the web-search
     * directory, and links it to the row; runSearch calls it again in web mode so a waiting study
     * picks up options changed since the file was added.
     */
    private Study createStudyWebForInputFileView(InputFileView inputFileView) {
        InputFile inputFile = new InputFile(inputFileView.getFilePath(), inputFileView.getInputFileType());
        inputFile.setFileDir(configBase.getWSDirToSaveFiles());
        Study study = new Study(configBase.clone(), translator, inputFile, new LinkedList<>(), inputFileView);
        inputFileView.setStudy(study);
        return study;
    }

    /**
     * Matches by exact, case-sensitive path string, so the same file reached through different
     * spellings of its path counts as two entries.
     */
    private boolean inputFileViewListHaveThisInputFile(String filepath) {
        boolean alreadyHave = false;
        for (InputFileView inputFileView : inputFileList) {
            if (inputFileView.getFilePath().equals(filepath)) {
                alreadyHave = true;
                break;
            }
        }
        return alreadyHave;
    }

    /**
     * Every button of the free-version notice ends here, so answering the notice always ends the
     * program through closeCSGuiMain.
     */
    private void closeShowFreeVersionNotice() {
        stageShowFreeVersionNotice.close();
        stageShowFreeVersionNotice = null;
        closeCSGuiMain();
    }

    /**
     * The three notice buttons differ only in what they open in the browser before the program
     * closes.
     */
    @FXML
    private void onclickBtnFreeVersionNoticeOk(ActionEvent event) {
        try {
            closeShowFreeVersionNotice();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    @FXML
    private void onclickBtnFreeVersionNoticeLike(ActionEvent event) {
        try {
            cntNewAux.openInBrowser("https://social.example/plagiarism-checker", stageMain);
            closeShowFreeVersionNotice();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    @FXML
    private void onclickBtnFreeVersionNoticeBuyLicense(ActionEvent event) {
        try {
            openLinkAboutTheLicenses();
            closeShowFreeVersionNotice();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * The licence page path uses "en" when the interface language is en_us and "pt-br" for every
     * other language, including es_es.
     */
    private void openLinkAboutTheLicenses() {
        cntNewAux.openInBrowser("http://plagiarism-checker.example/main/" + ((configBase.getLanguage().equals("en_us")) ? "en" : "pt-br") + "/license", stageMain);
    }

    /**
     * Add input files
     */
    @FXML
    private void addInputFiles() {
        // Same gates as addInputURL: licence or connection state first, then the file limit.
        try {
            if (!usuarioPodeBuscar()) {
                return;
            }
            if (!userCanAddMoreFiles(false)) {
                return;
            }
            // Holds the last file taken from the chooser, so the table scrolls to that one
            // afterwards.
            String filename = null;
            String lastFilePath = configBase.getLastSelectedFolder();
            ArrayList<FileChooser.ExtensionFilter> extentionFilters = new ArrayList<>();
            // Splits the supported extension list on commas and trims each token, so " Pdf"
            // becomes "pdf" and the filter "*.pdf".
            String extensions = ConfigC.SUPPORTED_EXTENSIONS.toLowerCase();
            List<String> extList = new ArrayList<>();
            PropertyValueC mapExt = new PropertyValueC();
            StringTokenizer stk = new StringTokenizer(extensions, ",");
            String aux;
            // StringTokenizer.nextToken never returns null; it throws once the tokens run out, so
            // the empty catch is what ends this loop.
            try {
                while ((aux = stk.nextToken()) != null) {
                    aux = aux.trim();
                    mapExt.put(aux, aux);
                    extList.add("*." + aux);
                }
            } catch (Exception e) {
            }

            // A copy of the extension map from which the grouped text and office extensions are
            // removed, so each remaining one gets its own filter; for example a list holding "pdf"
            // ends with a filter labelled "PDF (*.pdf)".
            PropertyValueC mapAux = (PropertyValueC) mapExt.clone();
            FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("All", extList);
            extentionFilters.add(extentionFilter);
            extentionFilter = new FileChooser.ExtensionFilter("Text (*.txt, *.rtf)", "*.txt", "*.rtf");
            extentionFilters.add(extentionFilter);
            extentionFilter = new FileChooser.ExtensionFilter("Word (MS Office) (*.doc, *.docx)", "*.doc", "*.docx");
            extentionFilters.add(extentionFilter);
            extentionFilter = new FileChooser.ExtensionFilter("Excel (MS Office) *.xls, *.xlsx)", "*.xls", "*.xlsx");
            extentionFilters.add(extentionFilter);
            extentionFilter = new FileChooser.ExtensionFilter("Power Point (MS Office) (*.ppt, *.pptx)", "*.ppt", "*.pptx");
            extentionFilters.add(extentionFilter);
            mapAux.remove("txt");
            mapAux.remove("rtf");
            mapAux.remove("doc");
            mapAux.remove("docx");
            mapAux.remove("xls");
            mapAux.remove("xlsx");
            mapAux.remove("ppt");
            mapAux.remove("pptx");
            // Takes the first key each round and removes it, so the loop ends when the copy is
            // empty.
            while (mapAux.size() > 0) {
                aux = mapAux.remove((String) mapAux.index(0).getKey());
                extentionFilter = new FileChooser.ExtensionFilter(aux.toUpperCase() + " (*." + aux + ")", "*." + aux);
                extentionFilters.add(extentionFilter);
            }

            // The chooser starts in the folder remembered from the last pick when that is still a
            // directory.
            List<File> chosenFiles = selectFiles(extentionFilters, lastFilePath);
            if (chosenFiles != null) {
                for (File file : chosenFiles) {
                    // The limit is checked before each file, so choosing 8 files with 3 free slots
                    // adds the first 3 and silently stops, after the chooser already showed the
                    // warning from the first check.
                    if (!userCanAddMoreFiles(false)) {
                        break;
                    }
                    filename = file.toString();
                    addNewAnalysis(file.toString(), InputFileEnum.FILE);
                    // The remembered folder follows each added file, so the next chooser opens
                    // where the last file came from.
                    configBase.setLastSelectedFolder(file.getParent());

                }
                if (filename != null) {
                    scrollToLastInputFileAdded(filename);
                }
            }
            updateControls();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Deferred with runLater so the table has seen the new row before scrolling; the row is then
     * found by path and selected.
     */
    private void scrollToLastInputFileAdded(final String inputFile) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the path is not found, index ends equal to the list size and nothing is
                    // selected.
                    int index = 0;
                    InputFileView inputFileViewAux = null;
                    for (InputFileView inputFileView : inputFileList) {
                        if (inputFileView.getFilePath().equals(inputFile)) {
                            inputFileViewAux = inputFileView;
                            break;
                        }
                        index++;
                    }
                    tbMaInputFiles_STATIC.scrollTo(index);
                    if (inputFileViewAux != null) {
                        tbMaInputFiles_STATIC.getSelectionModel().select(inputFileViewAux);
                    }
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
                }
            }
        });
    }

    /**
     * Run the welveZa
     */
    @FXML
    private void runSearch() {
        try {
            // With usage control on, a balance of 0 or below stops the run; answering yes opens
            // the licence page, and either answer returns without searching.
            if (USO_CONTROLAR && USO_SALDO_DE_BUSCAS <= 0) {
                DialogResponse response = DialogCmt.showConfirmDialogYesNo(stageMain, trans("alert"), translator.changeVarsValue(trans("gui.run.withoutStock.msg"), new String[]{"" + USO_MAXIMO_DE_EXECUCOES}));
                if (response == DialogResponse.YES) {
                    openLinkAboutTheLicenses();
                }
                return;
            }
            txtMaUserEmail.setText(txtMaUserEmail.getText().trim().toLowerCase().replace(" ", ""));
            if (!cntNewAux.emailEValido(txtMaUserEmail.getText())) {
                DialogCmt.showWarningDialog(stageMain, trans("alert"), trans("gui.run.userEmailInvalid"));
                txtMaUserEmail.requestFocus();
            } else if (usuarioPodeBuscar()) {
                // Web mode keeps one study per row; rows with no study or a still-waiting one get
                // a fresh study built from the current config, while finished rows keep theirs.
                if (configBase.getSearchMode() == SearchModeEnum.web) {
                    for (InputFileView inputFileView : inputFileList) {
                        Study studyAux = inputFileView.getStudy();
                        if (studyAux == null || studyAux.getStatus().equals(StudyStatusEnum.waitingToProcess)) {
                            createStudyWebForInputFileView(inputFileView);
                        }
                    }
                } else {
                    // Collusion compares files against each other, so at least two rows are
                    // required.
                    if (inputFileList.size() < 2) {
                        DialogCmt.showWarningDialog(stageMain, trans("alert"), trans("msg.start_search.collusion.min_files"));
                        return;
                    }
                    InputFileView inputFileViewMain = null;

                    // One-against-all requires a row marked as main file; the all-against-all mode
                    // simply uses the first row as the holder of the combined study.
                    if (configBase.getSearchMode() != SearchModeEnum.collusion) {
                        for (InputFileView inputFileView : inputFileList) {
                            if (inputFileView.getIsMainFile()) {
                                inputFileViewMain = inputFileView;
                                break;
                            }
                        }
                        if (inputFileViewMain == null) {
                            DialogCmt.showWarningDialog(stageMain, trans("alert"), trans("runSearch.collusionOneXAll.noMainFileSelected"));
                            return;
                        }
                    } else {
                        inputFileViewMain = inputFileList.get(0);
                    }
                    // All row studies are cleared, then one Study holding every file is attached
                    // only to the main row, and the table is refreshed to show that.
                    for (InputFileView inputFileView : inputFileList) {
                        inputFileView.setStudy(null);
                    }
                    LinkedList<InputFile> files = WelveZaCntNew.inputFileViewsToInputFiles(inputFileList);
                    Study study = new Study(configBase.clone(), translator, null, files, inputFileViewMain);
                    inputFileViewMain.setStudy(study);
                    tbMaInputFiles.refresh();
                }
                // Starts processing with the cleaned email, then refreshes control states, which
                // disables Start and enables Stop while the manager reports processing.
                processManager.start(txtMaUserEmail.getText());
                updateControls();
            }
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Returns true when nothing is running or the user confirmed the cancel, and false for No,
     * Cancel or an error; closing the window and clearing the list both go through it.
     */
    @FXML
    private boolean stopSearch() {
        boolean ans = true;
        try {
            if ((processManager != null) && processManager.isProcessing()) {
                DialogResponse response = DialogCmt.showConfirmDialogYesNoCancel(stageMain, trans("gui.search.oneFile.confirmCancel"), trans("gui.close.isSearching.confirmCancel.msg"));
                if (response != DialogResponse.YES) {
                    return false;
                }
                processManager.cancelAnalisys();
            }
            updateControls();
        } catch (Exception e) {
            ans = false;
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
        return ans;
    }

    @FXML
    private void saveAllReports() {
        try {
            int contSaved = 0;
            String msg = "";
            String inPath = configBase.getLastSelectedFolder();
            String destPath = cntNewAux.selectDirectory(inPath, stageMain);
            if (destPath == null) {
                return;
            }
            // Rows without a study are skipped; each successful export increases the count and
            // marks that study's report as saved.
            for (InputFileView inputFileView : inputFileList) {
                Study study = inputFileView.getStudy();
                if (study != null) {
                    String srcPath = study.getConfig().getPreviewPath();
                    try {
                        boolean ans = cntNewAux.exportReportsOneFile(stageMain, study, srcPath, destPath);
                        if (ans) {
                            contSaved++;
                            study.getConfig().setSavedReport(true);
                        }
                    } catch (Exception ex) {
                        // Each failed export adds one line to the message, so three failures give
                        // three lines after the saved-count line.
                        msg += trans("the_reports_were_exported") + "\n";
                    }
                }
            }
            // The count line is put in front of any failure lines, so the dialog reads the total
            // first.
            if (contSaved > 0) {
                msg = trans("msg.save_report_qtd") + " " + contSaved + "\n" + msg;
            }
            DialogCmt.showInformationDialog(stageMain, trans("msg.information"), msg);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * The link comes from the validation reply through setLimitationsLicense; an empty link gives
     * a warning instead of opening the browser.
     */
    @FXML
    private void openScholarSite() {
        try {
            if (ConfigC.getScholarLink().isEmpty()) {
                DialogCmt.showWarningDialog(stageMain, trans("alert"), trans("cs.msg.invalidLink"));
                return;
            }
            cntNewAux.openInBrowser(ConfigC.getScholarLink(), stageMain);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Open the website Copy Spider in Home
     */
    @FXML
    private void openHomeSite() {
        try {
            cntNewAux.openInBrowser(ConfigC.CS_SITE_LINK, stageMain);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Open the website Copy Spider in Online Help
     */
    @FXML
    private void openOnlineHelp() {
        try {
            cntNewAux.openInBrowser(ConfigC.CS_SITE_HELP_LINK, stageMain);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Check if there is a newer version
     */
    @FXML
    private void checkForUpdate() {
        // Deferred with runLater so the check runs on the FX thread after the menu action has
        // finished.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    cntNewAux.checkForUpdate(stageMain, false);
                } catch (Exception e) {
                    DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
                }
            }
        });
    }

    /**
     * Callable from any thread because the label is changed inside Platform.runLater; it
     * overwrites the same label that testarAcessoAInternet writes to.
     */
    public static void setStatusMessage(final String statusMessage) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                maInternetAccess_STATIC.setText(statusMessage);
            }
        });
    }

    /**
     * Open the about window
     */
    @FXML
    private void openWindowAbout() {
        try {
            cntNewAux.showAboutProgram(stageMain);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Decrypt the text in the text area
     */
    @FXML
    private void decryptText() {
        try {
            boolean showMsg = true;
            // The first click while the text area is read-only only shows the hidden split-pane
            // item, makes the area editable and empties it, without any warning; a later click
            // decrypts whatever was typed. The next updateControls while idle makes the area
            // read-only, clears it and hides the item again.
            if (!txaMaProcess_STATIC.isEditable()) {
                splitPaneMA_STATIC.getItems().add(1, splitPaneMAItem_STATIC);
                txaMaProcess_STATIC.setEditable(true);
                txaMaProcess_STATIC.setText("");
                showMsg = false;
            }
            String text = txaMaProcess_STATIC.getText();
            if ((text != null) && (!text.isEmpty())) {
                try {
                    txaMaProcess_STATIC.setText(CryptoCS.decrypt(text));
                } catch (Exception ex) {
                    DialogCmt.showWarningDialog(stageMain, trans("alert"), ex.getMessage());
                }
            } else if (showMsg) { // só mostra a mensagem se já estava no modo de edição
                String msg = trans("msg.enter_the_text_and_click_decode");

                DialogCmt.showWarningDialog(stageMain, trans("alert"), msg);
            }
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Encrypt the text in the text area
     */
    @FXML
    private void encryptText() {
        try {
            boolean showMsg = true;
            // Same two-step behaviour as decryptText: the first click opens an empty editable
            // area, a later click replaces its text with the encrypted form.
            if (!txaMaProcess_STATIC.isEditable()) {
                splitPaneMA_STATIC.getItems().add(1, splitPaneMAItem_STATIC);
                txaMaProcess_STATIC.setEditable(true);
                txaMaProcess_STATIC.setText("");
                showMsg = false;
            }
            String text = txaMaProcess_STATIC.getText();
            if ((text != null) && (!text.isEmpty())) {
                try {
                    txaMaProcess_STATIC.setText(CryptoCS.encrypt(text));
                } catch (Exception ex) {
                    DialogCmt.showWarningDialog(stageMain, trans("alert"), ex.getMessage());
                }
            } else if (showMsg) { // só mostra a mensagem se já estava no modo de edição
                String msg = trans("msg.enter_the_text_and_click_encode");

                DialogCmt.showWarningDialog(stageMain, trans("alert"), msg);
            }
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Actions to save the reports of a single study
     *
     * @param study
     */
    private void saveReportOneFile(Study study) {
        try {
            // Quietly returns when there is no study or config, so clicking a row that has not
            // been set up does nothing.
            if ((study == null) || (study.getConfig() == null)) {
                return;
            }
            String inPath = configBase.getLastSelectedFolder();
            // Falls back to the user documents folder when no folder was remembered.
            if (inPath == null) {
                inPath = ConfigC.PATH_USER_DOCUMENTS;
            }
            String srcPath = (String) study.getConfig().getPreviewPath();

            String destPath = cntNewAux.selectDirectory(inPath, stageMain);
            if (destPath == null) {
                return;
            }
            String msg;
            try {
                if (cntNewAux.exportReportsOneFile(stageMain, study, srcPath, destPath)) {
                    msg = trans("msg.save_report_onefile_sucess");
                    study.getConfig().setSavedReport(true);
                } else {
                    msg = trans("msg.save_report_onefile_error");
                }
            } catch (CmtException ex) {
                msg = ex.getMessage();
            }
            DialogCmt.showInformationDialog(stageMain, trans("msg.information"), msg);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Close the window WelveZa
     */
    @FXML
    public void closeCSGuiMain() {
        // Closing first stores the window size into configBase, so the config write just below
        // saves the current size.
        closeWindows(stageMain, null);
        try {
            // The user code is saved into the config before writing, so the next start reads the
            // same code back.
            configBase.setCsUserCodeSaved(WelveZaCntNew.getCsUserCode());
            configBase.updateTheConfigFile();
        } catch (Exception e) {
            DialogCmt.showWarningDialog(stageOptions, trans("alert"), e.getMessage());
        }
        // Truncated to whole seconds; 0 is sent if the chronometer was never started.
        int totalTime = 0;
        try {
            totalTime = (int) chronometerTimeOpened.getCurrentTimeInSeconds();
        } catch (Exception e) {
        }

        // Statistics are sent after the config is written, then the JVM exits, which also ends any
        // search threads still running.
        cntNewAux.sendStatisticsOnClose(totalTime, timeSearching, TIPOLICENCA_ID, countStudiesAdded);
        System.exit(0);
    }

    /**
     * The three proxy handlers make their checkboxes behave as one exclusive choice by passing
     * exactly one true flag to changeProxySettings.
     */
    @FXML
    private void changeProxyDoNotUse(ActionEvent event) {
        try {
            changeProxySettings(true, false, false);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Activate the automatic detection of the proxy settings
     *
     * @param event
     */
    @FXML
    private void changeProxyAutoDetect(ActionEvent event) {
        try {
            changeProxySettings(false, true, false);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Activate the option to inform the proxy settings
     *
     * @param event
     */
    @FXML
    private void changeProxyInformSettings(ActionEvent event) {
        try {
            changeProxySettings(false, false, true);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Activate the default workspace settings
     */
    @FXML
    private void changeWorkspaceDefault() {
        try {
            changeWorkspaceSettingsDefault(true);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Activate the selected workspace settings
     */
    @FXML
    private void changeWorkspaceSelected() {
        try {
            changeWorkspaceSettingsDefault(false);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Choose a workspace
     *
     * @param event
     */
    @FXML
    private void selectWorkspace(ActionEvent event) {
        try {
            FileDAO fd = new FileDAO();
            String folder = null;
            try {
                if (fd.isDirectory(configBase.getWorkspace())) {
                    folder = configBase.getWorkspace();
                }
            } catch (Exception e) {
            }
            String workspace = cntNewAux.selectDirectory(folder, stageOptions);
            if (workspace == null) {
                return;
            }
            // A folder that cannot be written makes the method warn and reopen the chooser by
            // calling itself, repeating until a writable folder is picked or the chooser is
            // cancelled.
            if (new FileDAO().canWriteInDirectory(workspace)) {
                txOpWorkspace.setText(workspace);
            } else {
                DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("msg.This_folder_not_writable"));
                selectWorkspace(null);
            }
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Choose a browser
     *
     * @param event
     */
    @FXML
    private void selectDefaultBrowser(ActionEvent event) {
        try {
            ArrayList<FileChooser.ExtensionFilter> extentionFilters = new ArrayList<>();
            FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("Arquivo execut\u00e1vel (*.exe)", "*.exe");
            extentionFilters.add(extentionFilter);
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle(trans("select_a_file"));
            fileChooser.getExtensionFilters().addAll(extentionFilters);
            // A null initial directory lets the file chooser use its own default folder.
            File userDirectory = null;
            fileChooser.setInitialDirectory(userDirectory);
            File chosenFile = fileChooser.showOpenDialog(stageMain);
            if (chosenFile != null) {
                txOpDefaultBrowser.setText(chosenFile.toString());
            }
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Save the options
     *
     * @param event
     */
    @FXML
    private void saveOptions(ActionEvent event) {
        // Every choice is written into the shared configBase first; the config file is only
        // written near the end by updateConfigFile, and an early return skips that write.
        try {
            //Collusion mode
            if (rbOpChangeSModelColAllXAll.isSelected()) {
                configBase.setSearchMode(SearchModeEnum.collusion);
            } else if (rbOpChangeSModelColOneXAll.isSelected()) {
                configBase.setSearchMode(SearchModeEnum.collusionOneXAll);
            } else {
                configBase.setSearchMode(SearchModeEnum.web);
            }
            //Search level
            if (rbOpLevelQuick.isSelected()) {
                configBase.setSearchLevel("quick");
            } else if (rbOpLevelNormal.isSelected()) {
                configBase.setSearchLevel("normal");
            } else if (rbOpLevelDetailed.isSelected()) {
                configBase.setSearchLevel("detailed");
            } else if (rbOpLevelCustom.isSelected()) {
                configBase.setSearchLevel("custom");
            }
            // Thread counts that do not parse as integers are stored as 0.
            configBase.setWSnumberOfThreadsDownload(FunctionsUseful.getParseIntOrSpecificNumber(txOpNumTheardDown.getText(), 0));
            configBase.setWSnumberOfThreadsConverter(FunctionsUseful.getParseIntOrSpecificNumber(txOpNumTheardConvert.getText(), 0));
            configBase.setQtdChunksToWebSearch(cbbOpNumChunksSearch.getSelectionModel().getSelectedItem().toString());
            configBase.setQtdChunksToWebSearchMax(txOpNumChunksSearchMax.getText());
            configBase.setQtdChunksToWebSearchMin(txOpNumChunksSearchMin.getText());

            //if custom selected, save the current chunk values
            if (rbOpLevelCustom.isSelected()) {
                // With the custom level, the just-stored chunk values are also copied into the
                // custom slots, so reopening the options with custom selected shows them again
                // through changeSearchLevelConfig.
                configBase.setQtdChunksToWebSearch_custom(configBase.getQtdChunksToWebSearch() + "");
                configBase.setQtdChunksToWebSearchMin_custom(configBase.getQtdChunksToWebSearchMin() + "");
                configBase.setQtdChunksToWebSearchMax_custom(configBase.getQtdChunksToWebSearchMax() + "");
            }
            // The old language is kept to detect a change, which is the only case that reloads the
            // translator below.
            String oldLanguage = configBase.getLanguage();
            //Language interface
            if (cbbOpUiLanguage.getSelectionModel().getSelectedIndex() == 1) {
                configBase.setLanguage("pt_br");
            } else if (cbbOpUiLanguage.getSelectionModel().getSelectedIndex() == 2) {
                configBase.setLanguage("es_es");
            } else {
                configBase.setLanguage("en_us");
            }
            // The interface language file name is derived from the code, for example "pt_br" gives
            // "lang-pt_br.lng".
            configBase.setInterLangFileName("lang-" + configBase.getLanguage() + ".lng");
            String newLanguage = configBase.getLanguage();
            //Language for the term of the form
            int languageSearchIndex = cbbOpLanguageSearch.getSelectionModel().getSelectedIndex();
            if (languageSearchIndex == 1) {
                configBase.setLanguageFileName("lang-collusion-pt_br.lng");
            } else if (languageSearchIndex == 2) {
                configBase.setLanguageFileName("lang-collusion-es_es.lng");
            } else {
                configBase.setLanguageFileName("lang-collusion-en_us.lng");
            }
            String aux;
            // Manual proxy settings demand host, port, user and password all filled in; any blank
            // one warns and stops the save. Any other choice is stored as "doNotUse".
            if (cbOpProxyInformSett.isSelected()) {
                aux = "informSettings";
                if ((txOpProxyHost.getText().trim().isEmpty() || txOpProxyPort.getText().trim().isEmpty() || txOpProxyUser.getText().trim().isEmpty() || pfOpProxyPassword.getText().trim().isEmpty())) {
                    DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("saveOptions.informProxySettings"));
                    return;
                }
            } else {
                aux = "doNotUse";
            }
            // The accessibility mark is stored as its displayed text, which is either empty or the
            // bracket pair.
            if (cbbOpAccessibilityMark.getSelectionModel() != null) {
                configBase.setAccessibilityMark(cbbOpAccessibilityMark.getSelectionModel().getSelectedItem().toString());
            }
            maInternetAccess_STATIC.setText("");
            configBase.setProxyMode(aux);
            configBase.setWShttpProxyHost(txOpProxyHost.getText().trim());
            configBase.setWShttpProxyPort(txOpProxyPort.getText().trim());
            configBase.setWShttpProxyUser(txOpProxyUser.getText().trim());
            configBase.setWShttpProxyPassword(pfOpProxyPassword.getText().trim());
            CmtProxy cmtProxy = new CmtProxy(configBase, translator);
            cmtProxy.setProxySettings();
            // The proxy is applied at once and the internet test runs on a new thread, so the
            // network check does not block the FX thread; testarAcessoAInternet posts its label
            // changes through Platform.runLater.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    testarAcessoAInternet();
                }
            }).start();
            if (rbOpWorkSelected.isSelected()) {
                configBase.setWorkspaceSettings("workspaceSelected");
            } else {
                configBase.setWorkspaceSettings("workspaceDefault");
            }
            // A browser path is accepted only if empty or pointing to an existing file; otherwise
            // the path tab is shown, the field focused and the save stopped.
            if ((!txOpDefaultBrowser.getText().isEmpty()) && (!new FileDAO().fileExists(txOpDefaultBrowser.getText()))) {
                tabPaneOp.getSelectionModel().select(tabOpPath);
                txOpDefaultBrowser.requestFocus();
                DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("gui.options.invalidDataEntered") + " " + lbOpDefaultBrowser.getText());
                return;
            }
            configBase.setDefaultBrowser(txOpDefaultBrowser.getText());
            // Reverse maps from translated text to stored values, built with the same translator
            // that filled the combos, so "Yes" in English or its pt_br translation both map to
            // "1".
            PropertyValueC yesNo_01 = new PropertyValueC();
            PropertyValueC yesNo_tf = new PropertyValueC();
            yesNo_01.put(trans("gui.op.yes"), "1");
            yesNo_01.put(trans("gui.op.no"), "0");
            yesNo_tf.put(trans("gui.op.yes"), "true");
            yesNo_tf.put(trans("gui.op.no"), "false");
            //boolean removePontuation
            configBase.setRemovePontuation(yesNo_01.get(cbbOpRemovePont.getSelectionModel().getSelectedItem().toString()).equals("1"));
            //boolean removeNumbers
            configBase.setRemoveNumbers(yesNo_01.get(cbbOpRemoveNum.getSelectionModel().getSelectedItem().toString()).equals("1"));
            //boolean removeStopWords
            configBase.setRemoveStopWords(yesNo_01.get(cbbOpRemoveStopW.getSelectionModel().getSelectedItem().toString()).equals("1"));
            //boolean lowerCase
            configBase.setLowerCase(yesNo_01.get(cbbOpToLower.getSelectionModel().getSelectedItem().toString()).equals("1"));

            // Gram sizes are stored as the raw text; the candidate count is parsed, with 0 when
            // not a number.
            configBase.setGramsSize(txOpGramSizeCol.getText());
            configBase.setGramsSizeWS(txOpGramSizeWS.getText());
            configBase.setWSnumberOfFilesToDownload(FunctionsUseful.getParseIntOrSpecificNumber(txOpNumCandidatesToDown.getText(), 0));
            // The default email is normalized like the main email field and rejected only when
            // non-empty and invalid; an empty default is allowed.
            txOpUserEmailDefault.setText(txOpUserEmailDefault.getText().trim().toLowerCase().replace(" ", ""));
            if ((txOpUserEmailDefault.getText() != null) && (!txOpUserEmailDefault.getText().isEmpty()) && (!cntNewAux.emailEValido(txOpUserEmailDefault.getText()))) {
                DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("saveOptions.userEmailInvalid"));
                return;
            }
            configBase.setUserEmailDefault(txOpUserEmailDefault.getText());
            // A non-empty default email is copied into the main window field, while an empty one
            // leaves that field as it is.
            if (!configBase.getUserEmailDefault().isEmpty()) {
                txtMaUserEmail_STATIC.setText(configBase.getUserEmailDefault());
            }
            boolean podeSalvar = true;

            // se mudou o idioma, recarrega as variaveis
            if (!newLanguage.equals(oldLanguage)) {
                // A failure to load the new language only warns; the main window is still
                // relabelled with whatever translator is now set.
                try {
                    translator = WelveZaCntNew.loadLanguage(configBase);
                } catch (Exception ex) {
                    DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("saveOptions.loadLanguage.error") + ": " + ex.getMessage());
                }
                try {
                    changeLanguageMain();
                } catch (Exception e) {
                }
            }
            // Always true here, so a save that reaches this point always writes the config file,
            // updates the main search-mode combo and closes the options window.
            if (podeSalvar) {
                updateConfigFile();
                closeWindows(null, stageOptions);
            }
            // Edited engine settings are only applied for CAN_ACCESS_RESTRICTED, matching the
            // options tab that is only enabled in that case.
            if (CAN_ACCESS_RESTRICTED) {
                ConfigC.setEnginesList(enginesListOptions);
            }
        } catch (Exception e1) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e1.getMessage());
        }
    }

    /**
     * After writing the file the main-window search-mode combo is resynchronized, which fires its
     * listener and so also runs saveSearchMode.
     */
    private void updateConfigFile() {
        try {
            configBase.updateTheConfigFile();
            changeSearchModeInGuiMain();
        } catch (Exception e) {
            DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("could_not_update_the_base_configuration"));
        }
    }

    /**
     * A write failure names the program config file in the warning, because that is the file
     * holding the licence key.
     */
    private void updateConfigProgramFile() {
        try {
            configBase.updateTheConfigProgramFile();
        } catch (Exception e) {
            DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("could_not_update_the_base_configuration") + "\n" + translator.changeVarsValue(trans("msg.licenseKey.change.withoutPermission"), new String[]{ConfigC.PATH_CONFIG_FILE_NAME_PROGRAM}));
        }
    }

    /**
     * Loading this FXML creates another controller instance, whose initialize labels the notice
     * through initShowFreeVersionNotice.
     */
    private void showFreeVersionNotice() throws IOException {
        if (stageShowFreeVersionNotice != null) {
            stageShowFreeVersionNotice.close();
        }
        Parent root = FXMLLoader.load(getClass().getResource(FXML_FREE_VERSION_NOTICE));
        Scene scene = new Scene(root);
        scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());

        stageShowFreeVersionNotice = new Stage();
        stageShowFreeVersionNotice.setTitle(trans("gui.close.freeVersionNotice.title"));
        stageShowFreeVersionNotice.initModality(Modality.APPLICATION_MODAL);
        stageShowFreeVersionNotice.initOwner(stageMain);
        stageShowFreeVersionNotice.setScene(scene);
        stageShowFreeVersionNotice.setResizable(false);
        stageShowFreeVersionNotice.initStyle(StageStyle.UTILITY);

        stageShowFreeVersionNotice.show();
        // The close request is consumed and replaced by closeShowFreeVersionNotice, so closing the
        // notice by its window frame also ends the program.
        stageShowFreeVersionNotice.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent onClosing) {
                onClosing.consume();
                closeShowFreeVersionNotice();
            }
        });
    }

    /**
     * Update the mode of search
     */
    private void saveSearchMode() {
        // Maps combo index to mode: 2 is all-against-all collusion, 1 is one-against-all, and
        // anything else, including no selection (-1), is web.
        if (cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == cbbMaSearchMode_COLLUSION) {
            configBase.setSearchMode(SearchModeEnum.collusion);
        } else if (cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == cbbMaSearchMode_COLLUSION_oneXAll) {
            configBase.setSearchMode(SearchModeEnum.collusionOneXAll);
        } else {
            configBase.setSearchMode(SearchModeEnum.web);
        }
        // Runs whenever the main-window mode changes: refreshes main-file flags, drops rows beyond
        // the new mode's file limit, then writes the config file.
        updateVisibilityCheckIsMainFile();
        removeInputFilesToSearchMode();
        try {
            configBase.updateTheConfigFile();
        } catch (Exception e) {
            DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("could_not_update_the_base_configuration"));
        }
    }

    /**
     * Cancel changes and close the window
     *
     * @param event
     */
    @FXML
    private void cancelSaveOptions(ActionEvent event) {
        try {
            closeWindows(null, stageOptions);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Change the view and set the search level
     *
     * @param event
     */
    @FXML
    private void changeSearchLevel(ActionEvent event) {
        try {
            changeSearchLevelConfig();
            showHideSearchLevelAdvancedSettings();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * Change the state of the buttons (to radionButton)
     *
     * @param event
     */
    @FXML
    private void onChangeSearchMode(ActionEvent event) {
        try {
            disablechangeSearchLevelButtons();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
    }

    /**
     * The four search-level radios are enabled only when the web-search mode radio is selected,
     * since the levels only tune web search.
     */
    private void disablechangeSearchLevelButtons() {
        rbOpLevelQuick.setDisable(!rbOpChangeSModelWS.isSelected());
        rbOpLevelNormal.setDisable(!rbOpChangeSModelWS.isSelected());
        rbOpLevelDetailed.setDisable(!rbOpChangeSModelWS.isSelected());
        rbOpLevelCustom.setDisable(!rbOpChangeSModelWS.isSelected());
    }

    /**
     * Delete the history of welveZa
     *
     * @param event
     */
    @FXML
    private void deleteHistoryCS(ActionEvent event) {
        try {
            // The user config file is deleted first; if that fails, a warning is shown and nothing
            // else changes.
            FileDAO fd = new FileDAO();
            try {
                if (fd.fileExists(ConfigC.PATH_CONFIG_FILE_NAME_USER)) {
                    fd.deleteFile(ConfigC.PATH_CONFIG_FILE_NAME_USER);
                }
            } catch (Exception ex) {
                DialogCmt.showWarningDialog(stageMain, trans("alert"), trans("cs.removeHistoryContent.error") + "(history)");
                return;
            }
            // A clone keeps the licence key, which initConfigs would otherwise replace with
            // whatever the reloaded config holds.
            ConfigC configBaseAux = configBase.clone();
            // Reloading replaces configBase, the translator and cntNewAux; only the licence key is
            // copied back before the config file is written again.
            initConfigs();
            configBase.setLicenseKey(configBaseAux.getLicenseKey());
            try {
                configBase.updateTheConfigFile();
                DialogCmt.showInformationDialog(stageMain, trans("information"), trans("cs.removeHistory.success"));
            } catch (Exception e) {
                DialogCmt.showWarningDialog(stageMain, trans("alert"), trans("could_not_update_the_base_configuration"));
            }
            // Validation is repeated so the licence limits match the reloaded config.
            validateLicense(configBase, stageMain);
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Open the options window and set its "on close" listener
     *
     * @param event
     */
    @FXML
    private void openOptions(ActionEvent event) throws IOException {
        try {
            // Any open options window is closed first so only one exists; loading the FXML then
            // creates the controller that runs the options setup in initialize.
            if (stageOptions != null) {
                closeWindows(null, stageOptions);
            }
            Parent root = FXMLLoader.load(getClass().getResource(FXML_OPTIONS));
            Scene scene = new Scene(root);
            scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());
            stageOptions = new Stage();
            stageOptions.setTitle("WelveZa - " + trans("cs.gui.op.windowTitle"));
            stageOptions.initModality(Modality.APPLICATION_MODAL);
            stageOptions.setResizable(false);
            stageOptions.initStyle(StageStyle.UTILITY);

            stageOptions.initOwner(stageMain);
            stageOptions.setScene(scene);
            stageOptions.show();
            // The close button goes through closeWindows so the static reference is nulled;
            // nothing typed in the form is saved.
            stageOptions.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent onClosing) {
                    closeWindows(null, stageOptions);
                }
            });
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Clear the previous searches
     */
    @FXML
    private void clearPreviousSearches() {
        try {
            // A running search must be confirmed as cancelled first; declining keeps the list.
            if (!stopSearch()) {
                return;
            }
            inputFileList.clear();
            updateControls();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Launch the window WelveZa
     *
     * @param stage
     * @throws Exception
     */
    @Override
    public void start(Stage stage) throws Exception {
        // Errors at this stage are shown through Swing's JOptionPane, because there may be no
        // JavaFX window to own a dialog; the text uses the raw key if the translator was never
        // loaded.
        try {
            start_(stage);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, trans("error.in.start.stage") + " " + e.getMessage());
        }
    }

    /**
     * Loading the main FXML creates a separate controller instance whose initialize does the main
     * setup, so configBase is already loaded by the time the size is read below.
     */
    private void start_(Stage stage) throws Exception {
        if (stage == null) {
            throw new Exception("'stage is null'");
        } else if (FXML_MAIN == null) {
            throw new Exception("'FXML_MAIN is null'");
        } else {
            double heigth = 0, width = 0;
            Parent root = FXMLLoader.load(getClass().getResource(FXML_MAIN));
            Scene scene = new Scene(root);
            scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());
            stage.setScene(scene);
            stageMain = stage;
            try {
                stageMain.getIcons().add(MyImage.getImage("WelveZa.png"));
            } catch (Exception e) {
                throw new Exception("'nao foi possivel setar o icone da aplicacao'");
            }
            stageMain.setTitle("WelveZa");
            width = configBase.getStageMainWidth();
            heigth = configBase.getStageMainHeigth();
            // Negative stored sizes fall back to defaults, for example a stored width of -1 gives
            // 800 and a stored height of -1 gives 600.
            if (width < 0) {
                width = 800;
            }
            if (heigth < 0) {
                heigth = 600;
            }
            stageMain.setHeight(heigth);
            stageMain.setWidth(width);
            stageMain.show();
            // Close order: a running search must be confirmed cancelled, otherwise closing is
            // consumed. Then, once per run, the free-version notice is shown in place of closing,
            // and its buttons end the program. In every other case the program closes directly.
            stageMain.setOnCloseRequest(
                    new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(final WindowEvent onClosing) {
                            if (!stopSearch()) {
                                onClosing.consume();
                            } else if (ConfigC.showFreeVersionNotice) {
                                ConfigC.showFreeVersionNotice = false;
                                try {
                                    showFreeVersionNotice();
                                } catch (IOException e) {
                                }
                                onClosing.consume();
                            } else {
                                closeCSGuiMain();
                            }
                        }
                    }
            );
            // With the preloader, licence validation already ran in init(), so only the update
            // check and publicity are started here, on the FX thread through runLater.
            if (usandoPreloader) {

                new Thread(new Runnable() {
                    public void run() {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                cntNewAux.checkForUpdate(stageMain, true);
                                //start the publicity
                                startPublicity();
                            }
                        });
                    }
                }).start();

            }
        }
    }

    /**
     * Only the nullness of the parameters matters; the static stages are the ones closed. The main
     * window size is captured before the stage is nulled.
     */
    private void closeWindows(Stage stMain, Stage stOpt) {
        if (stMain != null) {
            configBase.setStageMainWidth(stageMain.getWidth());
            configBase.setStageMainHeigth(stageMain.getHeight());
            stageMain.close();
            stageMain = null;

        }
        if (stOpt != null) {
            stageOptions.close();
            stageOptions = null;
        }
    }

    @Override
    public void init() throws Exception {
        // Application.init runs on the launcher thread, not the FX thread, before start; with the
        // preloader, config, instance check and licence validation happen here while the splash is
        // shown.
        if (usandoPreloader) {
            initConfigsWhenStart();
        }
    }

    /**
     * validateLicense gets a null stage here because the main window does not exist yet.
     */
    private void initConfigsWhenStart() throws Exception {
        initConfigs();
        chechUnicInstance();
        if (updaterPublicity == null) {
            updaterPublicity = new UpdaterPublicity(configBase, translator);
        }
        validateLicense(configBase, stageMain);

        // Reports full progress to the preloader, then sleeps MyPreloader.sleepTime so the splash
        // stays up a little longer.
        LauncherImpl.notifyPreloader(this, new Preloader.ProgressNotification(1.0));
        //try to create a delay
        try {
            Thread.sleep(MyPreloader.sleepTime);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            String fxml = url.toString();
            // Every FXML file in this package is handled by this same method, so the file name
            // alone picks the setup branch. For example
            // "jar:file:/x/app.jar!/br/com/welveZa/gui/v15/CSGuiOptions.fxml" becomes
            // "CSGuiOptions.fxml". A file whose name matches none of the four constants gets no
            // setup.
            fxml = fxml.substring(fxml.lastIndexOf("/") + 1);
            // Main window setup: without the preloader, config loading, the publicity updater and
            // the single-instance check happen here instead of in init().
            if (fxml.equals(FXML_MAIN)) {
                if (!usandoPreloader) {
                    initConfigs();
                    if (updaterPublicity == null) {
                        updaterPublicity = new UpdaterPublicity(configBase, translator);
                    }
                    // verifica se mais de 1 instancia esta aberta
                    // so inicia a aplicacao se for a unica
                    chechUnicInstance();
                }

                // The table must be built before initMainElements, which copies the column objects
                // into their static mirrors.
                initTableInputFile();
                initMainElements();

                // Without the preloader, licence validation and the update check are posted to the
                // FX thread through runLater, so they run after this initialize and the window
                // start complete.
                if (!usandoPreloader) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    validateLicense(configBase, stageMain);
                                    //try to check the new version
                                    cntNewAux.checkForUpdate(stageMain, true);
                                }
                            });
                        }
                    }).start();
                }

                // ProcessManager shares the same input list as the table and receives the hidden
                // analytics web engine.
                processManager = new ProcessManager(translator, inputFileList, wvMaGoogleAnalytics.getEngine());

                // Constructed after the process manager so it can be given that manager; it is
                // started right away.
                progressReader = new THProgressReader2(inputFileList, txaMaProcess_STATIC, processManager);
                progressReader.start();
            } else if (fxml.equals(FXML_OPTIONS)) {
                // Options setup order: labels, combos and listeners first, then the saved values,
                // then the licence key section.
                initOptionsElements();
                resetOptionsVarsValues();
                initLicenseKeyElements();
            } else if (fxml.equals(FXML_INPUT_FILE_LINK)) {
                initInputFileLinkElements();
            } else if (fxml.equals(FXML_FREE_VERSION_NOTICE)) {
                initShowFreeVersionNotice();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, trans("error.in.initialize.elements") + " " + e.getMessage());
        }
    }

    /**
     * Receive the arguments of the command line and start the application
     *
     * @param args
     */
    public static void main(String[] args) {
        // Only a first argument containing "-splash" turns on the preloader path; no arguments or
        // any other first argument launch without it.
        try {
            if ((args != null) && (args.length > 0)) {
                usandoPreloader = args[0].contains("-splash");
            }
        } catch (Exception e) {
            usandoPreloader = false;
        }
        // With the preloader, the internal JavaFX launcher starts MyPreloader alongside this
        // class; otherwise the standard launch is used.
        if (usandoPreloader) {

            LauncherImpl.launchApplication(CSGuiMain.class, MyPreloader.class, args);
        } else {
            launch(args);
        }
    }

    /**
     * Creating and customizing set contents table input files.
     */
    private void initTableInputFile() {
        // The counter and remove columns get no header text; changeLanguageMain later replaces the
        // headers of the other columns.
        tbcAnalysisCounter = new TableColumn();
        tbcInputFileName = new TableColumn("Input file");
        tbcTime = new TableColumn("Time");
        tbcProgress = new TableColumn("Progress");
        tbcChance = new TableColumn("Chance of plagiarism");
        tbcStatus = new TableColumn("Status");
        tbcRemove = new TableColumn();
        tbcOpen = new TableColumn("Open");
        tbcIsMainFile = new TableColumn("Is Main File");

        // A new empty list on every main FXML load, shared with the process manager and progress
        // reader created afterwards in initialize.
        inputFileList = FXCollections.observableArrayList();

        // Widths follow the table width as fractions that add up to 0.99; for a 1000 px table the
        // file name column is 400 px and the counter 20 px.
        tbcAnalysisCounter.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.02));
        tbcInputFileName.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.40));
        tbcOpen.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.09));
        tbcTime.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.07));
        tbcProgress.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.08));
        tbcChance.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.07));
        tbcStatus.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.12));
        tbcIsMainFile.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.09));
        tbcRemove.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.05));

        // Custom cell factories draw each column; for example the remove column shows its button
        // and the main-file column shows the main-file control.
        tbcAnalysisCounter.setCellFactory(new TableCellFactoryIntegerAlign(Pos.CENTER_RIGHT));
        tbcInputFileName.setCellFactory(new TableCellFactoryStudyName());
        tbcOpen.setCellFactory(new TableCellFactoryOpen());
        tbcTime.setCellFactory(new TableCellFactoryStringAlign(Pos.CENTER));
        tbcProgress.setCellFactory(new TableCellFactoryStringAlign(Pos.CENTER));
        tbcChance.setCellFactory(new TableCellFactoryAlignRightChance());
        tbcStatus.setCellFactory(new TableCellFactoryStringAlign(Pos.CENTER));
        tbcIsMainFile.setCellFactory(new TableCellFactoryIsMainFile());
        tbcRemove.setCellFactory(new TableCellFactoryBtnRemove());

        // Each PropertyValueFactory reads the InputFileView property of the given name; the remove
        // column reuses inputFileName as its cell value.
        tbcAnalysisCounter.setCellValueFactory(new PropertyValueFactory<InputFileView, Integer>("analysisCounter"));
        tbcInputFileName.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("inputFileName"));
        tbcOpen.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("open"));
        tbcTime.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("time"));
        tbcProgress.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("progress"));
        tbcChance.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("chanceOfPlagiarism"));
        tbcStatus.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("status"));
        tbcIsMainFile.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("isMainFile"));
        tbcRemove.setCellValueFactory(new PropertyValueFactory<InputFileView, String>("inputFileName"));

        // The order given here is the column order on screen.
        tbMaInputFiles.getColumns().addAll(tbcAnalysisCounter, tbcInputFileName, tbcOpen, tbcTime, tbcProgress, tbcChance, tbcStatus, tbcIsMainFile, tbcRemove);
        tbMaInputFiles.setItems(inputFileList);
    }

    /**
     * A study that is not processing can always be dropped; a running one needs a Yes, after which
     * the process manager marks it cancelled. No or Cancel keeps it.
     */
    protected static boolean stopSearchForThisFile(Study study) {
        boolean ans = true;
        if (study.isProcessing()) {
            DialogResponse response = DialogCmt.showConfirmDialogYesNoCancel(stageMain, trans("gui.search.oneFile.confirmCancel"), trans("gui.search.oneFile.confirmCancel.msg"));
            if (response == DialogResponse.YES) {
                processManager.markStudyAsCanceled(study);
            } else {
                ans = false;
            }
        }
        return ans;
    }

    /**
     * Called from outside this class, for example by the remove cell, with the row to drop.
     */
    protected static boolean removeInputFile(InputFileView inputFileView) {
        if (inputFileView == null) {
            DialogCmt.showInformationDialog(stageMain, trans("gui.information"), trans("msg.inputfile_dont_exists"));
            return false;
        }
        boolean ans = false;
        Study study = inputFileView.getStudy();
        if ((study == null) || (stopSearchForThisFile(study))) {
            // After removal, counters above the removed one shift down, so numbering stays
            // continuous.
            inputFileList.removeAll(inputFileView);

            rearrangeAnalysisCounter(inputFileView.getAnalysisCounter());
            updateControls();
            ans = true;
        }
        return ans;
    }

    /**
     * Decrements every counter greater than the removed one; removing 2 from rows numbered 1, 2,
     * 3, 4 leaves 1, 3, 4 renumbered to 1, 2, 3.
     */
    protected static void rearrangeAnalysisCounter(int analysisCounter) {
        for (InputFileView inputFileView : inputFileList) {
            if (inputFileView.getAnalysisCounter() > analysisCounter) {
                inputFileView.setAnalysisCounter(inputFileView.getAnalysisCounter() - 1);
            }
        }
    }

    /**
     * Before a translator is loaded the key itself is returned, so early error dialogs show raw
     * keys.
     */
    public static String trans(String text) {
        if (translator != null) {
            return translator.tryGet(text);
        }
        return text;
    }

    /**
     * Open the fileChooser to choose the file/files to be opened
     *
     * @param extentionFilters
     * @param initialDirectory
     * @return
     */
    private List<File> selectFiles(ArrayList<FileChooser.ExtensionFilter> extentionFilters, String initialDirectory) {
        // Opens a multi-select chooser owned by the main window and returns null when the user
        // cancels.
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(trans("select_a_file"));
        FileDAO fd = new FileDAO();
        if (extentionFilters != null) {
            fileChooser.getExtensionFilters().addAll(extentionFilters);
        }
        File userDirectory = null;
        // An initial folder is used only when it still is a directory; otherwise the chooser picks
        // its own default.
        if (fd.isDirectory(initialDirectory)) {
            userDirectory = new File(initialDirectory);
        }
        fileChooser.setInitialDirectory(userDirectory);
        List<File> chosenFiles = fileChooser.showOpenMultipleDialog(stageMain);
        return chosenFiles;
    }

    /**
     * Exits the application if another instance is already running
     */
    private void chechUnicInstance() {
        // Skipped when isDev is true, that is when the licence reply allowed restricted access.
        if (isDev()) {
            return;
        }
        // When another instance is already registered, a warning is shown and the JVM exits at
        // once.
        if (!InstanceManager.registerInstance()) {
            DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("the_application_is_already_running"));
            System.exit(0);
        }
    }

    /**
     * Builds a new config, translator and controller helper; any failure shows a Swing dialog and
     * ends the program through closeCSGuiMain.
     */
    private void initConfigs() {
        try {
            configBase = new ConfigC();
            configBase.loadConfig();
            if (configBase == null) {
                throw new CmtException("configBase is null");
            }
            // The translator depends on the language stored in the just-loaded config, so the
            // order of these steps matters.
            translator = WelveZaCntNew.loadLanguage(configBase);
            if (translator == null) {
                throw new CmtException("translator is null");
            }
            cntNewAux = new WelveZaCntNew(this, configBase, translator);
            if (cntNewAux == null) {
                throw new CmtException("cntNewAux is null");
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Error: msg.erro_when_try_init: " + e.getMessage());
            closeCSGuiMain();
        }
    }

    /**
     * Loads saved values into the options controls; it is called after initOptionsElements and
     * needs the combos already filled.
     */
    private void resetOptionsVarsValues() throws CloneNotSupportedException {
        //Restore the search level
        if (configBase.getSearchLevel().equals("quick")) {
            rbOpLevelQuick.setSelected(true);
        } else if (configBase.getSearchLevel().equals("normal")) {
            rbOpLevelNormal.setSelected(true);
        } else if (configBase.getSearchLevel().equals("detailed")) {
            rbOpLevelDetailed.setSelected(true);
        } else if (configBase.getSearchLevel().equals("custom")) {
            rbOpLevelCustom.setSelected(true);
        }
        // Fills the chunk fields for the restored level; an unknown stored level selects no radio,
        // and then the fields show 0.
        changeSearchLevelConfig();

        //Restore mode search
        changeSearchMode(configBase.getSearchMode());
        // change Buttons status
        disablechangeSearchLevelButtons();
        //Restore the number of threads
        txOpNumTheardDown.setText("" + configBase.getWSnumberOfThreadsDownload());
        txOpNumTheardConvert.setText("" + configBase.getWSnumberOfThreadsConverter());

        // A stored proxy mode other than "doNotUse" and "informSettings" selects the auto-detect
        // state, whose checkbox is hidden.
        if (configBase.getProxyMode().equals("doNotUse")) {
            changeProxySettings(true, false, false);
        } else if (configBase.getProxyMode().equals("informSettings")) {
            changeProxySettings(false, false, true);
        } else {
            changeProxySettings(false, true, false);
        }
        txOpProxyHost.setText(configBase.getWShttpProxyHost());
        txOpProxyPort.setText(configBase.getWShttpProxyPort());
        txOpProxyUser.setText(configBase.getWShttpProxyUser());
        pfOpProxyPassword.setText(configBase.getWShttpProxyPassword().trim());

        if (configBase.getWorkspaceSettings().equals("workspaceDefault")) {
            changeWorkspaceSettingsDefault(true);
        } else {
            changeWorkspaceSettingsDefault(false);
        }
        txOpWorkspace.setText(configBase.getWorkspace());
        txOpDefaultBrowser.setText(configBase.getDefaultBrowser());
        //space-restrict
        PropertyValueC yesNo = new PropertyValueC();
        // Maps stored "1"/"0" or "true"/"false" to the translated yes/no text, which is how the
        // combo items are selected by value.
        yesNo.put("1", trans("gui.op.yes"));
        yesNo.put("0", trans("gui.op.no"));
        yesNo.put("true", trans("gui.op.yes"));
        yesNo.put("false", trans("gui.op.no"));
        cbbOpRemovePont.getSelectionModel().select(yesNo.get((configBase.getRemovePontuation() ? "1" : "0")));
        cbbOpRemoveNum.getSelectionModel().select(yesNo.get((configBase.getRemoveNumbers() ? "1" : "0")));
        cbbOpRemoveStopW.getSelectionModel().select(yesNo.get((configBase.getRemoveStopWords() ? "1" : "0")));
        cbbOpToLower.getSelectionModel().select(yesNo.get((configBase.getLowerCase() ? "1" : "0")));
        txOpGramSizeCol.setText(configBase.getGramsSize());
        txOpGramSizeWS.setText(configBase.getGramsSizeWS());
        txOpNumCandidatesToDown.setText("" + configBase.getWSnumberOfFilesToDownload());
        txOpMinToIsCand.setText("" + configBase.getMinimumFrequencyOfTheLinkToBeACandidate());
        //-- searchEngineRest
        loadEngineConfig(ConfigC.getEnginesListClone());
        // The user code is shown read-only; it is sent with licence registration and removal.
        txOptCsUserCode.setText(WelveZaCntNew.getCsUserCode());
        txOptCsUserCode.setEditable(false);
        txOpUserEmailDefault.setText(configBase.getUserEmailDefault());
        // The access results shown here are those from the last test, not a new test.
        lbOpInternetAccessResult.setText(trans((CONSEGUIU_ACESSAR_A_INTERNET ? "cs.gui.lbOpInternetAccessResult.ok" : "cs.gui.lbOpInternetAccessResult.noAccess")));
        lbOpCSSiteAccessResult.setText(trans((CONSEGUIU_ACESSAR_O_SITE ? "cs.gui.lbOpCSSiteAccessResult.ok" : "cs.gui.lbOpCSSiteAccessResult.noAccess")));

        //restore the license name
        optProxyTpLicenseValue.setText(TIPOLICENCA_NOME);
        lbOptJavaVersion.setText(System.getProperty("java.version"));
        // Runs last so the licence limits can hide or disable controls after their values are set.
        setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca();
    }

    /**
     * The list view gets its own copy of the given engines; the same list object is kept in
     * enginesListOptions so saveOptions can pass it to ConfigC, and the first engine is selected
     * when any exist.
     */
    private void loadEngineConfig(ArrayList<SearchEngineConfig> enginesList) {
        lvRestEngines.getItems().clear();
        enginesListOptions = new ArrayList<>(enginesList);
        lvRestEngines.setItems(FXCollections.observableArrayList(enginesListOptions));
        if (lvRestEngines.getItems().size() > 0) {
            lvRestEngines.getSelectionModel().select(0);
        }
    }

    /**
     * Fills the form from the selected engine; the text changes fire the text listeners, which
     * only update the engine when the value differs.
     */
    private void changeEngineConfig() {
        if (lvRestEngines.getItems().size() > 0) {
            searchEngineConfigSelected = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
            if (searchEngineConfigSelected != null) {
                cbRestEngineActive.setSelected(searchEngineConfigSelected.isActive());
                cbRestUseQuotationMark.setSelected(searchEngineConfigSelected.isToUseQuotationMark());
                cbbRestUseWebview.getSelectionModel().select(searchEngineConfigSelected.getEngineGetMode());
                txtRestSleepTime.setText(searchEngineConfigSelected.getThreadSleepTime() + "");
                txtRestQtdThreads.setText(searchEngineConfigSelected.getQtdThreadsForEngine() + "");
            }
        }
    }

    /**
     * Called before switching engines to write the two numeric fields into the engine that was
     * shown; empty text would make parseInt throw, which the selection listener shows as an error.
     */
    private void updateSearchEngineConfigAfterChangeEngine() {
        if (searchEngineConfigSelected != null) {
            searchEngineConfigSelected.setThreadSleepTime(Integer.parseInt(txtRestSleepTime.getText()));
            searchEngineConfigSelected.setQtdThreadsForEngine(Integer.parseInt(txtRestQtdThreads.getText()));
        }
    }

    /**
     * Reloads the engine list from the last validation reply, dropping unsaved edits in the form.
     */
    @FXML
    private void restResetEngineConfig() {
        try {
            loadEngineConfig(ConfigC.getConfiguredEngines(propValValidade));
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageMain, "Error", e.getMessage());
        }
    }

    /**
     * Adjusts values for options according to license limitations
     */
    private void setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca() {
        // Without CAN_ACCESS_RESTRICTED the restricted tab is disabled and its title blanked.
        tabOpRestrict.setDisable(!CAN_ACCESS_RESTRICTED);
        tabOpRestrict.setText((CAN_ACCESS_RESTRICTED ? trans("cs.gui.tabOpRestrict") : ""));
        //Restore the license name
        optTpLicenseValue.setText(TIPOLICENCA_NOME);
        // Each search type shows the licence's file limit followed by a translated word, or a
        // not-allowed text when the licence forbids that mode.
        if (LICENCA_PODE_BUSCAR_WEB) {
            optTpSearchWeb.setText(LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH + " " + trans("cs.gui.optTpSearchWeb.files"));
        } else {
            optTpSearchWeb.setText(trans("cs.gui.optTpSearchWeb.not_allowed"));
        }
        if (LICENCA_PODE_BUSCAR_EM_CONLUIO) {
            optTpSearchCollusion.setText(LICENCA_MAX_ARQUIVOS_EM_CONLUIO + " " + trans("cs.gui.optTpSearchWeb.files"));
        } else {
            optTpSearchCollusion.setText(trans("cs.gui.optTpSearchWeb.not_allowed"));
        }
        lbOptUsoQtdExcucoesPorValue.setText("" + USO_MAXIMO_DE_EXECUCOES);
        lbOptUsoQtdExcucoesPorValue.setVisible(USO_CONTROLAR);
        lbOptUsoQtdExcucoesPor.setVisible(USO_CONTROLAR);
        lbOptUsoQtdExcucoesPor.setText(trans("cs.gui.lbOptUsoQtdExcucoesPor"));

        lbOptUsoSaldoDeExecucoesValue.setText("" + USO_SALDO_DE_BUSCAS);
        lbOptUsoSaldoDeExecucoesValue.setVisible(USO_CONTROLAR);
        lbOptUsoSaldoDeExecucoes.setVisible(USO_CONTROLAR);

        //restricted range
        lbOpWorkspace.setVisible(CAN_ACCESS_RESTRICTED);
        rbOpWorkDefault.setVisible(CAN_ACCESS_RESTRICTED);
        rbOpWorkSelected.setVisible(CAN_ACCESS_RESTRICTED);
        txOpWorkspace.setVisible(CAN_ACCESS_RESTRICTED);
        btnOpSelectPath.setVisible(CAN_ACCESS_RESTRICTED);
        paneOpRestrict.setVisible(CAN_ACCESS_RESTRICTED);

        // Both web and all-against-all radios are always enabled here; the one-against-all radio
        // is left as the FXML set it.
        rbOpChangeSModelWS.setDisable(false);
        rbOpChangeSModelColAllXAll.setDisable(false);

        rbOpLevelCustom.setDisable(!CAN_ACCESS_RESTRICTED);
        rbOpLevelCustom.setVisible(CAN_ACCESS_RESTRICTED);
        paneOpSearchLevelCustom.setVisible(CAN_ACCESS_RESTRICTED);

        showHideSearchLevelAdvancedSettings();

        //Restore the number of threads
        txOpNumTheardDown.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpNumThreadDown.setVisible(CAN_ACCESS_RESTRICTED);

        txOpNumTheardConvert.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpNumThreadConvert.setVisible(CAN_ACCESS_RESTRICTED);

        txOpMinToIsCand.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpMinToIsCand.setVisible(CAN_ACCESS_RESTRICTED);

        txOpNumCandidatesToDown.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpNumCandidatesToDown.setVisible(CAN_ACCESS_RESTRICTED);

        txOpGramSizeWS.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpGramSizeWS.setVisible(CAN_ACCESS_RESTRICTED);
        txOpGramSizeCol.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpGramSizeCol.setVisible(CAN_ACCESS_RESTRICTED);

        cbbOpRemovePont.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpRemovePont.setVisible(CAN_ACCESS_RESTRICTED);

        cbbOpRemoveNum.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpRemoveNum.setVisible(CAN_ACCESS_RESTRICTED);

        cbbOpToLower.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpToLower.setVisible(CAN_ACCESS_RESTRICTED);

        cbbOpRemoveStopW.setVisible(CAN_ACCESS_RESTRICTED);
        lbOpRemoveStopW.setVisible(CAN_ACCESS_RESTRICTED);

        //searchEngineRest
        ObservableList<String> items2 = cbbRestUseWebview.getItems();
        // Rebuilds the two engine fetch modes each time the licence limits are applied, so their
        // labels follow the current language.
        items2.clear();
        items2.add(trans("default"));
        items2.add(trans("web_view"));
        cbbRestUseWebview.setItems(items2);
    }

    /**
     * Save the key in website CSReg
     */
    private void registerKeyOnSite() {
        // The key is trimmed and uppercased first, then must be exactly 25 characters from A-Z and
        // 0-9; a key with a hyphen or of 24 characters is rejected before any network call.
        txLKLicenseKey.setText(txLKLicenseKey.getText().toUpperCase().trim());
        String key = txLKLicenseKey.getText();
        if ((key.length() != 25) || (!key.equals(key.replaceAll("[^A-Z0-9]", "")))) {
            DialogCmt.showWarningDialog(stageOptions, "Error", trans("gui.options.msg.key.invalid"));
            return;
        }
        Reg reg = new Reg(translator, stageOptions);
        boolean ans;
        try {
            // Registration sends the registration link, the key and the user code; an exception
            // counts as failure and is shown as a warning.
            ans = reg.install(configBase.getCsRegInstallLink(), key, WelveZaCntNew.getCsUserCode());
        } catch (Exception ex) {
            ans = false;
            DialogCmt.showWarningDialog(stageOptions, "Error", ex.getMessage());
        }

        // On success the key is saved to the program config, the licence is revalidated and the
        // option limits reapplied, all under a wait cursor.
        if (ans) {
            stageOptions.getScene().setCursor(Cursor.WAIT);
            configBase.setLicenseKey(key);
            updateTxtLicenseKeyStyle();
            updateConfigProgramFile();
            validateLicense(configBase, stageOptions);
            setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca();
            stageOptions.getScene().setCursor(Cursor.DEFAULT);
        }
    }

    /**
     * Remove the license key on CSReg site
     */
    private void removeKeyOnSite() {
        // An empty key field means nothing to remove.
        String key = txLKLicenseKey.getText();
        if (key.isEmpty()) {
            return;
        }
        // Only an explicit Yes proceeds; No or Cancel keep the key.
        DialogResponse response = DialogCmt.showConfirmDialogYesNoCancel(stageOptions,
                trans("title.confirm"), trans("gui.options.removeKey.confirm")
                );
        if (response != DialogResponse.YES) {
            return;
        }
        Reg reg = new Reg(translator, stageOptions);
        boolean ans;
        try {
            ans = reg.uninstall(configBase.getCsRegInstallLink(), key, WelveZaCntNew.getCsUserCode());
        } catch (Exception ex) {
            ans = false;
            DialogCmt.showWarningDialog(stageOptions, "Error", ex.getMessage());
        }

        // After removal the key is cleared, the licence revalidated and rows beyond the new file
        // limit dropped.
        if (ans) {
            stageOptions.getScene().setCursor(Cursor.WAIT);
            txLKLicenseKey.setText("");
            configBase.setLicenseKey("");
            updateTxtLicenseKeyStyle();
            updateConfigProgramFile();
            validateLicense(configBase, stageOptions);
            setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca();
            removeInputFilesToSearchMode();
            stageOptions.getScene().setCursor(Cursor.DEFAULT);
        }
    }

    /**
     * Shows a warning naming the program config file when it cannot be written, and returns that
     * result.
     */
    private boolean canWriteInTheConfigProgramPath() {
        boolean ans = false;
        try {
            ans = configBase.canWriteInTheConfigProgramPath();
        } catch (Exception e) {
            DialogCmt.showErrorDialog(stageOptions, "Error", e.getMessage());
        }
        if (!ans) {// a aplicacao nao tem permissao para alterar a chave de licenca
            DialogCmt.showWarningDialog(stageOptions, "Alert", translator.changeVarsValue(trans("msg.licenseKey.change.withoutPermission"), new String[]{(ConfigC.PATH_CONFIG_FILE_NAME_PROGRAM)}));
        }
        return ans;
    }

    private void initInputFileLinkElements() {
        lbInputLink.setText(trans("cs.gui.inputLink.label"));
        btnInputLink.setText(trans("cs.gui.inputLink.button"));
    }

    /**
     * Button actions are set in code here instead of in FXML.
     */
    private void initLicenseKeyElements() {
        btnLKSaveTheKey.setText(trans("cs.gui.btnLKSaveTheKey"));
        btnLKRemoveKey.setText(trans("cs.gui.btnLKRemoveKey"));
        btnLKSaveTheKey.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent e) {
                        registerKeyOnSite();
                    }
                }
        );
        btnLKRemoveKey.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent e) {
                        removeKeyOnSite();
                    }
                }
        );
        // The stored key is trimmed before display; whether the field is editable then depends on
        // it being empty.
        txLKLicenseKey.setText(configBase.getLicenseKey().trim());
        updateTxtLicenseKeyStyle();
    }

    /**
     * Empty key: field editable and only Save visible. Key present: field read-only, greyed and
     * only Remove visible.
     */
    private void updateTxtLicenseKeyStyle() {
        txLKLicenseKey.setEditable(txLKLicenseKey.getText().isEmpty());
        btnLKSaveTheKey.setVisible(txLKLicenseKey.getText().isEmpty());
        btnLKRemoveKey.setVisible(!txLKLicenseKey.getText().isEmpty());
        if (!txLKLicenseKey.getText().isEmpty()) {
            txLKLicenseKey.setStyle("-fx-background-color: -mid-gray;\n"
                    + "-fx-border-color: #ccc;\n"
            );
        } else {
            txLKLicenseKey.setStyle("");
        }
    }

    /**
     * Labels the notice through trans and shows the program image in it.
     */
    private void initShowFreeVersionNotice() {
        lbFreeVersionNotice.setText(trans("gui.close.freeVersionNotice.msg"));
        btnFreeVersionNoticeOk.setText(trans("gui.close.freeVersionNotice.btnOk"));
        btnFreeVersionNoticeLike.setText(trans("gui.close.freeVersionNotice.btnLike"));
        btnFreeVersionNoticeBuyLicense.setText(trans("gui.close.freeVersionNotice.btnBuyLicense"));
        imgViewFreeVersionNotice.setImage(MyImage.getImage("WelveZa.png"));
    }

    /**
     * Arrange a state of proxies options
     *
     * @param doNotUse
     * @param autoDetect
     * @param informSett
     */
    private void changeProxySettings(boolean doNotUse, boolean autoDetect, boolean informSett) {
        // The three checkboxes are set exactly from the arguments, one true per handler.
        cbOpProxyDoNotUse.setSelected(doNotUse);
        cbOpProxyAutoDetect.setSelected(autoDetect);
        cbOpProxyInformSett.setSelected(informSett);

        // Host and port can be edited only in manual mode, while user and password are also open
        // in auto-detect mode and closed only for "do not use".
        txOpProxyHost.setDisable(!informSett);
        txOpProxyPort.setDisable(!informSett);
        txOpProxyUser.setDisable(doNotUse);
        pfOpProxyPassword.setDisable(doNotUse);
    }

    /**
     * Arrange a state of option to default workspace
     *
     * @param isDefault
     */
    private void changeWorkspaceSettingsDefault(boolean isDefault) {
        // The two radios are kept opposite, and the path field and chooser button are usable only
        // with a chosen workspace.
        rbOpWorkDefault.setSelected(isDefault);
        rbOpWorkSelected.setSelected(!isDefault);
        txOpWorkspace.setDisable(isDefault);
        btnOpSelectPath.setDisable(isDefault);
    }

    /**
     * Define the state of the option mode retrieval
     *
     * @param searchMode
     */
    private void changeSearchMode(SearchModeEnum searchMode) {
        // A null mode leaves the radios unchanged; otherwise all three are cleared and exactly one
        // selected, with any mode other than the two collusion ones selecting web.
        if (searchMode == null) {
            return;
        }
        rbOpChangeSModelColAllXAll.setSelected(false);
        rbOpChangeSModelColOneXAll.setSelected(false);
        rbOpChangeSModelWS.setSelected(false);
        switch (searchMode) {
            case collusion:
                rbOpChangeSModelColAllXAll.setSelected(true);
                break;
            case collusionOneXAll:
                rbOpChangeSModelColOneXAll.setSelected(true);
                break;
            default: // para web
                rbOpChangeSModelWS.setSelected(true);
        }
    }

    /**
     * Only a study not processing and whose status is none of waiting, cancelled or error opens
     * its report; the others show a warning, with the study's final message for cancelled and
     * error studies.
     */
    protected static void openReportIfItCanBeAccessed(Study study) {
        String message = "";
        if (study.isProcessing()) {
            message = trans("msg.file_analysis_in_progress");
        } else if (study.getStatus().equals(StudyStatusEnum.waitingToProcess)) {
            message = trans("msg.this_file_has_not_yet_been_researched");
        } else if (study.getStatus().equals(StudyStatusEnum.canceled)) {
            message = study.getConfig().getFinalMessage();
        } else if (study.getStatus().equals(StudyStatusEnum.error)) {
            message = trans("msg.processed_file_with_error") + " " + study.getConfig().getFinalMessage();
        } else {
            cntNewAux.openStudyReport(study, stageMain);
            return;
        }
        DialogCmt.showWarningDialog(stageMain, trans("alert"), message);
    }

    /**
     * Safe from any thread in the sense that the work is posted to the FX thread with runLater;
     * calls made while a search runs land after the pending events.
     */
    public static void updateControls() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                myUpdateControls();
            }
        });
    }

    /**
     * Derives every main-window control state from whether a search is running, whether waiting
     * files exist and whether any file was processed.
     */
    private static void myUpdateControls() {
        boolean IS_SEARCHING = false;
        if (processManager != null) {
            IS_SEARCHING = processManager.isProcessing();
        }
        // These two counts read processManager, which initialize creates for the main window.
        boolean hasFilesToProcess = (processManager.getQuantityWithStatusEquals(StudyStatusEnum.waitingToProcess) > 0);
        boolean hasProcessedFiles = (processManager.getQuantityWithStatusDifferentOf(StudyStatusEnum.waitingToProcess) > 0);
        // True when the main combo is on either collusion mode and some input already left the
        // waiting state; such a run cannot be extended or restarted.
        boolean isCollusionModeAndHasProcessedFiles = (cbbMaSearchMode_STATIC != null) && (cbbMaSearchMode_STATIC.getSelectionModel() != null) && (cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() != cbbMaSearchMode_WEB) && (processManager != null) && hasProcessedFiles;
        // While idle, the search web views are removed from their box.
        if ((hBoxSearchsWebView_STATIC != null) && !IS_SEARCHING) {
            hBoxSearchsWebView_STATIC.getChildren().clear();
        }
        if (btnMaStart_STATIC != null) {
            // Start is disabled while searching, in collusion with processed files, or when no row
            // is waiting; for example three finished web rows and no new row keep it disabled.
            btnMaStart_STATIC.setDisable(IS_SEARCHING || isCollusionModeAndHasProcessedFiles || (!hasFilesToProcess));
        }
        if (btnMaStop_STATIC != null) {
            btnMaStop_STATIC.setDisable(!IS_SEARCHING);
        }
        if (btnMaDecrypt_STATIC != null) {
            btnMaDecrypt_STATIC.setDisable(IS_SEARCHING);
        }

        if (btnMaEncrypt_STATIC != null) {
            btnMaEncrypt_STATIC.setDisable(IS_SEARCHING);
        }
        if (btnMaClear_STATIC != null) {
            // Clear needs an idle state and a non-empty list.
            btnMaClear_STATIC.setDisable(IS_SEARCHING || (inputFileList == null) || (inputFileList.isEmpty()));
        }
        // Every refresh makes the process text area read-only, and an idle refresh also empties
        // it, which ends the encrypt/decrypt editing mode.
        if (txaMaProcess_STATIC != null) {
            txaMaProcess_STATIC.setEditable(false);
            if (!IS_SEARCHING) {
                txaMaProcess_STATIC.setText("");
            }
        }
        // The second split-pane item is shown only during a search, so the log area appears with
        // the search and hides when it ends.
        if (splitPaneMA_STATIC != null) {
            if (IS_SEARCHING && (!splitPaneMA_STATIC.getItems().contains(splitPaneMAItem_STATIC))) {
                splitPaneMA_STATIC.getItems().add(1, splitPaneMAItem_STATIC);
            } else if (!IS_SEARCHING && (splitPaneMA_STATIC.getItems().contains(splitPaneMAItem_STATIC))) {
                splitPaneMA_STATIC.getItems().remove(splitPaneMAItem_STATIC);
            }
        }
        if (mnItMaExit_STATIC != null) {
            mnItMaExit_STATIC.setDisable(IS_SEARCHING);
        }
        if (mnItMaOptions_STATIC != null) {
            mnItMaOptions_STATIC.setDisable(IS_SEARCHING);
        }
        if (btnMaOptions_STATIC != null) {
            btnMaOptions_STATIC.setDisable(IS_SEARCHING);
        }

        if (mnItMaDeleteHistory_STATIC != null) {
            // Deleting history is blocked once any file was processed, since that would reload the
            // config under running or finished studies.
            mnItMaDeleteHistory_STATIC.setDisable(IS_SEARCHING || hasProcessedFiles);
        }
        if (mnItMaCFU_STATIC != null) {
            mnItMaCFU_STATIC.setDisable(IS_SEARCHING);
        }
        if (txtMaUserEmail_STATIC != null) {
            txtMaUserEmail_STATIC.setDisable(IS_SEARCHING);
        }
        if (btnMaAddFile_STATIC != null) {
            // Adding files or links is blocked only in collusion mode after processing; web mode
            // can still add rows.
            btnMaAddFile_STATIC.setDisable(isCollusionModeAndHasProcessedFiles);
        }
        if (btnMaAddLink_STATIC != null) {
            btnMaAddLink_STATIC.setDisable(isCollusionModeAndHasProcessedFiles);
        }
        if (cbbMaSearchMode_STATIC != null) {
            // The search mode is locked once any file was processed.
            cbbMaSearchMode_STATIC.setDisable(IS_SEARCHING || hasProcessedFiles);
        }
        // The group's toggles are only touched when the config shows the main-file check.
        if (configBase.showCheckIsMainInputFile()) {
            try {
                for (Toggle toggle : groupMaSearchMode.getToggles()) {
                    RadioButton rb = (RadioButton) toggle;
                    if (rb != null) {
                        rb.setDisable(IS_SEARCHING);
                    }
                }
            } catch (Exception e) {
            }
        }
        // An idle refresh requests garbage collection twice to release memory from finished
        // searches.
        if (!IS_SEARCHING) {
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Empties the process text area when it exists.
     */
    public void resetLogs() {
        if (txaMaProcess_STATIC != null) {
            txaMaProcess_STATIC.setText("");
        }
    }

    /**
     * Chooses chunk values from the preset of the selected level and writes them into the three
     * chunk fields.
     */
    private void changeSearchLevelConfig() {
        int qtdChunksToWebSearch = 0, qtdChunksToWebSearchMin = 0, qtdChunksToWebSearchMax = 0;
        if (rbOpLevelQuick.isSelected()) {
            qtdChunksToWebSearch = configBase.getQtdChunksToWebSearch_quick();
            qtdChunksToWebSearchMin = configBase.getQtdChunksToWebSearchMin_quick();
            qtdChunksToWebSearchMax = configBase.getQtdChunksToWebSearchMax_quick();
        } else if (rbOpLevelNormal.isSelected()) {
            qtdChunksToWebSearch = configBase.getQtdChunksToWebSearch_normal();
            qtdChunksToWebSearchMin = configBase.getQtdChunksToWebSearchMin_normal();
            qtdChunksToWebSearchMax = configBase.getQtdChunksToWebSearchMax_normal();
        } else if (rbOpLevelDetailed.isSelected()) {
            qtdChunksToWebSearch = configBase.getQtdChunksToWebSearch_detailed();
            qtdChunksToWebSearchMin = configBase.getQtdChunksToWebSearchMin_detailed();
            qtdChunksToWebSearchMax = configBase.getQtdChunksToWebSearchMax_detailed();
        } else if (rbOpLevelCustom.isSelected()) {
            qtdChunksToWebSearch = configBase.getQtdChunksToWebSearch_custom();
            qtdChunksToWebSearchMin = configBase.getQtdChunksToWebSearchMin_custom();
            qtdChunksToWebSearchMax = configBase.getQtdChunksToWebSearchMax_custom();
            // se algum dos valores for menor que 1, usar normal
            qtdChunksToWebSearch = (qtdChunksToWebSearch < 1 ? configBase.getQtdChunksToWebSearch_normal() : qtdChunksToWebSearch);
            qtdChunksToWebSearchMin = (qtdChunksToWebSearchMin < 1 ? configBase.getQtdChunksToWebSearchMin_normal() : qtdChunksToWebSearchMin);
            qtdChunksToWebSearchMax = (qtdChunksToWebSearchMax < 1 ? configBase.getQtdChunksToWebSearchMax_normal() : qtdChunksToWebSearchMax);
        }
        // Combo items are "1".."100", so a count of 5 selects index 4, which holds "5".
        cbbOpNumChunksSearch.getSelectionModel().select(qtdChunksToWebSearch - 1);
        txOpNumChunksSearchMax.setText("" + qtdChunksToWebSearchMax);
        txOpNumChunksSearchMin.setText("" + qtdChunksToWebSearchMin);
    }

    /**
     * The three chunk controls can be edited only with the custom level; each null check guards a
     * control not loaded by this controller.
     */
    private void showHideSearchLevelAdvancedSettings() {
        //Advanced configurations to search on the Web (manipulate the number of chunks)
        if (cbbOpNumChunksSearch != null) {
            cbbOpNumChunksSearch.setDisable(!rbOpLevelCustom.isSelected());
        }
        if (txOpNumChunksSearchMax != null) {
            txOpNumChunksSearchMax.setDisable(!rbOpLevelCustom.isSelected());
        }
        if (txOpNumChunksSearchMin != null) {
            txOpNumChunksSearchMin.setDisable(!rbOpLevelCustom.isSelected());
        }
    }

    /**
     * Set the license restrictions from the values returned by the validation
     */
    private void setLimitationsLicense() {
        // Every limit is reset to the most restrictive default first, so a failed or empty
        // validation reply leaves the free type, no search permission and file limits of 0.
        LICENCA_E_VALIDA = false;
        CONSEGUIU_ACESSAR_O_SITE = false;
        TIPOLICENCA_ID = TIPOLICENCA_FREE;
        TIPOLICENCA_NOME = "";
        LICENCA_PODE_BUSCAR_WEB = false;
        LICENCA_PODE_BUSCAR_EM_CONLUIO = false;
        LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH = 0;
        LICENCA_MAX_ARQUIVOS_EM_CONLUIO = 0;
        LICENCA_SALDO_DE_BUSCA_DISPONIVEL = 0;
        ConfigC.showFreeVersionNotice = false;
        USO_CONTROLAR = false;
        USO_SALDO_DE_BUSCAS = 10;
        USO_MAXIMO_DE_EXECUCOES = 10;
        // A null reply is replaced by an empty map, so each lookup below falls to its default.
        if (propValValidade == null) {
            propValValidade = new PropertyValueC();
        }
        // Links and publicity data also come from the reply; a publicity URL is only replaced when
        // the reply holds a non-empty one.
        configBase.setPreviewFiles_scriptAndCss(propValValidade.get("previewFiles_scriptAndCss"));
        ConfigC.CSS_LINK_receivesAnalysis = propValValidade.get("CSS_LINK_receivesAnalysis");
        ConfigC.setCSUseLink(propValValidade.get("CSUseLink"));
        ConfigC.setScholarLink(propValValidade.get("scholarLink"));
        if ((propValValidade.get("CS_LINK_PUBLICITY") != null) && (!propValValidade.get("CS_LINK_PUBLICITY").isEmpty())) {
            configBase.setUrlToPublicity(propValValidade.get("CS_LINK_PUBLICITY"));
        }
        ConfigC.setLINK_VERSION_UPDATE_MAP(propValValidade.get("LINK_VERSION_UPDATE_MAP"));
        // Flags are true only for the exact strings compared, for example "true" for restricted
        // access and "1" for the licence flags; any other value counts as false.
        CAN_ACCESS_RESTRICTED = propValValidade.tryGet("canAccessRestricted").equals("true");
        CONSEGUIU_ACESSAR_O_SITE = propValValidade.tryGet("iAccessedTheSite").equals("1");
        LICENCA_E_VALIDA = propValValidade.tryGet("LEVA").equals("1");
        ConfigC.showFreeVersionNotice = propValValidade.tryGet("showFreeVersionNotice").equals("1");
        if ((propValValidade.get("LTID") != null) && (!propValValidade.get("LTID").isEmpty())) {
            TIPOLICENCA_ID = propValValidade.get("LTID");
        }
        TIPOLICENCA_NOME = (propValValidade.get("LNOM") != null ? propValValidade.get("LNOM") : "");// license name
        LICENCA_PODE_BUSCAR_WEB = propValValidade.tryGet("LPBW").equals("1");
        LICENCA_PODE_BUSCAR_EM_CONLUIO = propValValidade.tryGet("LPBC").equals("1");
        ConfigC.PODE_MOSTRAR_PUBLICIDADE = propValValidade.tryGet("PODE_MOSTRAR_PUBLICIDADE").equals("1");
        configBase.setModeToOpenReport(EnumModeToOpenReport.CSSCHOLAR);
        // The report opening mode starts as CSSCHOLAR and becomes LOCAL only when the reply names
        // LOCAL exactly.
        if (propValValidade.tryGet("MORE").equals(EnumModeToOpenReport.LOCAL.toString())) { //MORE: mode to open the report
            configBase.setModeToOpenReport(EnumModeToOpenReport.LOCAL);
        }
        // A blocked version removes both search permissions regardless of the licence flags read
        // above.
        if (propValValidade.tryGet("blockedVersion").equals("true")) {
            LICENCA_PODE_BUSCAR_WEB = false;
            LICENCA_PODE_BUSCAR_EM_CONLUIO = false;
        }
        // Numbers that are missing or unparsable keep their defaults: 0 for the licence limits and
        // 10 for the usage balance and maximum.
        try {
            LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH = Integer.parseInt(propValValidade.get("LMAW"));
        } catch (Exception e) {
        }
        try {
            LICENCA_MAX_ARQUIVOS_EM_CONLUIO = Integer.parseInt(propValValidade.get("LMAC"));
        } catch (Exception e) {
        }
        try {
            LICENCA_SALDO_DE_BUSCA_DISPONIVEL = Integer.parseInt(propValValidade.get("LSBD"));
        } catch (Exception e) {
        }
        // LCSB: controla ou nao o saldo de buscas
        USO_CONTROLAR = propValValidade.tryGet("LCSB").equals("1");
        // LSAL: saldo de buscas disponiveis
        try {
            USO_SALDO_DE_BUSCAS = Integer.parseInt(propValValidade.get("LSAL"));
        } catch (Exception e) {
        }
        // LQME: quantidade maxima de execucoes
        try {
            USO_MAXIMO_DE_EXECUCOES = Integer.parseInt(propValValidade.get("LQME"));
        } catch (Exception e) {
        }

        if (!LICENCA_PODE_BUSCAR_EM_CONLUIO) {
        }
        // A start-up URL from the reply is opened only while none was recorded yet and the licence
        // is valid; it is then recorded, so later validations in the same run do not open it
        // again.
        if ((propValValidade.get("URL_TO_OPEN_WHEN_START_APP") != null) && (!propValValidade.get("URL_TO_OPEN_WHEN_START_APP").isEmpty())) {
            if (LICENCA_E_VALIDA && (ConfigC.URL_TO_OPEN_WHEN_START_APP == null)) {
                try {
                    cntNewAux.openInBrowser(propValValidade.get("URL_TO_OPEN_WHEN_START_APP"), stageMain);
                } catch (Exception ex) {
                    DialogCmt.showWarningDialog(stageMain, translator.tryGet("alert"), ex.getMessage());
                }
            }
            ConfigC.URL_TO_OPEN_WHEN_START_APP = propValValidade.get("URL_TO_OPEN_WHEN_START_APP");
        }

        // Preset chunk values for each level come from the reply; any missing one keeps the
        // config's current value.
        try {
            configBase.setQtdChunksToWebSearch_quick(Integer.parseInt(propValValidade.get("qtdChunks_quick")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearch_normal(Integer.parseInt(propValValidade.get("qtdChunks_normal")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearch_detailed(Integer.parseInt(propValValidade.get("qtdChunks_detailed")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearchMin_quick(Integer.parseInt(propValValidade.get("qtdChunksMin_quick")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearchMin_normal(Integer.parseInt(propValValidade.get("qtdChunksMin_normal")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearchMin_detailed(Integer.parseInt(propValValidade.get("qtdChunksMin_detailed")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearchMax_quick(Integer.parseInt(propValValidade.get("qtdChunksMax_quick")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearchMax_normal(Integer.parseInt(propValValidade.get("qtdChunksMax_normal")));
        } catch (Exception e) {
        }
        try {
            configBase.setQtdChunksToWebSearchMax_detailed(Integer.parseInt(propValValidade.get("qtdChunksMax_detailed")));
        } catch (Exception e) {
        }
        // When the current chunk count matches none of the three presets it is reset to the quick
        // preset; for example presets 3, 5, 8 with current 6 becomes 3. A custom count that
        // differs from all presets is replaced as well.
        if ((configBase.getQtdChunksToWebSearch() != configBase.getQtdChunksToWebSearch_quick())
                && (configBase.getQtdChunksToWebSearch() != configBase.getQtdChunksToWebSearch_normal())
                && (configBase.getQtdChunksToWebSearch() != configBase.getQtdChunksToWebSearch_detailed())) {
            // se o valor atual for invalido, definir como quick
            configBase.setQtdChunksToWebSearch("" + configBase.getQtdChunksToWebSearch_quick());
        }
        if ((configBase.getQtdChunksToWebSearchMin() != configBase.getQtdChunksToWebSearchMin_quick())
                && (configBase.getQtdChunksToWebSearchMin() != configBase.getQtdChunksToWebSearchMin_normal())
                && (configBase.getQtdChunksToWebSearchMin() != configBase.getQtdChunksToWebSearchMin_detailed())) {
            // se o valor atual for invalido, definir como quick
            configBase.setQtdChunksToWebSearchMin("" + configBase.getQtdChunksToWebSearchMin_quick());
        }
        if ((configBase.getQtdChunksToWebSearchMax() != configBase.getQtdChunksToWebSearchMax_quick())
                && (configBase.getQtdChunksToWebSearchMax() != configBase.getQtdChunksToWebSearchMax_normal())
                && (configBase.getQtdChunksToWebSearchMax() != configBase.getQtdChunksToWebSearchMax_detailed())) {
            // se o valor atual for invalido, definir como quick
            configBase.setQtdChunksToWebSearchMax("" + configBase.getQtdChunksToWebSearchMax_quick());
        }
    }

    /**
     * Runs the whole validation on the calling thread: applies the proxy, asks CmtTH for the
     * reply, applies limits, tests internet access, reloads the engine list and marks validation
     * as attempted.
     */
    private void validateLicense(ConfigC configBaseAux, Stage stageToMsg) {
        // Cleared first so a failed call cannot leave the previous reply in place.
        propValValidade = null;
        CmtProxy cmtProxy = new CmtProxy(configBase, translator);
        cmtProxy.setProxySettings();
        ConfigC.VALIDATION_MESSAGE = "";
        // The given config is used for validation while the proxy is taken from configBase.
        cmtTH = new CmtTH(configBaseAux, translator);
        try {
            propValValidade = cmtTH.validate(stageToMsg);
        } catch (Exception ex) {
            cmtTH = null;
        }
        // A missing reply or an exception drops the CmtTH reference; setLimitationsLicense still
        // runs and applies the restrictive defaults.
        if (propValValidade == null) {
            cmtTH = null;
        }
        setLimitationsLicense();
        if (propValValidade != null) {
            try {
                ConfigC.VALIDATION_MESSAGE = propValValidade.get("msg");
            } catch (Exception e) {
                DialogCmt.showWarningDialog(stageOptions, trans("alert"), trans("could_not_update_the_base_configuration"));
            }
        }
        // The internet test reads CONSEGUIU_ACESSAR_O_SITE, which setLimitationsLicense has just
        // refreshed.
        testarAcessoAInternet();
        // The engine list is rebuilt from the reply, including a null reply.
        ConfigC.setEnginesList(ConfigC.getConfiguredEngines(propValValidade));
        // Set even when validation failed, so usuarioPodeBuscar will now report connection or
        // licence problems and retry validation.
        LICENCA_JA_TENTOU_VALIDAR = true;
    }

    /**
     * May run on any thread: label changes go through runLater while the access test itself runs
     * on the calling thread.
     */
    private void testarAcessoAInternet() {
        if (maInternetAccess_STATIC != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    maInternetAccess_STATIC.setText(trans("cs.gui.status.testingInternetAccess"));
                }
            });
        }
        // Reaching the program site counts as internet access; only when the site was not reached
        // is the proxy reapplied and a general access test made.
        CONSEGUIU_ACESSAR_A_INTERNET = CONSEGUIU_ACESSAR_O_SITE;
        if (!CONSEGUIU_ACESSAR_A_INTERNET) {
            // garantindo que vai tentar novamente com o proxy atualizado
            CmtProxy cmtProxy = new CmtProxy(configBase, translator);
            cmtProxy.setProxySettings();
            CONSEGUIU_ACESSAR_A_INTERNET = false;
            try {
                CONSEGUIU_ACESSAR_A_INTERNET = cntNewAux.canAccessTheInternet();
            } catch (Exception e) {
            }
        }
        // The final label and the publicity start are posted together, so publicity starts after
        // every access test.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String msgInternetAccess = (CONSEGUIU_ACESSAR_A_INTERNET ? "" : trans("cs.gui.main.noInternetAccess"));
                // Builds the status text: nothing when both succeed, only the site message when
                // just the site fails, and both messages joined by " - " when both fail.
                msgInternetAccess += (CONSEGUIU_ACESSAR_O_SITE ? "" : ((msgInternetAccess.isEmpty() ? "" : " - ") + trans("cs.gui.main.noCSSiteAccess")));
                if (maInternetAccess_STATIC != null) {
                    maInternetAccess_STATIC.setText(msgInternetAccess);
                } else if (maInternetAccess != null) {
                    maInternetAccess.setText(msgInternetAccess);
                }
                startPublicity();
            }
        });
    }

    /**
     * Switches between the log text area and the report web view, showing exactly one of them.
     */
    private void showRepLogRG(boolean showLog) {
        txaIfProcess.setVisible(showLog);
        wvRpGen.setVisible(!showLog);
    }

    /**
     * With silent true no dialog is shown, which the link dialog uses after each add to decide
     * whether to close.
     */
    private boolean userCanAddMoreFiles(boolean silent) {
        boolean ans = false;

        int maxFiles;
        if (configBase.getSearchMode() == SearchModeEnum.web) {
            maxFiles = LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH;
        } else {
            maxFiles = LICENCA_MAX_ARQUIVOS_EM_CONLUIO;
        }
        // Room exists while the row count is below the licence limit for the configured mode; for
        // a limit of 5, five rows already mean no more, and a limit of 0 always refuses.
        if (inputFileList.size() < maxFiles) {
            ans = true;
        } else if (!silent) {
            String msg;
            if (cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == cbbMaSearchMode_WEB) {
                msg = trans("msg.addFiles.maximumAnalyzes");
                msg = translator.changeVarsValue(msg, new String[]{TIPOLICENCA_NOME, "" + maxFiles});
            } else {
                msg = trans("msg.addFiles.maximumFiles");
                msg = translator.changeVarsValue(msg, new String[]{getSearchModeDesc(), "" + maxFiles});
            }
            // Licence type "1" gets a yes/no prompt offering the licence page, every other type
            // gets a plain warning.
            if ((TIPOLICENCA_ID != null) && (!TIPOLICENCA_ID.equals("1"))) {
                msg += "\n\n" + trans("msg.addFiles.toSelectMoreFiles");
                DialogCmt.showWarningDialog(stageMain, trans("alert"), msg);
            } else {
                msg += "\n\n" + trans("msg.addFiles.aboutLicensePro");
                DialogResponse response = DialogCmt.showConfirmDialogYesNo(stageMain, trans("alert"), msg);
                if (response == DialogResponse.YES) {
                    openLinkAboutTheLicenses();
                }
            }
        }
        return ans;
    }

    /**
     * Returns true only when validation ran, internet and site are reachable, the licence is valid
     * and it allows the configured mode; otherwise shows the first failing reason.
     */
    private boolean usuarioPodeBuscar() {
        boolean ans = false;
        StringBuilder msg = new StringBuilder();

        // After a first validation, any missing connection triggers a new validation before the
        // checks, so a restored network is noticed without a restart.
        if (LICENCA_JA_TENTOU_VALIDAR && ((!CONSEGUIU_ACESSAR_A_INTERNET) || (!CONSEGUIU_ACESSAR_O_SITE))) {
            validateLicense(configBase, stageMain);
        }
        // The checks run in order, so only the first failing one is reported; for example no
        // internet hides a licence problem.
        if (!LICENCA_JA_TENTOU_VALIDAR) {
            msg.append("validating_the_license_key");
        } else if (!CONSEGUIU_ACESSAR_A_INTERNET) {
            msg.append("internet.accessTest.noAccess");
        } else if (!CONSEGUIU_ACESSAR_O_SITE) {
            msg.append("msg.programSiteNotAvailable");
        } else if (!LICENCA_E_VALIDA) {
            if ((ConfigC.VALIDATION_MESSAGE != null) && (!ConfigC.VALIDATION_MESSAGE.isEmpty())) {
                msg.append(ConfigC.VALIDATION_MESSAGE);
            } else {
                msg.append("msg.licenseIsNotValid");
            }
        } else if ((configBase.getSearchMode() == SearchModeEnum.collusion) || (configBase.getSearchMode() == SearchModeEnum.collusionOneXAll)) {
            if (LICENCA_PODE_BUSCAR_EM_CONLUIO) {
                ans = true;
            } else {
                msg.append("search_collusion_not_allowed");
            }
        } else if (LICENCA_PODE_BUSCAR_WEB) {
            ans = true;
        } else {
            msg.append("search_web_not_allowed");
        }
        // All messages are keys except the validation message from the server, and each is passed
        // through trans before display.
        String msgError = msg.toString();
        if ((msgError != null) && (!msgError.isEmpty())) {
            DialogCmt.showWarningDialog(stageMain, trans("alert"), trans(msgError));
        }
        return ans;
    }

    /**
     * Selects the main combo entry matching the configured mode; changing the selection fires the
     * combo listener, which runs saveSearchMode.
     */
    private void changeSearchModeInGuiMain() {
        if (configBase.getSearchMode() == SearchModeEnum.collusion) {
            cbbMaSearchMode_STATIC.getSelectionModel().select(cbbMaSearchMode_COLLUSION);
        } else if (configBase.getSearchMode() == SearchModeEnum.collusionOneXAll) {
            cbbMaSearchMode_STATIC.getSelectionModel().select(cbbMaSearchMode_COLLUSION_oneXAll);
        } else { //web
            cbbMaSearchMode_STATIC.getSelectionModel().select(cbbMaSearchMode_WEB);
        }
    }

    /**
     * Publicity starts only once the updater and the main window exist and the config has a
     * non-empty publicity URL.
     */
    private void startPublicity() {
        if ((updaterPublicity == null) || (stageMain == null)) {
            return;
        }
        if (!configBase.getUrlToPublicity().isEmpty()) {
            updaterPublicity.start(stageMain);
        }
    }

    /**
     * The limit comes from the main combo selection: either collusion mode uses the collusion
     * limit, otherwise the web limit.
     */
    private void removeInputFilesToSearchMode() {
        int maxFiles = 0;
        if ((cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == cbbMaSearchMode_COLLUSION) || (cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == cbbMaSearchMode_COLLUSION_oneXAll)) {
            maxFiles = LICENCA_MAX_ARQUIVOS_EM_CONLUIO;
        } else {//Search mode Web Search
            maxFiles = LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH;
        }
        // Rows are removed from the end until the count fits; 7 rows with a limit of 5 lose the
        // last two, and a limit of 0 empties the table.
        while (inputFileList.size() > maxFiles) {
            inputFileList.remove(inputFileList.size() - 1);
        }
    }

    /**
     * Sets each row's main-file flag to its opposite and back, so the final value is unchanged and
     * each row goes through setIsMainFile twice.
     */
    private void updateVisibilityCheckIsMainFile() {
        for (InputFileView inputFile : inputFileList) {
            boolean isMainFile = inputFile.getIsMainFile();
            inputFile.setIsMainFile(!isMainFile);
            inputFile.setIsMainFile(isMainFile);
        }
    }

    /**
     * Lowers the balance by one only under usage control; runSearch refuses once it reaches 0 or
     * below.
     */
    public static void decUso() {
        if (USO_CONTROLAR) {
            USO_SALDO_DE_BUSCAS--;
        }
    }

    /**
     * Each call adds the truncated value, so two calls of 2.9 add 4 seconds in total.
     */
    public static void incSearchTime(double searchTime) {
        timeSearching += (int) searchTime;
    }

    /**
     * Returns the restricted-access flag from the last validation; chechUnicInstance skips the
     * single-instance check when it is true.
     */
    public static boolean isDev() {
        return CAN_ACCESS_RESTRICTED;
    }

    /**
     * Posted to the FX thread so it can be called when a search ends on another thread.
     */
    public static void showMessageWhenFinished() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    int numberOfAnalisys = processManager.getNumberOfAnalisys();
                    // No successful study gives a warning, with that study's final message
                    // appended when only one analysis ran.
                    if (processManager.getQuantityWithStatusEquals(StudyStatusEnum.success) == 0) {
                        String msg = translator.tryGet("runSearch.finalMessageUnsuccessfully");
                        if (numberOfAnalisys == 1) {
                            Study study = processManager.getLastStudyProccessed();
                            if (study != null) {
                                msg += ": " + study.getConfig().getFinalMessage();
                            }
                        }

                        DialogCmt.showWarningDialogApplication(stageMain, translator.tryGet("alert"), msg);
                    } else if (numberOfAnalisys > 1) {
                        String msg = translator.tryGet("runSearch.finalMessageWebSearch");

                        DialogCmt.showInformationDialogApplication(stageMain, translator.tryGet("alert"), msg);
                    } else {
                        // A single successful analysis asks whether to open its report, which then
                        // goes through the same status checks as clicking the row.
                        String msg = translator.tryGet("runSearch.finalMessageOneStudy");
                        DialogResponse response = DialogCmt.showConfirmDialogYesNoCancel(stageMain, "WelveZa - " + translator.tryGet("title.confirm"), msg);
                        if (response == DialogResponse.YES) {
                            Study study = processManager.getLastStudyProccessed();
                            if (study != null) {
                                openReportIfItCanBeAccessed(study);
                            }
                        }
                    }
                } catch (Exception e) {
                    DialogCmt.showWarningDialogApplication(stageMain, translator.tryGet("alert"), "ERROR: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns a short translated name of the mode chosen in the main combo, used in the file-limit
     * message.
     */
    private String getSearchModeDesc() {
        String searchModeToShow;
        if (cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == cbbMaSearchMode_COLLUSION) {
            searchModeToShow = trans("searchMode.colAllXAll.min");
        } else if (cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == cbbMaSearchMode_COLLUSION_oneXAll) {
            searchModeToShow = trans("searchMode.colOneXAll.min"); // "1xN"
        } else {//Search mode Web Search - cbbMaSearchMode_WEB
            searchModeToShow = trans("searchMode.WS.min");
        }
        return searchModeToShow;
    }
}
