/*
 * Manual check that downloads one URL to a hard-coded local file path through
 * UrlDAO.copyUrlContentToFile. The second assignment in main replaces the first link, so only the
 * second one is fetched.
 */
package br.com.welveZa.teste;

import br.com.welveZa.common.dao.UrlDAO;

public class TesteDownload {

	
	public static void main(String[] args) throws Exception {
		String sourceLink = "https://downloads.example/site/sites/default/files/public_download/Manual-Install.pdf";
		
		sourceLink = "https://pt.stackoverflow.com/questions/223761/conex%C3%A3o-sql-server"
				;
		
		teste(sourceLink);
	}

	public static void teste(String sourceLink) throws Exception {
		String destFileName = "C:\\Users\\tester\\Desktop\\teste\\cs\\down\\file.pdf";
		StringBuilder httpResponseCode = new StringBuilder();
		new StringBuilder();
		// The response-code buffer is passed in but not read afterwards.
		new UrlDAO().copyUrlContentToFile(sourceLink, destFileName, httpResponseCode, null);
	}

	
}
