package br.com.welveZa.gui.v15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

class MainWindowTest {

	@Test
	void theMainWindowOpensAfterTheRefusedLicence() throws Exception {
		MainWindow.start();
		List<String> messages = MainWindow.startMessages;
		assertTrue(messages.stream().anyMatch(m -> m.contains("The return from validation is null")), messages.toString());

		MainWindow.onFx(() -> {
			Scene scene = CSGuiMain.stageMain.getScene();
			assertTrue(CSGuiMain.stageMain.isShowing());
			assertNotNull(scene.lookup("#btnMaAddFile_UI"));
			assertEquals("Start", ((Button) scene.lookup("#btnMaStart_UI")).getText());
			assertEquals(3, ((ComboBox<?>) scene.lookup("#cbbMaSearchMode")).getItems().size());
			assertTrue(((TableView<?>) scene.lookup("#tbMaInputFiles")).getColumns().size() >= 7);
			return null;
		});
	}
}
