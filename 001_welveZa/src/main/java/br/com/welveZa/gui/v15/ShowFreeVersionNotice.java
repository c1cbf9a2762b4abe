/*
 * Opens the notice as a modal utility window over the main stage, loading its layout from FXML and
 * the shared stylesheet. The stage is kept in a static field that the controller reads to close
 * it, and any earlier one is closed first so only one notice is tracked. A close from the window
 * frame is redirected to the controller, which also shuts the main application.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.Translator;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class ShowFreeVersionNotice extends Application {

    protected static Stage stageShowFreeVersionNotice = null;
    private final String FXML_FREE_VERSION_NOTICE = "ShowFreeVersionNotice.fxml";

    @Override
    public void start(Stage primaryStage) throws Exception {
        try {
            // Closing the old stage before the static reference is replaced keeps it from staying
            // open with nothing pointing at it.
            if (stageShowFreeVersionNotice != null) {
                stageShowFreeVersionNotice.close();
            }

            Parent root = FXMLLoader.load(getClass().getResource(FXML_FREE_VERSION_NOTICE));
            Scene scene = new Scene(root);

            scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());

            stageShowFreeVersionNotice = new Stage();
            stageShowFreeVersionNotice.setTitle(Translator.trans("gui.close.freeVersionNotice.title"));
            stageShowFreeVersionNotice.initModality(Modality.APPLICATION_MODAL);
            stageShowFreeVersionNotice.initOwner(CSGuiMain.stageMain);

            stageShowFreeVersionNotice.setScene(scene);
            stageShowFreeVersionNotice.setResizable(false);
            stageShowFreeVersionNotice.initStyle(StageStyle.UTILITY);
            stageShowFreeVersionNotice.show();
            stageShowFreeVersionNotice.setOnCloseRequest(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent onClosing) {
                    // Consuming the event stops the default close, so the controller's close path
                    // runs and closes this stage and the main window together.
                    onClosing.consume();//desativa o evento de fechar
                    ShowFreeVersionNoticeController.closeShowFreeVersionNotice();
                }
            });

        } catch (Exception e) {
            // A load or resource failure, such as a missing FXML or stylesheet, is caught here and
            // shown as an error dialog on the main stage.
            MyAlert.showErrorDialog(CSGuiMain.stageMain, "Error", e.getMessage());
        }

    }

}
