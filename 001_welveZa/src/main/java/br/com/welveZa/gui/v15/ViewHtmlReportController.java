/*
 * Runs the window that shows one analysis report in a WebView, and copies each FXML control into a
 * static field so that static entry points such as loadWebPage, changeLanguage and
 * closeViewHtmlReport can reach it. initialize must run first, because it fills those static
 * fields. loadWebPage then builds the window once, picks a file to show and passes it to
 * loadReportContent, which reads, converts and styles the text before loading it. When
 * ConfigC.getCripF() is false, a tab pane lists the report, a generated summary and several log
 * files, and switching tabs reloads the view. Font size and compact mode append new style elements
 * to the loaded document's head, and the chosen size is stored in CSGuiMain.configBase.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.util.CryptoCS;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * FXML Controller class
 */
public class ViewHtmlReportController implements Initializable {

    @FXML
    private WebView webViewHtmlReport;
    /**
     * Each static mirror below is assigned in initViewHtmlReport and used by the static methods.
     * closeViewHtmlReport sets only the WebView mirror back to null.
     */
    protected static WebView webViewHtmlReport_STATIC;

    @FXML
    private Button btnSave;
    protected static Button btnSave_STATIC;
    @FXML
    private Button btnFontSizePlus;
    protected static Button btnFontSizePlus_STATIC;
    @FXML
    private Button btnFontSizeMinus;
    protected static Button btnFontSizeMinus_STATIC;
    @FXML
    private ToggleButton btnCompact;
    protected static ToggleButton btnCompact_STATIC;
    @FXML
    private Button btnClose;
    protected static Button btnClose_STATIC;

    /**
     * Holds only btnCompact, so its selected toggle is either btnCompact or null.
     */
    ToggleGroup toggleGroupBtnCompact = new ToggleGroup();

    @FXML
    private VBox vboxMain;
    private static VBox vboxMain_STATIC;

    private static TabPane tabPaneRestrict_STATIC;

    /**
     * The font size is a percentage kept between these bounds by getCssForFontSize, which moves it
     * in steps of 10.
     */
    private static final int VIEW_FONT_SIZE_MAX = 300;
    private static final int VIEW_FONT_SIZE_MIN = 10;
    /**
     * Label of the summary tab. Its content is built by resumeReport rather than read from disk,
     * so addTab never disables it.
     */
    private static final String RESTRIC_FILE_RESUME = "Resumo";

    /**
     * Cleared whenever new content starts loading and when the window closes. While false,
     * updateButtonsDisable keeps the font-size and compact buttons disabled.
     */
    protected static boolean webviewContentIsLoaded = false;

