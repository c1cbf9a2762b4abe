/*
 * Drives the options window through its own controls on the JavaFX thread via MainWindow.onFx,
 * once MainWindow.start has run, and checks the outcome both in the live CSGuiMain state and in a
 * fresh ConfigC loaded from the settings files. Dialogs.take is called before each scenario to
 * drop messages raised earlier, and again afterwards to assert exactly which dialogs the scenario
 * raised. The press helper fails with the control's id when that control is disabled, instead of
 * firing it without effect. The test that changes the saved mode and language puts web mode and
 * the first language back in a finally block.
 */
package br.com.welveZa.gui.v15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Translator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * The options window opened from the main window, as a person uses it.
 */
class OptionsWindowTest {

	@Test
	void theLevelAndEmailSavedInTheWindowComeBackFromTheSettingsFile() throws Exception {
		MainWindow.start();
		Dialogs.take();
		MainWindow.onFx(() -> {
			// The window opens on the normal level, so the later check can tell the detailed
			// level's chunk counts apart from the ones shown on opening.
			CSGuiMain.configBase.setSearchLevel("normal");
			((MenuBar) CSGuiMain.stageMain.getScene().lookup(".menu-bar")).getMenus().stream().flatMap(m -> m.getItems().stream())
					.filter(item -> "mnItMaOptions".equals(item.getId())).findFirst().get().fire();
			Scene options = CSGuiOptions.stageOptions.getScene();
			List<Tab> tabs = ((TabPane) options.lookup("#tabPaneOp")).getTabs();
			assertEquals(6, tabs.size());
			// Without restricted access the restricted tab (with the engines) is disabled and the custom level hidden.
			assertTrue(tabs.stream().filter(tab -> "tabOpRestrict".equals(tab.getId())).findFirst().get().isDisable());
			assertFalse(options.lookup("#rbOpLevelCustom").isVisible());

			press(options, "rbOpChangeSModelWS");
			press(options, "rbOpLevelDetailed");
			((TextField) options.lookup("#txOpUserEmailDefault")).setText(" Ana@Example.com");
			TextField threads = (TextField) options.lookup("#txOpNumTheardDown");
			threads.setText("25");
			// The field does not keep 25: it reads back 10, which is also the thread count found
			// in the saved file.
			assertEquals("10", threads.getText());
			press(options, "btnOpSave");

			// A successful save closes the window and clears the static stage reference.
			assertNull(CSGuiOptions.stageOptions);
			// The address was typed with a leading space and capitals; it arrives in the main
			// window trimmed and lower-cased.
			assertEquals("ana@example.com", CSGuiMain.txtMaUserEmail_STATIC.getText());
			// Choosing the web radio button in the options moves the main window's mode combo to
			// its web index.
			assertEquals(CSGuiMain.cbbMaSearchMode_WEB, CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex());
			return null;
		});
		assertEquals(List.of(), Dialogs.take());

		// A new ConfigC loading from disk shows the values reached the settings file, not only the
		// in-memory configBase.
		ConfigC saved = new ConfigC();
		saved.loadConfig();
		assertEquals("detailed", saved.getSearchLevel());
		assertEquals(SearchModeEnum.web, saved.getSearchMode());
		assertEquals("ana@example.com", saved.getUserEmailDefault());
		// The search runs with the chunk counts of the level chosen, not of the one shown when the window opened.
		assertEquals(saved.getQtdChunksToWebSearch_detailed(), saved.getQtdChunksToWebSearch());
		assertEquals(saved.getQtdChunksToWebSearchMax_detailed(), saved.getQtdChunksToWebSearchMax());
		assertEquals(10, saved.getWSnumberOfThreadsDownload());
	}

	@Test
	void aModeSavedTogetherWithAnotherLanguageStaysTheSearchMode() throws Exception {
		MainWindow.start();
		Dialogs.take();
		try {
			MainWindow.onFx(() -> {
				// Collusion, all against all (the combo's third item).
				CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().select(2);
				// Language index 1 is what loadConfig later reads back as pt_br.
				saveOptions("rbOpChangeSModelWS", 1);
				assertEquals(SearchModeEnum.web, CSGuiMain.configBase.getSearchMode());
				assertEquals(CSGuiMain.cbbMaSearchMode_WEB, CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex());
				return null;
			});
			ConfigC saved = new ConfigC();
			saved.loadConfig();
			assertEquals(SearchModeEnum.web, saved.getSearchMode());
			assertEquals("pt_br", saved.getLanguage());
			// Relabelling the combo passes through no selection, which is web: another mode must stay too.
			MainWindow.onFx(() -> saveOptions("rbOpChangeSModelColAllXAll", 0));
			assertEquals(SearchModeEnum.collusion, CSGuiMain.configBase.getSearchMode());
			assertEquals(2, CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex());
		} finally {
			// Restores web mode and the first language even when an assertion fails, so later
			// tests do not start in collusion mode or in the other language.
			MainWindow.onFx(() -> saveOptions("rbOpChangeSModelWS", 0));
		}
		assertEquals(List.of(), Dialogs.take());
	}

