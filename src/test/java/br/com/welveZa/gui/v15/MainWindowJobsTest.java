package br.com.welveZa.gui.v15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import searchengine.SearchEngineServer;

/**
 * The main window's buttons and menu items on the real window, with the site refusing the licence. The jobs that
 * lie behind the licence check begin where the check lets them go on: rows from addNewAnalysis_, studies from
 * ProcessManager.start.
 */
class MainWindowJobsTest {

	static final String TEXT = "Glaciers carve deep valleys through ancient granite mountains. Meltwater streams carry fine "
			+ "sediment toward distant coastal plains. Scientists measure annual retreat using satellite imagery and field surveys.";

	@TempDir
	Path dir;

	@BeforeAll
	static void openTheWindow() throws Exception {
		MainWindow.start();
	}

	@BeforeEach
	void emptyList() throws Exception {
		waitFor(() -> !CSGuiMain.processManager.isProcessing());
		MainWindow.onFx(() -> { CSGuiMain.inputFileList.clear(); return null; });
		Dialogs.take();
	}

	@AfterEach
	void answerOk() {
		Dialogs.answer = ButtonData.OK_DONE;
	}

	@Test
	void addFilesAndAddLinkAnswerWithTheLicenceCheckAndAddNothing() throws Exception {
		fire("#btnMaAddFile_UI");
		fire("#btnMaAddLink");

		List<String> messages = Dialogs.take();
		List<String> atTheCheck = List.of(Translator.trans("internet.accessTest.noAccess"), Translator.trans("msg.programSiteNotAvailable"));
		assertEquals(2, messages.stream().filter(atTheCheck::contains).count(), messages.toString());
		assertTrue(CSGuiMain.inputFileList.isEmpty());
		assertNull(CSGuiInputFileLink.stageInputLink);
	}

	@Test
	void behindTheCheckEachFileBecomesARow() throws Exception {
		Path a = Files.writeString(dir.resolve("a.txt"), TEXT), b = Files.writeString(dir.resolve("b.txt"), TEXT);
		add(a, b, a);

		assertEquals(2, CSGuiMain.inputFileList.size());
		for (int i = 0; i < 2; i++) {
			InputFileView row = CSGuiMain.inputFileList.get(i);
			assertEquals(i + 1, row.getAnalysisCounter());
			assertEquals(StudyStatusEnum.waitingToProcess, row.getStudy().getStatus());
			assertEquals(InputFileEnum.FILE, row.getStudy().getInputFile().getInputFileType());
		}
		assertFalse(this.<Button>node("#btnMaStart_UI").isDisable());
	}

	@Test
	void theLinkDialogStopsAtTheFileLimitOfTheRefusedLicence() throws Exception {
		Dialogs.answer = ButtonData.NO;
		MainWindow.onFx(() -> {
			new CSGuiInputFileLink(CSGuiMain.configBase).start(CSGuiMain.stageMain);
			Scene dialog = CSGuiInputFileLink.stageInputLink.getScene();
			((TextField) dialog.lookup("#txInputLink")).setText("not a link");
			((Button) dialog.lookup("#btnInputLink")).fire();
			return null;
		});

		List<String> messages = Dialogs.take();
		assertTrue(messages.stream().anyMatch(m -> m.contains(Translator.trans("msg.addFiles.aboutLicensePro"))), messages.toString());
		assertNull(CSGuiInputFileLink.stageInputLink);
		assertTrue(CSGuiMain.inputFileList.isEmpty());
	}

	/** The rules on two files in collusion and on a main file in one-against-all come after the licence check. */
	@Test
	void startRefusesABadEmailThenStopsAtTheLicenceCheck() throws Exception {
		mode(0);
		add(Files.writeString(dir.resolve("a.txt"), TEXT));
		TextField email = node("#txtMaUserEmail");

		MainWindow.onFx(() -> { email.setText(" Ana at Example "); return null; });
		fire("#btnMaStart_UI");
		assertTrue(Dialogs.take().contains(Translator.trans("gui.run.userEmailInvalid")));
		assertEquals("anaatexample", email.getText());

		MainWindow.onFx(() -> { email.setText(" Ana@Example.com "); return null; });
		fire("#btnMaStart_UI");
		List<String> messages = Dialogs.take();
		assertTrue(messages.contains(Translator.trans("internet.accessTest.noAccess")) || messages.contains(Translator.trans("msg.programSiteNotAvailable")), messages.toString());
		assertEquals("ana@example.com", email.getText());
		assertFalse(CSGuiMain.processManager.isProcessing());
		assertEquals(StudyStatusEnum.waitingToProcess, CSGuiMain.inputFileList.get(0).getStudy().getStatus());
	}

