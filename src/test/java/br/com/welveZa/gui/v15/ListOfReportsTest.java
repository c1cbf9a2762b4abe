/*
 * Drives the history of reports and the report viewer on a running main window. @BeforeAll runs
 * one collusion study through CollusionStudyTest.runStudy and then restores that class's static
 * files and configuration. It then creates analysis folders named with PREFIX in the workspace,
 * each with chosen files and a set modification time, and opens the history through its button.
 * Tests act on the FX thread through MainWindow.onFx and read
 * ListOfReportsController.fileViewPage. filter, sort, page and the page links repeat what a user's
 * clicks do. waitFor covers the background loading of each row, and Dialogs records and answers
 * the message boxes.
 */
package br.com.welveZa.gui.v15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;

import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The history of reports and the report viewer, opened from the main window after the site refused the licence. Save,
 * Remove and Open stop at the free licence type; the export and the viewer are tried where the check lets them go
 * on (ListOfReportsController.exportReports, ViewHtmlReportController.loadWebPage).
 */
class ListOfReportsTest {

	/** The analysis folders these tests make in the workspace (removed before and after). */
	static final String PREFIX = "history-test-";

	/** The day of 25 analyses, the first at 2 %, the others at 3,5 %. */
	static final LocalDate PAGES = LocalDate.of(2001, 4, 2);

	@TempDir
	static Path dir;
	/** A collusion study of two essays, run as CollusionStudyTest runs them. */
	static Study study;

	@BeforeAll
	static void aStudyAndTheHistory() throws Exception {
		// The main window must be showing before its history button can be fired.
		MainWindow.start();
		// CollusionStudyTest's static files and configuration are saved, replaced for this study's
		// two essays, and put back afterwards. That class then still sees its own three files if
		// it runs later in the same JVM.
		List<String> files = new ArrayList<>(CollusionStudyTest.files);
		ConfigC configBase = CollusionStudyTest.configBase;
		CollusionStudyTest.files.clear();
		CollusionStudyTest.files.add(Files.writeString(dir.resolve("essay-anna.txt"), "Rivers shape the land.\n" + CollusionStudyTest.SHARED).toString());
		CollusionStudyTest.files.add(Files.writeString(dir.resolve("essay-bruno.txt"), CollusionStudyTest.SHARED + "\nThe end.").toString());
		// A clone of the window's configuration, so the study runs with the settings the main
		// window holds.
		CollusionStudyTest.configBase = CSGuiMain.configBase.clone();
		study = CollusionStudyTest.runStudy(SearchModeEnum.collusion, 0);
		CollusionStudyTest.files.clear();
		CollusionStudyTest.files.addAll(files);
		CollusionStudyTest.configBase = configBase;
		// Also run here, so folders left by an interrupted earlier run are gone before new ones
		// are made.
		removeOurFolders();
		// Four folders at noon on four consecutive days, used to check both bounds of the date
		// filter.
		for (int day = 9; day <= 12; day++)
			folder("day-" + day, LocalDate.of(2001, 3, day).atTime(12, 0), "analysis.info", "inputFileName=day-" + day + ".txt");
		// 25 folders on the PAGES day, one minute apart, so time order matches number order; %02d
		// makes the names sort the same way. page-01 stores 2 and the others "3,5", with a comma.
		for (int i = 1; i <= 25; i++)
			folder(String.format("page-%02d", i), PAGES.atTime(8, i), "analysis.info", "inputFileName=page-" + i + ".txt\ngreater-similarity=" + (i == 1 ? "2" : "3,5"));
		// Opens the history through the main window's button, as a user would.
		MainWindow.onFx(() -> { ((Button) CSGuiMain.stageMain.getScene().lookup("#btnMaListOfReports")).fire(); return null; });
	}

	@AfterAll
	static void removeOurFolders() throws Exception {
		// Only folders starting with PREFIX are deleted, so the study's own folder is left in the
		// workspace.
		for (File folder : new File(CSGuiMain.configBase.getWorkspace()).listFiles())
			if (folder.getName().startsWith(PREFIX)) new FileDAO().deleteDirectoryAndContent(folder.getPath());
	}