	/**
	 * Returns Void so it can serve directly as the callable body of MainWindow.onFx; it opens the
	 * options, sets mode and language, then saves.
	 */
	private static Void saveOptions(String searchModeId, int languageIndex) {
		CSGuiMain.openOptions_(null, null);
		Scene options = CSGuiOptions.stageOptions.getScene();
		press(options, searchModeId);
		((ComboBox<?>) options.lookup("#cbbOpUiLanguage")).getSelectionModel().select(languageIndex);
		press(options, "btnOpSave");
		return null;
	}

	@Test
	void cancelAfterARefusedSaveLeavesTheSettingsAsTheyWere() throws Exception {
		MainWindow.start();
		ConfigC before = CSGuiMain.configBase.clone();
		File userFile = new File(ConfigC.get_PATH_CONFIG_FILE_NAME_USER());
		// Null stands for "no user file", so the final comparison also covers a save that would
		// have created the file.
		String fileBefore = userFile.exists() ? Files.readString(userFile.toPath()) : null;
		Dialogs.take();
		MainWindow.onFx(() -> {
			((Button) CSGuiMain.stageMain.getScene().lookup("#btnMaOptions")).fire();
			Scene options = CSGuiOptions.stageOptions.getScene();
			press(options, "rbOpChangeSModelWS");
			// Always picks a level other than the current one, so a change that leaked into
			// configBase would show.
			press(options, "quick".equals(before.getSearchLevel()) ? "rbOpLevelDetailed" : "rbOpLevelQuick");
			((TextField) options.lookup("#txOpUserEmailDefault")).setText("not an e-mail");
			press(options, "btnOpSave");
			// The invalid e-mail makes the save refuse and leave the window open.
			assertNotNull(CSGuiOptions.stageOptions);
			press(options, "btnOpCancel");
			assertNull(CSGuiOptions.stageOptions);
			return null;
		});

		// Exactly one dialog, the translated invalid-email message; the cancel afterwards raises
		// none.
		assertEquals(List.of(Translator.trans("saveOptions.userEmailInvalid")), Dialogs.take());
		assertEquals(before.getSearchMode(), CSGuiMain.configBase.getSearchMode());
		assertEquals(before.getSearchLevel(), CSGuiMain.configBase.getSearchLevel());
		assertEquals(before.getUserEmailDefault(), CSGuiMain.configBase.getUserEmailDefault());
		// The user settings file is byte for byte what it was before the refused save, or still
		// absent.
		assertEquals(fileBefore, userFile.exists() ? Files.readString(userFile.toPath()) : null);
	}

	@Test
	void aMalformedKeyAndAKeyTheSiteRefusesEachGetTheirMessage() throws Exception {
		MainWindow.start();
		String keyBefore = CSGuiMain.configBase.getLicenseKey();
		Path programFile = Path.of(ConfigC.get_PATH_CONFIG_FILE_NAME_PROGRAM());
		String programFileBefore = Files.readString(programFile);
		Dialogs.take();
		List<List<String>> messages = MainWindow.onFx(() -> {
			CSGuiMain.openOptions_(null, null);
			Scene options = CSGuiOptions.stageOptions.getScene();
			TextField key = (TextField) options.lookup("#txLKLicenseKey");
			// Twenty-five characters with hyphens: rejected before any request, with the
			// invalid-key message.
			key.setText("abcde-12345-fghij-67890-k");
			press(options, "btnLKSaveTheKey");
			// Taken inside the FX callback so the two dialogs are kept apart: one list per key.
			List<String> malformed = Dialogs.take();
			// Well formed: it goes to the site (the licence server, on this machine), which refuses it.
			key.setText("abcde12345fghij67890klmno");
			press(options, "btnLKSaveTheKey");
			List<String> refused = Dialogs.take();
			press(options, "btnOpCancel");
			return List.of(malformed, refused);
		});

		assertEquals(List.of(Translator.trans("gui.options.msg.key.invalid")), messages.get(0));
		// A single dialog whose text carries the connection failure.
		assertEquals(1, messages.get(1).size(), messages.get(1).toString());
		assertTrue(messages.get(1).get(0).contains("Connection refused"), messages.get(1).toString());
		// Neither attempt replaced the key in memory or rewrote the program settings file.
		assertEquals(keyBefore, CSGuiMain.configBase.getLicenseKey());
		assertEquals(programFileBefore, Files.readString(programFile));
	}

	private static void press(Scene scene, String id) {
		Node node = scene.lookup("#" + id);
		// The id is the failure message, naming the disabled control.
		assertFalse(node.isDisabled(), id);
		((ButtonBase) node).fire();
	}
}
