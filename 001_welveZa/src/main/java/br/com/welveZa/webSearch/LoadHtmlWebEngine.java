package br.com.welveZa.webSearch;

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
 * Esta classe carrega uma página web em um WebView e obtém o seu html através
 * de um javascript.
 * 
 */
public class LoadHtmlWebEngine extends Application {

	private WebView webView;
	private WebEngine webEngine;
	private volatile String htmlContent;
	private volatile boolean thePageIsLoaded;
	private volatile boolean htmlLoadedIsDone;
	private volatile String errorMessage;
	private final CmtLog log;

	public LoadHtmlWebEngine(CmtLog log) {
		this.log = log;
	}

	/**
	 * Cria o objeto WebView que é responsável por carregar a página na
	 * memória.
	 */
	private void initWebView() {
		// Criando obj WebView
		try {
			webView = new WebView();
			webEngine = webView.getEngine();
			webView.setMaxWidth(100);
			webView.setMaxHeight(80);

			// adicionando o listener de controle: aguarda a pagina ser carregada
			webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
				@Override
				public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
					// Only SUCCEEDED marks the page as loaded. A failed or cancelled load leaves
					// the flag false, so the caller ends by timing out.
					if (t1 == Worker.State.SUCCEEDED) {
						thePageIsLoaded = true;
					}
				}
			});
		} catch (Exception e) {
			log.addError("ERROR on initWebView: " + e.getMessage());
		}
	}

	/**
	 * Método que startará a execução da janela WEB
	 */
	@Override
	public void start(Stage stage) throws Exception {
		initWebView();
	}

	/**
	 * Método principal
	 * 
	 * @param args
	 *            lista de argumentos passados via linha de comando
	 */
	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * Loads the page and runs the script on the JavaFX thread, and polls for the results from the
	 * calling thread. Called from the JavaFX thread itself, the queued tasks could not run until
	 * this method returned.
	 */
	public String loadHtmlFromLink(final String link, final String javaScriptToGetHtml, int threadSleepTime)
			throws CmtException {
		// Reset on every call. These fields are written by the JavaFX tasks and read by the
		// polling loops below.
		htmlContent = "";
		thePageIsLoaded = false;
		htmlLoadedIsDone = false;
		errorMessage = null;

		Platform.runLater(new Runnable() {
			public void run() {
				try {
					webEngine.setUserAgent(ConfigC.getHttpUserAgent());
				} catch (Exception ex) {
					log.addError("(" + link + ") on setUserAgent: " + ex.getMessage());
				}

				try {
					webView.getEngine().load(link);
				} catch (Exception ex) {
					errorMessage = "(" + link + ") on engine.load: " + ex.getMessage();
					log.addError(errorMessage);
				}
			}
		});
		// The load task runs later on the JavaFX thread, so a load error may be set after this
		// check.
		if (errorMessage != null)
			throw new CmtException(errorMessage);

		// Aguarda threadSleepTime antes de verificar se a página foi carregada.
		if (threadSleepTime > 0)
			try {
				Thread.sleep(threadSleepTime);
			} catch (InterruptedException e1) {
			}

		// 80 polls of 250 ms wait up to about 20 s for SUCCEEDED, on top of any threadSleepTime.
		int maxWait = 4 * 20;
		do {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e1) {
			}
			maxWait--;
		} while (!thePageIsLoaded && maxWait > 0);
		if (!thePageIsLoaded)
			throw new CmtException("Error: a página ainda não foi carregada: " + link);

		// Aguarda um pouquinho...
		try {
			// Fixed 2 s pause between the page loading and reading its html.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
		}

		// Pega o html da página
		Platform.runLater(new Runnable() {
			public void run() {
				try {
					String script = javaScriptToGetHtml;
					htmlContent = (String) webEngine.executeScript(script);
				} catch (Exception e) {

					// The body size is measured only to add detail to the logged error.
					int htmlContentSize = 0;
					try {
						String script = "document.getElementsByTagName(\"BODY\")[0].outerHTML";
						String allHtml = (String) webEngine.executeScript(script);
						htmlContentSize = allHtml.length();
					} catch (Exception e2) {
					}

					errorMessage = "search (" + link + ") - on webEngine.executeScript: " + e.getMessage()
							+ "(htmlContentSize: " + htmlContentSize + ")";
					log.addError(errorMessage);
				} finally {
					// Set in finally so the wait loop below ends on both success and error.
					htmlLoadedIsDone = true;
				}
			}
		});
		if (errorMessage != null)
			throw new CmtException(errorMessage);

		// 20 polls of 250 ms wait up to about 5 s. On timeout the method returns what htmlContent
		// holds, possibly the empty string set above.
		maxWait = 4 * 5;
		do {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e1) {
			}
			maxWait--;
		} while (!htmlLoadedIsDone && maxWait > 0);
		if (errorMessage != null)
			throw new CmtException(errorMessage);

		return htmlContent;
	}

	void removeMySelfFromIDE() {
		Platform.runLater(new Runnable() {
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
