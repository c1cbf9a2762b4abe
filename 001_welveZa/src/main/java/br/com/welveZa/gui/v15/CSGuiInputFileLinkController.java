/*
 * Handles the link window's form: it reads the typed URL, checks it and hands valid links to the
 * main window as new LINK analyses. Before and after each addition it asks
 * CSGuiMain.userCanAddMoreFiles whether more input is allowed, and closes the window when it is
 * not. Warnings and errors appear over the window held in CSGuiInputFileLink.stageInputLink. The
 * static closeInputLink closes and clears that same field, which is why both classes call it.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.webSearch.THBrowser;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class CSGuiInputFileLinkController
        implements Initializable {

    @FXML
    private Label lbInputLink;

    @FXML
    private TextField txInputLink;

    @FXML
    private Button btnInputLink;

    /**
     * Enter on the button runs the same add logic as a click. The event is passed as null because
     * the handler never reads it.
     */
    @FXML
    private void btnInputLinkOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickBtnAddInputFiles(null);
        }
    }

    @FXML
    private void onclickBtnAddInputFiles(ActionEvent event) {
        try {
            String url = txInputLink.getText();

            // This check runs before the URL is examined, so a full list closes the window even
            // when the field holds text that would be rejected.
            if (!CSGuiMain.userCanAddMoreFiles(false)) {
                closeInputLink();
                return;
            }

            // Empty and invalid links only produce a warning. The text stays in the field so the
            // user can edit it.
            if (url == null || url.isEmpty()) {
                MyAlert.showWarningDialog(CSGuiInputFileLink.stageInputLink,
                        Translator.trans("alert"),
                        Translator.trans("msg.addFiles.noLink"));
            } else if (!THBrowser.isValidLink(url)) {
                MyAlert.showWarningDialog(CSGuiInputFileLink.stageInputLink,
                        Translator.trans("alert"),
                        Translator.trans("msg.addFiles.invalidLink"));
            } else {
                // Only a link that passes THBrowser.isValidLink reaches this point. The field is
                // then cleared so a second press does not add the same link again.
                CSGuiMain.addNewAnalysis_(url, InputFileEnum.LINK);
                txInputLink.setText("");
                // The check runs again after adding, this time with true, so the window closes as
                // soon as the added link uses up the allowance.
                if (!CSGuiMain.userCanAddMoreFiles(true)) {
                    closeInputLink();
                    return;
                }
            }
            // Reached after a warning, or after an addition that leaves room, and returns focus to
            // the text field for the next link.
            txInputLink.requestFocus();

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiInputFileLink.stageInputLink, 
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    private void initInputFileLinkElements() {
        lbInputLink.setText(Translator.trans("cs.gui.inputLink.label"));
        btnInputLink.setText(Translator.trans("cs.gui.inputLink.button"));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            initInputFileLinkElements();

        } catch (Exception e) {
            // During the layout load in CSGuiInputFileLink.start, stageInputLink is still null, so
            // the dialog has no owner and closeInputLink closes nothing.
            MyAlert.showErrorDialog(null, "WelveZa", "Erro ao inicializar o FXML " + e.getMessage());
            closeInputLink();
        }
    }

    /**
     * Static, so the window class's close-request and Escape handlers can call it without a
     * controller instance. The null check makes repeated calls harmless, and clearing the field
     * lets the next start begin with no window.
     */
    protected static void closeInputLink() {
        if (CSGuiInputFileLink.stageInputLink != null) {
            CSGuiInputFileLink.stageInputLink.close();
        }
        CSGuiInputFileLink.stageInputLink = null;
    }
}
