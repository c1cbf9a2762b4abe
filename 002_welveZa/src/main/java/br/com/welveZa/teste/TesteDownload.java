/*
 * Downloads one web address to a fixed local file through FileDAO.copyUrlContentToFile. It passes
 * nulls for five options and two empty StringBuilders named for the HTTP response code and a
 * message.
 */
package br.com.welveZa.teste;

import br.com.welveZa.common.dao.FileDAO;

public class TesteDownload {

	public static void main(String[] args) throws Exception { 
		String sourceLink= "https://hydrobyte.com.br/site/sites/default/files/public_download/Manual-HydroExpert-Install.pdf";
		
		// This reassignment replaces the first address, so only this page is downloaded, still
		// saved under a .pdf name.
		sourceLink= "https://pt.stackoverflow.com/questions/223761/conex%C3%A3o-sql-server";
		
		teste(sourceLink);
	}
	
	public static void teste(String sourceLink) throws Exception { 
		FileDAO fileDAO = new FileDAO();
		String destFileName= "C:\\Users\\fulano\\Desktop\\teste\\cs\\down\\file.pdf";
		StringBuilder httpResponseCode= new StringBuilder();
		StringBuilder msg= new StringBuilder();
		fileDAO.copyUrlContentToFile(sourceLink, destFileName, null, null, null, null, null, httpResponseCode, msg);
	}
	

}