	@Test
	void theHistoryOpensOnTheLast30DaysWithTheStudyAndItsSimilarity() throws Exception {
		// Closing and reopening resets dates changed by earlier tests, so the defaults are what
		// gets checked.
		MainWindow.onFx(() -> {
			((Button) history().lookup("#btnClose")).fire();
			((Button) CSGuiMain.stageMain.getScene().lookup("#btnMaListOfReports")).fire();
			// The window opens on the range from 30 days ago to today.
			assertEquals(LocalDate.now().minusDays(30), ((DatePicker) history().lookup("#datePickerInitial")).getValue());
			assertEquals(LocalDate.now(), ((DatePicker) history().lookup("#datePickerFinal")).getValue());
			return null;
		});
		// studyRow filters the same range and waits until the row's similarity is loaded.
		ReportView row = studyRow();
		assertEquals("essay-anna.txt", row.getInputFileName());
		assertEquals(study.getGreaterSimilarity(), row.greaterSimilarityProperty().get());
		assertTrue(row.statusProperty().get().startsWith("success "), row.statusProperty().get());
	}

	@Test
	void beforeTheFirstAnalysisMakesTheWorkspaceTheHistoryOpensEmpty() throws Exception {
		// Renaming the workspace away makes the run look like a first start, before any analysis
		// has created the workspace.
		File workspace = new File(CSGuiMain.configBase.getWorkspace());
		File aside = new File(workspace.getPath() + "-aside");
		assertTrue(workspace.renameTo(aside));
		try {
			Dialogs.take();
			MainWindow.onFx(() -> {
				((Button) history().lookup("#btnClose")).fire();
				((Button) CSGuiMain.stageMain.getScene().lookup("#btnMaListOfReports")).fire();
				return null;
			});
			// Opening must raise no message box and list no rows.
			assertEquals(List.of(), Dialogs.take());
			assertEquals(List.of(), page());
		} finally {
			// finally puts the workspace back and reopens the history, so later tests find their
			// folders again.
			assertTrue(aside.renameTo(workspace));
			MainWindow.onFx(() -> {
				((Button) history().lookup("#btnClose")).fire();
				((Button) CSGuiMain.stageMain.getScene().lookup("#btnMaListOfReports")).fire();
				return null;
			});
		}
	}

	@Test
	void theDateFilterKeepsTheAnalysesOfItsDaysBothIncluded() throws Exception {
		// Both bounds are inclusive: a range of days 10 to 11 gives exactly those two folders,
		// while days 9 and 12 fall outside.
		assertEquals(Set.of(PREFIX + "day-10", PREFIX + "day-11"), Set.copyOf(folders(filter(LocalDate.of(2001, 3, 10), LocalDate.of(2001, 3, 11)))));
		// A null start means no lower bound; an end on day 9 keeps day-9 and drops day-10.
		List<String> fromTheStart = folders(filter(null, LocalDate.of(2001, 3, 9)));
		assertTrue(fromTheStart.contains(PREFIX + "day-9") && !fromTheStart.contains(PREFIX + "day-10"), fromTheStart.toString());
	}

	@Test
	void theHistoryShowsTwentyRowsAPageWithLinksToTheOthers() throws Exception {
		// The PAGES day holds the 25 page folders; sorting by date descending puts page-25 first.
		filter(PAGES, PAGES);
		sort(0, SortType.DESCENDING);
		List<ReportView> rows = page();
		// Twenty rows per page, so 25 rows split into pages of 20 and 5.
		assertEquals(20, rows.size());
		assertEquals(PREFIX + "page-25", rows.get(0).getAnalyzeFolder());
		// " off" marks a disabled link. On page 1 the backward links and the current page's number
		// are disabled.
		assertEquals(List.of("<< off", "< off", "1 off", "2", ">", ">> off"), pageLinks());

		MainWindow.onFx(() -> { pageLink(">").fire(); return null; });
		// Page 2 holds the last five in descending order, page-05 down to page-01; now the forward
		// links and "2" are disabled.
		assertEquals(List.of(PREFIX + "page-05", PREFIX + "page-04", PREFIX + "page-03", PREFIX + "page-02", PREFIX + "page-01"),
				folders(page()));
		assertEquals(List.of("<< off", "<", "1", "2 off", "> off", ">> off"), pageLinks());
	}

