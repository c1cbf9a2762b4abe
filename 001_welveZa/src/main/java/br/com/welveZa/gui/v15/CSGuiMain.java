/*
 * Runs the JavaFX main window where the user collects input files and links, checks what the
 * validated license allows, and hands the resulting studies to a ProcessManager for web or
 * collusion searches. Startup goes main, which requires UTF-8, then init, which loads the config
 * and validates the license, then start_, which loads the FXML whose initialize builds the table,
 * copies the controls into static fields and starts ProcessManager and THProgressReader over the
 * shared inputFileList. Most state is static: the license fields filled by setLimitationsLicense,
 * the current configBase and the control copies, so static helpers and other classes can update
 * the window. Adding files or links is gated by usuarioPodeBuscar and userCanAddMoreFiles;
 * starting a search is gated by the usage stock, the email check and usuarioPodeBuscar. After each
 * change, updateControls works out again which controls are enabled. Closing saves the window
 * geometry and config, sends usage statistics and exits.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.bo.CmtTH;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.enums.EnumModeToOpenReport;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.util.CryptoCS;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.Chronometer;
import br.com.welveZa.common.vo.CmtProxy;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.cnt.InstanceManager;
import br.com.welveZa.gui.v15.icons.MyImage;
import br.com.welveZa.main.ProcessManager;
import br.com.welveZa.update.CheckForUpdateTH;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javafx.application.Application;
import javafx.application.Platform;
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
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JOptionPane;

public class CSGuiMain extends Application implements Initializable {
	public static int countStudiesAdded = 0; /* Quantidade de estudos adicionados, enviada nas estatísticas ao fechar o programa.	*/
	private static Chronometer chronometerTimeOpened; /* Tempo que o jgui ficou aberto.	*/
	/**
	 * Summed by incSearchTime, truncating each value to int, and sent together with
	 * countStudiesAdded when the program closes.
	 */
	private static int timeSearching = 0; /* Tempo buscando.	*/
	/**
	 * Set in start_ and reset to null by closeWindows; checkValidateValues and startPublicity do
	 * nothing while it is null or hidden, which is why they run again from the onShown handler.
	 */
	public static Stage stageMain;
	/**
	 * Recreated by initConfigs each time the config is reloaded; it provides the browser,
	 * email-check, report and statistics helpers used throughout this class.
	 */
	protected static WelveZaCntNew cntNewAux;
	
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
	 * Created in initTableInputFile and shared by reference with the table, ProcessManager and
	 * THProgressReader; each row's analysis counter is its 1-based position, kept so by
	 * addNewAnalysis and rearrangeAnalysisCounter.
	 */
	protected static ObservableList<InputFileView> inputFileList;
	/**
	 * Fractions of the table width; while the main-file column is hidden its 0.09 goes to the file
	 * name column, so in a 1000 px table the name column takes 0.49, that is 490 px.
	 */
	private static final double columnSizeInputFile = 0.4;
	private static final double columnSizeIsMainFile = 0.09;
	
	/**
	 * Started at the end of initialize with the same list, the process text area and the
	 * ProcessManager.
	 */
	public static THProgressReader progressReader;
	
	@FXML private VBox vboxMain;
	private static VBox vboxMain_STATIC;
	
	@FXML	private Menu mnMaTools;
	@FXML	private Menu mnMaHelp;
	@FXML	private MenuItem mnItMaOptions;
	@FXML	private MenuItem mnItMaDeleteHistory;
	@FXML	private MenuItem mnItMaHome;
	@FXML	private MenuItem mnItMaHelp;
	@FXML	private MenuItem mnItMaCFU;
	@FXML	private MenuItem mnItMaAbout;
	
	@FXML 	private Button btnMaStart_UI;
	private static Button btnMaStart_STATIC;
	@FXML 	private Button btnMaStop_UI;
	private static Button btnMaStop_STATIC;
	@FXML 	private Button btnMaOpenScholar_UI;
	protected static Button btnMaOpenScholar_STATIC;
	@FXML 	private Button btnMaOptions;
	@FXML 	private Button btnMaListOfReports;
	private static Button btnMaListOfReports_STATIC;
	@FXML	private Button btnMaClear;
	@FXML	private Button btnMaEncrypt;
	@FXML	private Button btnMaDecrypt;
	
	@FXML 	private Button btnMaAddFile_UI;
	private static Button btnMaAddFile_STATIC;	
	@FXML 	private Button btnMaAddLink;
	private static Button btnMaAddLink_STATIC;
	
	@FXML 	private TableView tbMaInputFiles;
	private static TableView tbMaInputFiles_STATIC;
	
	@FXML 	private TextArea txaMaProcess_UI;
	private static TextArea txaMaProcess_STATIC;
	
	@FXML 	private WebView wvMaPublicity;
	private static WebView wvMaPublicity_STATIC;
	
	@FXML 	private AnchorPane anchorPanePublicity;
	private static AnchorPane anchorPanePublicity_STATIC;
	
	@FXML 	private WebView wvMaGoogleAnalytics;
	
	@FXML	private Label lbMaUserEmail;
	@FXML	private Label lbMaSearchMode;
	
	@FXML 	private TextField txtMaUserEmail;
	@FXML 	private ComboBox cbbMaSearchMode;
	/**
	 * This class only reads its toggles, in myUpdateControls, where they are disabled during a
	 * search when configBase.showCheckIsMainInputFile() is true.
	 */
	protected static final ToggleGroup groupMaSearchMode = new ToggleGroup();
	
	@FXML 	private Button btnIfReports;
	@FXML 	private Button btnIfSave;
	@FXML 	private Button btnIfLogs;
	@FXML 	private Button btnIfWarnings;
	@FXML 	private Button btnIfLinks;
	
	@FXML	private Menu mnIfFile;
	@FXML	private Menu mnIfDisplay;
	
	@FXML 	private MenuItem mnItIfSave;
	@FXML 	private MenuItem mnItIfExit;
	@FXML 	private MenuItem mnItIfProcess;
	@FXML 	private MenuItem mnItIfLogs;
	@FXML 	private MenuItem mnItIfWarnings;
	@FXML 	private MenuItem mnItIfLinks;

	@FXML 	private WebView wvRpGen;
	@FXML 	private WebView wvIfPublicity;
	@FXML 	private TextArea txaIfProcess;
	
	@FXML 	private SplitPane splitPaneMA;
	private static SplitPane splitPaneMA_STATIC;
	/**
	 * The split pane's second item, kept so it can be removed while idle and put back at index 1
	 * during a search or when encryptText or decryptText opens the text area.
	 */
	private static Node splitPaneMAItem_STATIC;
	
	@FXML 	private WebView wvRdReport;
	@FXML 	private WebView wvRdPublicity;

	@FXML	private Label  maInternetAccess;
	@FXML	private Label  maStatusAvailableEngines;
	@FXML	private Label  maStatusRight;
	@FXML	private HBox  hBoxSearchsWebView;
	public static HBox  hBoxSearchsWebView_STATIC;
	private static Label  maStatusRight_STATIC;
	protected static Label  maInternetAccess_STATIC;
	public static Label  maStatusAvailableEngines_STATIC;

	private static Menu mnMaTools_STATIC;
	private static Menu mnMaHelp_STATIC;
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
	protected static TextField txtMaUserEmail_STATIC;
	
	/**
	 * Combo box indices; they must match the order in which changeLanguageMain adds the three
	 * items, since saveSearchMode, changeSearchModeInGuiMain and the limit checks compare the
	 * selected index against them.
	 */
	protected static final int cbbMaSearchMode_WEB=0;
	private static final int cbbMaSearchMode_COLLUSION_oneXAll=1;
	private static final int cbbMaSearchMode_COLLUSION=2;

	boolean wEnLinkFirst = true;

	/**
	 * Replaced wholesale by initConfigs; studies are built from configBase.clone() rather than
	 * from this object itself.
	 */
	protected static ConfigC configBase;
	protected static ProcessManager processManager;
	/**
	 * License state filled by setLimitationsLicense from the validation response; the file limits
	 * start at zero, so userCanAddMoreFiles refuses every file until a validation supplies LMAW or
	 * LMAC.
	 */
	private static boolean LICENCA_E_VALIDA = false;
	protected static boolean CONSEGUIU_ACESSAR_A_INTERNET = false;
	protected static boolean CONSEGUIU_ACESSAR_O_SITE = false;
	/**
	 * setLimitationsLicense resets TIPOLICENCA_ID to the same value "1" held here, so a response
	 * without LTID is treated as this type, which forces report sending and the CSSCHOLAR open
	 * mode.
	 */
	private static final String TIPOLICENCA_FREE = "1";
	private static String TIPOLICENCA_ID = "";
	protected static String TIPOLICENCA_NOME = "";
	protected static String LICENCA_EXPIRES_IN = "";
	protected static boolean LICENCA_PODE_BUSCAR_WEB = false;
	protected static boolean LICENCA_PODE_BUSCAR_EM_CONLUIO = false;
	protected static int LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH = 0;
	protected static int LICENCA_MAX_ARQUIVOS_EM_CONLUIO = 0;
	private static int LICENCA_SALDO_DE_BUSCA_DISPONIVEL = 0;
	private static boolean LICENCA_JA_TENTOU_VALIDAR = false;
	protected static boolean CAN_ACCESS_RESTRICTED = false;
	/**
	 * Usage stock: when USO_CONTROLAR is set, decUso lowers USO_SALDO_DE_BUSCAS and runSearch
	 * refuses to start once it is zero or less, quoting USO_MAXIMO_DE_EXECUCOES in the message.
	 */
	protected static boolean USO_CONTROLAR;
	protected static int USO_SALDO_DE_BUSCAS;
	protected static int USO_MAXIMO_DE_EXECUCOES;
	
	/**
	 * Makes checkValidateValues start the update check at most once per run, unless the user
	 * confirms the blocked-version dialog with OK.
	 */
	protected static boolean HAVE_CHECKED_UPDATE_AFTER_STARTED = false;
	
	private static CSGuiMain cSGuiMain;
	private static PropertyValueC propValValidade;

	static {
		// Runs when the class is initialized, before main, so these networking properties are in
		// place before any connection the program opens.
		System.setProperty("java.net.useSystemProxies", "true");
		System.setProperty("java.net.preferIPv4Stack" , "true");
		System.setProperty("https.protocols", "TLSv1.2");			// Forcar o uso de TLSv1.2.
	}
	
	/** Inicializa componentes da janela.	**/
	private void initMainElements() {
		// This hidden web view's engine is passed to ProcessManager in initialize; it is kept
		// invisible here.
		if(wvMaGoogleAnalytics!=null) wvMaGoogleAnalytics.setVisible(false);
		
		// Each injected control is copied to its static twin; all copies must be set before
		// changeLanguageMain and updateControls below, which dereference them.
		vboxMain_STATIC = vboxMain;
		wvMaPublicity_STATIC=wvMaPublicity;
		anchorPanePublicity_STATIC=anchorPanePublicity;
		btnMaStart_STATIC=btnMaStart_UI; 
		btnMaStop_STATIC=btnMaStop_UI; 
		btnMaOpenScholar_STATIC=btnMaOpenScholar_UI; 
		btnMaAddFile_STATIC=btnMaAddFile_UI; 
		btnMaAddLink_STATIC=btnMaAddLink; 
		txaMaProcess_STATIC=txaMaProcess_UI;
		splitPaneMA_STATIC=splitPaneMA;

		mnMaTools_STATIC=mnMaTools; 
		mnMaHelp_STATIC=mnMaHelp; 
		mnItMaOptions_STATIC=mnItMaOptions; 
		mnItMaDeleteHistory_STATIC=mnItMaDeleteHistory; 
		mnItMaHome_STATIC=mnItMaHome; 
		mnItMaHelp_STATIC=mnItMaHelp;
		mnItMaCFU_STATIC=mnItMaCFU; 
		mnItMaAbout_STATIC=mnItMaAbout;
		btnMaOptions_STATIC=btnMaOptions;
		btnMaListOfReports_STATIC=btnMaListOfReports;
		btnMaClear_STATIC=btnMaClear;
		btnMaDecrypt_STATIC=btnMaDecrypt;
		btnMaEncrypt_STATIC=btnMaEncrypt;
		
		tbcInputFileName_STATIC=tbcInputFileName;
		tbcTime_STATIC=tbcTime;
		tbcProgress_STATIC=tbcProgress;
		tbcChance_STATIC=tbcChance;
		tbcStatus_STATIC=tbcStatus;
		tbcOpen_STATIC=tbcOpen;
		tbcIsMainFile_STATIC=tbcIsMainFile;
		
		tbMaInputFiles_STATIC=tbMaInputFiles;
		
		lbMaUserEmail_STATIC=lbMaUserEmail;
		lbMaSearchMode_STATIC=lbMaSearchMode;
		
		cbbMaSearchMode_STATIC=cbbMaSearchMode;
		txtMaUserEmail_STATIC=txtMaUserEmail;
	
		maInternetAccess_STATIC=maInternetAccess;
		maStatusAvailableEngines_STATIC= maStatusAvailableEngines;
		maStatusRight_STATIC=maStatusRight;
		hBoxSearchsWebView_STATIC=hBoxSearchsWebView;
		
		// Order matters: changeLanguageMain fills the combo and selects the saved mode before the
		// listener is attached, so that initial selection does not call saveSearchMode and trim
		// the list.
		txtMaUserEmail.setText("");
		changeLanguageMain();
		changeSearchModeInGuiMain();
		cbbMaSearchMode_STATIC.valueProperty().addListener(new ChangeListener<String>() {
	         @Override public void changed(ObservableValue<? extends String> ov, String t, String t1) { saveSearchMode(); }    
	     });
		
		txtMaUserEmail_STATIC.setText(configBase.getUserEmailDefault());
		// The text area stays read-only except while encryptText or decryptText has opened it;
		// myUpdateControls sets it back to read-only.
		txaMaProcess_STATIC.setEditable(false);

		// A HyperLinkRedirectListenerPublicity is attached to the publicity view's load-worker
		// state.
		wvMaPublicity.getEngine().getLoadWorker().stateProperty().addListener(new HyperLinkRedirectListenerPublicity(wvMaPublicity));

		MyImage.setImageButton(btnMaAddFile_STATIC ,"addFile.png" ,null ,false ,ContentDisplay.TOP);
		MyImage.setImageButton(btnMaAddLink_STATIC ,"addLink.png" ,null ,false ,ContentDisplay.TOP);
		MyImage.setImageButton(btnMaStart_STATIC   ,"start.png"   ,null ,false ,ContentDisplay.TOP);
		MyImage.setImageButton(btnMaStop_STATIC    ,"stop.png"    ,null ,false ,ContentDisplay.TOP);
		MyImage.setImageButton(btnMaOpenScholar_STATIC,"report.png",null ,false ,ContentDisplay.TOP);
		MyImage.setImageButton(btnMaListOfReports,"reports.png",null ,false ,ContentDisplay.TOP);
		MyImage.setImageButton(btnMaOptions,"settings.png",null ,false ,ContentDisplay.TOP);
		MyImage.setImageButton(btnMaClear  ,"clear.png"   ,null ,false ,ContentDisplay.TOP);
		// Requires the FXML split pane to hold at least two items; otherwise get(1) throws, and
		// initialize shows the error and exits with code 1.
		splitPaneMAItem_STATIC=splitPaneMA.getItems().get(1);
		
		btnMaOpenScholar_STATIC.setVisible(ConfigC.CSScholarIsAvailable());
		// updateControls posts its work with Platform.runLater, so myUpdateControls runs after
		// initialize has assigned processManager, which it dereferences.
		updateControls();
        
	    // Starts the clock whose seconds closeCSGuiMain reports as time opened; if starting fails,
	    // the close path reports 0.
	    try {
	 		chronometerTimeOpened=new Chronometer();
	 		chronometerTimeOpened.start();
	    } catch (Exception e1) { }
	}
	
	/**
	 * Rewrites the menu, button, column and label texts and tooltips from Translator keys; it only
	 * sets texts and the combo items, so it can run again at any time after initMainElements has
	 * filled the static fields.
	 */
	protected static void changeLanguageMain(){
		mnMaTools_STATIC.setText(Translator.trans("cs.gui.mnMaTools")); 
		mnMaHelp_STATIC.setText(Translator.trans("cs.gui.mnMaHelp")); 
 		mnItMaOptions_STATIC.setText(Translator.trans("cs.gui.mnItMaOptions"));	
		mnItMaDeleteHistory_STATIC.setText(Translator.trans("cs.gui.mnItMaDeleteHistory"));
		mnItMaHome_STATIC.setText(Translator.trans("cs.gui.mnItMaHome"));
		mnItMaHelp_STATIC.setText(Translator.trans("cs.gui.mnItMaHelp"));
		mnItMaCFU_STATIC.setText(Translator.trans("cs.gui.mnItMaCFU"));
		mnItMaAbout_STATIC.setText(Translator.trans("cs.gui.mnItMaAbout"));

		btnMaStart_STATIC.setText(Translator.trans("cs.gui.btnMaStart"));
		btnMaStop_STATIC.setText(Translator.trans("cs.gui.btnMaStop"));
		btnMaOpenScholar_STATIC.setText(Translator.trans("cs.gui.btnMaOpenScholar"));
		btnMaOptions_STATIC.setText(Translator.trans("cs.gui.btnMaOptions"));	
		btnMaListOfReports_STATIC.setText(Translator.trans("cs.gui.btnMaListOfReports"));	
		btnMaClear_STATIC.setText(Translator.trans("cs.gui.btnMaClear"));

		btnMaAddFile_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.btnMaAddFile.tooltip"))); 
		btnMaAddLink_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.btnMaAddLink.tooltip")));
		btnMaStart_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.btnMaStart")));
		btnMaStop_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.btnMaStop"))); 
		btnMaOpenScholar_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.btnMaOpenScholar")));
		btnMaOptions_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.btnMaOptions")));	
		btnMaClear_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.btnMaClear")));

		btnMaAddFile_STATIC.setText(Translator.trans("cs.gui.btnMaAddFile")); 
		btnMaAddLink_STATIC.setText(Translator.trans("cs.gui.btnMaAddLink"));		
		tbcInputFileName_STATIC.setText(Translator.trans("cs.gui.tbcInputFileName"));
	    tbcTime_STATIC.setText(Translator.trans("cs.gui.tbcTime")); 
		tbcProgress_STATIC.setText(Translator.trans("cs.gui.tbcProgress"));
		tbcChance_STATIC.setText(Translator.trans("cs.gui.tbcChance"));
		tbcStatus_STATIC.setText(Translator.trans("cs.gui.tbcStatus"));
		tbcOpen_STATIC.setText(Translator.trans("cs.gui.tbcOpen"));
		tbcIsMainFile_STATIC.setText(Translator.trans("cs.gui.tbcIsMainFile"));
		
		lbMaUserEmail_STATIC.setText(Translator.trans("cs.gui.lbMaUserEmail"));
		lbMaUserEmail_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.lbMaUserEmail.tooltip")));
		 
		lbMaSearchMode_STATIC.setText(Translator.trans("cs.gui.lbMaSearchMode"));
		lbMaSearchMode_STATIC.setTooltip(new Tooltip(Translator.trans("cs.gui.lbMaSearchMode.tooltip")));
		
		// The mode in configBase is saved before the items are cleared (which makes the combo's
		// listener save web) and selected again afterwards. The texts change with the language
		// while the chosen mode stays, also one the options window has just set.
		ObservableList<String> itemsitemsSM = cbbMaSearchMode_STATIC.getItems();
		SearchModeEnum searchMode=configBase.getSearchMode();
		itemsitemsSM.clear();
		// Inserted at the index constants, so positions and constants agree: 0 web, 1
		// collusionOneXAll, 2 collusion.
		itemsitemsSM.add(cbbMaSearchMode_WEB,Translator.trans("gui.op.cbOpChangeSModelWS"));
		itemsitemsSM.add(cbbMaSearchMode_COLLUSION_oneXAll,Translator.trans("gui.op.cbOpChangeSModelColOneXAll"));
		itemsitemsSM.add(cbbMaSearchMode_COLLUSION,Translator.trans("gui.op.cbOpChangeSModelCol"));
		configBase.setSearchMode(searchMode);
		changeSearchModeInGuiMain();
		
		maStatusRight_STATIC.setText(Translator.trans("cs.status.version_label")+": "+configBase.getWelveZaVersion());
	}
	
	/** Evento que detecta o pressionar do botao de adicionar link**/
	@FXML private void btnMaAddLinkOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) addInputURL();
	}
	
	/** Método acionado pelo botão que adiciona um link para a análise.	**/
	@FXML private void addInputURL() {
		try{
			if(!usuarioPodeBuscar() || !userCanAddMoreFiles(false)) return;	// Se permitir, então pode adicionar mais arquivos.
			CSGuiInputFileLink cSGuiInputFileLink=new CSGuiInputFileLink(configBase);
			cSGuiInputFileLink.start(stageMain);
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}
	}

	/**
	 * Entry point for adding one input from another class: after adding, it scrolls to and selects
	 * the row and refreshes control states; a path already listed is not added again but is still
	 * scrolled to.
	 */
	static void addNewAnalysis_(String url, InputFileEnum inputFileEnum) throws CmtExceptionIO{
		addNewAnalysis(url, inputFileEnum);
		scrollToLastInputFileAdded(url);
		updateControls();

	}
	
	/** Cria o estudo para o arquivo, se ainda não estiver na lista, e o adiciona em inputFileList.	**/
	private static void addNewAnalysis(String filepath, InputFileEnum inputFileType) throws CmtExceptionIO {
		// Duplicates are detected by exact string equality of the path and skipped without any
		// message.
		if(!inputFileViewListHaveThisInputFile(filepath)) {
			// The new row's counter is its 1-based position: with three rows present it gets 4.
			InputFileView inputFileView = new InputFileView(inputFileList.size()+1, filepath, inputFileType);
			
			// The study is attached before the row enters the list, so the row already carries it
			// when the list notifies its listeners.
			createStudyWebForInputFileView(inputFileView);
			inputFileList.add(inputFileView);
		}
	}
	
	/**
	 * Builds a web-search study for one row from an InputFile made from the row's path and type, a
	 * clone of the base config, an empty list of other files and a back-reference to the row,
	 * which then points to the study; runSearch calls it again to replace studies still waiting.
	 */
	private static Study createStudyWebForInputFileView(InputFileView inputFileView) throws CmtExceptionIO {
		InputFile inputFile = new InputFile(inputFileView.getFilePath(), inputFileView.getInputFileType());
		Study study = new Study(configBase.clone(), inputFile, new LinkedList<>(), inputFileView);
		inputFileView.setStudy(study);
		return study;
	}
	
	/** Busca na lista se o arquivo já está na lista analisada ou a ser analisada.	**/
	private static boolean inputFileViewListHaveThisInputFile(String filepath) {
		boolean alreadyHave=false;
		for(InputFileView inputFileView:inputFileList){
			if(inputFileView.getFilePath().equals(filepath)){
				alreadyHave=true;
				break;
			}
		}
		return alreadyHave;
	}	
	
	/** Evento que detecta o pressionar do botao de adicionar arquivos**/
	@FXML private void btnMaAddFileOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) addInputFiles();
	}

	/** Método acionado pelo botão que seleciona e adiciona o(s) arquivo(s)	para a análise.	**/
	@FXML private void addInputFiles() {
		try{
			if(!usuarioPodeBuscar() || !userCanAddMoreFiles(false)) return;	// Se permitir, então pode adicionar mais arquivos.

			/* esse bloco de codigo serve para exibir os tipos de arquivos suportados no FileChooser */
			String filename=null;
			ArrayList<FileChooser.ExtensionFilter> extentionFilters = new ArrayList<>();
				
			// SUPPORTED_EXTENSIONS is split on commas, and each item is trimmed after
			// lower-casing, so "PDF, txt" yields the patterns *.pdf and *.txt in the All filter
			// and the keys pdf and txt in mapExt.
			String extensions = ConfigC.SUPPORTED_EXTENSIONS.toLowerCase();
			List<String> extList = new ArrayList<>();
			FileChooser.ExtensionFilter extentionFilter;
			PropertyValueC mapExt = new PropertyValueC();
			StringTokenizer stk;
			String aux;
			
			stk = new StringTokenizer(extensions,",");
			try{
				// nextToken never returns null; the loop ends when it throws
				// NoSuchElementException after the last token, and the empty catch absorbs that.
				while((aux=stk.nextToken())!=null){
					aux=aux.trim();
					mapExt.put(aux, aux);
					extList.add("*."+aux);
				}
			}catch(Exception ex){}

			extentionFilter = new FileChooser.ExtensionFilter("All", extList);
			extentionFilters.add(extentionFilter);
			
			// Adiciona as Extensions padrões.
			extentionFilter = new FileChooser.ExtensionFilter("Text (*.txt, *.rtf)", "*.txt", "*.rtf");
			extentionFilters.add(extentionFilter);
			extentionFilter = new FileChooser.ExtensionFilter("Word (MS Office) (*.doc, *.docx)", "*.doc", "*.docx");
			extentionFilters.add(extentionFilter);
			extentionFilter = new FileChooser.ExtensionFilter("Excel (MS Office) *.xls, *.xlsx)", "*.xls", "*.xlsx");
			extentionFilters.add(extentionFilter);
			extentionFilter = new FileChooser.ExtensionFilter("Power Point (MS Office) (*.ppt, *.pptx)", "*.ppt", "*.pptx");
			extentionFilters.add(extentionFilter);

			// Agora insere as Extensions individuais.
			mapExt.remove("txt");
			mapExt.remove("rtf");
			mapExt.remove("doc");
			mapExt.remove("docx");
			mapExt.remove("xls");
			mapExt.remove("xlsx");
			mapExt.remove("ppt");
			mapExt.remove("pptx");
			for (Map.Entry<String , String> entry : mapExt.entrySet()) {
				aux=entry.getValue();
				extentionFilter = new FileChooser.ExtensionFilter(aux.toUpperCase()+" (*."+aux+")", "*."+aux);
				extentionFilters.add(extentionFilter);
			}
			
			// selectFiles returns null when the dialog is cancelled; the list is then untouched,
			// but controls are still refreshed.
			List<File> chosenFiles = selectFiles(extentionFilters);
			
			if(chosenFiles != null){								// Para cada arquivo selecionado, instancia um novo estudo e o adiciona na lista.
				for (File file : chosenFiles) {
					// The limit is checked again for each file: with a limit of 5 and 3 rows,
					// choosing 4 files adds two and stops at the third, showing the limit message.
					if(!userCanAddMoreFiles(false)) break;
					
					filename=file.toString();
					addNewAnalysis(file.toString(), InputFileEnum.FILE);
					// The folder of each chosen file is remembered so the next selectFiles opens
					// there; a duplicate skipped by addNewAnalysis still updates it and becomes
					// the row scrolled to.
					configBase.setLastSelectedFolder(file.getParent());
				}
				if(filename!=null) scrollToLastInputFileAdded(filename);
			}	
			updateControls();
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}
	/**
	 * Posted with runLater so it runs after the list change has reached the table; the index
	 * counts the rows before the match, so if the path is absent it equals the list size and
	 * nothing is selected.
	 */
	private static void scrollToLastInputFileAdded(String inputFile){
		Platform.runLater(new Runnable() { @Override public void run() {
				try{
					int index=0;
					InputFileView inputFileViewAux=null;
					for(InputFileView inputFileView:inputFileList){
						if(inputFileView.getFilePath().equals(inputFile)){inputFileViewAux=inputFileView; break;} 
						index++; 
					}
					tbMaInputFiles_STATIC.scrollTo(index);
					if(inputFileViewAux!=null) tbMaInputFiles_STATIC.getSelectionModel().select(inputFileViewAux);
				}catch(Exception ex){
					MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());
				}
			}
		});
	}	
	@FXML private void btnMaStartOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) runSearch();
	}

	/** Método utilizado pelo botão de iniciar para dar início às pesquisas.	**/
	@FXML private void runSearch(){
		try {
			LinkedList<InputFile> files;
			
			// Checked before anything else: with usage control on and a stock of zero or less, the
			// user is only offered the license page and the search does not start.
			if (USO_CONTROLAR && USO_SALDO_DE_BUSCAS<=0) {
				ButtonBar.ButtonData response = MyAlert.showConfirmDialogYesNo(stageMain, Translator.trans("alert"), Translator.changeVarsValue(Translator.trans("gui.run.withoutStock.msg"), new String[] {""+USO_MAXIMO_DE_EXECUCOES}) );
				if (response == ButtonBar.ButtonData.YES) cntNewAux.openLinkAboutTheLicenses(stageMain);
				return;
			}
			
			txtMaUserEmail.setText(txtMaUserEmail.getText().trim().toLowerCase().replace(" ", ""));
			if(!cntNewAux.emailEValido(txtMaUserEmail.getText())) {
				MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), Translator.trans("gui.run.userEmailInvalid"));
				txtMaUserEmail.requestFocus();
				return;
			}

			if(!usuarioPodeBuscar()) return;	// Se permitir, então pode realizar a busca.

			if(configBase.getSearchMode()==SearchModeEnum.web){		// Instancia um novo estudo para cada arquivo da lista que ainda não foi processado.
				for (InputFileView inputFileView : inputFileList) {
					Study studyAux = inputFileView.getStudy();
					// Rows whose study has already run, been cancelled or failed keep it; only
					// rows with no study or one still waiting get a fresh study built from the
					// current config.
					if(studyAux==null || studyAux.getStatus().equals(StudyStatusEnum.waitingToProcess)){
						createStudyWebForInputFileView(inputFileView);
					}
				}
			}else /* [collusion || collusionOneXAll]	*/{
				// Both collusion modes need at least two rows before anything is changed.
				if(inputFileList.size()<2){
					MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), Translator.trans("msg.start_search.collusion.min_files"));
					return;						
				}
				InputFileView inputFileViewMain = null;
				// In collusionOneXAll the first row marked as main owns the study, and a missing
				// mark stops the search; in plain collusion the first row always owns it.
				if(configBase.getSearchMode()!=SearchModeEnum.collusion){
					for (InputFileView inputFileView : inputFileList) {
						if(inputFileView.getIsMainFile()) {inputFileViewMain=inputFileView; break;}
					}
					if(inputFileViewMain==null){ 
						MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), Translator.trans("runSearch.collusionOneXAll.noMainFileSelected"));
						return;
					}
				}else{  /*forçar o estudo ser o primeiro arquivo	*/
					 inputFileViewMain = inputFileList.get(0);
				}
				// All per-row studies are dropped and replaced by a single Study with no input
				// file of its own and the whole list as files, attached only to the main row;
				// refresh redraws the rows whose study changed.
				for (InputFileView inputFileView : inputFileList) {
					inputFileView.setStudy(null);
				}
				files = WelveZaCntNew.inputFileViewsToInputFiles(inputFileList);
				Study study=new Study(configBase.clone(), null, files,inputFileViewMain);
				inputFileViewMain.setStudy(study);
				tbMaInputFiles.refresh();
			}
			// ProcessManager receives the normalized email; updateControls then disables start and
			// enables stop once ProcessManager reports processing.
			processManager.start(txtMaUserEmail.getText());
			updateControls();
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}

	@FXML private void btnMaStopOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) stopSearch();
	}
	
	/** Evento que detecta o pressionar do botao parar**/
	@FXML	private boolean stopSearch() {
		// Returns true when nothing is processing or the user confirms cancelling, and false when
		// the user declines or an error occurs; the close handler and clearPreviousSearches
		// continue only on true.
		boolean ans=true;
		try{
			if(processManager!=null && processManager.isProcessing()){
				ButtonBar.ButtonData response=MyAlert.showConfirmDialogYesNoCancel(stageMain, Translator.trans("gui.search.oneFile.confirmCancel"), Translator.trans("gui.close.isSearching.confirmCancel.msg"));
				if(response==ButtonBar.ButtonData.YES) {
					processManager.cancelAnalisys();
				}else return false;			 			 
			}
			updateControls();
		} catch (Exception e) {
			ans=false;
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
		return ans;
	}	

	@FXML private void btnMaOpenScholarOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) openScholarSite();
	}	
	
	/** Método acionado para abrir o link do Scholar no navegador.	**/
	@FXML private void openScholarSite() {
		try {
			// An empty configured link shows a warning instead of opening the browser.
			if(ConfigC.getScholarLink().isEmpty()) {
				MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), Translator.trans("cs.msg.invalidLink"));
				return; 
			}
			cntNewAux.openInBrowser(ConfigC.getScholarLink(), stageMain);			
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}
	
	/** Método acionado para abrir o site do welveza.	**/
	@FXML private void openHomeSite() {
		try {
			cntNewAux.openInBrowser(ConfigC.CS_SITE_LINK, stageMain);
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}

	/** Método acionado para abrir o web help online.	**/
	@FXML private void openOnlineHelp() {
		try {
			cntNewAux.openInBrowser(ConfigC.CS_SITE_HELP_LINK, stageMain);
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}
	

	/**
	 * Starts a CheckForUpdateTH with false as its first argument, where checkValidateValues passes
	 * true; the start is posted to the FX thread.
	 */
	@FXML private void checkForUpdate() {
		Platform.runLater(new Runnable() { @Override public void run() {
			try{new CheckForUpdateTH(false, configBase, stageMain).start();
			}catch(Exception ex){
				MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());
			}
		}});
	}	
	
	/** Define a mensagem de status de conexão do programa.	**/
	public static void setStatusMessage(String statusMessage){
		Platform.runLater(new Runnable() { @Override public void run() {
			maInternetAccess_STATIC.setText(statusMessage);
		}});		
	}
	
	/** Método acionado para abrir a janela "Sobre...", com informações sobre o software.	**/
	@FXML private void openWindowAbout() { 
		try {
			cntNewAux.showAboutProgram(stageMain);
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}
	
	@FXML private void decryptText() {
		try {
			boolean showMsg=true;
			// A first click while the area is read-only only opens it: the split pane item is
			// shown, the area is made editable and cleared, and no warning appears; a later click
			// with text decrypts it in place.
			if(!txaMaProcess_STATIC.isEditable()) {
				splitPaneMA_STATIC.getItems().add(1, splitPaneMAItem_STATIC);
				txaMaProcess_STATIC.setEditable(true); 
				txaMaProcess_STATIC.setText("");
				showMsg=false;
			}
			String text=txaMaProcess_STATIC.getText();
			if(text!=null && !text.isEmpty()) {
				try{
					txaMaProcess_STATIC.setText(CryptoCS.decrypt(text));
				}catch(Exception ex){
					// A decryption failure is shown as a warning and leaves the typed text as it
					// was.
					MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), ex.getMessage());
				}
			}else if(showMsg){
				String msg=Translator.trans("msg.enter_the_text_and_click_decode");
				MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), msg);
			}
			
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}

	/**
	 * Works like decryptText; the opened area stays open until the next updateControls, which
	 * makes it read-only again, clears it while idle and removes the split pane item.
	 */
	@FXML private void encryptText() {
		try {
			boolean showMsg=true;
			if(!txaMaProcess_STATIC.isEditable()) {
				splitPaneMA_STATIC.getItems().add(1, splitPaneMAItem_STATIC);
				txaMaProcess_STATIC.setEditable(true); 
				txaMaProcess_STATIC.setText("");
				showMsg=false;
			}
			String text=txaMaProcess_STATIC.getText();
			if(text!=null && !text.isEmpty()) {
				try{
					txaMaProcess_STATIC.setText(CryptoCS.encrypt(text));
				}catch(Exception ex){
					// Here a failure shows an error dialog, whereas decryptText shows a warning.
					MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());
				}
			}else if(showMsg){
				String msg=Translator.trans("msg.enter_the_text_and_click_encode");
				MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), msg);
			}
			
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());
		}	
	}
	
	/**
	 * Static route to the close path for other classes; cSGuiMain is the instance recorded in
	 * init().
	 */
	protected static void closeCSGuiMain_(){
		cSGuiMain.closeCSGuiMain();
	}
	
	/** Ao clicar sobre o ícone para fechar o programa	**/
	@FXML public void closeCSGuiMain() {
		 // closeWindows runs first because it writes the window size and position into configBase,
		 // which updateTheConfigFile then saves.
		 closeWindows();
		 try{
			configBase.setCsUserCodeSaved(WelveZaCntNew.getCsUserCode());
			configBase.updateTheConfigFile();										// Atualiza o arquivo de configuração base.
		 }catch(Exception ex){
			 MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());			}	
		 int totalTime=0;
		 try{
			 // Seconds since initMainElements started the chronometer, or 0 if it was never
			 // started or the read fails.
			 totalTime = (int) chronometerTimeOpened.getCurrentTimeInSeconds();
		 }catch(Exception ex){totalTime=0;}
		 // Statistics are sent even when saving the config failed, and exitApp(0) then ends the
		 // program.
		 cntNewAux.sendStatisticsOnClose(totalTime, timeSearching, TIPOLICENCA_ID, countStudiesAdded);
	     WelveZaCntNew.exitApp(0);
	}
	
	private void showFreeVersionNotice() throws IOException {
		try{
			ShowFreeVersionNotice showFreeVersionNotice=new ShowFreeVersionNotice();
			showFreeVersionNotice.start(stageMain);
		}catch(Exception ex){
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());			
		}
	}
	
	/**
	 * Shows the main-file column only in collusionOneXAll and rebinds the name column's width; a
	 * new bind replaces the previous one, so in a 1000 px table the name is 400 px in that mode
	 * and 490 px otherwise.
	 */
	private static void showOrHideIsMainFileColumn(){
		tbcIsMainFile_STATIC.setVisible(configBase.getSearchMode().equals(SearchModeEnum.collusionOneXAll));
		double extraWidth=(configBase.getSearchMode().equals(SearchModeEnum.collusionOneXAll)?0:columnSizeIsMainFile);
		tbcInputFileName_STATIC.prefWidthProperty().bind(tbMaInputFiles_STATIC.widthProperty().multiply(columnSizeInputFile+extraWidth));	
	}
	
	/**
	 * Called by the combo listener on every value change; any index other than 1 or 2, including
	 * -1 while the items are cleared, maps to web. After storing the mode it adjusts the main-file
	 * column and trims the list to the new mode's file limit.
	 */
	private void saveSearchMode(){
		if(cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()==cbbMaSearchMode_COLLUSION){
			configBase.setSearchMode(SearchModeEnum.collusion);
		}else if(cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()==cbbMaSearchMode_COLLUSION_oneXAll){
			configBase.setSearchMode(SearchModeEnum.collusionOneXAll);
		}else configBase.setSearchMode(SearchModeEnum.web);
		
		showOrHideIsMainFileColumn();
		tbMaInputFiles_STATIC.refresh();
		removeInputFilesToSearchMode();
	}
	
	@FXML private void deleteHistoryCS(ActionEvent event) {
		try{
			FileDAO fd=new FileDAO();
			try{
				// Only the user config file is deleted; if deletion fails the method stops without
				// reloading anything.
				if(fd.fileExists(ConfigC.get_PATH_CONFIG_FILE_NAME_USER())) fd.deleteFile(ConfigC.get_PATH_CONFIG_FILE_NAME_USER());
			}catch(Exception ex){
				MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), Translator.trans("cs.removeHistoryContent.error")+"(history)"); 
				return;
			}
			// The license key is read from a clone made before initConfigs replaces configBase and
			// cntNewAux, so the reloaded defaults keep the key.
			ConfigC configBaseAux=configBase.clone();
			initConfigs();
			configBase.setLicenseKey(configBaseAux.getLicenseKey());
			try{
				configBase.updateTheConfigFile();
				new MyAlert(stageMain, Translator.trans("information"), Translator.trans("cs.removeHistory.success")).setTypeWarning().show();
			}catch(Exception ex){
				MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), Translator.trans("could_not_update_the_base_configuration"));		
			}
			// Revalidation runs even when writing the config failed, refilling the license fields
			// for the fresh config.
			validateLicense(stageMain);
		}catch(Exception ex){
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());	
		}
	}

	/**
	 * Static so other windows can open the options on a given tab and field; the button and menu
	 * pass null for both.
	 */
	public static void openOptions_(String optionsTabInFocus, String optionsFieldInFocusId){
		try{
			CSGuiOptions cSGuiOptions=new CSGuiOptions(configBase, optionsTabInFocus, optionsFieldInFocusId);
			cSGuiOptions.start(stageMain);
		}catch(Exception ex){
            MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());   
		}
	}

	@FXML private void btnMaOptionsOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) openOptions_(null, null);
	}
	
	/** Método acionado para inicializar as opções de configuração do programa**/
	@FXML private void openOptions(ActionEvent event) {
		openOptions_(null, null);
	}

	@FXML private void btnMaListOfReportsOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) openListOfReports(null);
	}

	@FXML private void openListOfReports(ActionEvent event) {
		try{
			// stageListOfReports is non-null while that window exists; instead of opening a second
			// one, switching always-on-top on and off brings the existing window to the front.
			if(ListOfReports.stageListOfReports==null) {
				ListOfReports listOfReports=new ListOfReports();
				listOfReports.start(stageMain);
			}else{ ListOfReports.stageListOfReports.setAlwaysOnTop(true); ListOfReports.stageListOfReports.setAlwaysOnTop(false); }
		}catch(Exception ex){
            MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());   
		}
	}

	@FXML private void btnMaClearOnKeyPressed(KeyEvent ke){
		if(ke.getCode().equals(KeyCode.ENTER)) clearPreviousSearches();
	}	

	/** Método acionado para excluir as análises feitas anteriormente**/
	@FXML private void clearPreviousSearches() {
		try{
			// If a search is running, the user must confirm cancelling it, and declining keeps the
			// list; after clearing, the next file added gets counter 1.
			if(!stopSearch()) return;
			inputFileList.clear();
			updateControls();
		}catch(Exception ex){
            MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());   
		}
	}
	
	/**
	 * Opens the combo's popup from the keyboard; the event source is cast to ComboBox, so this
	 * handler must only be wired to combo boxes.
	 */
	@FXML private void showComboBoxOnKeyEnterOrSpace(KeyEvent ke){
		try{
			if(ke.getCode().equals(KeyCode.ENTER) || ke.getCode().equals(KeyCode.SPACE)) {
				ComboBox cb=(ComboBox)ke.getSource();
				cb.show();
			}
		} catch (Exception e) {
			MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), e.getMessage());		
		}
	}
	
	/**
	 * JavaFX calls this on the FX thread after init; a failure is shown with no owner window,
	 * since the stage may not be set up.
	 */
	@Override
	public void start(Stage stage) throws Exception {
		try{	
			start_(stage);
		} catch (Exception e) {
			MyAlert.showErrorDialog(null, "Error in start stage", e.getMessage());
		}
	}	

	private void start_(Stage stage) throws Exception{
		if(stage==null) throw new Exception("'stage is null'");

		// Loading the FXML runs initialize on its controller, so the table, static controls,
		// ProcessManager and progress reader exist before the stage is sized and shown.
		Parent root = FXMLLoader.load(getClass().getResource("CSGuiMain.fxml"));
		Scene scene = new Scene(root);
		scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());
		stage.setScene(scene);
		
		stageMain=stage;
		stageMain.getIcons().add(MyImage.getImage("WelveZa.png"));
		stageMain.setTitle("WelveZa");
        // Restores the saved size and position through configStageSize, which falls back to
        // 800x600 for sizes out of range.
        configStageSize(stageMain,configBase.getStageMainWidth(),configBase.getStageMainHeigth(),configBase.getStageMainPosX(),configBase.getStageMainPosY());
		
		stageMain.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override public void handle(WindowEvent onClosing) {
			 	// A close first asks to stop any running search; the free-version notice is then
			 	// shown once and consumes that close, so the user must close a second time to
			 	// exit.
			 	if (!stopSearch()) {onClosing.consume(); return;}
			 	if (ConfigC.showFreeVersionNotice) {
			 		ConfigC.showFreeVersionNotice=false;
			 		try{ showFreeVersionNotice(); } catch (IOException e) {}
			 		onClosing.consume(); return;
			 	}
			 	// Agora encerra o programa.
			 	closeCSGuiMain();
			}	 
		});

		stageMain.setOnShown(new EventHandler<WindowEvent>() {
			@Override public void handle(WindowEvent event) {
				// The thread only posts back to the FX thread, so this work runs after the shown
				// event finishes; init() already validated, but with no stage showing then,
				// checkValidateValues and startPublicity returned early, so they take effect here.
				new Thread(new Runnable() { @Override public void run() { 
					Platform.runLater(new Runnable() { @Override public void run() {
						checkValidateValues(stageMain);
						startPublicity(stageMain);
						// The status bar did not exist yet when init() tested the access.
						new Thread(CSGuiMain::testarAcessoAInternet).start();
					}});}
				}).start();	
			}
		});
		WelveZaCntNew.saveCSStartFile();
		stageMain.show();
	}
	
	/** Fecha as janelas e guarda o tamanho e a posição da janela principal na configuração. **/
	private void closeWindows() {	
		// stageMain is set to null at the end, so a second call does nothing and later
		// checkValidateValues and startPublicity calls return early.
		if (stageMain!=null) {
			ListOfReportsController.closeListOfReports();
			configBase.setStageMainWidth(stageMain.getWidth());
			configBase.setStageMainHeigth(stageMain.getHeight());
			configBase.setStageMainPosX(stageMain.getX());
			configBase.setStageMainPosY(stageMain.getY());
			stageMain.close(); stageMain=null;
		}
	}	
	
	/**
	 * Called by launch before start and off the FX thread; it records this instance for
	 * closeCSGuiMain_, loads the config and validates the license with no owner stage, and any
	 * failure ends the program with code 1.
	 */
	public void init() throws Exception{
		cSGuiMain=this;
	    try {
	    	initConfigs();
	    	validateLicense(null);
	    } catch(Exception ex) {
            MyAlert.showErrorDialog(null, "WelveZa - Erro","error in init() "+ex.getMessage());
            WelveZaCntNew.exitApp(1);
	    }
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb)  {
		try{
			// The single-instance check runs first so a second copy exits before building
			// anything; initTableInputFile must come before initMainElements, whose calls use the
			// columns and list it creates.
			chechUnicInstance();
			initTableInputFile();
			initMainElements();
		    // ProcessManager and THProgressReader get the same inputFileList as the table, so rows
		    // added later are visible to all three.
		    processManager=new ProcessManager(inputFileList,wvMaGoogleAnalytics.getEngine());
		    progressReader=new THProgressReader(inputFileList,txaMaProcess_STATIC,processManager);
			progressReader.start();
		}catch(Exception ex){
            MyAlert.showErrorDialog(null, "WelveZa - Erro","error in initialize() "+ex.getMessage());
            WelveZaCntNew.exitApp(1);
		}
	}
	
	/** Método principal do programa.	**/
	public static void main(String[] args) {
		try{
			// Both the file.encoding property and the default charset must be UTF-8; otherwise
			// launch is never called and the program exits with code 1.
			String fileEncoding=System.getProperty("file.encoding");
			if(!fileEncoding.equals("UTF-8")) throw new Exception("JVM file.encoding precisa ser igual a \"UTF-8\". Valor atual: "+fileEncoding);
			String defaultCharset=Charset.defaultCharset().name();
			if(!defaultCharset.equals("UTF-8")) throw new Exception("JVM defaultCharset precisa ser igual a \"UTF-8\". Valor atual: "+defaultCharset);

			launch(args);
		}catch(Exception ex){
			// If MyAlert itself throws, a Swing JOptionPane shows the same message instead.
			try{ MyAlert.showErrorDialog(null, "WelveZa - Erro","Error on main(): "+ ex.getMessage()); }catch(Exception ex2){JOptionPane.showMessageDialog(null, "Error on main(): "+ex.getMessage());}
    		WelveZaCntNew.exitApp(1);
		}
	}
	
	/** Inicializa a tabela de arquivos em análise	**/
   private void initTableInputFile(){
	   tbcAnalysisCounter = new TableColumn<>();
	   tbcInputFileName   = new TableColumn<>("Input file");
       tbcTime            = new TableColumn<>("Time");
       tbcProgress        = new TableColumn<>("Progress");
       tbcChance          = new TableColumn<>("Chance of plagiarism");
       tbcStatus          = new TableColumn<>("Status");
       tbcRemove          = new TableColumn<>();
       tbcOpen            = new TableColumn<>("Open");
       tbcIsMainFile	  = new TableColumn<>("Is Main File");
       inputFileList      = FXCollections.observableArrayList();

       // Widths are fractions of the table width and follow it on resize; they add up to 0.99, and
       // while the main-file column is hidden its 0.09 moves to the file name column, so the
       // visible total stays 0.99.
       tbcAnalysisCounter.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.02));
       tbcInputFileName.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(columnSizeInputFile));	
       tbcOpen.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.09));
       tbcTime.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.07));
       tbcProgress.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.08));
       tbcChance.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.07));
       tbcStatus.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.12));
       tbcIsMainFile.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.09));
       tbcRemove.prefWidthProperty().bind(tbMaInputFiles.widthProperty().multiply(0.05));
       tbcAnalysisCounter.setCellFactory(new TableCellFactoryIntegerAlign(Pos.CENTER_RIGHT));
       tbcInputFileName.setCellFactory(new TableCellFactoryStringAlign(Pos.CENTER_LEFT));
       tbcOpen.setCellFactory(new TableCellFactoryOpen());
       tbcTime.setCellFactory(new TableCellFactoryStringAlign(Pos.CENTER));
       tbcProgress.setCellFactory(new TableCellFactoryStringAlign(Pos.CENTER));
       tbcChance.setCellFactory(new TableCellFactoryAlignRightChance());
       tbcStatus.setCellFactory(new TableCellFactoryStringAlign(Pos.CENTER));
       tbcIsMainFile.setCellFactory(new TableCellFactoryIsMainFile());
       tbcRemove.setCellFactory(new TableCellFactoryBtnRemove());
       
       // PropertyValueFactory looks up each name on InputFileView; tbcRemove also reads
       // inputFileName as its cell value, which reaches TableCellFactoryBtnRemove.
       tbcAnalysisCounter.setCellValueFactory(new PropertyValueFactory("analysisCounter"));
       tbcInputFileName.setCellValueFactory(new PropertyValueFactory("inputFileName")); 
 	   tbcOpen.setCellValueFactory(new PropertyValueFactory("open"));
       tbcTime.setCellValueFactory(new PropertyValueFactory("time"));
       tbcProgress.setCellValueFactory(new PropertyValueFactory("progress"));
       tbcChance.setCellValueFactory(new PropertyValueFactory("chanceOfPlagiarism"));
       tbcStatus.setCellValueFactory(new PropertyValueFactory("status"));
       tbcIsMainFile.setCellValueFactory(new PropertyValueFactory("isMainFile"));
       tbcRemove.setCellValueFactory(new PropertyValueFactory("inputFileName"));

       tbMaInputFiles.getColumns().addAll(tbcAnalysisCounter, tbcInputFileName, tbcIsMainFile, tbcTime, tbcProgress, tbcChance, tbcStatus, tbcOpen, tbcRemove);
       tbMaInputFiles.setItems(inputFileList);
       // Each row opens its study's report on a primary-button double click; empty rows and rows
       // without a study are ignored, and openReportIfItCanBeAccessed explains when a report
       // cannot open yet.
       tbMaInputFiles.setRowFactory( tv -> {
    	   TableRow<InputFileView> row=new TableRow<>();
    	            row.setOnMouseClicked(event -> {
    	            try{	   
                       if (!row.isEmpty() && event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
	                           InputFileView inputFileView = row.getItem();
	                           if(inputFileView!=null && inputFileView.getStudy()!=null) {
		           				openReportIfItCanBeAccessed(inputFileView.getStudy());
	                           }
                       	}
	               	}catch(Exception ex){
	               		MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), ex.getMessage());
	               	}	   
	               });
               return row ;});
      }

   	/**
   	 * Returns true for a study that is not processing; for one that is, only a YES answer marks it
   	 * cancelled in ProcessManager and returns true, while NO or Cancel returns false.
   	 */
   	protected static boolean stopSearchForThisFile(Study study){
		boolean ans=true;
		if(study.isProcessing()){
			ButtonBar.ButtonData response=MyAlert.showConfirmDialogYesNoCancel(stageMain, Translator.trans("gui.search.oneFile.confirmCancel"), Translator.trans("gui.search.oneFile.confirmCancel.msg"));
			if(response==ButtonBar.ButtonData.YES) {
				processManager.markStudyAsCanceled(study);
			}else ans=false;			 			 
		}
		return ans;
	}

	/**
	 * A null row shows an information dialog and returns false; otherwise the row is removed only
	 * if it has no study or the user cancelled its running study, and the remaining counters are
	 * then renumbered.
	 */
	protected static boolean removeInputFile(InputFileView inputFileView){
		if(inputFileView==null){
			MyAlert.showInformationDialog(stageMain, Translator.trans("gui.information"), Translator.trans("msg.inputfile_dont_exists"));
			return false;
		}
		boolean ans=false;
		Study study=inputFileView.getStudy();
		if(study==null || stopSearchForThisFile(study)){
			// Agora remove o estudo da lista.
			inputFileList.removeAll(inputFileView);
			// Agora arrumar os contadores.
			rearrangeAnalysisCounter(inputFileView.getAnalysisCounter());
			updateControls();
			ans=true;
		}
		return ans;
   }

	/**
	 * Closes the gap left by a removed row: with counters 1, 2, 3, 4 and row 2 removed, rows 3 and
	 * 4 become 2 and 3, while lower counters stay as they are.
	 */
	protected static void rearrangeAnalysisCounter(int analysisCounter){
  		for (InputFileView inputFileView : inputFileList) {
  			if(inputFileView.getAnalysisCounter()>analysisCounter) inputFileView.setAnalysisCounter(inputFileView.getAnalysisCounter()-1);
		}
	}
	
   /** Abre a janela para selecionar o(s) arquivo(s) a ser(em) lido(s).
     * Retorna o(s) arquivo(s) ou null se nenhum arquivo for selecionado. **/
	private List<File> selectFiles(ArrayList<FileChooser.ExtensionFilter> extentionFilters) {
		FileChooser fileChooser = new FileChooser();
		String lastFilePath=configBase.getLastSelectedFolder();
		
		if (extentionFilters!=null) fileChooser.getExtensionFilters().addAll(extentionFilters);
		
		// The last folder is used only while it is still a directory; otherwise the chooser opens
		// in its default location.
		if(new FileDAO().isDirectory(lastFilePath)){
			fileChooser.setInitialDirectory(new File(lastFilePath));
		}
		List<File> chosenFiles = fileChooser.showOpenMultipleDialog(stageMain);
		return chosenFiles;
	}

   
   
	/** Verifica se já está rodando esse programa em outra instancia. **/
	private void chechUnicInstance() { 
		boolean podeRodarMaisDeUmaInstancia=false;
		if(podeRodarMaisDeUmaInstancia) return;

		// Caso não consiga registrar a instância, mostrar mensagem e fechar o progama.
		if (!InstanceManager.registerInstance()) {
			MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), Translator.trans("the_application_is_already_running"));
			WelveZaCntNew.exitApp(0);
		}
	}

	/** Instancia as configurações iniciais do programa, assim que o mesmo é iniciado**/
	private void initConfigs() throws Exception {
		try{
			// Builds a fresh config, loads it, switches Translator to its language and rebuilds
			// cntNewAux around it; any failure is rethrown with a prefixed message, which init
			// shows before exiting.
			configBase = new ConfigC();
			configBase.loadConfig();
			if(configBase == null) throw new CmtException("configBase is null");
			Translator.changeTranslator(configBase.getInterLangPath());
			cntNewAux = new WelveZaCntNew(this, configBase);
			if(cntNewAux == null) throw new CmtException("cntNewAux is null");
		}catch(Exception ex){
			throw new Exception("Error: msg.erro_when_try_init: "+ex.getMessage());
		}
	}
	
	/**
	 * Picks a message by state in this order: processing, waiting, cancelled (the study's final
	 * message), error (a prefix plus that message); any other status opens the report and returns
	 * without a message.
	 */
	protected static void openReportIfItCanBeAccessed(Study study) throws Exception{
		String message="";
		if(study.isProcessing())												message=Translator.trans("msg.file_analysis_in_progress");
		else if(study.getStatus().equals(StudyStatusEnum.waitingToProcess))		message=Translator.trans("msg.this_file_has_not_yet_been_researched");
		else if(study.getStatus().equals(StudyStatusEnum.canceled))				message=study.getConfig().getFinalMessage();
		else if(study.getStatus().equals(StudyStatusEnum.error))				message=Translator.trans("msg.processed_file_with_error")+" "+study.getConfig().getFinalMessage();
		else	{
			cntNewAux.openStudyReport(study, stageMain);
			return;
		};
		MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), message);
	}
	
	/** Atualiza a disponibilidade dos objetos da janela**/
	public static void updateControls(){
		Platform.runLater(new Runnable() { @Override public void run() {
			try{
		 		myUpdateControls();
			}catch(Exception ex){
				MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), "Error in updateControls: "+ex.getMessage());		
			}
		}});
	}
	
	/** Atualiza a disponibilidade dos objetos da janela**/
	private static void myUpdateControls(){
		boolean IS_SEARCHING=false;
		if(processManager!=null) IS_SEARCHING=processManager.isProcessing();
		// Start is enabled only while idle with at least one row waiting, and in collusion modes
		// only before any row has been processed; after a collusion run, add file and add link are
		// disabled too.
		boolean hasFilesToProcess=processManager.getQuantityWithStatusEquals(StudyStatusEnum.waitingToProcess)>0;
		boolean hasProcessedFiles=processManager.getQuantityWithStatusDifferentOf(StudyStatusEnum.waitingToProcess)>0;
		boolean isCollusionModeAndHasProcessedFiles=((cbbMaSearchMode_STATIC!=null && cbbMaSearchMode_STATIC.getSelectionModel()!=null && cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()!=cbbMaSearchMode_WEB) && processManager!=null && hasProcessedFiles);
		
		// While idle, the box of per-search web views is emptied.
		if(hBoxSearchsWebView_STATIC!=null && !IS_SEARCHING) hBoxSearchsWebView_STATIC.getChildren().clear();
		if(btnMaStart_STATIC!=null) btnMaStart_STATIC.setDisable(IS_SEARCHING || isCollusionModeAndHasProcessedFiles || !hasFilesToProcess);
		if(btnMaStop_STATIC!=null) btnMaStop_STATIC.setDisable(!IS_SEARCHING);
		
		if(btnMaDecrypt_STATIC!=null) btnMaDecrypt_STATIC.setDisable(IS_SEARCHING);
		if(btnMaEncrypt_STATIC!=null) btnMaEncrypt_STATIC.setDisable(IS_SEARCHING);
		if(btnMaClear_STATIC!=null) btnMaClear_STATIC.setDisable(IS_SEARCHING || inputFileList==null || inputFileList.isEmpty());
		
		if(txaMaProcess_STATIC!=null) {
			txaMaProcess_STATIC.setEditable(false);
			// The process text is cleared whenever no search runs, which also wipes text typed for
			// encryptText or decryptText.
			if(!IS_SEARCHING) txaMaProcess_STATIC.setText("");
		}

		if(splitPaneMA_STATIC!=null){
			// The split pane's second item is shown only during a search, reinserted at index 1,
			// and removed again when the search ends.
			if(IS_SEARCHING && !splitPaneMA_STATIC.getItems().contains(splitPaneMAItem_STATIC)) splitPaneMA_STATIC.getItems().add(1, splitPaneMAItem_STATIC);
			else if(!IS_SEARCHING && splitPaneMA_STATIC.getItems().contains(splitPaneMAItem_STATIC)) splitPaneMA_STATIC.getItems().remove(splitPaneMAItem_STATIC);
		}
		if(mnItMaOptions_STATIC!=null) mnItMaOptions_STATIC.setDisable(IS_SEARCHING);
		if(btnMaOptions_STATIC!=null) btnMaOptions_STATIC.setDisable(IS_SEARCHING);
		// History deletion and the search-mode combo stay locked once any row has been processed,
		// not only during a search.
		if(mnItMaDeleteHistory_STATIC!=null) mnItMaDeleteHistory_STATIC.setDisable(IS_SEARCHING || hasProcessedFiles);
		if(mnItMaCFU_STATIC!=null) mnItMaCFU_STATIC.setDisable(IS_SEARCHING || CheckForUpdateTH.isRunning());
		if(txtMaUserEmail_STATIC!=null) txtMaUserEmail_STATIC.setDisable(IS_SEARCHING);
		if(btnMaAddFile_STATIC!=null) btnMaAddFile_STATIC.setDisable(isCollusionModeAndHasProcessedFiles);
		if(btnMaAddLink_STATIC!=null) btnMaAddLink_STATIC.setDisable(isCollusionModeAndHasProcessedFiles);
		if(cbbMaSearchMode_STATIC!=null) cbbMaSearchMode_STATIC.setDisable(IS_SEARCHING || hasProcessedFiles);
		if(configBase.showCheckIsMainInputFile()){
			try{
				for (Toggle toggle:groupMaSearchMode.getToggles() ) {
					RadioButton rb=(RadioButton)toggle;
					if(rb!=null) rb.setDisable(IS_SEARCHING);
				}
			}catch(Exception ex){}
		}
		// Garbage collection is requested after each idle refresh.
		if(!IS_SEARCHING){
		    System.gc();
			Runtime.getRuntime().gc();
		}
	}
		
	/** Reset txaMaProcess.	**/
	public void resetLogs(){ if(txaMaProcess_STATIC!=null) txaMaProcess_STATIC.setText(""); }
	
	protected static PropertyValueC getPropValValidade() { return propValValidade; }
	
	/**
	 * Resets every license field to restrictive defaults and then overwrites them from
	 * propValValidade; a key missing from the response keeps the default, for example
	 * USO_SALDO_DE_BUSCAS stays 10. It reads propValValidade, so validateLicense sets that map
	 * first.
	 */
	private static void setLimitationsLicense() {
		LICENCA_E_VALIDA=false;
		CONSEGUIU_ACESSAR_O_SITE=false;
		TIPOLICENCA_ID="1";
		TIPOLICENCA_NOME="";
		LICENCA_EXPIRES_IN="";
		LICENCA_PODE_BUSCAR_WEB=false;
		LICENCA_PODE_BUSCAR_EM_CONLUIO=false;
		LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH=0;
		LICENCA_MAX_ARQUIVOS_EM_CONLUIO=0;
		LICENCA_SALDO_DE_BUSCA_DISPONIVEL=0;
		ConfigC.showFreeVersionNotice=false;

		USO_CONTROLAR=false;
		USO_SALDO_DE_BUSCAS=10;
		USO_MAXIMO_DE_EXECUCOES=10;
			
		// A missing map is replaced by an empty one, so the lookups below just miss and keep the
		// defaults.
		if(propValValidade==null) propValValidade=new PropertyValueC();
		configBase.setPreviewFiles_scriptAndCss(propValValidade.get("previewFiles_scriptAndCss"));
		ConfigC.CSS_LINK_receivesAnalysis = propValValidade.get("CSS_LINK_receivesAnalysis");
		ConfigC.setCSUseLink(propValValidade.get("CSUseLink"));
		ConfigC.setScholarLink(propValValidade.get("scholarLink"));
		if(propValValidade.get("CS_LINK_PUBLICITY")!=null && !propValValidade.get("CS_LINK_PUBLICITY").isEmpty()) configBase.setUrlToPublicity(propValValidade.get("CS_LINK_PUBLICITY"));
		ConfigC.HIDE_CS_PUBLICITY = propValValidade.tryGet("HIDE_CS_PUBLICITY").equals("1");
		ConfigC.setLINK_VERSION_UPDATE_MAP(propValValidade.get("LINK_VERSION_UPDATE_MAP"));
		CAN_ACCESS_RESTRICTED=propValValidade.tryGet("canAccessRestricted").equals("true");
		CONSEGUIU_ACESSAR_O_SITE=propValValidade.tryGet("iAccessedTheSite").equals("1");
		LICENCA_E_VALIDA=propValValidade.tryGet("LEVA").equals("1");
		ConfigC.showFreeVersionNotice=propValValidade.tryGet("showFreeVersionNotice").equals("1");

		if(propValValidade.get("LTID")!=null && !propValValidade.get("LTID").isEmpty()) TIPOLICENCA_ID=propValValidade.get("LTID");

		TIPOLICENCA_NOME=(propValValidade.get("LNOM")!=null?propValValidade.get("LNOM"):"");
		LICENCA_EXPIRES_IN=(propValValidade.get("KEY_EXPIRES_IN")!=null?propValValidade.get("KEY_EXPIRES_IN"):"");
		LICENCA_PODE_BUSCAR_WEB=propValValidade.tryGet("LPBW").equals("1");
		LICENCA_PODE_BUSCAR_EM_CONLUIO=propValValidade.tryGet("LPBC").equals("1");
		
		configBase.setAppToGetCandidates(propValValidade.tryGet("ATGC"));
		ConfigC.setCSScholarIsAvailable(propValValidade.tryGet("CSScholarIsAvailable").equals("true"));
		
		// A blocked version overrides whatever the response granted: both search permissions are
		// turned off.
		if(propValValidade.tryGet("blockedVersion").equals("true")){
			LICENCA_PODE_BUSCAR_WEB=false;
			LICENCA_PODE_BUSCAR_EM_CONLUIO=false;
		}

		// Each number is parsed in its own try, so a missing or non-numeric value, for which
		// parseInt throws, keeps only that field's default.
		try{configBase.setGramsSizeWS(Integer.parseInt(propValValidade.get("gramsSizeWS")));}catch(Exception ex){}
		try{LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH=Integer.parseInt(propValValidade.get("LMAW"));}catch(Exception ex){}
		try{LICENCA_MAX_ARQUIVOS_EM_CONLUIO=Integer.parseInt(propValValidade.get("LMAC"));}catch(Exception ex){}
		try{LICENCA_SALDO_DE_BUSCA_DISPONIVEL=Integer.parseInt(propValValidade.get("LSBD"));}catch(Exception ex){}
		USO_CONTROLAR=propValValidade.tryGet("LCSB").equals("1");
		try{USO_SALDO_DE_BUSCAS=Integer.parseInt(propValValidade.get("LSAL"));}catch(Exception ex){}
		try{USO_MAXIMO_DE_EXECUCOES=Integer.parseInt(propValValidade.get("LQME"));}catch(Exception ex){}
		
		if(!LICENCA_PODE_BUSCAR_EM_CONLUIO){
		}
		
		// The start-up URL is opened only when the license is valid and no URL has been stored yet
		// in this run; it is stored either way, so later revalidations, such as after deleting
		// history, do not open it again.
		if(propValValidade.get("URL_TO_OPEN_WHEN_START_APP")!=null && !propValValidade.get("URL_TO_OPEN_WHEN_START_APP").isEmpty()) {
			if(LICENCA_E_VALIDA && ConfigC.URL_TO_OPEN_WHEN_START_APP==null){
				try {
					cntNewAux.openInBrowser(propValValidade.get("URL_TO_OPEN_WHEN_START_APP"), stageMain);
				} catch (Exception ex) {
					MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), ex.getMessage());
				} 
			}
			ConfigC.URL_TO_OPEN_WHEN_START_APP=propValValidade.get("URL_TO_OPEN_WHEN_START_APP");
		}
		

		// Agora inicializa o qtdChunks padrão para cada config (parametros do webSearch).
		try{configBase.setQtdChunksToWebSearch_quick(Integer.parseInt(propValValidade.get("qtdChunks_quick")));}catch(Exception ex){}
		try{configBase.setQtdChunksToWebSearch_normal(Integer.parseInt(propValValidade.get("qtdChunks_normal")));}catch(Exception ex){}
		try{configBase.setQtdChunksToWebSearch_detailed(Integer.parseInt(propValValidade.get("qtdChunks_detailed")));}catch(Exception ex){}
		
		try{configBase.setQtdChunksToWebSearchMin_quick(Integer.parseInt(propValValidade.get("qtdChunksMin_quick")));}catch(Exception ex){}
		try{configBase.setQtdChunksToWebSearchMin_normal(Integer.parseInt(propValValidade.get("qtdChunksMin_normal")));}catch(Exception ex){}
		try{configBase.setQtdChunksToWebSearchMin_detailed(Integer.parseInt(propValValidade.get("qtdChunksMin_detailed")));}catch(Exception ex){}

		try{configBase.setQtdChunksToWebSearchMax_quick(Integer.parseInt(propValValidade.get("qtdChunksMax_quick")));}catch(Exception ex){}
		try{configBase.setQtdChunksToWebSearchMax_normal(Integer.parseInt(propValValidade.get("qtdChunksMax_normal")));}catch(Exception ex){}
		try{configBase.setQtdChunksToWebSearchMax_detailed(Integer.parseInt(propValValidade.get("qtdChunksMax_detailed")));}catch(Exception ex){}
		
		// A chunk count that matches none of the three presets falls back to the quick preset:
		// with presets 5, 10 and 20, a stored 7 becomes 5; the minimum and maximum get the same
		// check.
		if(configBase.getQtdChunksToWebSearch()!=configBase.getQtdChunksToWebSearch_quick() && configBase.getQtdChunksToWebSearch()!=configBase.getQtdChunksToWebSearch_normal() && configBase.getQtdChunksToWebSearch()!=configBase.getQtdChunksToWebSearch_detailed()) configBase.setQtdChunksToWebSearch(""+configBase.getQtdChunksToWebSearch_quick());
		if(configBase.getQtdChunksToWebSearchMin()!=configBase.getQtdChunksToWebSearchMin_quick() && configBase.getQtdChunksToWebSearchMin()!=configBase.getQtdChunksToWebSearchMin_normal() && configBase.getQtdChunksToWebSearchMin()!=configBase.getQtdChunksToWebSearchMin_detailed()) configBase.setQtdChunksToWebSearchMin(""+configBase.getQtdChunksToWebSearchMin_quick());
		if(configBase.getQtdChunksToWebSearchMax()!=configBase.getQtdChunksToWebSearchMax_quick() && configBase.getQtdChunksToWebSearchMax()!=configBase.getQtdChunksToWebSearchMax_normal() && configBase.getQtdChunksToWebSearchMax()!=configBase.getQtdChunksToWebSearchMax_detailed()) configBase.setQtdChunksToWebSearchMax(""+configBase.getQtdChunksToWebSearchMax_quick());

		// This type, which is also the default when LTID is absent, forces report sending and the
		// CSSCHOLAR report mode.
		if(TIPOLICENCA_ID.equals(TIPOLICENCA_FREE)){
			configBase.setSendReportToScholar(true);
			configBase.setModeToOpenReport(EnumModeToOpenReport.CSSCHOLAR);
		}	

		// The button is still null when this runs from init(), before the window exists;
		// initMainElements sets its visibility at that point instead.
		if(btnMaOpenScholar_STATIC!=null) btnMaOpenScholar_STATIC.setVisible(ConfigC.CSScholarIsAvailable());
	}
	
	/** Valida a licença junto ao site e aplica as funcionalidades e limites liberados por ela.
	 * stageToMsg pode ser null.**/
	protected static void validateLicense(Stage stageToMsg){ 
		// A fresh map replaces the previous response first, so a failed request leaves empty
		// results rather than old ones; the config's proxy settings are applied before the
		// request.
		propValValidade=new PropertyValueC();
		
		// Aplica as configurações de proxy do usuário.
		CmtProxy.setProxySettings(
				configBase.getProxyMode()
				,configBase.getWShttpProxyHost()
				,configBase.getWShttpProxyPort()
				,configBase.getWShttpProxyUser()
				,configBase.getWShttpProxyPassword()
		);

		ConfigC.VALIDATION_MESSAGE="";

		// A failure is reported but not thrown: the resulting empty map leads
		// setLimitationsLicense to the restrictive defaults.
		try{	propValValidade=new CmtTH(configBase).validate();	}	
		catch(Exception ex){MyAlert.showErrorDialog(stageToMsg, Translator.trans("Error"), "Erro ao tentar carregar as configurações do site: "+ex.getMessage());	}
		
		if(propValValidade==null) propValValidade=new PropertyValueC();
		
		setLimitationsLicense();
		
		// When called from init(), this call and startPublicity return at once because no stage is
		// showing yet.
		checkValidateValues(stageToMsg);
		
		// Agora carrega a publicidade.
		startPublicity(stageToMsg);

		// Guarda a mensagem retornada pela validação.
		if( propValValidade!=null) {
			try {	
				ConfigC.VALIDATION_MESSAGE=propValValidade.get("msg");
			}catch(Exception ex){	MyAlert.showErrorDialog(stageToMsg, Translator.trans("Error"), Translator.trans("could_not_update_the_base_configuration"));		}
		}
		
		// Verifica se tem acesso à internet.
		testarAcessoAInternet();

		// The engine list comes from the same response, so it follows each revalidation; the tried
		// flag is then set even after a failed request, which lets usuarioPodeBuscar retry
		// validation later.
		ConfigC.setEnginesList(ConfigC.getConfiguredEngines(propValValidade));
		
		// Se essa função entrar, então é porque já tentou validar.
		LICENCA_JA_TENTOU_VALIDAR=true;
	}

	/**
	 * Acts only while the main stage is showing: it shows the response's msg translated, asks
	 * about a blocked version, and starts the update check on the first call per run or whenever
	 * the user confirms that dialog with OK.
	 */
	private static void checkValidateValues(Stage stage){
		try{ 
			if(stageMain==null || !stageMain.isShowing()) return;
			String msg=propValValidade.get("msg");
			if (msg!=null) MyAlert.showInformationDialog(stage, Translator.trans("msg.information"), Translator.trans(msg));

			ButtonBar.ButtonData response=ButtonBar.ButtonData.NO;
			String blockedVersion=propValValidade.tryGet("blockedVersion");
			if(blockedVersion.equals("true")) response=MyAlert.showConfirmDialogOkCancel(stage, Translator.trans("alert"), Translator.trans("msg.versionNotAvailable"));
			
			if(response==ButtonBar.ButtonData.OK_DONE || !HAVE_CHECKED_UPDATE_AFTER_STARTED){
				HAVE_CHECKED_UPDATE_AFTER_STARTED=true;
				new CheckForUpdateTH(true, configBase, stage).start();
			}
		}catch(Exception ex){
			MyAlert.showErrorDialog(stage, Translator.trans("Error"), ex.getMessage());				
		}
	}
	
	/** Testa o acesso à internet e ao site do programa e mostra o resultado na barra de status. **/
	protected static void testarAcessoAInternet() {
		// Called from init and from worker threads, so label changes are posted to the FX thread
		// and skipped while the label does not exist yet.
		if(maInternetAccess_STATIC!=null){
			Platform.runLater(new Runnable() { @Override public void run() {
				maInternetAccess_STATIC.setText(Translator.trans("cs.gui.status.testingInternetAccess"));
			}});
		}
		// Reaching the program's site counts as internet access, so the direct test runs only when
		// the site was not reached, after the proxy settings are applied again.
		CONSEGUIU_ACESSAR_A_INTERNET=CONSEGUIU_ACESSAR_O_SITE;
		if(!CONSEGUIU_ACESSAR_A_INTERNET) {
			CmtProxy.setProxySettings(
					configBase.getProxyMode()
					,configBase.getWShttpProxyHost()
					,configBase.getWShttpProxyPort()
					,configBase.getWShttpProxyUser()
					,configBase.getWShttpProxyPassword());
			CONSEGUIU_ACESSAR_A_INTERNET=false;
			try{CONSEGUIU_ACESSAR_A_INTERNET=cntNewAux.canAccessTheInternet();}catch(Exception e){}
		}
		
		// With neither reachable, both messages are joined with " - "; with only the site
		// unreachable, just its message shows; with both reachable, the label is empty.
		Platform.runLater(new Runnable() { @Override public void run() {
			String msgInternetAccess=(CONSEGUIU_ACESSAR_A_INTERNET?"":Translator.trans("cs.gui.main.noInternetAccess"));
			msgInternetAccess+=(CONSEGUIU_ACESSAR_O_SITE?"":(msgInternetAccess.isEmpty()?"":" - ")+Translator.trans("cs.gui.main.noCSSiteAccess"));
			if(maInternetAccess_STATIC!=null) maInternetAccess_STATIC.setText(msgInternetAccess);
		}});
	}
	
	/**
	 * Switches between the process text and the generated report view, so exactly one of the two
	 * is visible after the call.
	 */
	private void showRepLogRG(boolean showLog) {
		txaIfProcess.setVisible(showLog);
		wvRpGen.setVisible(!showLog);
	}
	
	/**
	 * The limit follows configBase's mode and the test is size < limit, so a limit of 3 admits a
	 * third row but not a fourth, and a limit of 0 admits none; when refused and not silent, other
	 * license types get a warning and the free type a yes/no offer to open the license page.
	 */
	protected static boolean userCanAddMoreFiles(boolean silent){
		boolean ans=false;
		int maxFiles;
		if(configBase.getSearchMode()==SearchModeEnum.web) maxFiles=LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH;
		else maxFiles=LICENCA_MAX_ARQUIVOS_EM_CONLUIO;
			
		if(inputFileList.size()<maxFiles) ans=true;
			else if(!silent){
			String msg;
			if(cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()==cbbMaSearchMode_WEB){
				msg=Translator.trans("msg.addFiles.maximumAnalyzes");
				msg=Translator.changeVarsValue(msg, new String[] {TIPOLICENCA_NOME, maxFiles+""});
			}else{
				msg=Translator.trans("msg.addFiles.maximumFiles");
				msg=Translator.changeVarsValue(msg, new String[] {getSearchModeDesc(), maxFiles+""});
			}
			if (TIPOLICENCA_ID!=null && !TIPOLICENCA_ID.equals(TIPOLICENCA_FREE)){
				msg+=System.lineSeparator()+System.lineSeparator()+Translator.trans("msg.addFiles.toSelectMoreFiles");
				MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), msg);
			}else{
				msg+=System.lineSeparator()+System.lineSeparator()+Translator.trans("msg.addFiles.aboutLicensePro");
				ButtonBar.ButtonData response = MyAlert.showConfirmDialogYesNo(stageMain, Translator.trans("alert"), msg);
				if (response == ButtonBar.ButtonData.YES) cntNewAux.openLinkAboutTheLicenses(stageMain);
			}
		}
		return ans;
	}

	/** Verifica se o usuário pode realizar buscas no modo de busca atual (conforme a licença validada). **/
	private boolean usuarioPodeBuscar(){
		boolean ans=false;
		StringBuilder msg=new StringBuilder();
			
		// A previous validation that missed the internet or the site is retried first, on the
		// caller's thread and possibly with its own dialogs, before the checks below.
		if (LICENCA_JA_TENTOU_VALIDAR && (!CONSEGUIU_ACESSAR_A_INTERNET || !CONSEGUIU_ACESSAR_O_SITE)) validateLicense(stageMain);
		
		// The first failing condition wins: not yet validated, no internet, no site, invalid
		// license (using the server message if there is one), then the permission for the current
		// mode; the collected text goes through Translator.trans before it is shown.
		if(!LICENCA_JA_TENTOU_VALIDAR) 			msg.append("validating_the_license_key");
		else if(!CONSEGUIU_ACESSAR_A_INTERNET) 	msg.append("internet.accessTest.noAccess");
		else if(!CONSEGUIU_ACESSAR_O_SITE) 		msg.append(Translator.trans("msg.programSiteNotAvailable"));
		else if(!LICENCA_E_VALIDA) {
			if(ConfigC.VALIDATION_MESSAGE!=null && !ConfigC.VALIDATION_MESSAGE.isEmpty()) msg.append(ConfigC.VALIDATION_MESSAGE);
			else msg.append("msg.licenseIsNotValid");
		}
		else if(configBase.getSearchMode()==SearchModeEnum.collusion || configBase.getSearchMode()==SearchModeEnum.collusionOneXAll) {
			if(LICENCA_PODE_BUSCAR_EM_CONLUIO) ans=true;
			else	msg.append("search_collusion_not_allowed");
		}else {
			if(LICENCA_PODE_BUSCAR_WEB) 	ans=true;
			else	msg.append("search_web_not_allowed");
		}

		String msgError=msg.toString();
		if(msgError!=null && !msgError.isEmpty()) MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), Translator.trans(msgError));
		return ans;
	}	

	/**
	 * Selects the combo item for configBase's mode and adjusts the main-file column; once the
	 * listener is attached, a changed selection also fires saveSearchMode, which writes the same
	 * mode back and trims the list.
	 */
	protected static void changeSearchModeInGuiMain(){
		if(configBase.getSearchMode()==SearchModeEnum.collusion) cbbMaSearchMode_STATIC.getSelectionModel().select(cbbMaSearchMode_COLLUSION);
		else if(configBase.getSearchMode()==SearchModeEnum.collusionOneXAll) cbbMaSearchMode_STATIC.getSelectionModel().select(cbbMaSearchMode_COLLUSION_oneXAll);
		else cbbMaSearchMode_STATIC.getSelectionModel().select(cbbMaSearchMode_WEB);
		
		showOrHideIsMainFileColumn();
	}	
	
	/**
	 * Acts only while the main stage shows: when the response hides publicity, the pane is
	 * removed; otherwise it is reinserted at position 4 of the main VBox if missing, which needs
	 * at least four other children there, and the URL is loaded with spaces encoded as %20.
	 */
	private static void startPublicity(Stage stage) {
		try{
			if(stageMain==null || !stageMain.isShowing()) return;
			if(ConfigC.HIDE_CS_PUBLICITY){
				if(wvMaPublicity_STATIC!=null) vboxMain_STATIC.getChildren().remove(anchorPanePublicity_STATIC);
			}else{
				if(!vboxMain_STATIC.getChildren().contains(anchorPanePublicity_STATIC)) vboxMain_STATIC.getChildren().add(4, anchorPanePublicity_STATIC);
				wvMaPublicity_STATIC.getEngine().load(configBase.getUrlToPublicity().replace(" ","%20"));
			}
		}catch(Exception ex){
			MyAlert.showErrorDialog(stage, Translator.trans("Error"), ex.getMessage());		
		}
	}	

	/**
	 * Trims from the end to the limit of the selected mode: with a limit of 3 and five rows, rows
	 * 5 and 4 go and rows 1 to 3 stay; with a limit of 0, as before any validation, the list
	 * empties. No confirmation is asked.
	 */
	protected static void removeInputFilesToSearchMode() {
		int maxFiles=0;
		if(cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()!=cbbMaSearchMode_COLLUSION && cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()!=cbbMaSearchMode_COLLUSION_oneXAll) maxFiles=LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH;
		else maxFiles=LICENCA_MAX_ARQUIVOS_EM_CONLUIO;
		while(inputFileList.size()>maxFiles) {
			inputFileList.remove(inputFileList.size()-1);
		}
	}

	/**
	 * Counts only when usage control is on; once the stock reaches zero, runSearch refuses to
	 * start.
	 */
	public static void decUso(){ if (USO_CONTROLAR) USO_SALDO_DE_BUSCAS--; }

	/**
	 * Each addition truncates toward zero, so 2.9 adds 2.
	 */
	public static void incSearchTime(double searchTime) { timeSearching += (int) searchTime; }
	
	/** Informa se tem permissão para acessar o site restrito.	**/
	public static boolean isDev(){ return CAN_ACCESS_RESTRICTED; }	

	/**
	 * Posted to the FX thread: with no successful study it warns, adding the last study's final
	 * message when there was exactly one analysis; with several analyses and some success it
	 * informs; with one successful analysis it offers to open that report.
	 */
	public static void showMessageWhenFinished() {
		Platform.runLater(new Runnable() { @Override public void run() {
			try{
				String msg;
				int numberOfAnalisys=processManager.getNumberOfAnalisys();
				if(processManager.getQuantityWithStatusEquals(StudyStatusEnum.success)==0) {
					msg=Translator.trans("runSearch.finalMessageUnsuccessfully");
					if(numberOfAnalisys==1) {
						Study study=processManager.getLastStudyProccessed();
						if(study!=null) msg+=": "+study.getConfig().getFinalMessage();
					}
					MyAlert.showWarningDialog(stageMain, Translator.trans("alert"), msg);				  
				}else 
				if(numberOfAnalisys>1){
					msg=Translator.trans("runSearch.finalMessageWebSearch");
					MyAlert.showInformationDialog(stageMain, Translator.trans("alert"), msg);				  
				}else{
					msg=Translator.trans("runSearch.finalMessageOneStudy");
					ButtonBar.ButtonData response = MyAlert.showConfirmDialogYesNo(stageMain, "WelveZa - "+Translator.trans("title.confirm"), msg);
					if(response==ButtonBar.ButtonData.YES) {
						Study study=processManager.getLastStudyProccessed();
						if(study!=null) openReportIfItCanBeAccessed(study);
					}
				}
			}catch (Exception ex) {
				MyAlert.showErrorDialog(stageMain, Translator.trans("Error"), "ERROR: "+ex.getMessage());
			}
		}});		
	}
	
	/**
	 * Reads the combo's selection, not configBase, to pick the short translated mode name used in
	 * the file-limit message.
	 */
	private static String getSearchModeDesc(){
		String searchModeToShow;
		if(cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()==cbbMaSearchMode_COLLUSION) searchModeToShow=Translator.trans("searchMode.colAllXAll.min");	
		else if(cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex()==cbbMaSearchMode_COLLUSION_oneXAll) searchModeToShow=Translator.trans("searchMode.colOneXAll.min");	
		else searchModeToShow=Translator.trans("searchMode.WS.min");
		return searchModeToShow;
	}
	
	/**
	 * The new thread only posts the validation back to the FX thread, so validateLicense still
	 * runs there, after the current event.
	 */
	private static void validateLicenseInOtherThread(){
		new Thread(new Runnable() { @Override public void run() { 
			Platform.runLater(new Runnable() { @Override public void run() {
				validateLicense(stageMain);
			}});
		}}).start();
	}
	
	
	/**
	 * Sizes outside 100 px to screen size plus 50 px fall back to 800x600, and the position is
	 * applied only when its top-left lies in the visual bounds, allowing 8 px beyond the left and
	 * top edges; on a 1920x1040 screen at 0,0, width 2000 becomes 800, x = -8 is kept and x = 1920
	 * is ignored.
	 */
	protected static void configStageSize(Stage stage, double width, double heigth, double posX, double posY) {
		Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
		stage.setWidth((width>=100 && width<=(bounds.getWidth()+50)?width:800));
		stage.setHeight((heigth>=100 && heigth<=(bounds.getHeight()+50)?heigth:600));
		if(posX>=(bounds.getMinX()-8) && posX<bounds.getMaxX() && posY>=(bounds.getMinY()-8) && posY<bounds.getMaxY()){
			stage.setX(posX);
			stage.setY(posY);
		}
	}
   
	public static String getTipoLicencaFree() { return TIPOLICENCA_FREE; } 
	public static String getTipoLicencaId() { return TIPOLICENCA_ID; } 
}
