/*
 * Opens the reports list window from an FXML layout, with the shared stylesheet and the
 * application icon, sized and placed from CSGuiMain's configuration. The window is kept in the
 * static stageListOfReports, and a second start closes the previous window first. Closing is
 * handed entirely to ListOfReportsController.closeListOfReports. Any failure is shown as an error
 * dialog over the main stage, and its stack trace is printed to standard output.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import java.util.Arrays;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ListOfReports extends Application {

    protected static Stage stageListOfReports;

    private final String FXML_FREE_VERSION_NOTICE = "ListOfReports.fxml";

    @Override
    public void start(Stage primaryStage) throws Exception {
        try {
            if (stageListOfReports != null) {
                stageListOfReports.close();
            }
            Parent root = FXMLLoader.load(getClass().getResource(FXML_FREE_VERSION_NOTICE));
            Scene scene = new Scene(root);
            scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());

            // No modality or owner is set, so the main window stays usable while this one is open.
            stageListOfReports = new Stage();
            stageListOfReports.setTitle(Translator.trans("ListOfReports.title"));
            stageListOfReports.setScene(scene);
            stageListOfReports.getIcons().add(MyImage.getImage("WelveZa.png"));
            CSGuiMain.configStageSize(stageListOfReports,
                    CSGuiMain.configBase.getStageReportsWidth(),
                    CSGuiMain.configBase.getStageReportsHeigth(),
                    CSGuiMain.configBase.getStageReportsPosX(),
                    CSGuiMain.configBase.getStageReportsPosY());
            stageListOfReports.show();

            stageListOfReports.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent onClosing) {
                    // Consuming the request stops JavaFX from closing the window on its own; the
                    // window closes only if closeListOfReports closes it.
                    onClosing.consume();
                    ListOfReportsController.closeListOfReports();
                }
            });

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiMain.stageMain, 
                    Translator.trans("Error"),
                    e.getMessage());
            System.out.println(Arrays.toString(e.getStackTrace()));
        }
    }
}
