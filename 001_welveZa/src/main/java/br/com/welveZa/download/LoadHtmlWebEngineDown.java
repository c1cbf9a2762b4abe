/*
 * Loads a web page in an off-screen JavaFX WebEngine and returns its rendered markup as a string.
 * start builds the WebView and registers a listener that sets thePageIsLoaded when the load worker
 * reaches SUCCEEDED. loadHtmlFromLink posts the load to the JavaFX thread, polls that flag from
 * the calling thread, then posts a script that copies document.documentElement.innerHTML into
 * htmlContent and polls for it. The two volatile fields are the only channel between the two
 * threads, so start must run first and loadHtmlFromLink must be called off the JavaFX thread, or
 * the posted tasks could not run while it sleeps.
 */
package br.com.welveZa.download;

import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

/**
 * Faz o download do html pelo WebEngine.
 */
public class LoadHtmlWebEngineDown extends Application {

    private WebView webView;
    private WebEngine webEngine;
    /**
     * Written by the script task on the JavaFX thread and read by the caller's polling loop; it is
     * reset to "" so that loop can tell a pending result from a returned one.
     */
    private volatile String htmlContent;
    /**
     * Set only by the load-worker listener, and reset to false at the start of each
     * loadHtmlFromLink call.
     */
    private volatile boolean thePageIsLoaded;
    private final CmtLog log;

    /**
     * The log receives every error that the engine steps catch, since those steps log rather than
     * throw.
     */
    public LoadHtmlWebEngineDown(CmtLog log) {
        this.log = log;
    }

    @Override
    public void start(Stage stage) throws Exception {
        // The stage is ignored and the WebView is never placed in a scene, so the page renders
        // off-screen; the stage may be null.
        initWebView();
    }

    private void initWebView() {
        try {
            webView = new WebView();
            webEngine = webView.getEngine();

            // instantiate hidden Web browser
            webView.setMaxWidth(800);
            webView.setMaxHeight(800);
            //  getter for the stateProperty change listener
            webEngine.getLoadWorker().stateProperty().addListener(
                    new ChangeListener<Worker.State>() {

                        @Override
                        public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
                            // Only SUCCEEDED sets the flag; FAILED or CANCELLED leave it false, so
                            // the caller times out and throws.
                            if (t1 == Worker.State.SUCCEEDED) {
                                thePageIsLoaded = true;
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures are logged, not rethrown, so a problem here shows up later only as a load
            // timeout in loadHtmlFromLink.
            log.addError("ERROR on initWebView: " + e.getMessage());
        }
    }

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Worst case takes 10 s + 20 s + 10 s + 5 s = 45 s. It returns the innerHTML string, "" if the
     * script step failed, or null if the script yielded null, and throws CmtException on a load
     * timeout or an interrupt.
     */
    public String loadHtmlFromLink(final String link) throws CmtException {
        int threadSleepTimeBeforeInit = 10000;
        int threadSleepTimeAfterLoading = 10000;
        // 80 ticks of 250 ms give up to 20 s of polling after the initial 10 s pause.
        int timeWaitPage = 80; // for the page loading, every decrement = 250ms

        // clears the content and load a link
        htmlContent = "";
        // Reset before posting the load, so a flag left by a previous page cannot end the wait
        // early.
        thePageIsLoaded = false;
        /*
         * forces the JavaFX code into the correct order
         */
        Platform.runLater(new Runnable() {

            public void run() {
                /*
                 * WebEngine.load(link) loads asynchronously - the loading method returns immediately after starting the load operation.
                 */

                try {
                    // WebEngine may only be touched on the JavaFX thread, and the user agent is
                    // set before load so the request carries it.
                    webEngine.setUserAgent(ConfigC.getHttpUserAgent());
                } catch (Exception ex) {
                    log.addError("(" + link + ") on setUserAgent: " + ex.getMessage());
                }

                try {
                    webView.getEngine().load(link);
                } catch (Exception ex) {
                    log.addError("(" + link + ") on engine.load: " + ex.getMessage());
                }
            }
        });

        // wait before start the webEngine
        if (threadSleepTimeBeforeInit > 0) {
            try {
                Thread.sleep(threadSleepTimeBeforeInit);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new CmtException("Error: o carregamento foi interrompido" + ": " + link);
            }
        }

        // *** wait the link be loaded ***
        int waiting = timeWaitPage;
        // A do-while always sleeps at least one 250 ms tick and stops once the flag is true or the
        // counter reaches 0.
        do {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CmtException("Error: o carregamento foi interrompido" + ": " + link);
            }
            waiting--;
        } while (thePageIsLoaded == false && waiting > 0);

        // Only the flag decides, so a page that finishes on the last tick still counts as loaded.
        if (!thePageIsLoaded) {
            throw new CmtException("Error: a página ainda não foi carregada" + ": " + link);
        }

        /*
         * wait some extra time to make sure we get everything a.k.a. the body is populated
         */
        try {
            // Gives page scripts another 10 s to fill the body before the markup is taken.
            Thread.sleep(threadSleepTimeAfterLoading);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new CmtException("Error: o carregamento foi interrompido" + ": " + link);
        }

        // execute the script
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    String script = "document.documentElement.innerHTML";
                    // innerHTML of the root element is the markup inside the html tag, without
                    // that tag or the doctype.
                    htmlContent = (String) webEngine.executeScript(script);
                } catch (Exception e) {
                    log.addError("search (" + link + ") - on webEngine.executeScript: " + e.getMessage());
                }
            }
        });

        // wait for 5 sec to get the htmlContent
        waiting = 20;
        // 20 ticks of 250 ms give up to 5 s; the loop ends early once htmlContent is non-empty or
        // null, and if the script threw, it stays "" and "" is returned.
        do {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CmtException("Error: o carregamento foi interrompido" + ": " + link);
            }
            waiting--;
        } while (htmlContent != null && htmlContent.isEmpty() && waiting > 0);

        return htmlContent;
    }

    /**
     * Drops the WebView reference on the JavaFX thread, where it is otherwise used, and requests a
     * GC; webEngine is left as it is.
     */
    void removeMySelfFromIDE() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    webView = null;
                    System.gc();
                } catch (Exception e) {
                }
            }
        });
    }

}
