/*
 * Runs collusion studies end to end through ProcessManager.start on three small text files. Two of
 * them share a sentence and the third shares nothing. The tests check the comparison rows, the
 * HTML and PDF reports and the analysis-info file that the history reads back. The all-against-all
 * study runs once in runAllAgainstAll and is read by several tests. runStudy builds a study as the
 * main window does and polls until the process manager stops. pdfText copies the encrypted PDF so
 * it can be read. The static files and configBase are also swapped and restored by
 * ListOfReportsTest.
 */
package br.com.welveZa.gui.v15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.builderDisplay2.ReportCreateInfo;
import br.com.welveZa.common.bo.RunExe;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.main.ProcessManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.web.WebEngine;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Collusion studies (the files a user added compared with each other) from ProcessManager.start, behind the
 * licence check, built as the main window builds them (CSGuiMain.runSearch).
 */
class CollusionStudyTest {

	/**
	 * The "<" inside the shared sentence forces the HTML report to escape it and the PDF to keep
	 * it literal.
	 */
	static final String SHARED = "Students copy when x < y holds for every pair of essays, and nobody cites the source they used.";

	@TempDir
	static Path dir;
	static ConfigC configBase;
	static List<String> files = new ArrayList<>();
	/** The all-against-all study of the three files, run once. */
	static Study allAgainstAll;

	@BeforeAll
	static void runAllAgainstAll() throws Exception {
		try {
			// Platform.startup throws IllegalStateException if the toolkit is already running, as
			// when another test class in the same JVM started it; that case is ignored.
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
		}
		configBase = new ConfigC();
		configBase.loadConfig();
		// The translator is loaded before any study runs, so messages and report texts are
		// translated.
		Translator.changeTranslator(configBase.getInterLangPath());
		// Code that reads CSGuiMain.configBase sees this same configuration.
		CSGuiMain.configBase = configBase;
		// The two essays share SHARED and the recipe shares nothing, so the anna–bruno pair must
		// score highest.
		files.add(Files.writeString(dir.resolve("essay-anna.txt"), "Rivers shape the land over long ages.\n" + SHARED + "\nThat is why teachers check.").toString());
		files.add(Files.writeString(dir.resolve("essay-bruno.txt"), "My essay begins with another thought entirely.\n" + SHARED).toString());
		files.add(Files.writeString(dir.resolve("recipe.txt"), "Boil the pasta, stir in tomato sauce, and add fresh basil before serving.").toString());
		// In collusion mode no file is marked as main, so row 0 here only supplies the view that
		// gets the study.
		allAgainstAll = runStudy(SearchModeEnum.collusion, 0);
	}

