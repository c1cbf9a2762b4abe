/*
 * Opens a modal utility window, owned by the main stage, where the user types a web link to add as
 * input. The window is built from an FXML layout and a stylesheet, then kept in the static
 * stageInputLink, which CSGuiInputFileLinkController reads and clears. Both the close request and
 * the Escape key go through that controller's closeInputLink, so the field is reset to null on
 * either of those exits. Any failure while building the window is shown as an error dialog over
 * the main stage.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Translator;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class CSGuiInputFileLink extends Application {

    protected static Stage stageAddNewStudy;
    public Scene scene;
    protected static ConfigC configBase;
    protected static Stage stageInputLink;

    private final String FXML_INPUT_FILE_LINK = "CSGuiInputFileLink.fxml";

    /**
     * Package-private. It stores the configuration in a static field, so the value from the most
     * recent construction is the one every reader sees.
     */
    CSGuiInputFileLink(ConfigC _configBase) {
        configBase = _configBase;
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

        try {
            // Closes and forgets any link window still open before building a new one, so repeated
            // starts leave one window rather than stacking modal stages.
            CSGuiInputFileLinkController.closeInputLink();
            Parent root = FXMLLoader.load(getClass().getResource(FXML_INPUT_FILE_LINK));
            Scene scene = new Scene(root);
            scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());

            stageInputLink = new Stage();
            stageInputLink.setTitle(Translator.trans("cs.gui.inputLink.windowTitle"));
            // Application-modal and owned by the main stage, so the main window cannot be used
            // until this one closes.
            stageInputLink.initModality(Modality.APPLICATION_MODAL);
            stageInputLink.initOwner(CSGuiMain.stageMain);
            stageInputLink.setScene(scene);
            stageInputLink.setResizable(false);
            stageInputLink.initStyle(StageStyle.UTILITY);
            stageInputLink.show();

            stageInputLink.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent onClosing) {
                    CSGuiInputFileLinkController.closeInputLink();
                }
            });

            // The handler is attached to the scene rather than to a control, so Escape closes the
            // window whichever control has focus.
            stageInputLink.getScene().addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode() == KeyCode.ESCAPE) {
                        CSGuiInputFileLinkController.closeInputLink();
                    }
                }
            });

        } catch (Exception e) {
            // Errors are reported here instead of being thrown, so start returns normally even
            // when no window was shown.
            MyAlert.showErrorDialog(CSGuiMain.stageMain, "Error", e.getMessage());
        }
    }
}
