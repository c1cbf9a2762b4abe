package br.com.welveZa.gui.v15;

import javafx.scene.web.WebView;

/**
 * Links da publicidade: abrem no navegador.
 */
public class HyperLinkRedirectListenerPublicity extends HyperLinkRedirectListener {

	public HyperLinkRedirectListenerPublicity(WebView webView) {
		super(webView);
	}
}