    @FXML
    private void btnSaveOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickBtnSave(null);
        }
    }
    @FXML
    private void onclickBtnSave(ActionEvent event) {
        try {
            // exportReports takes a list, so the single report on display is wrapped in a one-item
            // list.
            ObservableList<ReportView> selectedItems = FXCollections.observableArrayList();
            selectedItems.add(ViewHtmlReport.reportView);
            ListOfReportsController.exportReports(selectedItems, ViewHtmlReport.stageViewHtmlReport, true, false);
        } catch (Exception e) {
            MyAlert.showErrorDialog(ViewHtmlReport.stageViewHtmlReport, Translator.trans("Error"), e.getMessage());
        }
    }

    @FXML
    private void btnFontSizeMinusOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickbtnFontSizeMinus(null);
        }
    }
    @FXML
    private void onclickbtnFontSizeMinus(ActionEvent event) {
        fontSizeChange(-10);
    }
    @FXML
    private void btnFontSizePlusOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickbtnFontSizePlus(null);
        }
    }
    @FXML
    private void onclickbtnFontSizePlus(ActionEvent event) {
        fontSizeChange(10);
    }
    private static String getCssForFontSize(int factor) {
        // Adds the step to the stored size, clamps it and writes it back to the config, so calling
        // this has a side effect even with factor 0. For example, 15 with factor -10 gives 5,
        // which is raised to 10, and 295 with factor 10 gives 305, which is capped at 300.
        int viewFontSize = CSGuiMain.configBase.getViewFontSize() + factor;
        viewFontSize = (viewFontSize < VIEW_FONT_SIZE_MIN) ? VIEW_FONT_SIZE_MIN : viewFontSize;
        viewFontSize = (viewFontSize > VIEW_FONT_SIZE_MAX) ? VIEW_FONT_SIZE_MAX : viewFontSize;
        CSGuiMain.configBase.setViewFontSize(viewFontSize);
        String CSS;
        // A tab pane exists and a tab other than the first is selected, so a log or summary page
        // is showing and the whole html element is scaled.
        if (!(tabPaneRestrict_STATIC == null || tabPaneRestrict_STATIC.getSelectionModel().isSelected(0))) {
            CSS = "html {font-size: " + viewFontSize + "%;}";
        }
        else if (ViewHtmlReport.reportView.getReportVersion() >= 4) {
            CSS = "#content-candidates, #divisor-list {font-size: " + viewFontSize + "%;}";
        }
        else {
            CSS = ".divisor-texto table {font-size: 100%;} .divisor-texto, .nav-pills {font-size: " + viewFontSize
                    + "%;}";
        }
        return CSS;
    }

    protected static boolean tabReportHtmlIsSelected() {
        // True when there is no tab pane (only the report can be showing) or when the first tab,
        // the HTML report, is selected.
        return tabPaneRestrict_STATIC == null || tabPaneRestrict_STATIC.getSelectionModel().isSelected(0) ? true : false;
    }
    protected static void fontSizeChange(int factor) {
        try {
            String CSS = getCssForFontSize(factor);
            // Runs after getCssForFontSize has stored the new size, so the plus and minus buttons
            // turn off as soon as a limit is reached.
            updateButtonsDisable();
            Document doc = webViewHtmlReport_STATIC.getEngine().getDocument();
            Element styleNode = doc.createElement("style");
            Text styleContent = doc.createTextNode(CSS);

            styleNode.appendChild(styleContent);
            // Each call adds another style element instead of editing the old one, so the latest
            // rule comes last in the document. If the page has no head element, the exception
            // lands in the catch below and is shown as an error dialog.
            doc.getDocumentElement().getElementsByTagName("head").item(0).appendChild(styleNode);
            // While compact mode is on, its rule is appended again so it also sits after the
            // font-size rule just added.
            if (tabReportHtmlIsSelected() && btnCompact_STATIC.getToggleGroup().getSelectedToggle() != null) {
                changeHtmlFontSizeCompact(true);
            }
        } catch (Exception e) {
            MyAlert.showErrorDialog(ViewHtmlReport.stageViewHtmlReport, Translator.trans("Error"), e.getMessage());
        }
    }

    /**
     * The non-compact branch sets inherit on the same selector, so it cancels an earlier compact
     * rule from a later style element rather than removing it. The selector depends on the report
     * version.
     */
    private static void changeHtmlFontSizeCompact(boolean compact) {
        String CSS;
        if (compact) {
            if (ViewHtmlReport.reportView.getReportVersion() >= 4) {
                CSS = ".divisor-texto {font-size: 50%; font-weight: 800;}";
            }
            else {
                CSS = "#content-candidates {font-size: 50%; font-weight: 800;}";
            }
        }
        else {
            if (ViewHtmlReport.reportView.getReportVersion() >= 4) {
                CSS = ".divisor-texto {font-size: inherit; font-weight: inherit;}";
            }
            else {
                CSS = "#content-candidates {font-size: inherit; font-weight: inherit;}";
            }
        }
        Document doc = webViewHtmlReport_STATIC.getEngine().getDocument();
        Element styleNode = doc.createElement("style");
        Text styleContent = doc.createTextNode(CSS);
        styleNode.appendChild(styleContent);
        doc.getDocumentElement().getElementsByTagName("head").item(0).appendChild(styleNode);
    }
    @FXML
    private void btnCompactOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {}
    }
    @FXML
    private void onclickbtnCompact(ActionEvent event) {
        try {
            // getSelectedToggle returns null once the toggle is clicked off, and that case falls
            // through to the non-compact branch.
            ToggleButton buttonSelected = (ToggleButton) btnCompact_STATIC.getToggleGroup().getSelectedToggle();
            if (buttonSelected != null && buttonSelected.equals(btnCompact_STATIC)) {
                changeHtmlFontSizeCompact(true);
            }
            else {
                changeHtmlFontSizeCompact(false);
            }
        } catch (Exception e) {
            MyAlert.showErrorDialog(ViewHtmlReport.stageViewHtmlReport, Translator.trans("Error"), e.getMessage());
        }
    }

    @FXML
    private void btnCloseOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickBtnClose(null);
        }
    }
    @FXML
    private void onclickBtnClose(ActionEvent event) {
        try {
            closeViewHtmlReport();
        } catch (Exception e) {
            MyAlert.showErrorDialog(ViewHtmlReport.stageViewHtmlReport, Translator.trans("Error"), e.getMessage());
        }
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The static mirrors must be set before changeLanguage runs, because it reads only
            // those static fields.
            initViewHtmlReport();
            changeLanguage();
        } catch (Exception e) {
            MyAlert.showWarningDialog(CSGuiMain.stageMain, Translator.trans("alert"),
                    Translator.trans("Erro ao inicializar o FXML") + " " + e.getMessage());
            // A failure during setup still closes the window, so no half-built stage stays open.
            closeViewHtmlReport();
        }
    }

    /**
     * close ViewHtmlReport
     */
    protected static void closeViewHtmlReport() {
        if (ViewHtmlReport.stageViewHtmlReport != null) {
            // The stage's size and position are saved to the config before it closes.
            CSGuiMain.configBase.setStageSeeReportWidth(ViewHtmlReport.stageViewHtmlReport.getWidth());
            CSGuiMain.configBase.setStageSeeReportHeigth(ViewHtmlReport.stageViewHtmlReport.getHeight());
            CSGuiMain.configBase.setStageSeeReportPosX(ViewHtmlReport.stageViewHtmlReport.getX());
            CSGuiMain.configBase.setStageSeeReportPosY(ViewHtmlReport.stageViewHtmlReport.getY());
            ViewHtmlReport.stageViewHtmlReport.close();
        }
        // Clearing the stage reference makes the next loadWebPage call build a new ViewHtmlReport
        // instead of reusing this one.
        ViewHtmlReport.stageViewHtmlReport = null;
        webViewHtmlReport_STATIC = null;
        webviewContentIsLoaded = false;
    }

    /**
     * init aspectos
     */
    private void initViewHtmlReport() {
        MyImage.setImageButton(btnSave, "save.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnClose, "close.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnCompact, "font-compact.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnFontSizeMinus, "font-size-minus.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnFontSizePlus, "font-size-plus.png", null, false, ContentDisplay.TOP);

        btnCompact.setToggleGroup(toggleGroupBtnCompact);

        webViewHtmlReport.getEngine().getLoadWorker().stateProperty()
                .addListener(new HyperLinkRedirectListenerReport(webViewHtmlReport));

        webViewHtmlReport_STATIC = webViewHtmlReport;
        btnSave_STATIC = btnSave;
        btnFontSizeMinus_STATIC = btnFontSizeMinus;
        btnFontSizePlus_STATIC = btnFontSizePlus;
        btnCompact_STATIC = btnCompact;
        btnClose_STATIC = btnClose;
        vboxMain_STATIC = vboxMain;
    }

    protected static void changeLanguage() {
        if (ViewHtmlReport.stageViewHtmlReport != null) {
            ViewHtmlReport.stageViewHtmlReport.setTitle(Translator.trans("ViewHtmlReport.title"));
        }
        btnSave_STATIC.setText(Translator.trans("cs.gui.btnMaSave"));
        btnClose_STATIC.setText(Translator.trans("cs.gui.btnClose"));
        btnCompact_STATIC.setText(Translator.trans("ViewHtmlReport.btnCompact"));
        btnFontSizeMinus_STATIC.setText(Translator.trans("ViewHtmlReport.btnFontSizeMinus"));
        btnFontSizePlus_STATIC.setText(Translator.trans("ViewHtmlReport.btnFontSizePlus"));
    }

    /**
     * load web page
     */
    public static void loadWebPage(ReportView reportView, Stage parentStage) {
        // The HTML report lives in the "view" subfolder of the analysis folder.
        String htmlReportPath = CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder() + File.separator
                + "view" + File.separator + ConfigC.getReportHtmlFileName();
        boolean htmlReportExists = new FileDAO().fileExists(htmlReportPath); //o relatorio html existe

        // With ConfigC.getCripF() true, only the HTML report can be shown, so it must be marked as
        // existing on the ReportView and also be present on disk. Otherwise the window is hidden
        // and a warning is shown.
        if (ConfigC.getCripF()
                && !(reportView.reportHtmlExistsProperty().get() && htmlReportExists)) {
            if (ViewHtmlReport.stageViewHtmlReport != null) ViewHtmlReport.stageViewHtmlReport.hide();
            MyAlert.showWarningDialog(parentStage, Translator.trans("alert"),
                    Translator.trans("listOfReports.htmlReportDontExists"));
            return;
        }
        //start reportView
        ViewHtmlReport.reportView = reportView;
        ViewHtmlReport.primaryStage = parentStage;
        if (ViewHtmlReport.stageViewHtmlReport == null) {
            ViewHtmlReport viewHtmlReport = new ViewHtmlReport(reportView);
            viewHtmlReport.start(parentStage);
        }
        String filename = ConfigC.getReportHtmlFileName();
        //inicia a escuta para troca de pagina
        if (!ConfigC.getCripF()) {
            // The tab pane is rebuilt on every call, and the file to show is taken from the tab
            // that is selected afterwards.
            initRestrictButtons();
            filename = tabPaneRestrict_STATIC.getSelectionModel().getSelectedItem().getText();
        }
        else if (tabPaneRestrict_STATIC != null) {
            // In getCripF mode any tab pane left over from an earlier call is removed, which makes
            // tabReportHtmlIsSelected return true.
            vboxMain_STATIC.getChildren().remove(tabPaneRestrict_STATIC);
            tabPaneRestrict_STATIC = null;
        }
        // If the report tab is chosen but the report file is missing, the view switches to the
        // summary tab (index 1) and loads the summary instead.
        if (!ConfigC.getCripF() && filename.equals(ConfigC.getReportHtmlFileName()) && !htmlReportExists) {
            filename = RESTRIC_FILE_RESUME;
            tabPaneRestrict_STATIC.getSelectionModel().select(1);
        }
        //carrega conteudo
        try {
            loadReportContent(filename);
        } catch (Exception e) {
            MyAlert.showWarningDialog(CSGuiMain.stageMain, Translator.trans("alert"),
                    e.getMessage());
        }
        //inicia
        ViewHtmlReport.stageViewHtmlReport.show();
        // Setting always-on-top and clearing it again brings the window in front of others without
        // keeping it pinned there.
        ViewHtmlReport.stageViewHtmlReport.setAlwaysOnTop(true);
        ViewHtmlReport.stageViewHtmlReport.setAlwaysOnTop(false);
    }

    private static void initRestrictButtons() {
        // Keeps the tab that was selected before the rebuild. On the first build it defaults to
        // the report tab at index 0.
        int selectedIndex = 0;
        if (tabPaneRestrict_STATIC != null) {
            selectedIndex = tabPaneRestrict_STATIC.getSelectionModel().getSelectedIndex();
            vboxMain_STATIC.getChildren().remove(tabPaneRestrict_STATIC);
        }
        tabPaneRestrict_STATIC = new TabPane();
        tabPaneRestrict_STATIC.setPadding(new Insets(0, 8, 0, 8));
        addTab(ConfigC.getReportHtmlFileName());
        addTab(RESTRIC_FILE_RESUME);
        addTab("cs.log");
        addTab("cs.spgs");
        addTab("chunks.log");
        addTab("links.log");

        // Any later tab change reloads the view with the file whose name matches the tab's label.
        tabPaneRestrict_STATIC.getSelectionModel().selectedIndexProperty()
                .addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        try {
                            Tab tab = tabPaneRestrict_STATIC.getTabs().get(newValue.intValue());
                            loadReportContent(tab.getText());
                        } catch (Exception e) {
                            MyAlert.showWarningDialog(CSGuiMain.stageMain, Translator.trans("alert"), e.getMessage());
                        }
                    }
                });

        // Inserted at position 1 of the main VBox, just after its first child.
        vboxMain_STATIC.getChildren().add(1, tabPaneRestrict_STATIC);
        tabPaneRestrict_STATIC.getSelectionModel().select(selectedIndex);
    }

    private static void loadReportContent(String filename) throws CmtExceptionIO {
        // Content is marked as not loaded first, so the font and compact buttons stay disabled
        // while the new page loads.
        webviewContentIsLoaded = false;
        updateButtonsDisable();
        FileDAO fileDAO = new FileDAO();
        String text = "";

        if (filename.equals(RESTRIC_FILE_RESUME)) {
            text = resumeReport();
        }
        else {
            //verificar se existe
            String filepath = CSGuiMain.configBase.getWorkspace() + ViewHtmlReport.reportView.getAnalyzeFolder()
                    + (filename.equals(ConfigC.getReportHtmlFileName()) ? File.separator + "view" : "") + File.separator + filename;
            if (!fileDAO.fileExists(filepath)) {
                // A missing file is not an error: the translated message is shown in the view as
                // the page text.
                text = Translator.trans("listOfReports.fileUnavailable");
            }
            else {
                try {
                    // Up to three reads are tried in turn: getContentFile with true, then
                    // CryptoCS.decrypt of a read with false, then the plain read with false, which
                    // is the only one whose exception reaches the caller.
                    text = fileDAO.getContentFile(filepath, ConfigC.getEncoding(), true);
                } catch (Exception ex) {
                    try {
                        text = CryptoCS.decrypt(fileDAO.getContentFile(filepath, ConfigC.getEncoding(), false));
                    } catch (Exception e) {
                        text = fileDAO.getContentFile(filepath, ConfigC.getEncoding(), false);
                    }
                }
                text = arrumaRestrictFileContent(filename, text);
            }
        }
        // Log and summary pages get a full HTML wrapper. The report file, which holds its own
        // markup, is only prefixed with the style element. In both cases the stored font size is
        // applied through factor 0.
        if (!filename.equals(ConfigC.getReportHtmlFileName())) {
            text = "<!DOCTYPE html><html><style>" + getCssForFontSize(0) + "</style>" + text + "</html>";
        }
        else {
            text = "<style>" + getCssForFontSize(0) + "</style>" + text;
        }
        webViewHtmlReport_STATIC.getEngine().loadContent(text);
    }

    private static String arrumaRestrictFileContent(String filename, String text) {
        // Null or empty text is returned as it is.
        if (text == null || text.isEmpty()) {
            return text;
        }
        if (filename.equals("links.log")) {
            // links.log is turned into a table: each newline closes a row and opens the next one,
            // and each tab starts a new cell.
            text = text.replace("\n", "</td></tr><tr><td>");
            text = text.replace("\t", "</td><td>");
            text = "<table><tr>" + text + "</tr></table>";
        }
        else if (!filename.equals(ConfigC.getReportHtmlFileName())) {
            // Other log files keep their line breaks through br tags, while the HTML report is
            // returned unchanged.
            text = text.replace("\n", "<br>");
        }
        return text;
    }

    private static void addTab(String label) {
        String filename = CSGuiMain.configBase.getWorkspace() + ViewHtmlReport.reportView.getAnalyzeFolder()
                + (label.equals(ConfigC.getReportHtmlFileName()) ? File.separator + "view" : "") + File.separator + label;
        Tab tab = new Tab(label);
        // A tab is disabled when its file is missing from disk, except the summary tab, which is
        // always generated. The path rule matches loadReportContent.
        tab.setDisable(!label.equals(RESTRIC_FILE_RESUME) && !new FileDAO().fileExists(filename));
        tabPaneRestrict_STATIC.getTabs().add(tab);
    }

    private static String resumeReport() {
        // The summary is a one-row table that shows only the version stored on the ReportView.
        String resume = "<table>"
                + "<tr><td>Cs_version: </td><td>" + ViewHtmlReport.reportView.getWelveZaVersion() + "</td></tr>"
                + "</table>";
        return resume;
    }

    private static void updateButtonsDisable() {
        // Font buttons need loaded content and switch off at the matching limit. Compact mode also
        // needs the report tab to be showing.
        btnFontSizeMinus_STATIC.setDisable(!webviewContentIsLoaded || CSGuiMain.configBase.getViewFontSize() == VIEW_FONT_SIZE_MIN);
        btnFontSizePlus_STATIC.setDisable(!webviewContentIsLoaded || CSGuiMain.configBase.getViewFontSize() == VIEW_FONT_SIZE_MAX);
        btnCompact_STATIC.setDisable(!webviewContentIsLoaded || !tabReportHtmlIsSelected());
        // Save does not depend on the loaded state. It needs only the report tab to be selected
        // and a PDF of the report to exist.
        btnSave_STATIC.setDisable(!tabReportHtmlIsSelected() || !ViewHtmlReport.reportView.reportPdfExists());
    }
}
