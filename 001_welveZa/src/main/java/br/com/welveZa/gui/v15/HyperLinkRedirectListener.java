package br.com.welveZa.gui.v15;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

/**
 * Quando a página do WebView termina de carregar, seus links passam a abrir no navegador, pelo
 * WelveZaCntNew.openInBrowser, e não dentro do WebView.
 */
public class HyperLinkRedirectListener implements ChangeListener<Worker.State> {
	private final WebView webView;

	public HyperLinkRedirectListener(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
		if (newState != Worker.State.SUCCEEDED || webView.getEngine().getDocument() == null) {
			return;
		}
		NodeList links = webView.getEngine().getDocument().getElementsByTagName("a");
		for (int i = 0; i < links.getLength(); i++) {
			String href = ((Element) links.item(i)).getAttribute("href");
			if (href == null || !opensInTheBrowser(href)) {
				continue;
			}
			((EventTarget) links.item(i)).addEventListener("click", event -> {
				event.preventDefault();
				CSGuiMain.cntNewAux.openInBrowser(href, CSGuiMain.stageMain);
			}, false);
		}
	}

	/** Os links que vão para o navegador. */
	protected boolean opensInTheBrowser(String href) {
		return href.startsWith("http://") || href.startsWith("https://");
	}
}