	@Test
	void aRunningStudyFillsTheProgressAndTheLogThenTheReportOpens() throws Exception {
		Path docs = Files.createDirectory(dir.resolve("docs"));
		Files.writeString(docs.resolve("shares.html"), "<html><head><meta charset=\"utf-8\"></head><body><p>" + TEXT + "</p></body></html>");
		SearchEngineServer engine = new SearchEngineServer(0, docs.toFile());
		mode(0);
		add(Files.writeString(dir.resolve("essay.txt"), TEXT));
		PropertyValueC siteAnswer = new PropertyValueC();
		siteAnswer.put("se_li_local", "http://localhost:" + engine.getPort() + "/search?q=$(q)");
		ConfigC.setEnginesList(ConfigC.getConfiguredEngines(siteAnswer));
		Dialogs.answer = ButtonData.YES;

		MainWindow.onFx(() -> { CSGuiMain.processManager.start("ana@example.com"); CSGuiMain.updateControls(); return null; });
		InputFileView row = CSGuiMain.inputFileList.get(0);
		boolean logShown = false;
		for (long end = System.currentTimeMillis() + 120_000; row.getStudy().getStatus() != StudyStatusEnum.success && System.currentTimeMillis() < end; Thread.sleep(200))
			logShown |= MainWindow.onFx(() -> this.<TextArea>node("#txaMaProcess_UI") != null && !this.<TextArea>node("#txaMaProcess_UI").getText().isEmpty());
		waitFor(() -> ViewHtmlReport.stageViewHtmlReport != null && ViewHtmlReport.stageViewHtmlReport.isShowing() && "100.0%".equals(row.getProgress()));
		engine.stop();

		assertTrue(logShown);
		assertEquals("Ok", row.getStatus());
		assertEquals("100", row.getChanceOfPlagiarism());
		assertTrue(Dialogs.take().contains(Translator.trans("runSearch.finalMessageOneStudy")));
		MainWindow.onFx(() -> { ((Button) ViewHtmlReport.stageViewHtmlReport.getScene().lookup("#btnClose")).fire(); return null; });
	}

	@Test
	void stopCancelsTheRunningStudy() throws Exception {
		try (ServerSocket silent = runAStudyThatWaits()) {
			Dialogs.answer = ButtonData.YES;
			fire("#btnMaStop_UI");

			Study study = CSGuiMain.inputFileList.get(0).getStudy();
			assertEquals(StudyStatusEnum.canceled, study.getStatus());
			assertEquals(Translator.trans("search_canceled_by_user"), study.getConfig().getFinalMessage());
			assertFalse(CSGuiMain.processManager.isProcessing());
			assertTrue(this.<Button>node("#btnMaStop_UI").isDisable());
			silent.close();
			waitFor(study::reportWasSentToScholar);
		}
	}

	@Test
	void removeAsksBeforeItCancelsARunningStudyAndRenumbersTheRows() throws Exception {
		try (ServerSocket silent = runAStudyThatWaits()) {
			add(Files.writeString(dir.resolve("idle.txt"), TEXT));
			InputFileView running = CSGuiMain.inputFileList.get(0), idle = CSGuiMain.inputFileList.get(1);
			Dialogs.answer = ButtonData.NO;
			MainWindow.onFx(() -> { ((Button) cell(8, 0).getGraphic()).fire(); return null; });
			assertEquals(List.of(Translator.trans("gui.search.oneFile.confirmCancel.msg")), Dialogs.take());
			assertTrue(running.getStudy().isProcessing() && CSGuiMain.inputFileList.contains(running));

			Dialogs.answer = ButtonData.YES;
			MainWindow.onFx(() -> { ((Button) cell(8, 0).getGraphic()).fire(); return null; });
			assertEquals(List.of(Translator.trans("gui.search.oneFile.confirmCancel.msg")), Dialogs.take());
			assertEquals(StudyStatusEnum.canceled, running.getStudy().getStatus());
			assertEquals(List.of(idle), CSGuiMain.inputFileList);
			assertEquals(1, idle.getAnalysisCounter());
			MainWindow.onFx(() -> { ((Button) cell(8, 0).getGraphic()).fire(); return null; });
			assertTrue(CSGuiMain.inputFileList.isEmpty() && Dialogs.take().isEmpty());
			silent.close();
			List<String> messages = new ArrayList<>();
			waitFor(() -> messages.addAll(Dialogs.take()) && messages.contains(Translator.trans("runSearch.finalMessageUnsuccessfully")));
		}
	}

