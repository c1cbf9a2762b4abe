/*
 * Opens the HTML report window for one report as a JavaFX Application. The constructor stores the
 * report in a static field. start closes any window kept from an earlier call and builds a new
 * stage from ViewHtmlReport.fxml with the csGui.css stylesheet, a translated title and an icon. It
 * sizes and places that stage from the see-report values in the shared configuration, and hands
 * closing the window to ViewHtmlReportController.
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

/**
 * Camada de visualização para ViewHtmlReport.
 * 
 */
public class ViewHtmlReport extends Application {
	private final String FXML_FREE_VERSION_NOTICE = "ViewHtmlReport.fxml";
	/**
	 * Static, so it holds the report from the most recent constructor call, whichever instance
	 * made it.
	 */
	protected static ReportView reportView;
	protected static Stage stageViewHtmlReport;
	protected static Stage primaryStage;
	
	public ViewHtmlReport(ReportView reportView) {
		ViewHtmlReport.reportView = reportView;
	}
	
	@Override
	public void start(Stage primaryStage) {						
		try {
			// At most one stage is kept in the static field; an earlier one is closed before a new
			// one is made.
			if (stageViewHtmlReport != null)
				stageViewHtmlReport.close();			
			ViewHtmlReport.primaryStage = primaryStage;
			Parent root = FXMLLoader.load(getClass().getResource(FXML_FREE_VERSION_NOTICE));								
			Scene scene = new Scene(root);
			scene.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());
			stageViewHtmlReport = new Stage();
			stageViewHtmlReport.setTitle(Translator.trans("ViewHtmlReport.title"));
			stageViewHtmlReport.setScene(scene);
			stageViewHtmlReport.getIcons().add(MyImage.getImage("WelveZa.png"));						
			CSGuiMain.configStageSize(stageViewHtmlReport, CSGuiMain.configBase.getStageSeeReportWidth(), CSGuiMain.configBase.getStageSeeReportHeigth(), CSGuiMain.configBase.getStageSeeReportPosX(), CSGuiMain.configBase.getStageSeeReportPosY());
			stageViewHtmlReport.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent onClosing) {
					// Consumed so the window does not close by default; closing is left to the
					// controller.
					onClosing.consume();
					ViewHtmlReportController.closeViewHtmlReport();					
				}
			});				
		} catch(Exception ex) {
			// Load or setup errors are shown in a dialog owned by the given primaryStage, and the
			// stack trace is printed to standard output.
			MyAlert.showErrorDialog(primaryStage, Translator.trans("Error"), ex.getMessage());
			System.out.println(Arrays.toString(ex.getStackTrace()));
		}		
	}	
}