	/** Header clicks: ascending, descending, unsorted, ascending again; the rows go by time, not by the text shown (day first). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	void theDateColumnSortsTheAnalysesByTimeAcrossMonths() throws Exception {
		// The range runs from day 12 of the earlier month into the PAGES month. Text sorted day
		// first would mix the months, so rows must be ordered by time.
		filter(LocalDate.of(2001, 3, 12), PAGES);
		sort(0, SortType.DESCENDING);
		MainWindow.onFx(() -> {
			TableView table = (TableView) history().lookup("#tblListOfReports");
			TableColumn date = (TableColumn) table.getColumns().get(0);
			// Clearing the sort order and re-adding the column as ascending leaves the table in
			// the state the header clicks end in.
			table.getSortOrder().clear();
			date.setSortType(SortType.ASCENDING);
			table.getSortOrder().add(date);
			return null;
		});
		// In ascending order the earlier month's day-12 comes before page-01.
		assertEquals(List.of(PREFIX + "day-12", PREFIX + "page-01"), folders(page().subList(0, 2)));
	}

	/** Paging and sorting reuse a cell on other rows: only a value of 3 or more (a comma is a decimal point) shows red. */
	@Test
	void aSimilarityCellIsRedOnlyWhileItShowsThreePercentOrMore() throws Exception {
		// Similarities load in the background, so every one must be filled before the cells are
		// compared.
		List<ReportView> rows = filter(PAGES, PAGES);
		waitFor(() -> rows.stream().noneMatch(row -> row.greaterSimilarityProperty().get().isEmpty()));
		sort(0, SortType.DESCENDING);
		// Moving to page 2, changing the sort and returning to page 1 makes the table reuse cells
		// for other rows.
		MainWindow.onFx(() -> { pageLink(">").fire(); return null; });
		sort(0, SortType.ASCENDING);
		MainWindow.onFx(() -> { pageLink("1").fire(); return null; });
		// Gives the table time to lay out the reused cells before they are read.
		Thread.sleep(300);

		// Takes the non-empty cells of the similarity column. It adds " red" when the
		// suspectedToBeACopy class is present, then removes duplicates and sorts the texts.
		List<String> shown = MainWindow.onFx(() -> history().lookup("#tblListOfReports").lookupAll(".table-cell").stream()
				.map(node -> (TableCell<?, ?>) node)
				.filter(cell -> (Object) cell.getTableColumn().getCellFactory() instanceof TableCellFactoryRepGreaterSimilarity && !cell.isEmpty())
				.map(cell -> cell.getText() + (cell.getStyleClass().contains("suspectedToBeACopy") ? " red" : "")).distinct().sorted()
				.collect(Collectors.toList()));
		// 2 is below 3 and is not red; "3,5" read with a decimal comma is 3.5, above 3, and is
		// red.
		assertEquals(List.of("2%", "3,5% red"), shown);
	}

