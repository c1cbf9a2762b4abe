/*
 * Worker thread that fetches one page's markup through LoadHtmlWebEngineDown and then wakes the
 * thread that created it. The constructor starts the JavaFX toolkit and schedules engine creation
 * on the JavaFX thread, which counts down engineReady whether or not creation worked. run
 * validates the link, waits on that latch, loads the page and stores success, content or message,
 * then notifies the caller's monitor so that thread can read success(), getHtmlContent() and
 * getExceptionMessage().
 */
package br.com.welveZa.download;

import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.vo.CmtLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

/**
 * Using the Platform of JavaFx it opens an isolated invisible browser
 * and download a web page.
 */
public class THBrowserDown extends Thread {

    private LoadHtmlWebEngineDown loadHtmlWebEngine;
    /**
     * Set on the JavaFX thread before the latch counts down; run reads it only after await, which
     * makes the write visible.
     */
    private Exception engineStartError;
    private final CountDownLatch engineReady = new CountDownLatch(1);

    /**
     * Stays null until run finishes, then holds TRUE or FALSE.
     */
    private Boolean success = null;
    private String exceptionMessage = null;
    private final String sourceLink;
    private String htmlContent;

    private final Thread caller;

    private final CmtLog log;

    public THBrowserDown(String sourceLink, Thread caller, CmtLog log) {
        this.sourceLink = sourceLink;
        this.caller = caller;
        this.log = log;
        // Runs on the constructing thread and blocks it for about 3 s.
        startLoadHtmlWebEngine();
    }

    private void startLoadHtmlWebEngine() {
        // initializes the JavaFX toolkit
        new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    loadHtmlWebEngine = new LoadHtmlWebEngineDown(log);
                    loadHtmlWebEngine.start(null);
                } catch (Exception e) {
                    engineStartError = e;
                } finally {
                    // Counting down in finally means run never waits forever, even when engine
                    // creation throws.
                    engineReady.countDown();
                }
            }
        });

        try {
            // Gives the JavaFX thread time to create the engine. run() also waits until the
            // engine creation has finished before using it.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        try {
            // An invalid link fails at once, before waiting on the engine.
            if (!THBrowserDown.isValidLink(sourceLink)) {
                throw new CmtException("A URL para busca é inválida: " + sourceLink);
            }

            engineReady.await();
            if (engineStartError != null) {
                // Rethrown so a start failure ends up as success FALSE with its message.
                throw engineStartError;
            }
            htmlContent = loadHtmlWebEngine.loadHtmlFromLink(sourceLink);
            success = Boolean.TRUE;

        } catch (Exception e) {
            success = Boolean.FALSE;
            exceptionMessage = e.getMessage();
        }
        // notify the caller that the thread has done the work
        synchronized (caller) {
            caller.notify();
        }
    }

    public static boolean isValidLink(String link) {
        if (link == null || link.isEmpty()) {
            return false;
        }

        boolean answer = false;
        try {
            new URL(link);
            answer = true;
        } catch (MalformedURLException ex) {
        }

        return answer;
    }

    public Boolean success() {
        return success;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public static String removeLastBar(String link) {
        try {
            while (link.substring(link.length() - 1).equals("/")) {
                link = link.substring(0, link.length() - 1);
            }
        } catch (Exception e) {
        }

        return link;
    }

}