	@Test
	void clearEmptiesTheList() throws Exception {
		add(Files.writeString(dir.resolve("a.txt"), TEXT));
		fire("#btnMaClear");
		assertTrue(CSGuiMain.inputFileList.isEmpty());
	}

	@Test
	void openOnARowNotYetAnalysedSaysSo() throws Exception {
		add(Files.writeString(dir.resolve("a.txt"), TEXT));
		MainWindow.onFx(() -> {
			cell(7, 0).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
			return null;
		});
		assertEquals(List.of(Translator.trans("msg.this_file_has_not_yet_been_researched")), Dialogs.take());
	}

	@Test
	void theMainFileRadioMarksOneRow() throws Exception {
		mode(1);
		add(Files.writeString(dir.resolve("a.txt"), TEXT), Files.writeString(dir.resolve("b.txt"), TEXT));
		for (int pick : new int[] { 1, 0 }) {
			MainWindow.onFx(() -> {
				TableCell<?, ?> cell = cell(2, pick);
				((RadioButton) cell.getGraphic()).fire();
				cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
				return null;
			});
			assertTrue(CSGuiMain.inputFileList.get(pick).getIsMainFile());
			assertFalse(CSGuiMain.inputFileList.get(1 - pick).getIsMainFile());
		}
	}

	@Test
	void theSearchModeComboSetsTheModeAndTrimsTheListToTheLicence() throws Exception {
		mode(0);
		add(Files.writeString(dir.resolve("a.txt"), TEXT));
		TableView<?> table = node("#tbMaInputFiles");
		assertFalse(table.getColumns().get(2).isVisible());

		MainWindow.onFx(() -> { CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().select(1); return null; });
		assertEquals(SearchModeEnum.collusionOneXAll, CSGuiMain.configBase.getSearchMode());
		assertTrue(table.getColumns().get(2).isVisible());
		assertTrue(CSGuiMain.inputFileList.isEmpty());
	}

	@Test
	void encryptThenDecryptGivesTheTextBack() throws Exception {
		CSGuiMain.updateControls();
		List<String> texts = MainWindow.onFx(() -> {
			List<String> seen = new ArrayList<>();
			this.<Button>node("#btnMaEncrypt").fire();
			TextArea area = node("#txaMaProcess_UI");
			area.setText("Só um texto: 42");
			this.<Button>node("#btnMaEncrypt").fire();
			seen.add(area.getText());
			this.<Button>node("#btnMaDecrypt").fire();
			seen.add(area.getText());
			area.setText("plain words");
			this.<Button>node("#btnMaDecrypt").fire();
			seen.add(area.getText());
			return seen;
		});
		assertNotEquals("Só um texto: 42", texts.get(0));
		assertEquals("Só um texto: 42", texts.get(1));
		assertEquals("plain words", texts.get(2));
		List<String> messages = Dialogs.take();
		assertTrue(messages.size() == 1 && messages.get(0).startsWith("Erro ao tentar descriptografar"), messages.toString());
	}

