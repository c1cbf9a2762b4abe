/*
 * Runs whole web studies through ProcessManager.start against SearchEngineServer instances that
 * serve temporary folders, then reads the study's status, found files and HTML report. runWebStudy
 * loads the saved settings, forces web mode, installs a single engine named local aimed at the
 * given port, builds the InputFileView and Study pair, creates a WebEngine on the JavaFX thread
 * and polls until the study ends. The JavaFX toolkit must be running before that WebEngine is
 * made, which startFx ensures once per class. Each test stops its own servers at its end.
 */
package br.com.welveZa.gui.v15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.main.ProcessManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.web.WebEngine;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import searchengine.SearchEngineServer;

/**
 * A web study from ProcessManager.start (behind the licence check) against the stand-in search engine.
 */
class WebStudyTest {

	/**
	 * Three sentences used as the input text and copied whole into shares.html.
	 */
	static final String TEXT = "Glaciers carve deep valleys through ancient granite mountains. Meltwater streams carry fine "
			+ "sediment toward distant coastal plains. Scientists measure annual retreat using satellite imagery and field surveys.";

	/**
	 * A fresh folder per test, so each createDirectory of docs or site does not collide with an
	 * earlier test's.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void startFx() {
		try {
			// Platform.startup throws IllegalStateException when the toolkit already runs in this
			// JVM, for instance started by another test class; that case is ignored.
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
		}
	}

	@Test
	void theDocumentSharingSentencesIsFoundAndHasTheHigherSimilarity() throws Exception {
		SearchEngineServer engine = engineOverTwoDocuments();
		Path input = Files.writeString(dir.resolve("input.txt"), TEXT);

		Study study = runWebStudy(input.toString(), InputFileEnum.FILE, engine.getPort(), 1);

		assertEquals(StudyStatusEnum.success, study.getStatus(), study.getConfig().getFinalMessage());
		assertTrue(linkSources(study).contains(doc(engine, "shares.html")), linkSources(study).toString());
		String report = new FileDAO().getContentFile(study.getConfig().getReportHtmlFilePath(), ConfigC.getCharset());
		// other.html has the same words, so the engine returns it too, but reversed they form
		// almost no shared word sequences, so its similarity must be lower.
		assertTrue(similarityInReport(report, doc(engine, "shares.html")) > similarityInReport(report, doc(engine, "other.html")), report);
		engine.stop();
	}

	@Test
	void aLinkInputIsDownloadedBeforeItIsSearched() throws Exception {
		SearchEngineServer engine = engineOverTwoDocuments();
		Path site = Files.createDirectory(dir.resolve("site"));
		Files.writeString(site.resolve("input.html"), "<html><head><meta charset=\"utf-8\"></head><body><p>" + TEXT + "</p></body></html>");
		// A second server used only as the web host of the input page; port 0 takes a free port.
		SearchEngineServer siteServer = new SearchEngineServer(0, site.toFile());
		String link = doc(siteServer, "input.html");

		// The LINK type makes the study download the page and convert it before searching.
		Study study = runWebStudy(link, InputFileEnum.LINK, engine.getPort(), 1);

		assertEquals(StudyStatusEnum.success, study.getStatus(), study.getConfig().getFinalMessage());
		assertTrue(study.getInputFile().isDownloaded() && study.getInputFile().isConverted());
		String report = new FileDAO().getContentFile(study.getConfig().getReportHtmlFilePath(), ConfigC.getCharset());
		// The report links back to the input by its URL, in a single-quoted href.
		assertTrue(report.contains("href='" + link + "'"), report);
		assertTrue(similarityInReport(report, doc(engine, "shares.html")) > 0, report);
		engine.stop();
		siteServer.stop();
	}

	@Test
	void anEngineThatFindsNothingGivesTheNoSimilarFileReport() throws Exception {
		Path docs = Files.createDirectory(dir.resolve("docs"));
		// No query built from TEXT finds all of its words in this page, so every search gets the
		// no-result page.
		Files.writeString(docs.resolve("bread.html"), "<html><body><p>Knead the dough until smooth, then let it rise overnight.</p></body></html>");
		SearchEngineServer engine = new SearchEngineServer(0, docs.toFile());
		Path input = Files.writeString(dir.resolve("input.txt"), TEXT);

		// Two search threads for the one engine: a term without result is not handed back for a second
		// search by an engine that already searched it.
		Study study = runWebStudy(input.toString(), InputFileEnum.FILE, engine.getPort(), 2);

		assertEquals(StudyStatusEnum.success, study.getStatus(), study.getConfig().getFinalMessage());
		assertTrue(study.getFiles().isEmpty());
		String report = new FileDAO().getContentFile(study.getConfig().getReportHtmlFilePath(), ConfigC.getCharset());
		// The report carries the no-similar-file key instead of result rows.
		assertTrue(report.contains("noSimilarFileWasFound"), report);
		engine.stop();
	}

	/** shares.html holds the input's sentences; other.html holds the same words in the reverse order. */
	private SearchEngineServer engineOverTwoDocuments() throws Exception {
		Path docs = Files.createDirectory(dir.resolve("docs"));
		Files.writeString(docs.resolve("shares.html"), "<html><head><meta charset=\"utf-8\"></head><body><p>Notes from the polar station.</p><p>"
				+ TEXT + "</p><p>Further reading follows.</p></body></html>");
		// Dots are stripped before splitting; because the engine matches all words regardless of
		// order, only the order-sensitive chunk comparison separates this page from shares.html.
		String[] words = TEXT.replace(".", "").split(" ");
		StringBuilder reversed = new StringBuilder();
		for (int i = words.length - 1; i >= 0; i--)
			reversed.append(words[i]).append(' ');
		Files.writeString(docs.resolve("other.html"), "<html><head><meta charset=\"utf-8\"></head><body><p>" + reversed + "</p></body></html>");
		return new SearchEngineServer(0, docs.toFile());
	}