	@Test
	void allAgainstAllComparesEachPairAndWritesTheReports() throws Exception {
		Study study = allAgainstAll;
		assertEquals(StudyStatusEnum.success, study.getStatus(), study.getConfig().getFinalMessage());
		ArrayList<ReportCreateInfo> rows = study.getReportInfos();
		// Three files give 3·2/2 = 3 pairs.
		assertEquals(3, rows.size());
		assertEquals(Set.of("essay-anna.txt", "essay-bruno.txt"), Set.of(rows.get(0).getInputFile1().getReportName(), rows.get(0).getInputFile2().getReportName()));
		// Rows come sorted by similarity, highest first. Only the first comparison is strict,
		// because the two recipe pairs may tie.
		assertTrue(rows.get(0).getSimilarity() > rows.get(1).getSimilarity() && rows.get(1).getSimilarity() >= rows.get(2).getSimilarity());

		String html = new FileDAO().getContentFile(study.getConfig().getReportHtmlFilePath(), ConfigC.getCharset());
		for (ReportCreateInfo row : rows)
			assertTrue(html.contains("<td>" + new DecimalFormat("#.##").format(row.getSimilarity()) + "</td>"), html);
		// The marked span opens at the first words of the shared sentence and closes after its
		// last words.
		assertTrue(html.contains("<span class='f1'>Students copy when"), html);
		assertTrue(html.contains("the source they used</span>"), html);

		String pdf = pdfText(study);
		for (String file : files)
			assertTrue(pdf.contains(new File(file).getName()), pdf);

		// The analysis-info file, read back by the history of reports.
		ReportView reportView = new ReportView(1, study.getConfig().getStudyName(), 0L, false, false);
		ArrayList<ReportView> reportViews = new ArrayList<>(List.of(reportView));
		new ThreadLoadFilename(reportViews).start();
		long end = System.currentTimeMillis() + 10_000;
		while (reportView.greaterSimilarityProperty().get().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// The name read back is the first file of the study.
		assertEquals("essay-anna.txt", reportView.getInputFileName());
		assertEquals(study.getGreaterSimilarity(), reportView.greaterSimilarityProperty().get());
		assertEquals(4, reportView.getReportVersion());
		assertTrue(reportView.reportHtmlExists() && reportView.reportPdfExists());
	}

	@Test
	void oneAgainstAllComparesTheMainFileWithEachOther() throws Exception {
		// Main row 1 makes essay-bruno.txt the file that is compared with the others.
		Study study = runStudy(SearchModeEnum.collusionOneXAll, 1);

		assertEquals(StudyStatusEnum.success, study.getStatus(), study.getConfig().getFinalMessage());
		ArrayList<ReportCreateInfo> rows = study.getReportInfos();
		// One main file against two others gives 2 rows, each with the main file first.
		assertEquals(2, rows.size());
		for (ReportCreateInfo row : rows)
			assertEquals("essay-bruno.txt", row.getInputFile1().getReportName());
		// essay-anna.txt shares the sentence, so its row comes first with a higher similarity than
		// the recipe's.
		assertEquals("essay-anna.txt", rows.get(0).getInputFile2().getReportName());
		assertTrue(rows.get(0).getSimilarity() > rows.get(1).getSimilarity());
	}

	/** An angle bracket in the shared text is no word: the marking runs over it and the PDF shows it as written. */
	@Test
	void anAngleBracketInTheSharedTextStaysText() throws Exception {
		String html = new FileDAO().getContentFile(allAgainstAll.getConfig().getReportHtmlFilePath(), ConfigC.getCharset());
		assertTrue(html.contains("Students copy when x &lt; y holds"), html);
		String pdf = pdfText(allAgainstAll);
		assertTrue(pdf.contains("x < y"), pdf);
		assertFalse(pdf.contains("&lt;"), pdf);
	}

	/** The collusion module is run and waited for; what it writes to its console does not stop it. */
	@Test
	void aModuleThatWritesMuchToItsConsoleIsWaitedForToItsEnd() {
		// 300000 bytes go to stdout and then to stderr. exec returns within 30 seconds only if it
		// drains both streams while waiting, since a full pipe would block the child. The command
		// needs sh and head.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> RunExe.exec(new String[] { "sh", "-c", "head -c 300000 /dev/zero; head -c 300000 /dev/zero >&2" }, true));
	}

	/** The study as the main window starts it: one study on the main row, for every row's file. */
	static Study runStudy(SearchModeEnum mode, int mainRow) throws Exception {
		// The mode is set on configBase, but the study gets a clone, so later changes to
		// configBase do not reach a running study.
		configBase.setSearchMode(mode);
		ObservableList<InputFileView> inputFileList = FXCollections.observableArrayList();
		for (String file : files)
			inputFileList.add(new InputFileView(inputFileList.size() + 1, file, InputFileEnum.FILE));
		InputFileView inputFileViewMain = inputFileList.get(mainRow);
		if (mode == SearchModeEnum.collusionOneXAll)
			inputFileViewMain.setIsMainFile(true);
		Study study = new Study(configBase.clone(), null, WelveZaCntNew.inputFileViewsToInputFiles(inputFileList), inputFileViewMain);
		inputFileViewMain.setStudy(study);
		CompletableFuture<WebEngine> webEngine = new CompletableFuture<>();
		// A WebEngine has to be created on the FX thread, so it is made there and the test thread
		// blocks on the future.
		Platform.runLater(() -> webEngine.complete(new WebEngine()));
		ProcessManager processManager = new ProcessManager(inputFileList, webEngine.get());
		processManager.start("ana@example.com");

		// The analysis-info file is written last, after the study reached its final status.
		long end = System.currentTimeMillis() + 120_000;
		// Polls every 200 ms for up to 120 s. The study is returned even if it is still running,
		// and the caller's status check then fails.
		while (processManager.isProcessing() && System.currentTimeMillis() < end)
			Thread.sleep(200);
		return study;
	}

	/** The PDF report's text, decrypted as the history of reports exports it. */
	static String pdfText(Study study) throws Exception {
		File plain = dir.resolve(study.getConfig().getStudyName() + ".pdf").toFile();
		// The copy goes into the test folder under the study name, so the study's own file stays
		// as it was.
		new FileDAO().copyBinaryFile(study.getConfig().getReportPdfFilePath(), plain.getPath(), true, false, true);
		// try-with-resources closes the document after its text is read.
		try (PDDocument document = PDDocument.load(plain)) {
			return new PDFTextStripper().getText(document);
		}
	}
}