	@Test
	void deleteHistoryReloadsTheSettingsAndKeepsTheLicenceKey() throws Exception {
		Path userFile = Path.of(ConfigC.get_PATH_CONFIG_FILE_NAME_USER());
		MainWindow.onFx(() -> {
			CSGuiMain.configBase.setLicenseKey("kept-key");
			CSGuiMain.configBase.setLastSelectedFolder(dir.toString());
			CSGuiMain.configBase.updateTheConfigFile();
			return null;
		});
		menuItem("mnItMaDeleteHistory");

		String saved = Files.readString(userFile);
		Files.delete(userFile);
		assertTrue(saved.contains("licenseKey=kept-key") && !saved.contains(dir.toString()), saved);
		assertEquals("kept-key", CSGuiMain.configBase.getLicenseKey());
		assertTrue(Dialogs.take().contains(Translator.trans("cs.removeHistory.success")));
	}

	/** On this OS no browser is found: the code warns and opens the option where one is set. */
	@Test
	void helpWithNoBrowserFoundWarnsAndOpensTheBrowserOption() throws Exception {
		menuItem("mnItMaHelp");

		assertTrue(Dialogs.take().contains(Translator.trans("erro_when_try_open_in_browser.WithoutDefault")));
		assertEquals("tabOpGeneral", MainWindow.onFx(() -> {
			String tab = ((TabPane) CSGuiOptions.stageOptions.getScene().lookup("#tabPaneOp")).getSelectionModel().getSelectedItem().getId();
			CSGuiOptions.stageOptions.close();
			return tab;
		}));
	}

	@Test
	void checkForUpdatesWithTheSiteRefusingSaysItCouldNotCheck() throws Exception {
		menuItem("mnItMaCFU");
		List<String> messages = new ArrayList<>();
		waitFor(() -> messages.addAll(Dialogs.take()) && messages.contains(Translator.trans("msg.unable_to_check_the_updates")));
	}

	@Test
	void aboutShowsTheVersion() throws Exception {
		menuItem("mnItMaAbout");
		String about = Dialogs.take().get(0);
		assertTrue(about.contains(Translator.trans("version") + ": " + CSGuiMain.configBase.getWelveZaVersion()), about);
	}

	/** A web study of a link whose server takes the request and never answers, so it stays in its download. */
	private ServerSocket runAStudyThatWaits() throws Exception {
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		mode(0);
		MainWindow.onFx(() -> {
			CSGuiMain.addNewAnalysis_("http://localhost:" + silent.getLocalPort() + "/essay.html", InputFileEnum.LINK);
			CSGuiMain.processManager.start("ana@example.com");
			CSGuiMain.updateControls();
			return null;
		});
		Study study = CSGuiMain.inputFileList.get(CSGuiMain.inputFileList.size() - 1).getStudy();
		waitFor(() -> study.getStatus() == StudyStatusEnum.downloadingInputfile);
		return silent;
	}

	private void mode(int index) throws Exception {
		MainWindow.onFx(() -> {
			CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().clearSelection();
			CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().select(index);
			return null;
		});
	}

	private void add(Path... files) throws Exception {
		MainWindow.onFx(() -> {
			for (Path file : files)
				CSGuiMain.addNewAnalysis_(file.toString(), InputFileEnum.FILE);
			return null;
		});
		MainWindow.onFx(() -> null);
	}

	@SuppressWarnings("unchecked")
	private <T extends Node> T node(String id) {
		return (T) CSGuiMain.stageMain.getScene().lookup(id);
	}

	private void fire(String id) throws Exception {
		MainWindow.onFx(() -> { this.<ButtonBase>node(id).fire(); return null; });
		MainWindow.onFx(() -> null);
	}

	private void menuItem(String id) throws Exception {
		MainWindow.onFx(() -> {
			for (Menu menu : this.<MenuBar>node(".menu-bar").getMenus())
				for (MenuItem item : menu.getItems())
					if (id.equals(item.getId())) item.fire();
			return null;
		});
	}

	/** The cell of the table's column (in the order initTableInputFile adds them) on a row; on the FX thread. */
	private TableCell<?, ?> cell(int column, int row) {
		TableView<?> table = node("#tbMaInputFiles");
		table.layout();
		for (Node node : table.lookupAll(".table-cell")) {
			TableCell<?, ?> cell = (TableCell<?, ?>) node;
			if (cell.getTableColumn() == table.getColumns().get(column) && cell.getIndex() == row) return cell;
		}
		throw new AssertionError("no cell " + column + "," + row);
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(100))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}
}
