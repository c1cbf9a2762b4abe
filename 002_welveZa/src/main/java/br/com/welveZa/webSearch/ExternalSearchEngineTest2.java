/*
 * Fetches the HTML of one URL and prints it on standard output, reporting errors on standard error
 * with exit status 1. main checks the arguments, getHtmlContent runs a THBrowser on a worker
 * thread and polls for it, and in "web_view" mode loadHtmlWebEngine first starts the JavaFX
 * toolkit and a LoadHtmlWebEngine. The static volatile fields are shared by the main thread, the
 * worker thread and the JavaFX thread. Messages from every thread are appended to error, and the
 * checks are made on the main thread.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.vo.Chronometer;
import br.com.welveZa.common.vo.CmtLog;

import java.util.concurrent.CountDownLatch;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.stage.Stage;

public class ExternalSearchEngineTest2 extends Application {

    private static LoadHtmlWebEngine loadHtmlWebEngine;
    private static volatile String error = "";
    private static volatile String htmlContent = "";
    private static volatile boolean done = false;

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Only main is used as an entry point.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     *
     * @param args args[0] => key code args[1] => url args[2] => engine get mode
     * args[3] => javaScriptToGetHtml
     */
    public static void main(String[] args) {

        int status = 0;
        try {
            if (args.length < 4) {
                throw new Exception("invalid data");
            }
            // The first argument must match a fixed key code before anything runs.
            if (!args[0].equals("XHOIY09687HFSHhkjgsut768945fw65e44ewfyisdu")) {
                throw new Exception("invalid code");
            }

            String url = args[1];
            String engineGetMode = args[2];
            String javaScriptToGetHtml = args[3];

            String answer = getHtmlContent(url, engineGetMode, javaScriptToGetHtml);
            System.out.print(answer);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            status = 1;
            return;

        } finally {

            System.exit(status);
        }

    }

    private static String getHtmlContent(final String url, String engineGetMode, String javaScriptToGetHtml) throws CmtException {

        SearchEngineConfig searchEngineConfig = new SearchEngineConfig("");
        searchEngineConfig.setJavaScriptToGetHtml(javaScriptToGetHtml);

        // Any other mode skips the toolkit, leaving loadHtmlWebEngine null when handed to
        // THBrowser.
        if (engineGetMode.equals("web_view")) {
            loadHtmlWebEngine();
            if (!error.isEmpty()) {
                throw new CmtException(error);
            }
        }

        final THBrowser browser = new THBrowser(null, searchEngineConfig, loadHtmlWebEngine,
                null, null, null);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    htmlContent = browser.getHtmlContent(url);
                } catch (Exception ex) {
                    error += ex.getMessage();
                } finally {
                    // Set in finally so the wait loop stops whether the fetch succeeded or threw.
                    done = true;
                }
            }
        });

        t.start();
        int itIsLocked = 0;

        // Polls every 2000 ms up to 15 times, so the worker gets at most about 30 seconds.
        int sleepTime = 2000;
        int qtdSleep = 15;
        do {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
            itIsLocked++;
        } while (!done && (itIsLocked < qtdSleep));

        t.interrupt();

        if (!done) {
            // Raised when the worker has not finished within the 30-second window.
            throw new CmtException("O processo de busca estava demorando para responder");
        }

        if (!error.isEmpty()) {
            throw new CmtException(error);
        }

        // An empty result counts as a failure, so callers never get blank output with status 0.
        if (htmlContent.isEmpty()) {
            throw new CmtException("HTMLContent is empty");
        }

        return htmlContent;
    }

    private static void loadHtmlWebEngine() {
        // initializes the JavaFX toolkit
        new JFXPanel();

        final CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // start(null) is enough because LoadHtmlWebEngine.start only builds the
                    // WebView and ignores the stage.
                    loadHtmlWebEngine = new LoadHtmlWebEngine(new CmtLog(new Chronometer()));
                    loadHtmlWebEngine.start(null);
                } catch (Exception e) {
                    error += e.getMessage();
                } finally {
                    // Counted down in finally so await cannot hang when the engine fails to start.
                    latch.countDown();
                }
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
        }
    }

}
