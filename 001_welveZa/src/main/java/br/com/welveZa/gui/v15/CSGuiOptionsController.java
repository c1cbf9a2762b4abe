/*
 * Backs the options window: it fills the controls from the shared CSGuiMain.configBase and the
 * license flags, lets the user edit them, and on save copies them back into configBase, writes the
 * config file and closes the stage held in CSGuiOptions.stageOptions. initialize runs three steps
 * in order: label texts, item lists and listeners first, then current values, then the license key
 * row, so value changes made while loading already fire the listeners. Search engine settings are
 * edited on a working list of engine objects, and listeners write each field change straight into
 * the engine selected in the list. License key registration and removal go through Reg, then
 * re-run license validation and refresh the license-dependent controls.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.bo.FunctionsUseful;
import br.com.welveZa.common.bo.Reg;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.enums.EnumModeToOpenReport;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.util.Util;
import br.com.welveZa.common.vo.CmtProxy;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.webSearch.SearchEngineConfig;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

public class CSGuiOptionsController implements Initializable {

    @FXML
    private TabPane tabPaneOp;

    @FXML
    private Tab tabOpSearchLevel;

    @FXML
    private Tab tabOpProxy;

    @FXML
    private Tab tabOpLicense;

    @FXML
    private Tab tabOpRestrict;

    @FXML
    private Tab tabOpGeneral;

    @FXML
    private AnchorPane paneOpSearchLevelCustom;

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
    private Label lbOptExpiresInLabel;

    @FXML
    private Label lbOptExpiresInValue;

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
    private TextField txOpDefaultBrowser;

    @FXML
    private TextField txOpGramSizeCol;

    @FXML
    private TextField txOpGramSizeWS;

    @FXML
    private TextField txOpNumCandidatesToDown;

    @FXML
    private TextField txOpMinToIsCand;

    /**
     * Holds the strings "1" to "100", so an item's index is the chunk count minus one. It is
     * enabled only for the custom level in web mode.
     */
    @FXML
    private ComboBox cbbOpNumChunksSearch;

    /**
     * This combo and the three after it share one item list, filled in initOptionsElements with
     * the translated yes and no texts. Their settings are stored as booleans and mapped through
     * those texts in both directions.
     */
    @FXML
    private ComboBox cbbOpRemovePont;

    @FXML
    private ComboBox cbbOpRemoveNum;

    @FXML
    private ComboBox cbbOpToLower;

    @FXML
    private ComboBox cbbOpRemoveStopW;

    @FXML
    private RadioButton cbOpProxyDoNotUse;

    @FXML
    private RadioButton cbOpProxyInformSett;

    @FXML
    private CheckBox cbOpMakeInternetAccessTest;

    @FXML
    private Button btnOpSave;

    @FXML
    private Button btnOpCancel;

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

    /**
     * Shown when any study has left the waiting state; the search mode radios are disabled at the
     * same time.
     */
    @FXML
    private Label lbOpMsgToChangeSlRemoveFiles;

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

    /**
     * Lists the engines of the working list. Its selection decides which engine the editor fields
     * show and which engine their listeners write to.
     */
    @FXML
    private ListView lvRestEngines;

    @FXML
    private Tab tabOpRestEngines;

    @FXML
    private TextField txtRestURL;

    @FXML
    private TextField txtRestSleepTime;

    @FXML
    private TextField txtRestQtdThreads;

    @FXML
    private CheckBox cbRestEngineActive;

    @FXML
    private CheckBox cbRestUseQuotationMark;

    @FXML
    private CheckBox cbRestAcceptNoResult;

    @FXML
    private ComboBox cbbRestUseWebview;

    @FXML
    private ComboBox cbbRestAppToGetHtml;

    @FXML
    private ComboBox cbbRestAppToGetCandidates;

    @FXML
    private CheckBox cbOpSendReportToScholar;

    @FXML
    private Label lbOpWhereSeeTheReport;

    @FXML
    private RadioButton rbOpSeeReportInScholar;

    @FXML
    private RadioButton rbOpSeeReportLocal;

    /**
     * Engine whose values the editor fields were last loaded from;
     * updateSearchEngineConfigAfterChangeEngine writes the fields back into it when the selection
     * moves.
     */
    private SearchEngineConfig searchEngineConfigSelected;

    /**
     * Working list of engines shown in lvRestEngines. The list view holds the same engine objects,
     * so edits reach these entries, and saveOptions hands this list to ConfigC when restricted
     * access is allowed.
     */
    private ArrayList<SearchEngineConfig> enginesListOptions;

    /**
     * Enter on the cancel button closes the window without saving, just as a click does; other
     * keys are ignored.
     */
    @FXML
    private void btnOpCancelKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            cancelSaveOptions();
        }
    }

    /**
     * Closes without copying any edited value into configBase; close itself only records the
     * window size and position. Errors are shown on the options stage.
     */
    @FXML
    private void cancelSaveOptions() {
        try {
            close();
        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
        }
    }

    /**
     * Enables the in-scholar radio only while sending is checked, and in both cases resets the
     * choice to local. Example: checking the box enables the radio, but local stays selected until
     * the user picks otherwise.
     */
    private void changeSeeReportInAfterClickSendReportToScholar() {
        rbOpSeeReportInScholar.setDisable(!cbOpSendReportToScholar.isSelected());
        rbOpSeeReportInScholar.setSelected(false);
        rbOpSeeReportLocal.setSelected(true);
    }

    /**
     * For the free license type the box is put back to checked and a not-available message is
     * shown, so a free user cannot turn sending off. For other license types only the report
     * location radios are updated.
     */
    @FXML
    private void onClickSendReportToScholar(ActionEvent event) {
        try {
            if (CSGuiMain.getTipoLicencaId().equals(CSGuiMain.getTipoLicencaFree())) {
                cbOpSendReportToScholar.setSelected(true);
                CSGuiMain.cntNewAux.showMessageFeatureNotAvailableForTheFreeLicense(CSGuiOptions.stageOptions);

            } else {

                changeSeeReportInAfterClickSendReportToScholar();
            }

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
        }
    }

    /**
     * For the free license the choice is forced back to viewing on the scholar site and a message
     * is shown; for other licenses the radio group's own toggle stands.
     */
    @FXML
    private void onClickSeeReportIn(ActionEvent event) {
        try {
            if (CSGuiMain.getTipoLicencaId().equals(CSGuiMain.getTipoLicencaFree())) {
                rbOpSeeReportInScholar.setSelected(true);
                rbOpSeeReportLocal.setSelected(false);
                CSGuiMain.cntNewAux.showMessageFeatureNotAvailableForTheFreeLicense(CSGuiOptions.stageOptions);
            }

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
        }
    }
    /**
     * Shared key handler for combo boxes: Enter or Space opens the popup of whichever combo fired
     * the event, taken from the event source. Attached to anything that is not a ComboBox, the
     * cast throws and the catch reports it.
     */
    @FXML
    private void showComboBoxOnKeyEnterOrSpace(KeyEvent keyEvent) {
        try {
            if (keyEvent.getCode().equals(KeyCode.ENTER)
                    || (keyEvent.getCode().equals(KeyCode.SPACE))) {
                ComboBox cb = (ComboBox) keyEvent.getSource();
                cb.show();
            }

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
        }
    }

    /**
     * Search levels apply to web search only, so the four level radios are enabled only while web
     * mode is selected and are disabled for both collusion modes.
     */
    private void disablechangeSearchLevelButtons() {
        rbOpLevelQuick.setDisable(!rbOpChangeSModelWS.isSelected());
        rbOpLevelNormal.setDisable(!rbOpChangeSModelWS.isSelected());
        rbOpLevelDetailed.setDisable(!rbOpChangeSModelWS.isSelected());
        rbOpLevelCustom.setDisable(!rbOpChangeSModelWS.isSelected());
    }

    /**
     * Sets label texts, fills the combo item lists and registers the listeners. It must run before
     * resetOptionsVarsValues, which selects items by index or text and so needs the items added
     * here, and whose radio changes rely on these listeners. It also clears all text fields.
     */
    private void initOptionsElements() {
        tabOpSearchLevel.setText(Translator.trans("cs.gui.tabOpSearchLevel"));
        tabOpProxy.setText(Translator.trans("cs.gui.tabOpProxy"));
        tabOpLicense.setText(Translator.trans("cs.gui.tabLicense"));
        tabOpAccessibility.setText(Translator.trans("cs.gui.tabOpAccessibility"));
        tabOpGeneral.setText(Translator.trans("cs.gui.tabOpGeneral"));

        lbOpSelectLevel.setText(Translator.trans("cs.gui.lbOpSelectLevel"));

        lbOptTpLicense.setText(Translator.trans("cs.gui.lbOptTpLicense"));
        lbOptExpiresInLabel.setText(Translator.trans("cs.gui.lbOptExpiresInLabel"));
        lbOptSearchWeb.setText(Translator.trans("cs.gui.lbOptSearchWeb"));
        lbOptSearchCollusion.setText(Translator.trans("cs.gui.lbOptSearchCollusion"));
        lbOptUsoQtdExcucoesPor.setText(Translator.trans("cs.gui.lbOptUsoQtdExcucoesPor"));
        lbOptUsoSaldoDeExecucoes.setText(Translator.trans("cs.gui.lbOptUsoSaldoDeExecucoes"));
        lbOpNumThreadDown.setText(Translator.trans("cs.gui.lbOpNumThreadDown"));
        lbOpNumThreadConvert.setText(Translator.trans("cs.gui.lbOpNumThreadConvert"));
        lbOpNumChunksSearch.setText(Translator.trans("cs.gui.lbOpNumChunksSearch"));
        lbOpNumChunksSearchDesc.setText(Translator.trans("cs.gui.lbOpNumChunksSearchDesc"));
        lbOpNumChunksSearchMax.setText(Translator.trans("cs.gui.lbOpNumChunksSearchMax"));
        lbOpChangeSearchMode.setText(Translator.trans("cs.gui.lbOpChangeSearchMode"));
        lbOptLicenseKey.setText(Translator.trans("cs.gui.lbOptLicenseKey"));
        lbOptCsUserCode.setText(Translator.trans("cs.gui.lbOptCsUserCode"));

        lbOpNumChunksSearchMin.setText(Translator.trans("cs.gui.lbOplbOpNumChunksSearchMin"));
        lbOpAdvancedSett.setText(Translator.trans("cs.gui.lbOpAdvancedSett"));
        lbOpProxyHost.setText(Translator.trans("cs.gui.lbOpProxyHost"));
        lbOpProxyPort.setText(Translator.trans("cs.gui.lbOpProxyPort"));
        lbOpProxyUser.setText(Translator.trans("cs.gui.lbOpProxyUser"));
        lbOpProxyPassword.setText(Translator.trans("cs.gui.lbOpProxyPassword"));
        lbOpDefaultBrowser.setText(Translator.trans("cs.gui.lbOpDefaultBrowser"));
        lbOpRemovePont.setText(Translator.trans("cs.gui.lbOpRemovePont"));
        lbOpRemoveNum.setText(Translator.trans("cs.gui.lbOpRemoveNum"));
        lbOpToLower.setText(Translator.trans("cs.gui.lbOpToLower"));
        lbOpRemoveStopW.setText(Translator.trans("cs.gui.lbOpRemoveStopW"));
        lbOpGramSizeWS.setText(Translator.trans("cs.gui.lbOpGramSizeWS"));
        lbOpGramSizeCol.setText(Translator.trans("cs.gui.lbOpGramSizeCol"));
        lbOpNumCandidatesToDown.setText(Translator.trans("cs.gui.lbOpNumCandidatesToDown"));
        lbOpMinToIsCand.setText(Translator.trans("cs.gui.lbOpMinToIsCand"));

        tabOpRestEngines.setText(Translator.trans("cs.gui.lbOpUserTheEngine"));

        lbOpInternetAccess.setText(Translator.trans("cs.gui.lbOpInternetAccess"));
        lbOpCSSiteAccess.setText(Translator.trans("cs.gui.lbOpCSSiteAccess"));
        lbOpProxyTest.setText("");
        lbOpProxyTestResult.setText("");

        lbOpAccessibilityMark.setText(Translator.trans("cs.gui.lbOpAccessibilityMark"));
        cbbOpAccessibilityMark.setTooltip(new Tooltip((Translator.trans("cs.gui.cbbOpAccessibilityMark.hint"))));

        rbOpLevelQuick.setText(Translator.trans("cs.gui.rbOpLevelQuick"));
        rbOpLevelNormal.setText(Translator.trans("cs.gui.rbOpLevelNormal"));
        rbOpLevelDetailed.setText(Translator.trans("cs.gui.rbOpLevelDetailed"));
        rbOpLevelCustom.setText(Translator.trans("cs.gui.rbOpLevelCustom"));

        txOpNumTheardDown.setText("");
        txOpNumTheardConvert.setText("");
        txOpNumChunksSearchMax.setText("");
        txOpNumChunksSearchMin.setText("");
        txOpProxyHost.setText("");
        txOpProxyPort.setText("");
        txOpProxyUser.setText("");
        pfOpProxyPassword.setText("");
        txOpDefaultBrowser.setText("");
        txOpGramSizeCol.setText("");
        txOpGramSizeWS.setText("");
        txOpNumCandidatesToDown.setText("");
        txOpMinToIsCand.setText("");

        rbOpChangeSModelColAllXAll.setText(Translator.trans("cs.gui.cbOpChangeSModelCol"));
        rbOpChangeSModelColOneXAll.setText(Translator.trans("cs.gui.cbOpChangeSModelColOneXAll"));
        rbOpChangeSModelWS.setText(Translator.trans("cs.gui.cbOpChangeSModelWS"));
        cbOpProxyInformSett.setText(Translator.trans("cs.gui.cbOpProxyInformSett"));
        cbOpAccessibilityShowTermsOnFinal.setText(Translator.trans("cs.gui.cbOpAccessibilityShowTermsOnFinal"));
        cbOpProxyDoNotUse.setText(Translator.trans("cs.gui.cbOpProxyDoNotUse"));
        cbOpSendReportToScholar.setText(Translator.trans("cs.gui.cbOpSendReportToScholar"));
        cbOpMakeInternetAccessTest.setVisible(false);

        btnOpSave.setText(Translator.trans("cs.gui.btnOpSave"));
        btnOpCancel.setText(Translator.trans("cs.gui.btnOpCancel"));
        btnOpDefaultBrowser.setText(Translator.trans("cs.gui.btnOpDefaultBrowser"));
        lbOpUiLanguage.setText(Translator.trans("cs.gui.lbOpUiLanguage"));
        lbOpLanguageSearch.setText(Translator.trans("cs.gui.lbOpLanguageSearch"));
        lbOpUserEmailDefault.setText(Translator.trans("cs.gui.lbOpUserEmailDefault"));

        lbOpWhereSeeTheReport.setText(Translator.trans("cs.gui.lbOpWhereSeeTheReport"));
        rbOpSeeReportInScholar.setText(Translator.trans("cs.gui.rbOpSeeReportInScholar"));
        rbOpSeeReportLocal.setText(Translator.trans("cs.gui.rbOpSeeReportLocal"));

        // Chunk count choices are the strings "1" to "100". changeSearchLevelConfig selects by
        // index, count minus one: a count of 8 selects index 7, the item "8".
        ObservableList items1 = cbbOpNumChunksSearch.getItems();
        items1.clear();

        for (int i = 1; i <= 100; i++) {
            items1.add("" + i);
        }
        cbbOpNumChunksSearch.setItems(items1);

        ObservableList<String> items = cbbOpUiLanguage.getItems();
        items.clear();
        items.add(Translator.trans("cs.gui.lbOpUiLanguage.en_us"));
        items.add(Translator.trans("cs.gui.lbOpUiLanguage.pt_br"));
        items.add(Translator.trans("cs.gui.lbOpUiLanguage.es_es"));
        cbbOpUiLanguage.setItems(items);

        // Maps the stored UI language code to a list position: pt_br to 1, es_es to 2, any other
        // value to 0 (en_us). saveOptions maps the index back in the same order, so both places
        // must keep this order.
        if (CSGuiMain.configBase.getLanguage().equals("pt_br")) {
            cbbOpUiLanguage.getSelectionModel().select(1);
        } else if (CSGuiMain.configBase.getLanguage().equals("es_es")) {
            cbbOpUiLanguage.getSelectionModel().select(2);
        } else {
            cbbOpUiLanguage.getSelectionModel().select(0);
        }

        items = cbbOpLanguageSearch.getItems();
        items.clear();
        items.add(Translator.trans("cs.gui.lbOpLanguageSearch.en_us"));
        items.add(Translator.trans("cs.gui.lbOpLanguageSearch.pt_br"));
        items.add(Translator.trans("cs.gui.lbOpLanguageSearch.es_es"));
        cbbOpLanguageSearch.setItems(items);

        // The search language is stored as a file name, not a code. Any name other than the two
        // listed selects English at index 0.
        if (CSGuiMain.configBase.getLanguageFileName().equals("lang-collusion-pt_br.lng")) {
            cbbOpLanguageSearch.getSelectionModel().select(1);
        } else if (CSGuiMain.configBase.getLanguageFileName().equals("lang-collusion-es_es.lng")) {
            cbbOpLanguageSearch.getSelectionModel().select(2);
        } else {
            cbbOpLanguageSearch.getSelectionModel().select(0);
        }

        // One list instance is given to all four yes/no combos, so they show the same translated
        // yes and no items; resetOptionsVarsValues and saveOptions match on these texts.
        items = cbbOpRemovePont.getItems();
        items.clear();
        items.add(Translator.trans("gui.op.yes"));
        items.add(Translator.trans("gui.op.no"));

        cbbOpRemovePont.setItems(items);
        cbbOpRemoveNum.setItems(items);
        cbbOpToLower.setItems(items);
        cbbOpRemoveStopW.setItems(items);

        // Only two marks are offered, empty and "[[ ]]". Any stored mark other than "[[ ]]"
        // selects the empty one.
        items = cbbOpAccessibilityMark.getItems();
        items.clear();
        items.add("");
        items.add("[[ ]]");

        cbbOpAccessibilityMark.setItems(items);
        if (CSGuiMain.configBase.getAccessibilityMark().equals("[[ ]]")) {
            cbbOpAccessibilityMark.getSelectionModel().select(1);
        } else {
            cbbOpAccessibilityMark.getSelectionModel().select(0);
        }

        // Each numeric field gets Util's int-only listener with its own bounds: chunk limits 0 to
        // 1000, gram sizes and candidate settings 1 to 100, thread counts 0 to 10. The options
        // stage is passed along as well.
        Util.addListenerToAccepetOnlyInt(txOpNumChunksSearchMax, 0, 1000, CSGuiOptions.stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpNumChunksSearchMin, 0, 1000, CSGuiOptions.stageOptions);

        Util.addListenerToAccepetOnlyInt(txOpGramSizeCol, 1, 100, CSGuiOptions.stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpGramSizeWS, 1, 100, CSGuiOptions.stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpNumCandidatesToDown, 1, 100, CSGuiOptions.stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpMinToIsCand, 1, 100, CSGuiOptions.stageOptions);

        Util.addListenerToAccepetOnlyInt(txOpNumTheardDown, 0, 10, CSGuiOptions.stageOptions);
        Util.addListenerToAccepetOnlyInt(txOpNumTheardConvert, 0, 10, CSGuiOptions.stageOptions);

        // The engine editor listeners below write each change straight into the engine selected in
        // lvRestEngines. With none selected the call on the null result throws, and the catch
        // shows an error dialog, on the main stage when the options stage is not set.
        cbRestEngineActive.selectedProperty().addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            try {
                SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                searchEngineConfig.setActive(cbRestEngineActive.isSelected());
                // Refresh redraws the list cells so the engine's changed active state shows in the
                // list.
                lvRestEngines.refresh();
            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        cbRestUseQuotationMark.selectedProperty().addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            try {
                SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                searchEngineConfig.setUseQuotationMark(cbRestUseQuotationMark.isSelected());
            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        cbRestAcceptNoResult.selectedProperty().addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            try {
                SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                searchEngineConfig.setAcceptSearchWithoutResult(cbRestAcceptNoResult.isSelected());

            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        // A null value, as when the combo selection is cleared, is skipped, so the engine keeps
        // its last mode.
        cbbRestUseWebview.valueProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                if (newValue != null) {
                    SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                    searchEngineConfig.setEngineGetMode(newValue);
                }
            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        cbbRestAppToGetHtml.valueProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                if (newValue != null) {
                    SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();

                    searchEngineConfig.setAppToUse(newValue);

                }
            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        // The comparison skips the write when the field only echoes the engine's own value, which
        // is what happens when changeEngineConfig loads the fields for a new selection.
        txtRestURL.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                if (!txtRestURL.getText().equals(searchEngineConfig.getSearchLink() + "")) {
                    searchEngineConfig.setSearchLink(txtRestURL.getText());
                }
            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        txtRestSleepTime.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                // The text is passed through Util.matchesOnlyInt with a lower bound of 0 and no
                // upper bound. If the result differs, setting it fires this listener again with
                // the corrected text.
                String valueOnlyInt = Util.matchesOnlyInt(newValue, 0, null);
                if (!valueOnlyInt.equals(newValue)) {
                    txtRestSleepTime.setText(valueOnlyInt);
                }

                SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                // parseInt throws on text that is not a whole number, and the catch reports it. A
                // value equal to the engine's current one is not written again.
                if (!txtRestSleepTime.getText().equals(searchEngineConfig.getThreadSleepTime() + "")) {
                    searchEngineConfig.setThreadSleepTime(Integer.parseInt(txtRestSleepTime.getText()));
                }

            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        txtRestQtdThreads.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                // Works like the sleep time listener, with bounds 0 to 10 for the engine's thread
                // count.
                String valueOnlyInt = Util.matchesOnlyInt(newValue, 0, 10);
                if (!valueOnlyInt.equals(newValue)) {
                    txtRestQtdThreads.setText(valueOnlyInt);
                }

                SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
                if (!txtRestQtdThreads.getText().equals(searchEngineConfig.getQtdThreadsForEngine() + "")) {
                    searchEngineConfig.setQtdThreadsForEngine(Integer.parseInt(txtRestQtdThreads.getText()));
                }
            } catch (Exception e) {
                MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
            }
        });

        // The show-terms checkbox is hidden; this class neither loads nor saves its value.
        cbOpAccessibilityShowTermsOnFinal.setVisible(false);

        // A double click on an engine toggles its "active" flag
        lvRestEngines.setOnMouseClicked((MouseEvent event) -> {
            // Flipping the checkbox, rather than the engine, lets the checkbox listener above
            // update the engine and refresh the list. A double click with no selected item does
            // nothing.
            if (event.getButton().equals(MouseButton.PRIMARY)) {
                if (event.getClickCount() == 2) {
                    if (lvRestEngines.getSelectionModel().getSelectedItem() != null) {
                        cbRestEngineActive.setSelected(!cbRestEngineActive.isSelected());
                    }
                }
            }
        });

        // On a selection change the previous engine first receives the sleep time, thread count
        // and URL from the fields through searchEngineConfigSelected. Only then are the fields
        // reloaded from the new engine, and searchEngineConfigSelected moves to it. Reloading
        // first would replace the field text before the previous engine received it.
        lvRestEngines.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                try {
                    updateSearchEngineConfigAfterChangeEngine();
                    changeEngineConfig();

                } catch (Exception e) {
                    MyAlert.showErrorDialog((CSGuiOptions.stageOptions != null) ? CSGuiOptions.stageOptions : CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
                }
            }
        });

        // Switching between web and collusion modes re-enables or disables the level radios and
        // the custom chunk controls.
        rbOpChangeSModelWS.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                try {
                    disablechangeSearchLevelButtons();
                    showHideSearchLevelAdvancedSettings();
                } catch (Exception e) {
                    MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
                }
            }
        });

        // Listens on the level radios' shared toggle group, taken from the custom radio. Any level
        // change reloads the chunk values for that level and updates which chunk controls are
        // enabled.
        rbOpLevelCustom.getToggleGroup().selectedToggleProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> obs, Object previousLevel, Object newLevel) {
                try {
                    changeSearchLevelConfig();
                    showHideSearchLevelAdvancedSettings();
                } catch (Exception e) {
                    MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
                }
            }
        });

        // Choosing "inform settings" enables the four proxy fields; changeProxySettings also sets
        // the do-not-use radio to the opposite state.
        cbOpProxyInformSett.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                try {
                    changeProxySettings(isNowSelected);
                } catch (Exception e) {
                    MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
                }
            }
        });

        // Once any study has a status other than waitingToProcess, the search mode can't be
        // changed here, and a message about removing files is shown instead. Example: three
        // studies all still waiting give a count of 0, so all modes stay enabled.
        boolean hasProcessedFiles = CSGuiMain.processManager.getQuantityWithStatusDifferentOf(StudyStatusEnum.waitingToProcess) > 0;
        rbOpChangeSModelWS.setDisable(hasProcessedFiles);
        rbOpChangeSModelColOneXAll.setDisable(hasProcessedFiles);
        rbOpChangeSModelColAllXAll.setDisable(hasProcessedFiles);
        lbOpMsgToChangeSlRemoveFiles.setVisible(hasProcessedFiles);

        try {
            // When the opener asked for the general tab through CSGuiOptions.optionsTabInFocus,
            // that tab is selected; any other value leaves the default tab. Failures here are
            // ignored.
            if ((CSGuiOptions.optionsTabInFocus != null) && (CSGuiOptions.optionsTabInFocus.equals("tabOpGeneral"))) {
                tabPaneOp.getSelectionModel().select(tabOpGeneral);
            }
        } catch (Exception e) {
        }

        // The candidate app combo only displays the stored choice; saveOptions still reads its
        // selection back.
        cbbRestAppToGetCandidates.setDisable(true);
    }

    private void resetOptionsVarsValues() throws CloneNotSupportedException {

        if (CSGuiMain.configBase.getSearchLevel().equals("quick")) {
            rbOpLevelQuick.setSelected(true);
        } else if (CSGuiMain.configBase.getSearchLevel().equals("detailed")) {
            rbOpLevelDetailed.setSelected(true);
        } else if (CSGuiMain.configBase.getSearchLevel().equals("custom")) {
            rbOpLevelCustom.setSelected(true);
        } else {
            rbOpLevelNormal.setSelected(true);
        }
        // Called directly because selecting a radio that is already selected fires no toggle
        // change, and the listener alone would then leave the chunk fields unfilled.
        changeSearchLevelConfig();

        // The mode radios are set before the level radios are enabled or disabled, because that
        // step depends on whether web mode is selected.
        changeSearchMode(CSGuiMain.configBase.getSearchMode());
        disablechangeSearchLevelButtons();

        txOpNumTheardDown.setText("" + CSGuiMain.configBase.getWSnumberOfThreadsDownload());
        txOpNumTheardConvert.setText("" + CSGuiMain.configBase.getWSnumberOfThreadsConverter());

        // Any proxy mode other than "informSettings" shows "do not use" with the proxy fields
        // disabled; the stored host, port, user and password are still loaded below.
        changeProxySettings(CSGuiMain.configBase.getProxyMode().equals("informSettings"));

        txOpProxyHost.setText(CSGuiMain.configBase.getWShttpProxyHost());
        txOpProxyPort.setText(CSGuiMain.configBase.getWShttpProxyPort());
        txOpProxyUser.setText(CSGuiMain.configBase.getWShttpProxyUser());
        pfOpProxyPassword.setText(CSGuiMain.configBase.getWShttpProxyPassword().trim());

        txOpDefaultBrowser.setText(CSGuiMain.configBase.getDefaultBrowser());

        // A stored boolean becomes "1" or "0", then the translated yes or no text, which selects
        // the matching combo item. The "true"/"false" keys map to the same two texts.
        PropertyValueC yesNo = new PropertyValueC();
        yesNo.put("1", Translator.trans("gui.op.yes"));
        yesNo.put("0", Translator.trans("gui.op.no"));
        yesNo.put("true", Translator.trans("gui.op.yes"));
        yesNo.put("false", Translator.trans("gui.op.no"));

        cbbOpRemovePont.getSelectionModel().select(yesNo.get((CSGuiMain.configBase.getRemovePontuation()) ? "1" : "0"));
        cbbOpRemoveNum.getSelectionModel().select(yesNo.get((CSGuiMain.configBase.getRemoveNumbers()) ? "1" : "0"));
        cbbOpRemoveStopW.getSelectionModel().select(yesNo.get((CSGuiMain.configBase.getRemoveStopWords()) ? "1" : "0"));
        cbbOpToLower.getSelectionModel().select(yesNo.get((CSGuiMain.configBase.getLowerCase()) ? "1" : "0"));

        txOpGramSizeCol.setText("" + CSGuiMain.configBase.getGramsSize());
        txOpGramSizeWS.setText("" + CSGuiMain.configBase.getGramsSizeWS());
        txOpNumCandidatesToDown.setText("" + CSGuiMain.configBase.getWSnumberOfFilesToDownload());
        txOpMinToIsCand.setText("" + CSGuiMain.configBase.getMinimumFrequencyOfTheLinkToBeACandidate());

        // Loads the engines into the working list and selects the first one, which fills the
        // engine fields through the selection listener.
        loadEngineConfig(ConfigC.getEnginesListClone());

        txOptCsUserCode.setText(WelveZaCntNew.getCsUserCode());
        // The user code is shown read-only; it is sent along with license registration and
        // removal.
        txOptCsUserCode.setEditable(false);

        txOpUserEmailDefault.setText(CSGuiMain.configBase.getUserEmailDefault());

        // When sending to the scholar site is off, the location radio is disabled and set to
        // local; otherwise the stored mode chooses local or scholar.
        cbOpSendReportToScholar.setSelected(CSGuiMain.configBase.sendReportToScholar());
        if (!CSGuiMain.configBase.sendReportToScholar()) {
            changeSeeReportInAfterClickSendReportToScholar();
        } else {
            if (CSGuiMain.configBase.getModeToOpenReport() == EnumModeToOpenReport.LOCAL) {
                rbOpSeeReportLocal.setSelected(true);
            } else {
                rbOpSeeReportInScholar.setSelected(true);
            }
        }
        // The report sending and location controls are shown only when ConfigC reports the scholar
        // site as available.
        cbOpSendReportToScholar.setVisible(ConfigC.CSScholarIsAvailable());
        lbOpWhereSeeTheReport.setVisible(ConfigC.CSScholarIsAvailable());
        rbOpSeeReportInScholar.setVisible(ConfigC.CSScholarIsAvailable());
        rbOpSeeReportLocal.setVisible(ConfigC.CSScholarIsAvailable());

        // Shows the results of the last internet and site access checks, held in CSGuiMain flags;
        // they are not rechecked here.
        lbOpInternetAccessResult.setText(Translator.trans((CSGuiMain.CONSEGUIU_ACESSAR_A_INTERNET) ? "cs.gui.lbOpInternetAccessResult.ok" : "cs.gui.lbOpInternetAccessResult.noAccess"));
        lbOpCSSiteAccessResult.setText(Translator.trans((CSGuiMain.CONSEGUIU_ACESSAR_O_SITE) ? "cs.gui.lbOpCSSiteAccessResult.ok" : "cs.gui.lbOpCSSiteAccessResult.noAccess"));

        lbOptJavaVersion.setText(System.getProperty("java.version"));

        // Runs last so the license limits can hide or disable controls whose values were just set.
        setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca();

    }

    /**
     * Copies the selected engine's values into the editor fields and records that engine as
     * searchEngineConfigSelected. With an empty list nothing changes. With items but no selection,
     * searchEngineConfigSelected becomes null and the fields keep their text.
     */
    private void changeEngineConfig() {
        if (lvRestEngines.getItems().size() > 0) {
            SearchEngineConfig searchEngineConfig = (SearchEngineConfig) lvRestEngines.getSelectionModel().getSelectedItem();
            searchEngineConfigSelected = searchEngineConfig;
            if (searchEngineConfig != null) {
                cbRestEngineActive.setSelected(searchEngineConfig.isActive());
                cbRestUseQuotationMark.setSelected(searchEngineConfig.isToUseQuotationMark());
                cbRestAcceptNoResult.setSelected(searchEngineConfig.acceptSearchWithoutResult());
                cbbRestUseWebview.getSelectionModel().select(searchEngineConfig.getEngineGetMode());
                cbbRestAppToGetHtml.getSelectionModel().select(searchEngineConfig.getAppToUse());
                txtRestSleepTime.setText(searchEngineConfig.getThreadSleepTime() + "");
                txtRestQtdThreads.setText(searchEngineConfig.getQtdThreadsForEngine() + "");
                txtRestURL.setText(searchEngineConfig.getSearchLink() + "");
            }

        }

    }

    /**
     * Writes the editor's sleep time, thread count and URL into the previously shown engine.
     * parseInt throws on non-numeric text, and the selection listener reports that as an error.
     */
    private void updateSearchEngineConfigAfterChangeEngine() {
        if (searchEngineConfigSelected != null) {
            searchEngineConfigSelected.setThreadSleepTime(Integer.parseInt(txtRestSleepTime.getText()));
            searchEngineConfigSelected.setQtdThreadsForEngine(Integer.parseInt(txtRestQtdThreads.getText()));
            searchEngineConfigSelected.setSearchLink(txtRestURL.getText());
        }
    }

    /**
     * Replaces the working engine list with the configured engines from ConfigC and reselects the
     * previous position, or 0 when nothing was selected. Edits held only in the replaced list are
     * not carried over.
     */
    @FXML
    private void restResetEngineConfig() {
        try {
            int selectedIndex = 0;
            if (lvRestEngines.getSelectionModel().getSelectedItem() != null) {
                selectedIndex = lvRestEngines.getSelectionModel().getSelectedIndex();
            }

            // loadEngineConfig selects index 0 first; the select below then moves back to the
            // remembered index, for example 2 if the third engine was shown.
            loadEngineConfig(ConfigC.getConfiguredEngines(CSGuiMain.getPropValValidade()));

            lvRestEngines.getSelectionModel().select(selectedIndex);

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
        }
    }

    /**
     * Applies the license and usage values from CSGuiMain to the controls. Without restricted
     * access, the restricted tab, the custom level and the advanced text-processing fields are
     * hidden. It runs again after a key is registered or removed, so each item list it fills is
     * cleared first to avoid duplicates.
     */
    private void setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca() {

        tabOpRestrict.setDisable(!CSGuiMain.CAN_ACCESS_RESTRICTED);
        tabOpRestrict.setText(CSGuiMain.CAN_ACCESS_RESTRICTED ? Translator.trans("cs.gui.tabOpRestrict") : "");

        optTpLicenseValue.setText(CSGuiMain.TIPOLICENCA_NOME);
        lbOptExpiresInValue.setText(CSGuiMain.LICENCA_EXPIRES_IN);

        // The web and collusion rows show the license's file limit followed by the translated word
        // for files, or a not-allowed text.
        if (CSGuiMain.LICENCA_PODE_BUSCAR_WEB) {
            optTpSearchWeb.setText(CSGuiMain.LICENCA_MAX_ARQUIVOS_EM_WEBSEARCH + " " + Translator.trans("cs.gui.optTpSearchWeb.files"));
        } else {
            optTpSearchWeb.setText(Translator.trans("cs.gui.optTpSearchWeb.not_allowed"));
        }

        if (CSGuiMain.LICENCA_PODE_BUSCAR_EM_CONLUIO) {
            optTpSearchCollusion.setText(CSGuiMain.LICENCA_MAX_ARQUIVOS_EM_CONLUIO + " " + Translator.trans("cs.gui.optTpSearchWeb.files"));
        } else {
            optTpSearchCollusion.setText(Translator.trans("cs.gui.optTpSearchWeb.not_allowed"));
        }

        // The execution limit, the remaining balance and their labels are visible only when usage
        // control is on.
        lbOptUsoQtdExcucoesPorValue.setText("" + CSGuiMain.USO_MAXIMO_DE_EXECUCOES);
        lbOptUsoQtdExcucoesPorValue.setVisible(CSGuiMain.USO_CONTROLAR);
        lbOptUsoQtdExcucoesPor.setVisible(CSGuiMain.USO_CONTROLAR);
        lbOptUsoQtdExcucoesPor.setText(Translator.trans("cs.gui.lbOptUsoQtdExcucoesPor"));

        lbOptUsoSaldoDeExecucoesValue.setText("" + CSGuiMain.USO_SALDO_DE_BUSCAS);
        lbOptUsoSaldoDeExecucoesValue.setVisible(CSGuiMain.USO_CONTROLAR);
        lbOptUsoSaldoDeExecucoes.setVisible(CSGuiMain.USO_CONTROLAR);

        rbOpLevelCustom.setDisable(!CSGuiMain.CAN_ACCESS_RESTRICTED);
        rbOpLevelCustom.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        paneOpSearchLevelCustom.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        showHideSearchLevelAdvancedSettings();

        txOpNumTheardDown.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpNumThreadDown.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        txOpNumTheardConvert.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpNumThreadConvert.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        txOpMinToIsCand.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpMinToIsCand.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        txOpNumCandidatesToDown.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpNumCandidatesToDown.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        txOpGramSizeWS.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpGramSizeWS.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        txOpGramSizeCol.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpGramSizeCol.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        cbbOpRemovePont.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpRemovePont.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        cbbOpRemoveNum.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpRemoveNum.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        cbbOpToLower.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpToLower.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        cbbOpRemoveStopW.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);
        lbOpRemoveStopW.setVisible(CSGuiMain.CAN_ACCESS_RESTRICTED);

        ObservableList items2 = cbbRestUseWebview.getItems();
        items2.clear();
        items2.add(Translator.trans("default"));
        items2.add(Translator.trans("web_view"));

        cbbRestUseWebview.setItems(items2);

        items2 = cbbRestAppToGetCandidates.getItems();
        items2.clear();
        items2.add(Translator.trans("CopySider"));
        items2.add(Translator.trans("WebSearch.jar"));

        cbbRestAppToGetCandidates.setItems(items2);
        cbbRestAppToGetCandidates.getSelectionModel().select(0);
        // The first item is the default; only a stored value of exactly "WebSearch.jar" selects
        // the second.
        if (CSGuiMain.configBase.getAppToGetCandidates().equals("WebSearch.jar")) {
            cbbRestAppToGetCandidates.getSelectionModel().select(1);
        }

        items2 = cbbRestAppToGetHtml.getItems();
        items2.clear();
        items2.add(Translator.trans("CopySider"));
        items2.add(Translator.trans("WebSearch.jar"));

        cbbRestAppToGetHtml.setItems(items2);
    }

    /**
     * Normalizes and checks the key locally, registers it through Reg, and only on success stores
     * it, writes the program config file and revalidates the license.
     */
    private void registerKeyOnSite() {

        //A chave contem somente letras maiusculas s/ acento ne e numeros 
        txLKLicenseKey.setText(txLKLicenseKey.getText().toUpperCase().trim());
        String key = txLKLicenseKey.getText();
        // A valid key is exactly 25 characters of A-Z and 0-9 after upper-casing and trimming.
        // Example: a 25-letter lowercase key passes once upper-cased, but a key with dashes fails
        // because removing them changes the string.
        if ((key.length() != 25) || (!key.equals(key.replaceAll("[^A-Z0-9]", "")))) {
            MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), Translator.trans("gui.options.msg.key.invalid"));
            return;
        }

        Reg reg = new Reg(CSGuiOptions.stageOptions);
        boolean ans;

        try {
            // An exception counts as a failed registration: its message is shown and nothing is
            // stored.
            ans = reg.install(CSGuiMain.configBase.getCsRegInstallLink(), key, WelveZaCntNew.getCsUserCode());
        } catch (Exception ex) {
            ans = false;
            MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), ex.getMessage());
        }

        if (ans) {
            // The wait cursor covers the file write and the license validation. The license limits
            // are reapplied afterwards, so the window shows the new license's options.
            CSGuiOptions.stageOptions.getScene().setCursor(Cursor.WAIT);

            CSGuiMain.configBase.setLicenseKey(key);
            updateTxtLicenseKeyStyle();
            updateConfigProgramFile();
            CSGuiMain.validateLicense(CSGuiOptions.stageOptions);

            setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca();
            CSGuiOptions.stageOptions.getScene().setCursor(Cursor.DEFAULT);
        }

    }

    /**
     * Does nothing when the key field is empty or when the user does not confirm with Yes;
     * otherwise it unregisters the key through Reg.
     */
    private void removeKeyOnSite() {

        String key = txLKLicenseKey.getText();
        if (key.isEmpty()) {
            return;
        }
        // Removal needs an explicit Yes; any other answer returns before Reg is called.
        ButtonBar.ButtonData response = MyAlert.showConfirmDialogYesCancel(CSGuiOptions.stageOptions, Translator.trans("title.confirm"), Translator.trans("gui.options.removeKey.confirm"));
        if (response != ButtonBar.ButtonData.YES) {
            return;
        }

        Reg reg = new Reg(CSGuiOptions.stageOptions);
        boolean ans;

        try {
            ans = reg.uninstall(CSGuiMain.configBase.getCsRegInstallLink(), key, WelveZaCntNew.getCsUserCode());
        } catch (Exception ex) {
            ans = false;
            MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), ex.getMessage());
        }

        if (ans) {
            CSGuiOptions.stageOptions.getScene().setCursor(Cursor.WAIT);

            // On success the key is cleared in the field and in configBase before the style
            // update, so the field becomes editable again and the save button comes back.
            txLKLicenseKey.setText("");
            CSGuiMain.configBase.setLicenseKey("");
            updateTxtLicenseKeyStyle();
            updateConfigProgramFile();

            CSGuiMain.validateLicense(CSGuiOptions.stageOptions);

            setarValoresDeOpcoesDeAcordoComAsLimitacoesDaLicenca();
            // After the license check the input files are removed through
            // CSGuiMain.removeInputFilesToSearchMode, and sending to the scholar site is checked
            // again with the location reset to local.
            CSGuiMain.removeInputFilesToSearchMode();
            cbOpSendReportToScholar.setSelected(true);
            changeSeeReportInAfterClickSendReportToScholar();
            CSGuiOptions.stageOptions.getScene().setCursor(Cursor.DEFAULT);

            try {
                // When the HTML report viewer's stage is the reports list stage, the viewer is
                // closed; any error there is ignored.
                if (ViewHtmlReport.primaryStage == ListOfReports.stageListOfReports) {
                    ViewHtmlReportController.closeViewHtmlReport();
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Returns whether configBase reports the program config path as writable. An exception shows
     * an error and counts as false, and any false result also shows a warning that names the
     * program config file path.
     */
    private boolean canWriteInTheConfigProgramPath() {

        boolean ans = false;
        try {
            ans = CSGuiMain.configBase.canWriteInTheConfigProgramPath();
        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());

        }
        if (!ans) {
            MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), Translator.changeVarsValue(Translator.trans("msg.licenseKey.change.withoutPermission"), new String[]{ConfigC.get_PATH_CONFIG_FILE_NAME_PROGRAM()}));
        }

        return ans;
    }

    /**
     * Wires the register and remove buttons to both a click and Enter, then loads the stored key,
     * trimmed, and applies the matching editable or read-only state.
     */
    private void initLicenseKeyElements() {
        btnLKSaveTheKey.setText(Translator.trans("cs.gui.btnLKSaveTheKey"));
        btnLKRemoveKey.setText(Translator.trans("cs.gui.btnLKRemoveKey"));

        // A click and Enter both register; Enter is not consumed here, unlike on the remove
        // button.
        btnLKSaveTheKey.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                registerKeyOnSite();
            }
        });

        btnLKSaveTheKey.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (event.getCode().equals(KeyCode.ENTER)) {
                    registerKeyOnSite();
                }
            }
        });

        btnLKRemoveKey.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                removeKeyOnSite();
            }
        });

        btnLKRemoveKey.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {

                if (event.getCode().equals(KeyCode.ENTER)) {
                    removeKeyOnSite();
                    // Consuming Enter stops the key event from going on to other handlers once the
                    // key has been removed.
                    event.consume();
                }
            }
        });

        txLKLicenseKey.setText(CSGuiMain.configBase.getLicenseKey().trim());

        updateTxtLicenseKeyStyle();
    }

    /**
     * Whether the field is empty decides the row state: empty means editable with only the save
     * button visible; a key means read-only with a gray background and only the remove button
     * visible. Exactly one of the two buttons is visible at any time.
     */
    private void updateTxtLicenseKeyStyle() {
        txLKLicenseKey.setEditable(txLKLicenseKey.getText().isEmpty());
        btnLKSaveTheKey.setVisible(txLKLicenseKey.getText().isEmpty());
        btnLKRemoveKey.setVisible(!txLKLicenseKey.getText().isEmpty());

        if (!txLKLicenseKey.getText().isEmpty()) {
            txLKLicenseKey.setStyle("-fx-background-color: -mid-gray;\n"
                    + "-fx-border-color: #ccc;\n");
        } else {
            txLKLicenseKey.setStyle("");
        }
    }

    /**
     * Moves focus to the text field whose id the opener put in CSGuiOptions.optionsFieldInFocusId.
     * A helper thread waits one second so the window can finish showing, then the lookup and focus
     * run on the FX thread through Platform.runLater.
     */
    protected static void requestFocusOnFieldAfterShow() {

        Thread t1 = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                Platform.runLater(new Runnable() {
                    public void run() {
                        try {
                            if (CSGuiOptions.optionsFieldInFocusId != null) {
                                // The node is looked up by CSS id with a "#" prefix; a node that
                                // is not a TextField throws on the cast and is ignored.
                                TextField fieldToSetFocus = (TextField) CSGuiOptions.stageOptions.getScene().lookup("#" + CSGuiOptions.optionsFieldInFocusId);
                                if (fieldToSetFocus != null) {
                                    fieldToSetFocus.requestFocus();
                                }
                            }
                        } catch (Exception e) {
                            return;
                        } finally {
                            // The id is cleared in every case, found or not, so a later opening
                            // does not refocus the same field.
                            CSGuiOptions.optionsFieldInFocusId = null;
                        }
                    }
                });
            }
        });
        t1.start();
    }

    /**
     * Enter opens the file chooser as a click would; selectDefaultBrowser does not use the null
     * event.
     */
    @FXML
    private void btnOpDefaultBrowserOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            selectDefaultBrowser(null);
        }
    }

    /**
     * Lets the user pick an .exe file as the browser and puts its path in the field; cancelling
     * leaves the field as it was. The chooser is owned by the main stage, and a null initial
     * directory leaves the start folder to FileChooser.
     */
    @FXML
    private void selectDefaultBrowser(ActionEvent event) {
        try {
            ArrayList<FileChooser.ExtensionFilter> extentionFilters = new ArrayList();

            FileChooser.ExtensionFilter extentionFilter;

            extentionFilter = new FileChooser.ExtensionFilter("Arquivo executável (*.exe)", "*.exe");
            extentionFilters.add(extentionFilter);

            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().addAll(extentionFilters);

            File userDirectory = null;

            fileChooser.setInitialDirectory(userDirectory);

            File chosenFile = fileChooser.showOpenDialog(CSGuiMain.stageMain);

            if (chosenFile != null) {
                txOpDefaultBrowser.setText(chosenFile.toString());
            }

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
        }

    }

    /**
     * Enter on the save button runs the same save as a click.
     */
    @FXML
    private void btnOpSaveOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            saveOptions();
        }
    }

    /**
     * The entries are checked first: a failed check returns with the window still open and
     * configBase unchanged. Then the options are copied into configBase step by step. Only a run
     * that reaches the end writes the config file and closes the window.
     */
    @FXML
    private void saveOptions() {
        try {

            // The checks come before anything is copied into configBase, so a refused save
            // leaves it as it was. The window stays open.
            // An empty browser path is accepted. A path that is not empty must name an existing
            // file, and on failure the general tab and the field get focus.
            if (!txOpDefaultBrowser.getText().isEmpty()) {
                if (!(new FileDAO()).fileExists(txOpDefaultBrowser.getText())) {
                    tabPaneOp.getSelectionModel().select(tabOpGeneral);
                    txOpDefaultBrowser.requestFocus();
                    MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), Translator.trans("gui.options.invalidDataEntered") + " " + lbOpDefaultBrowser.getText());
                    return;
                }
            }

            txOpUserEmailDefault.setText(txOpUserEmailDefault.getText().trim().toLowerCase().replace(" ", ""));
            if (txOpUserEmailDefault.getText() != null) {
                if (!txOpUserEmailDefault.getText().isEmpty()) {
                    if (!CSGuiMain.cntNewAux.emailEValido(txOpUserEmailDefault.getText())) {
                        MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), Translator.trans("saveOptions.userEmailInvalid"));
                        return;
                    }
                }
            }

            // With "inform settings", all four proxy fields must have text after trimming, or the
            // save stops with a warning. Otherwise the mode is stored as doNotUse, and the field
            // values are still copied below.
            if (cbOpProxyInformSett.isSelected()) {

                if (txOpProxyHost.getText().trim().isEmpty()
                        || txOpProxyPort.getText().trim().isEmpty()
                        || txOpProxyUser.getText().trim().isEmpty()
                        || pfOpProxyPassword.getText().trim().isEmpty()) {
                    MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), Translator.trans("saveOptions.informProxySettings"));

                    return;
                }
                CSGuiMain.configBase.setProxyMode("informSettings");
            } else {
                CSGuiMain.configBase.setProxyMode("doNotUse");
            }

            // With neither collusion radio selected, the mode is web.
            if (rbOpChangeSModelColAllXAll.isSelected()) {
                CSGuiMain.configBase.setSearchMode(SearchModeEnum.collusion);
            } else if (rbOpChangeSModelColOneXAll.isSelected()) {
                CSGuiMain.configBase.setSearchMode(SearchModeEnum.collusionOneXAll);
            } else {
                CSGuiMain.configBase.setSearchMode(SearchModeEnum.web);
            }

            // One level radio is expected to be selected; with none, the stored level is left as
            // it was.
            if (rbOpLevelQuick.isSelected()) {
                CSGuiMain.configBase.setSearchLevel("quick");
            } else if (rbOpLevelNormal.isSelected()) {
                CSGuiMain.configBase.setSearchLevel("normal");
            } else if (rbOpLevelDetailed.isSelected()) {
                CSGuiMain.configBase.setSearchLevel("detailed");
            } else if (rbOpLevelCustom.isSelected()) {
                CSGuiMain.configBase.setSearchLevel("custom");
            }

            // Thread counts that don't parse are stored as 0.
            CSGuiMain.configBase.setWSnumberOfThreadsDownload(FunctionsUseful.getParseIntOrSpecificNumber(txOpNumTheardDown.getText(), 0));
            CSGuiMain.configBase.setWSnumberOfThreadsConverter(FunctionsUseful.getParseIntOrSpecificNumber(txOpNumTheardConvert.getText(), 0));

            // The chunk count comes from the selected combo text; the minimum and maximum are
            // stored as the raw field text.
            CSGuiMain.configBase.setQtdChunksToWebSearch(cbbOpNumChunksSearch.getSelectionModel().getSelectedItem().toString());
            CSGuiMain.configBase.setQtdChunksToWebSearchMax(txOpNumChunksSearchMax.getText());
            CSGuiMain.configBase.setQtdChunksToWebSearchMin(txOpNumChunksSearchMin.getText());

            // For the custom level, the values just set are also copied into the _custom fields,
            // which changeSearchLevelConfig reads the next time custom is chosen.
            if (rbOpLevelCustom.isSelected()) {
                CSGuiMain.configBase.setQtdChunksToWebSearch_custom("" + CSGuiMain.configBase.getQtdChunksToWebSearch());
                CSGuiMain.configBase.setQtdChunksToWebSearchMin_custom("" + CSGuiMain.configBase.getQtdChunksToWebSearchMin());
                CSGuiMain.configBase.setQtdChunksToWebSearchMax_custom("" + CSGuiMain.configBase.getQtdChunksToWebSearchMax());
            }

            // The old and new UI language are kept so the translator and open windows are
            // relabelled only when the language really changed. The interface file name is derived
            // from the code: es_es gives lang-es_es.lng.
            String oldLanguage = CSGuiMain.configBase.getLanguage();
            if (cbbOpUiLanguage.getSelectionModel().getSelectedIndex() == 1) {
                CSGuiMain.configBase.setLanguage("pt_br");

            } else if (cbbOpUiLanguage.getSelectionModel().getSelectedIndex() == 2) {
                CSGuiMain.configBase.setLanguage("es_es");
            } else {
                CSGuiMain.configBase.setLanguage("en_us");
            }
            CSGuiMain.configBase.setInterLangFileName("lang-" + CSGuiMain.configBase.getLanguage() + ".lng");
            String newLanguage = CSGuiMain.configBase.getLanguage();

            // The search language index maps to a collusion language file name in the same order
            // as in initOptionsElements, with English for index 0 or no selection.
            int languageSearchIndex = cbbOpLanguageSearch.getSelectionModel().getSelectedIndex();
            if (languageSearchIndex == 1) {
                CSGuiMain.configBase.setLanguageFileName("lang-collusion-pt_br.lng");
            } else if (languageSearchIndex == 2) {
                CSGuiMain.configBase.setLanguageFileName("lang-collusion-es_es.lng");
            } else {
                CSGuiMain.configBase.setLanguageFileName("lang-collusion-en_us.lng");
            }

            // The accessibility mark is stored as the selected item's text, either empty or "[[
            // ]]".
            if (cbbOpAccessibilityMark.getSelectionModel() != null) {
                CSGuiMain.configBase.setAccessibilityMark(cbbOpAccessibilityMark.getSelectionModel().getSelectedItem().toString());
            }

            // The main window's internet status text is cleared and the new proxy settings are
            // applied to CmtProxy. The access test then starts on its own thread, so the save does
            // not wait for the network.
            CSGuiMain.maInternetAccess_STATIC.setText("");

            CSGuiMain.configBase.setWShttpProxyHost(txOpProxyHost.getText().trim());
            CSGuiMain.configBase.setWShttpProxyPort(txOpProxyPort.getText().trim());
            CSGuiMain.configBase.setWShttpProxyUser(txOpProxyUser.getText().trim());
            CSGuiMain.configBase.setWShttpProxyPassword(pfOpProxyPassword.getText().trim());

            CmtProxy.setProxySettings(CSGuiMain.configBase.getProxyMode(), CSGuiMain.configBase.getWShttpProxyHost(), CSGuiMain.configBase.getWShttpProxyPort(), CSGuiMain.configBase.getWShttpProxyUser(), CSGuiMain.configBase.getWShttpProxyPassword());

            new Thread(new Runnable() {
                public void run() {
                    CSGuiMain.testarAcessoAInternet();
                }
            }).start();

            CSGuiMain.configBase.setDefaultBrowser(txOpDefaultBrowser.getText());

            // Reverse maps from the translated yes or no text back to stored values. The selected
            // combo texts match these keys because initOptionsElements filled the combos from the
            // same translation keys.
            PropertyValueC yesNo_01 = new PropertyValueC();
            PropertyValueC yesNo_tf = new PropertyValueC();

            yesNo_01.put(Translator.trans("gui.op.yes"), "1");
            yesNo_01.put(Translator.trans("gui.op.no"), "0");

            yesNo_tf.put(Translator.trans("gui.op.yes"), "true");
            yesNo_tf.put(Translator.trans("gui.op.no"), "false");

            CSGuiMain.configBase.setRemovePontuation(yesNo_01.get(cbbOpRemovePont.getSelectionModel().getSelectedItem().toString()).equals("1"));
            CSGuiMain.configBase.setRemoveNumbers(yesNo_01.get(cbbOpRemoveNum.getSelectionModel().getSelectedItem().toString()).equals("1"));
            CSGuiMain.configBase.setRemoveStopWords(yesNo_01.get(cbbOpRemoveStopW.getSelectionModel().getSelectedItem().toString()).equals("1"));
            CSGuiMain.configBase.setLowerCase(yesNo_01.get(cbbOpToLower.getSelectionModel().getSelectedItem().toString()).equals("1"));

            // Gram sizes go through ParseIntOrZero. If that throws, a warning shows and the save
            // returns before the file is written or the window is closed, with the values set
            // above already on configBase.
            try {
                CSGuiMain.configBase.setGramsSize(FunctionsUseful.ParseIntOrZero(txOpGramSizeCol.getText()));
                CSGuiMain.configBase.setGramsSizeWS(FunctionsUseful.ParseIntOrZero(txOpGramSizeWS.getText()));
            } catch (Exception e) {
                MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), e.getMessage());
                return;
            }

            CSGuiMain.configBase.setWSnumberOfFilesToDownload(FunctionsUseful.getParseIntOrSpecificNumber(txOpNumCandidatesToDown.getText(), 0));

            // The report location radio maps to LOCAL or CSSCHOLAR; anything other than local
            // means the scholar site.
            CSGuiMain.configBase.setSendReportToScholar(cbOpSendReportToScholar.isSelected());
            CSGuiMain.configBase.setModeToOpenReport(rbOpSeeReportLocal.isSelected() ? EnumModeToOpenReport.LOCAL : EnumModeToOpenReport.CSSCHOLAR);

            CSGuiMain.configBase.setUserEmailDefault(txOpUserEmailDefault.getText());
            // A non-empty default email is also copied into the main window's email field.
            if (!CSGuiMain.configBase.getUserEmailDefault().isEmpty()) {
                CSGuiMain.txtMaUserEmail_STATIC.setText(CSGuiMain.configBase.getUserEmailDefault());
            }

            // The candidate app is stored as the selected item text, which is the translation of
            // "CopySider" or "WebSearch.jar" set up in the license method.
            if (cbbRestAppToGetCandidates.getSelectionModel() != null) {
                CSGuiMain.configBase.setAppToGetCandidates(cbbRestAppToGetCandidates.getSelectionModel().getSelectedItem().toString());
            }

            boolean podeSalvar = true;

            // A changed UI language reloads the translator from the new language file, then
            // relabels the main window, the reports list and the HTML report viewer. Each step's
            // failure is ignored or only warned about, so the save carries on.
            if (!newLanguage.equals(oldLanguage)) {
                try {
                    Translator.changeTranslator(CSGuiMain.configBase.getInterLangPath());
                } catch (Exception ex) {
                    MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), Translator.trans("saveOptions.loadLanguage.error") + ": " + ex.getMessage());
                }
                try {
                    CSGuiMain.changeLanguageMain();
                } catch (Exception e) {
                }

                try {
                    ListOfReportsController.changeLanguage();
                } catch (Exception e) {
                }
                try {
                    ViewHtmlReportController.changeLanguage();
                } catch (Exception e) {
                }
            }

            // The config file is written first and the window closed after, so the window geometry
            // that close records lands on configBase after this write.
            if (podeSalvar) {
                updateConfigFile();
                close();
            }

            // The edited engine list is handed to ConfigC only with restricted access; without it
            // the edits stay in this controller's working list.
            if (CSGuiMain.CAN_ACCESS_RESTRICTED) {
                ConfigC.setEnginesList(enginesListOptions);
            }

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiOptions.stageOptions, Translator.trans("Error"), e.getMessage());
        }
    }

    /**
     * Writes configBase to the config file and updates the search mode shown in the main window. A
     * failure shows a warning and is not passed on, so saveOptions still closes the window.
     */
    private void updateConfigFile() {
        try {
            CSGuiMain.configBase.updateTheConfigFile();
            CSGuiMain.changeSearchModeInGuiMain();
        } catch (Exception e) {
            MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), Translator.trans("could_not_update_the_base_configuration"));
        }
    }

    /**
     * Writes the program config file and is called after the license key changes. On failure the
     * warning adds the permission message with that file's path.
     */
    private void updateConfigProgramFile() {
        try {
            CSGuiMain.configBase.updateTheConfigProgramFile();
        } catch (Exception e) {
            MyAlert.showWarningDialog(CSGuiOptions.stageOptions, Translator.trans("alert"), Translator.trans("could_not_update_the_base_configuration")
                    + "\n" + Translator.changeVarsValue(Translator.trans("msg.licenseKey.change.withoutPermission"), new String[]{ConfigC.get_PATH_CONFIG_FILE_NAME_PROGRAM()}));

        }
    }

    /**
     * Shows the chunk count, minimum and maximum stored for the selected level. With no level
     * radio selected all three stay 0, so the combo index passed is -1 and both fields show 0.
     */
    private void changeSearchLevelConfig() {
        int qtdChunksToWebSearch = 0;
        int qtdChunksToWebSearchMin = 0;
        int qtdChunksToWebSearchMax = 0;

        if (rbOpLevelQuick.isSelected()) {
            qtdChunksToWebSearch = CSGuiMain.configBase.getQtdChunksToWebSearch_quick();
            qtdChunksToWebSearchMin = CSGuiMain.configBase.getQtdChunksToWebSearchMin_quick();
            qtdChunksToWebSearchMax = CSGuiMain.configBase.getQtdChunksToWebSearchMax_quick();
        } else if (rbOpLevelNormal.isSelected()) {
            qtdChunksToWebSearch = CSGuiMain.configBase.getQtdChunksToWebSearch_normal();
            qtdChunksToWebSearchMin = CSGuiMain.configBase.getQtdChunksToWebSearchMin_normal();
            qtdChunksToWebSearchMax = CSGuiMain.configBase.getQtdChunksToWebSearchMax_normal();
        } else if (rbOpLevelDetailed.isSelected()) {
            qtdChunksToWebSearch = CSGuiMain.configBase.getQtdChunksToWebSearch_detailed();
            qtdChunksToWebSearchMin = CSGuiMain.configBase.getQtdChunksToWebSearchMin_detailed();
            qtdChunksToWebSearchMax = CSGuiMain.configBase.getQtdChunksToWebSearchMax_detailed();
        } else if (rbOpLevelCustom.isSelected()) {

            qtdChunksToWebSearch = CSGuiMain.configBase.getQtdChunksToWebSearch_custom();
            qtdChunksToWebSearchMin = CSGuiMain.configBase.getQtdChunksToWebSearchMin_custom();
            qtdChunksToWebSearchMax = CSGuiMain.configBase.getQtdChunksToWebSearchMax_custom();

            // Unset custom values fall back to the normal level
            qtdChunksToWebSearch = (qtdChunksToWebSearch < 1) ? CSGuiMain.configBase.getQtdChunksToWebSearch_normal() : qtdChunksToWebSearch;
            qtdChunksToWebSearchMin = (qtdChunksToWebSearchMin < 1) ? CSGuiMain.configBase.getQtdChunksToWebSearchMin_normal() : qtdChunksToWebSearchMin;
            qtdChunksToWebSearchMax = (qtdChunksToWebSearchMax < 1) ? CSGuiMain.configBase.getQtdChunksToWebSearchMax_normal() : qtdChunksToWebSearchMax;

        }

        // The count is shown by index: a count of 10 selects index 9, the item "10". Counts must
        // be 1 to 100 to match an item.
        cbbOpNumChunksSearch.getSelectionModel().select(qtdChunksToWebSearch - 1);
        txOpNumChunksSearchMax.setText("" + qtdChunksToWebSearchMax);
        txOpNumChunksSearchMin.setText("" + qtdChunksToWebSearchMin);

    }

    /**
     * The chunk combo and the minimum and maximum fields are editable only for the custom level in
     * web mode. Every other combination disables them, and the level's stored values are shown
     * read-only.
     */
    private void showHideSearchLevelAdvancedSettings() {

        if (cbbOpNumChunksSearch != null) {
            cbbOpNumChunksSearch.setDisable(!(rbOpLevelCustom.isSelected() && rbOpChangeSModelWS.isSelected()));
        }

        if (txOpNumChunksSearchMax != null) {
            txOpNumChunksSearchMax.setDisable(!(rbOpLevelCustom.isSelected() && rbOpChangeSModelWS.isSelected()));
        }
        if (txOpNumChunksSearchMin != null) {
            txOpNumChunksSearchMin.setDisable(!(rbOpLevelCustom.isSelected() && rbOpChangeSModelWS.isSelected()));
        }
    }

    /**
     * Copies the given engines into a new working list and shows them. The list view's observable
     * list holds the same engine objects, so editor changes land in enginesListOptions. The first
     * engine is selected when the list is not empty.
     */
    private void loadEngineConfig(ArrayList<SearchEngineConfig> enginesList) {
        lvRestEngines.getItems().clear();
        enginesListOptions = new ArrayList(enginesList);
        lvRestEngines.setItems(FXCollections.observableArrayList(enginesListOptions));

        if (lvRestEngines.getItems().size() > 0) {
            lvRestEngines.getSelectionModel().select(0);
        }
    }

    /**
     * Keeps the two proxy radios opposite each other and enables the host, port, user and password
     * fields only for "inform settings".
     */
    private void changeProxySettings(boolean informSett) {

        cbOpProxyDoNotUse.setSelected(!informSett);
        cbOpProxyInformSett.setSelected(informSett);

        txOpProxyHost.setDisable(!informSett);
        txOpProxyPort.setDisable(!informSett);
        txOpProxyUser.setDisable(!informSett);
        pfOpProxyPassword.setDisable(!informSett);
    }

    /**
     * Selects the radio for the given mode after clearing all three. collusion and
     * collusionOneXAll have their own radios, and web or any other value selects web. A null mode
     * returns and leaves the radios untouched.
     */
    private void changeSearchMode(SearchModeEnum searchMode) {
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
            case web:
            default:
                rbOpChangeSModelWS.setSelected(true);

        }
    }

    /**
     * Called by the FXML loader after injection; runs element setup, value loading and license key
     * setup in that order. Any failure is shown on the main stage and the window is closed.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            initOptionsElements();
            resetOptionsVarsValues();
            initLicenseKeyElements();
        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiMain.stageMain, Translator.trans("Error"), Translator.trans("Erro ao inicializar o FXML") + " " + e.getMessage());
            close();
        }

    }

    /**
     * Records the window's width, height and position on configBase and closes it. It then clears
     * CSGuiOptions.stageOptions, even when it was already null, and brings the main window to the
     * front. It only sets the values and writes no file.
     */
    protected static void close() {

        if (CSGuiOptions.stageOptions != null) {

            CSGuiMain.configBase.setStageOptionsWidth(CSGuiOptions.stageOptions.getWidth());
            CSGuiMain.configBase.setStageOptionsHeigth(CSGuiOptions.stageOptions.getHeight());
            CSGuiMain.configBase.setStageOptionsPosX(CSGuiOptions.stageOptions.getX());
            CSGuiMain.configBase.setStageOptionsPosY(CSGuiOptions.stageOptions.getY());

            CSGuiOptions.stageOptions.close();
        }
        CSGuiOptions.stageOptions = null;

        WelveZaCntNew.bringStageToTheFront(CSGuiMain.stageMain);
    }
}