	/** The web study as the main window builds it (CSGuiMain.createStudyWebForInputFileView), with the engine the site's answer would name. */
	private Study runWebStudy(String inputFileName, InputFileEnum type, int enginePort, int engineThreads) throws Exception {
		ConfigC configBase = new ConfigC();
		configBase.loadConfig();
		Translator.changeTranslator(configBase.getInterLangPath());
		configBase.setSearchMode(SearchModeEnum.web);
		PropertyValueC siteAnswer = new PropertyValueC();
		// The site's answer as ConfigC.getConfiguredEngines reads it: a URL template with the
		// query placeholder, and a thread count for the engine named local.
		siteAnswer.put("se_li_local", "http://localhost:" + enginePort + "/search?q=$(q)");
		siteAnswer.put("se_qtdThreads_local", "" + engineThreads);
		// The engine list is static, so this replaces the engines for every study in the JVM.
		ConfigC.setEnginesList(ConfigC.getConfiguredEngines(siteAnswer));

		InputFileView inputFileView = new InputFileView(1, inputFileName, type);
		// The study gets a clone, so its settings are kept apart from configBase.
		Study study = new Study(configBase.clone(), new InputFile(inputFileView.getFilePath(), inputFileView.getInputFileType()), new LinkedList<>(), inputFileView);
		inputFileView.setStudy(study);
		CompletableFuture<WebEngine> webEngine = new CompletableFuture<>();
		// The WebEngine is built on the JavaFX thread; get blocks until runLater has completed the
		// future.
		Platform.runLater(() -> webEngine.complete(new WebEngine()));
		new ProcessManager(FXCollections.observableArrayList(inputFileView), webEngine.get()).start("ana@example.com");

		// A 120-second deadline polled every 500 ms; on timeout the study is returned unfinished
		// and the caller's status assertion fails with its final message.
		long end = System.currentTimeMillis() + 120_000;
		while (study.getStatus() != StudyStatusEnum.success && study.getStatus() != StudyStatusEnum.error && System.currentTimeMillis() < end)
			Thread.sleep(500);
		return study;
	}

	private static LinkedList<String> linkSources(Study study) {
		LinkedList<String> links = new LinkedList<>();
		for (InputFile file : study.getFiles())
			links.add(file.getLinkSource());
		return links;
	}

	private static String doc(SearchEngineServer server, String name) {
		// The form in which the engine links a document when it is reached as localhost.
		return "http://localhost:" + server.getPort() + "/docs/" + name;
	}

	/** The similarity (%) on the report's row for a found file: its link, then the view, terms, common chunks and similarity cells. */
	private static double similarityInReport(String report, String link) {
		// Starts at the cell holding the link's anchor, skips four newline-separated cells and
		// captures the text of the fifth; the lazy .*? keeps each match inside one cell.
		Matcher row = Pattern.compile("<td><a href='" + Pattern.quote(link) + "'.*?</td>\n<td>.*?</td>\n<td>.*?</td>\n<td>.*?</td>\n<td>([^<]*)</td>").matcher(report);
		assertTrue(row.find(), link + " not in the report");
		// A decimal comma is turned into a point, so 87,5 parses as 87.5.
		return Double.parseDouble(row.group(1).replace(',', '.'));
	}
}
