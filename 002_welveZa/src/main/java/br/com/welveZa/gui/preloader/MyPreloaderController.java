/*
 * Sets up the splash screen when its layout loads: it fills the splash and logo image views, loads
 * the system-name font and shows the version, then exposes the progress label through the static
 * label field.
 */
package br.com.welveZa.gui.preloader;

import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.gui.v15.icons.MyImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.text.Font;

public class MyPreloaderController implements Initializable {

	@FXML
	private Label progress;

	@FXML
	private Label systemName;

	/**
	 * Set only by initialize, and MyPreloader writes the percentage text into it, so it stays null
	 * until the layout has loaded.
	 */
	public static Label label;

	@FXML
	private ImageView imageViewLogo;

	@FXML
	private ImageView imageViewSplash;

	@FXML
	private Label lbVersion;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		label = progress;
		imageViewSplash.setImage((new MyImage().getImage("WelveZa-Splash.png")));
		imageViewLogo.setImage((new MyImage().getImage("WelveZa.png")));
		// The logo image is loaded but kept hidden, so only the splash image is seen.
		imageViewLogo.setVisible(false);

		//define o nome do aplicativo no Splash
		String fontPath = "MuseoSans-900.otf";
		double fontSize = 43;
		Font font = null;
		try (InputStream fontStream = this.getClass().getResourceAsStream(fontPath)) {
			font = Font.loadFont(fontStream, fontSize);
		} catch (IOException e) {
			// Only closing the stream can fail here; the font already loaded is kept.
		}
		systemName.setFont(font);
		lbVersion.setText("Version " + ConfigC.getVersion());
	}
}
