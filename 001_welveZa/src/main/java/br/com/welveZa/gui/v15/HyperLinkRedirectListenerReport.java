package br.com.welveZa.gui.v15;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebView;

/**
 * Links do relatório (as páginas candidatas): abrem no navegador.
 * Com o conteúdo carregado, os botões de fonte e compacto do visualizador passam a valer.
 */
public class HyperLinkRedirectListenerReport extends HyperLinkRedirectListener {

	public HyperLinkRedirectListenerReport(WebView webView) {
		super(webView);
	}

	@Override
	public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
		super.changed(observable, oldState, newState);
		if (newState == Worker.State.SUCCEEDED) {
			ViewHtmlReportController.webviewContentIsLoaded = true;
			ViewHtmlReportController.fontSizeChange(0);
		}
	}
}
