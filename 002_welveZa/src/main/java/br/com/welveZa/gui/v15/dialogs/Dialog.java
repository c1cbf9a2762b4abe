/*
 * Opens a new window with the given title, built from dialog.fxml and styled with csGui.css, both
 * looked up relative to this class. If the FXML fails to load, the error is shown in a Swing
 * message box and no window opens. Each call creates a new Stage and replaces the one stored
 * before.
 */
package br.com.welveZa.gui.v15.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

public class Dialog {
    private Stage stageDialog;
    private final String FXML_REPORT_GEN = "dialog.fxml";
    
    /**
     * Exibe o diálogo com o título informado
     */
    public void showMessage(String title){
        
        Parent root2 = null;
        try {
            root2 = (Parent) FXMLLoader.load(getClass().getResource(FXML_REPORT_GEN));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "Error DS0001: " + ex.getMessage());
            return;
        }
        // Definição da CSS de estilo
        Scene scene2 = new Scene(root2);
        scene2.getStylesheets().add(getClass().getResource("csGui.css").toExternalForm());
        stageDialog= new Stage();
        
        stageDialog.setTitle(title);
        stageDialog.setScene(scene2);
        stageDialog.show();
    }

}
