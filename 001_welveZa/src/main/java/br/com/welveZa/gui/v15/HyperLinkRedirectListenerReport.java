package br.com.welveZa.gui.v15;

import javafx.scene.web.WebView;

/**
 * Links do relatório (as páginas candidatas): abrem no navegador.
 */
public class HyperLinkRedirectListenerReport extends HyperLinkRedirectListener {

	public HyperLinkRedirectListenerReport(WebView webView) {
		super(webView);
	}
}
