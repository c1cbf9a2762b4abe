/*
 * Opens the application-modal options window from an FXML layout and its own stylesheet, sized and
 * placed from values in the stored configuration. The constructor records the configuration and
 * the tab and field that should receive focus in static fields. The window itself lives in the
 * static stageOptions. A showing handler asks CSGuiOptionsController to move focus to the
 * requested field, and the close request is passed to that controller's close. Any failure is
 * shown as an error dialog over the main stage.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class CSGuiOptions extends Application {

    protected static ConfigC configBase;
    protected static Stage stageOptions;
    private final String FXML_OPTIONS = "CSGuiOptions.fxml";
    /**
     * Both fields default to null. Each construction overwrites them, so they describe only the
     * most recent request.
     */
    protected static String optionsTabInFocus = null;
    protected static String optionsFieldInFocusId = null;

    CSGuiOptions(ConfigC _configBase, String _optionsTabInFocus, String _optionsFieldInFocusId) {
        configBase = _configBase;
        optionsTabInFocus = _optionsTabInFocus;
        optionsFieldInFocusId = _optionsFieldInFocusId;
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

        try {
            // Closes an options window left over from an earlier start before the static reference
            // is replaced, so at most one window is tracked.
            if (stageOptions != null) {
                stageOptions.close();
            }

            Parent root = FXMLLoader.load(getClass().getResource(FXML_OPTIONS));
            Scene scene = new Scene(root);
            scene.getStylesheets().add(getClass().getResource("CSGuiOptions.css").toExternalForm());

            stageOptions = new Stage();
            stageOptions.getIcons().add(MyImage.getImage("WelveZa.png"));
            stageOptions.setTitle("WelveZa - " + Translator.trans("cs.gui.op.windowTitle"));
            // Size and position come from the configuration passed to this class's constructor,
            // not from CSGuiMain's own copy.
            CSGuiMain.configStageSize(stageOptions,
                    configBase.getStageOptionsWidth(),
                    configBase.getStageOptionsHeigth(),
                    configBase.getStageOptionsPosX(),
                    configBase.getStageOptionsPosY());
            stageOptions.initModality(Modality.APPLICATION_MODAL);
            stageOptions.initOwner(CSGuiMain.stageMain);
            stageOptions.setScene(scene);

            // Registered before show so that it runs for this first showing. onShowing fires just
            // before the window appears.
            stageOptions.setOnShowing(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    CSGuiOptionsController.requestFocusOnFieldAfterShow();
                }
            });

            stageOptions.show();

            // Close requests are not consumed, so the window still closes after the controller's
            // close has run.
            stageOptions.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent onClosing) {
                    CSGuiOptionsController.close();
                }
            });

        } catch (Exception e) {
            // Failures loading the layout, stylesheet or icon are reported here instead of
            // propagating out of start.
            MyAlert.showErrorDialog(CSGuiMain.stageMain, 
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }
}
