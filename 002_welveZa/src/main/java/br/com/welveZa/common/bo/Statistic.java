/*
 * Thread that only hands a page load to the JavaFX application thread, where UpdaterPublicity
 * loads the given link into the WebEngine, which must be used on that thread.
 */
package br.com.welveZa.common.bo;

import br.com.welveZa.gui.v15.UpdaterPublicity;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

public class Statistic extends Thread {

	private String link;
	private final WebEngine webEngineAnalytics;

	public Statistic(WebEngine webEngineAnalytics, String csUseLink){
		this.webEngineAnalytics = webEngineAnalytics;
		link = csUseLink;
	}

	@Override
	public void run() {
		Platform.runLater(new Runnable(){
			public void run(){
				UpdaterPublicity up = new UpdaterPublicity();
				up.loadEnginePage(webEngineAnalytics, link);
			}
		});
	}
}