	/** What an analysis folder holds besides the full analysis-info file (CollusionStudyTest reads one). */
	@Test
	void theHistoryReadsWhatAnAnalysisFolderHolds() throws Exception {
		LocalDateTime time = LocalDate.of(2001, 5, 1).atTime(9, 0);
		// Each folder offers one source: an analysis.info of a study still processing, an older
		// view/report.info, only an HTML report, or nothing.
		folder("started", time, "analysis.info", "inputFileName=started.txt\nsearchMode=web\nsearchLevel=quick\nstatus=processing\nreport-version=4");
		folder("old", time, "view/report.info", "inputFileName=old.txt\ngreater-similarity=7\nstatus=success\ntotalTime=9 s");
		folder("html", time, "view/report.html", "<div id=\"cand__file1\"><a href='#'>from-html.txt</a></div>");
		folder("empty", time);
		List<ReportView> views = new ArrayList<>();
		for (String name : List.of("started", "old", "html", "empty"))
			views.add(new ReportView(views.size() + 1, PREFIX + name, 0L, false, false));
		new ThreadLoadFilename(new ArrayList<>(views)).start();
		// Waits until the fourth view, the empty folder, has a name.
		waitFor(() -> !views.get(3).getInputFileName().isEmpty());

		assertEquals("started.txt", views.get(0).getInputFileName());
		// The mode is shown translated, followed by " / " and the search level.
		assertEquals(Translator.trans("SearchModeEnum.web") + " / quick", views.get(0).searchModeProperty().get());
		// Without a greater-similarity entry the column stays empty.
		assertEquals("", views.get(0).greaterSimilarityProperty().get());
		assertEquals("processing", views.get(0).statusProperty().get());
		assertEquals(4, views.get(0).getReportVersion());
		assertEquals("old.txt", views.get(1).getInputFileName());
		assertEquals("7", views.get(1).greaterSimilarityProperty().get());
		assertEquals("success", views.get(1).statusProperty().get());
		// Without any info file, the name comes from the link inside the cand__file1 element of
		// the HTML report.
		assertEquals("from-html.txt", views.get(2).getInputFileName());
		assertTrue(views.get(2).reportHtmlExists());
		// With nothing to read, the folder name stands in as the input file name.
		assertEquals(PREFIX + "empty", views.get(3).getInputFileName());
	}

	@Test
	void saveRemoveAndOpenStopAtTheFreeLicenceType() throws Exception {
		ReportView row = studyRow();
		Dialogs.take();
		// NO is chosen so any confirmation is declined. finally restores OK_DONE for the other
		// tests.
		Dialogs.answer = ButtonData.NO;
		try {
			MainWindow.onFx(() -> {
				((TableView<?>) history().lookup("#tblListOfReports")).getSelectionModel().select(ListOfReportsController.fileViewPage.indexOf(row));
				((Button) history().lookup("#btnSave")).fire();
				((Button) history().lookup("#btnRemove")).fire();
				// Open is called directly on the controller with the row.
				ListOfReportsController.openViewHtmlReport(row);
				return null;
			});
		} finally {
			Dialogs.answer = ButtonData.OK_DONE;
		}
		// Each of the three actions shows the free-licence message exactly once, and no other box
		// appears.
		assertEquals(Collections.nCopies(3, Translator.trans("msg.featureNotAvailableForTheFreeLicense")), Dialogs.take());
		// The study folder still exists, so Remove deleted nothing, and Open created no viewer
		// stage.
		assertTrue(new File(study.getConfig().getStudyDir()).isDirectory());
		assertNull(ViewHtmlReport.stageViewHtmlReport);
	}

	@Test
	void behindTheCheckSaveWritesTheDecryptedPdfToTheChosenFile() throws Exception {
		ReportView row = studyRow();
		Path folder = Files.createDirectory(dir.resolve("chosen"));
		// The expected name joins the input file name and the report PDF name with a dash. It lies
		// in the folder set as last selected, where the dialog opens.
		File pdf = folder.resolve("essay-anna.txt-" + ConfigC.getReportPdfFileName()).toFile();
		CSGuiMain.configBase.setLastSelectedFolder(folder.toString());
		// exportReports blocks the FX thread on the native save dialog, so it is posted with
		// runLater rather than waited for.
		Platform.runLater(() -> ListOfReportsController.exportReports(FXCollections.observableArrayList(row), ListOfReports.stageListOfReports, true, false));
		pressEnterOnTheNativeFileChooserUntil(pdf);

		try (PDDocument document = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(document);
			// The saved file opens as a PDF and contains the other essay's name, so the plain
			// report was written.
			assertTrue(text.contains("essay-bruno.txt"), text);
		}
		// The folder chosen for saving is remembered as the last selected one.
		assertEquals(folder.toString(), CSGuiMain.configBase.getLastSelectedFolder());
	}

