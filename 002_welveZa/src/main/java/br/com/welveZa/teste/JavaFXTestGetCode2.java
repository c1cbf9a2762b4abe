package br.com.welveZa.teste;

import br.com.welveZa.gui.v15.cnt.WelveZaCntNew;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * Manual test started by <code>TesteInitJavaFX</code>: opens a JavaFX window showing the code of
 * this computer (<code>WelveZaCntNew.getCsUserCodeV2</code>).
 */
public class JavaFXTestGetCode2 extends Application {

	@Override
	public void start(Stage stage) {
		TextField txtCode = new TextField(WelveZaCntNew.getCsUserCodeV2());
		txtCode.setEditable(false);
		stage.setTitle("getCsUserCodeV2");
		stage.setScene(new Scene(txtCode, 400, 40));
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}

}
