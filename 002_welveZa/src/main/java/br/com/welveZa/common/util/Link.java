/*
 * Opens a local file or a URL from the desktop app. The private methods try java.awt.Desktop first
 * and fall back to running hh.exe with the target. The public method prefers a given browser
 * executable and falls back to Desktop.browse.
 */
package br.com.welveZa.common.util;

import br.com.welveZa.common.dao.FileDAO;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class Link {
	
	/**
	 * Command used for every fallback; it is joined to the target by one space.
	 */
	private String cmdOpenDefaultBrowser = "hh.exe"; //html help
	
	
	
	/**
	 * 	
	 * @param fileName
	 * @throws Exception
	 */
	private void openFileInBrowser(String fileName) throws Exception {
		
		Desktop desktop = Desktop.getDesktop();
		
		// Desktop.getDesktop() above is called before this support check.
		if(Desktop.isDesktopSupported())
		{
			try {
				desktop.open(new File(fileName));
			} catch(Exception e) {
				Runtime.getRuntime().exec(cmdOpenDefaultBrowser + " " + fileName);
			}
		}
		else			
		{
			Runtime.getRuntime().exec(cmdOpenDefaultBrowser + " " + fileName);
		}
	}

	/**
	 * 	
	 * @param link
	 * @throws Exception
	 */
	private void openLinkInBrowser(String link) throws Exception {
		
		Desktop desktop = Desktop.getDesktop();
		
		if(Desktop.isDesktopSupported())
		{
			try {
				desktop.browse(new URI(link));
			} catch(Exception e) {
				Runtime.getRuntime().exec(cmdOpenDefaultBrowser + " " + link);
			}
		}
		else			
		{
			Runtime.getRuntime().exec(cmdOpenDefaultBrowser + " " + link);
		}
	}	
	
	/**
	 * Open link in default browser
	 * @param link
	 * @param defaultBrowser
	 * @throws IOException
	 * @throws URISyntaxException
	 *
	 **/
	public void openLinkInBrowser_mesmoSemDefault(String link, String defaultBrowser) throws IOException, URISyntaxException {

		boolean isOk = false;
		FileDAO f = new FileDAO();
		if(f.fileExists(defaultBrowser)) {
			try {
				// Runs the browser only when FileDAO reports that path exists; an exec failure is
				// swallowed and leaves isOk false.
				Runtime.getRuntime().exec("\"" + defaultBrowser + "\" \"" + link + "\"");
				isOk = true;
			} catch(Exception e) {
				
			}
		}
		
		// Desktop.browse and the URI constructor can throw here, and those exceptions reach the
		// caller.
		if(! isOk) {
			Desktop desktop = Desktop.getDesktop();
			desktop.browse(new URI(link));
		}
	}	
}