	@Test
	void behindTheCheckTheViewerShowsTheReportAndItsFontButtonsSizeItFrom10To300() throws Exception {
		ReportView row = studyRow();
		// Starting at 100 makes each step's result known.
		CSGuiMain.configBase.setViewFontSize(100);
		MainWindow.onFx(() -> { ViewHtmlReportController.loadWebPage(row, ListOfReports.stageListOfReports); return null; });
		// HyperLinkRedirectListenerReport sets this flag when the viewer's page load succeeds.
		waitFor(() -> ViewHtmlReportController.webviewContentIsLoaded);
		Scene viewer = ViewHtmlReport.stageViewHtmlReport.getScene();
		// The pair appears in the report as the two file names joined by " X ".
		assertTrue(this.<String>script("document.body.textContent").contains("essay-anna.txt X essay-bruno.txt"));
		String fontSize = "parseFloat(getComputedStyle(document.getElementById('content-candidates')).fontSize)";
		double before = this.<Number>script(fontSize).doubleValue();

		MainWindow.onFx(() -> { ((Button) viewer.lookup("#btnFontSizePlus")).fire(); return null; });
		// One press adds 10, from 100 to 110, and the content's computed font size grows by the
		// same factor of 1.1.
		assertEquals(110, CSGuiMain.configBase.getViewFontSize());
		assertEquals(before * 1.1, this.<Number>script(fontSize).doubleValue(), 0.01);

		// From 295 a press would reach 305, so the size stops at 300 and the plus button is
		// disabled at the limit.
		CSGuiMain.configBase.setViewFontSize(295);
		assertTrue(MainWindow.onFx(() -> { Button plus = (Button) viewer.lookup("#btnFontSizePlus"); plus.fire(); return plus.isDisable(); }));
		assertEquals(300, CSGuiMain.configBase.getViewFontSize());
		// From 15 a press would reach 5, so the size stops at the minimum of 10 and the minus
		// button is disabled.
		CSGuiMain.configBase.setViewFontSize(15);
		assertTrue(MainWindow.onFx(() -> { Button minus = (Button) viewer.lookup("#btnFontSizeMinus"); minus.fire(); return minus.isDisable(); }));
		assertEquals(10, CSGuiMain.configBase.getViewFontSize());

		// Put back to 100 so the stored setting does not carry into later tests.
		CSGuiMain.configBase.setViewFontSize(100);
		MainWindow.onFx(() -> { ((Button) viewer.lookup("#btnClose")).fire(); return null; });
		// Closing the viewer clears its static stage reference.
		assertNull(ViewHtmlReport.stageViewHtmlReport);
	}

	static Scene history() {
		return ListOfReports.stageListOfReports.getScene();
	}

	/** The rows of the first page once the dates are set and Filter pressed, with what each analysis folder holds. */
	static List<ReportView> filter(LocalDate from, LocalDate to) throws Exception {
		// The dates are set and Filter fired on the FX thread. The page is copied there too,
		// because that thread changes fileViewPage.
		List<ReportView> rows = MainWindow.onFx(() -> {
			((DatePicker) history().lookup("#datePickerInitial")).setValue(from);
			((DatePicker) history().lookup("#datePickerFinal")).setValue(to);
			((Button) history().lookup("#btnFilter")).fire();
			return new ArrayList<>(ListOfReportsController.fileViewPage);
		});
		// Names fill in the background; waiting for all of them keeps later reads from seeing
		// half-loaded rows.
		waitFor(() -> rows.stream().noneMatch(row -> row.getInputFileName().isEmpty()));
		return rows;
	}

	/** The study's row, the newest of the last 30 days. */
	static ReportView studyRow() throws Exception {
		filter(LocalDate.now().minusDays(30), LocalDate.now());
		sort(0, SortType.DESCENDING);
		// The study folder is found by name among the first page's rows; get() fails if it is not
		// on that page.
		ReportView row = page().stream().filter(view -> view.getAnalyzeFolder().equals(study.getConfig().getStudyName())).findFirst().get();
		waitFor(() -> !row.greaterSimilarityProperty().get().isEmpty());
		return row;
	}

