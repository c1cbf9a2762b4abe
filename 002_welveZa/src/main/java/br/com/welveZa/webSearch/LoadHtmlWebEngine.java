/*
 * Loads a page in a small JavaFX WebView and returns HTML produced by a script run on that page.
 * start must run on the JavaFX thread to build the view before loadHtmlFromLink is called.
 * loadHtmlFromLink runs on another thread: it queues work with Platform.runLater and polls the
 * volatile fields until that work completes. removeMySelfFromIDE detaches the view from the main
 * window.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.gui.v15.CSGuiMain;

import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class LoadHtmlWebEngine extends Application {

    private WebView webView;
    private WebEngine webEngine;
    private volatile String htmlContent;
    private volatile boolean thePageIsLoaded;
    private volatile boolean loadSubmitted;

    private void initWebView() {
        try {
            webView = new WebView();
            webEngine = webView.getEngine();

            webView.setMaxWidth(100);
            webView.setMaxHeight(80);

            // The view joins the GUI container only when the main window has created one;
            // otherwise it loads pages unattached.
            if (CSGuiMain.hBoxSearchsWebView_STATIC != null) {
                CSGuiMain.hBoxSearchsWebView_STATIC.getChildren().add(webView);
            }

            // Observar mudanca de estado 
            webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
                    // Only SUCCEEDED sets the flag; a failed or cancelled load leaves it false, so
                    // the caller waits out the full timeout.
                    if (t1 == Worker.State.SUCCEEDED) {
                        thePageIsLoaded = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param stage
     */
    @Override
    public void start(Stage stage) throws Exception {
        initWebView();
    }

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Must not be called on the JavaFX thread, since it sleeps waiting for tasks queued to that
     * same thread.
     */
    public String loadHtmlFromLink(final String link, final String javaScriptToGetHtml) {
        htmlContent = "";
        thePageIsLoaded = false;
        loadSubmitted = false;

        // Submeter tarefa
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                try {
                    webEngine.setUserAgent(ConfigC.getHttpUserAgent());
                } catch (Exception e) {
                }

                thePageIsLoaded = false;
                // Set on the JavaFX thread just before load, so the wait loop cannot stop on a
                // flag left over from a previous page.
                loadSubmitted = true;
                try {
                    webView.getEngine().load(link);
                } catch (Exception e) {
                }

            }
        });

        // 80 polls of 250 ms give the page at most 20 seconds to load.
        int maxWait = 80;
        do {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
            maxWait--;
        } while (!(loadSubmitted && thePageIsLoaded) && (maxWait > 0));

        // The script runs even when the wait timed out, on whatever the engine holds at that
        // moment.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                try {
                    String script = javaScriptToGetHtml;
                    htmlContent = (String) webEngine.executeScript(script);
                } catch (Exception e) {
                }

                try {
                    // Blanking the page and installing a new CookieManager mean the next load
                    // starts with no page and no cookies carried over.
                    webView.getEngine().load("about:blank");
                    CookieHandler.setDefault(new CookieManager());
                } catch (Exception e) {
                }
            }
        });
        // 20 polls of 250 ms wait at most 5 seconds; the loop also stops when executeScript
        // returns null, so the result may be null or empty.
        maxWait = 20;
        do {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
            maxWait--;
        } while (htmlContent != null && htmlContent.isEmpty() && (maxWait > 0));

        return htmlContent;
    }

    void removeMySelfFromIDE() {
        // Runs on the JavaFX thread because scene graph changes must happen there.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    CSGuiMain.hBoxSearchsWebView_STATIC.getChildren().remove(webView);
                    webView = null;
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