	/** As a click on a column's header: the column sorts all the rows of the filter, the page is shown again. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void sort(int column, SortType sortType) throws Exception {
		MainWindow.onFx(() -> {
			TableView table = (TableView) history().lookup("#tblListOfReports");
			TableColumn sorted = (TableColumn) table.getColumns().get(column);
			// setAll drops any earlier sort columns, so this column alone decides the order.
			table.getSortOrder().setAll(List.of(sorted));
			sorted.setSortType(sortType);
			return null;
		});
	}

	static List<ReportView> page() throws Exception {
		return MainWindow.onFx(() -> new ArrayList<>(ListOfReportsController.fileViewPage));
	}

	static List<String> folders(List<ReportView> rows) {
		return rows.stream().map(ReportView::getAnalyzeFolder).collect(Collectors.toList());
	}

	static List<String> pageLinks() throws Exception {
		return MainWindow.onFx(() -> ((ToolBar) history().lookup("#toolBarPageLinks")).getItems().stream()
				.map(node -> ((Button) node).getText() + (node.isDisable() ? " off" : "")).collect(Collectors.toList()));
	}

	static Button pageLink(String label) {
		for (Node node : ((ToolBar) history().lookup("#toolBarPageLinks")).getItems())
			if (((Button) node).getText().equals(label)) return (Button) node;
		throw new IllegalArgumentException(label);
	}

	/**
	 * The arguments after the time alternate a relative path and its content. Parent folders are
	 * created, so a path such as "view/report.info" works.
	 */
	static void folder(String name, LocalDateTime time, String... pathsAndTexts) throws Exception {
		Path folder = Files.createDirectories(Path.of(CSGuiMain.configBase.getWorkspace(), PREFIX + name));
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			Path file = folder.resolve(pathsAndTexts[i]);
			Files.createDirectories(file.getParent());
			Files.writeString(file, pathsAndTexts[i + 1]);
		}
		// Set last, because writing files inside a folder updates the folder's modification time.
		folder.toFile().setLastModified(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	@SuppressWarnings("unchecked")
	<T> T script(String script) throws Exception {
		// The script runs in the viewer's engine on the FX thread. The cast is unchecked, so T
		// must match the result: String for text, Number for numbers.
		return MainWindow.onFx(() -> (T) ViewHtmlReportController.webViewHtmlReport_STATIC.getEngine().executeScript(script));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms for up to 20 s. The final assertion makes a timeout fail with the
		// condition still false.
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.call() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	/**
	 * Answers the native (GTK) save dialog the FX thread waits on, as a person pressing Enter on the name it offers.
	 * No window manager runs under Xvfb, so the keyboard stays with the last FX window: an AWT window shown and closed
	 * hands it back to the pointer, which rests on the dialog (it opens at the top left of the screen).
	 */
	static void pressEnterOnTheNativeFileChooserUntil(File written) throws Exception {
		Robot robot = new Robot();
		long end = System.currentTimeMillis() + 30_000;
		// Tries once a second until the file exists or 30 s have passed.
		while (!written.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(1000);
			// If a runLater task cannot finish within 500 ms, the FX thread is blocked, which is
			// taken as the dialog being open. Otherwise the loop waits again.
			CompletableFuture<Boolean> fxFree = new CompletableFuture<>();
			Platform.runLater(() -> fxFree.complete(true));
			try {
				fxFree.get(500, TimeUnit.MILLISECONDS);
				continue;
			} catch (java.util.concurrent.TimeoutException theDialogIsOpen) {
			}
			// The 20-by-20 frame sits at (1200, 900), away from the dialog, and the pointer then
			// moves to (200, 20), inside it.
			Frame frame = new Frame();
			frame.setBounds(1200, 900, 20, 20);
			frame.setVisible(true);
			Thread.sleep(300);
			frame.dispose();
			Thread.sleep(300);
			robot.mouseMove(200, 20);
			// Enter accepts the name the dialog offers.
			robot.keyPress(KeyEvent.VK_ENTER);
			robot.keyRelease(KeyEvent.VK_ENTER);
		}
		waitFor(() -> written.exists());
		// An empty FX task returns only once the FX thread is free, so the export has finished
		// before the file and the last folder are checked.
		MainWindow.onFx(() -> null);
	}
}
