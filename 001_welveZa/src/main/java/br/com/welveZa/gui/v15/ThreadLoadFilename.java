/*
 * Fills in extra details for each report row in the background: whether the PDF and HTML views
 * exist under the report's view folder, and the input file name, status, similarity and other
 * values read from the report's info file. run starts a second thread that walks the shared list
 * in order and returns at once. stopNow sets a volatile flag that the loop checks before each
 * report. Each report's paths are built from the workspace plus its analysis folder, and when no
 * input name is found the folder name is used instead.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.bo.FunctionsUseful;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Translator;

import java.io.File;
import java.util.ArrayList;

/**
 * Thread que verifica informações extras sobre o relatório.
 * Além disso, também verifica a existência da versão em PDF e HTML dos relatórios.
 * <br>Associada ao componente tableView da tela de histórico de relatórios.
 * 
 */
public class ThreadLoadFilename extends Thread {
	private final ArrayList<ReportView> fileViewToLoadFilename;
	/**
	 * Volatile so that a call to stopNow from another thread is seen by the worker loop; a report
	 * already being processed still finishes.
	 */
	private volatile boolean stopNow = false;
	
	/**
	 * @param fileViewToLoadFilename
	 */
	ThreadLoadFilename(ArrayList<ReportView> fileViewToLoadFilename) {
		this.fileViewToLoadFilename = fileViewToLoadFilename;
	}
	
	@Override
	public void run() {
		// The work runs on a new thread, so this run returns right away and joining this thread
		// does not wait for the list to be processed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDAO fileDAO = new FileDAO();
				for( ReportView reportView : fileViewToLoadFilename) {
					if (stopNow)
						break;
					// A failure on one report is printed and the loop goes on with the next one.
					try {
						// With workspace W and folder F, each view is looked up as W + F +
						// separator + "view" + separator + file name; no separator is added
						// between W and F.
						boolean reportPdfExists   = fileDAO.fileExists(CSGuiMain.configBase.getWorkspace()+ reportView.getAnalyzeFolder() + File.separator + "view" + File.separator + ConfigC.getReportPdfFileName());
						
						String reportHtmlFilename = CSGuiMain.configBase.getWorkspace()+ reportView.getAnalyzeFolder() + File.separator + "view" + File.separator + ConfigC.getReportHtmlFileName();
						boolean reportHtmlExists = fileDAO.fileExists(reportHtmlFilename);						
						
						reportView.setReportPdfExists(reportPdfExists);
						reportView.setReportHtmlExists(reportHtmlExists);
						// Runs after both flags are set, so the flags are kept even when name
						// detection finds nothing.
						detectInputFilename(reportView);
					} catch (Exception ex) {
						System.err.println("ERROR ON ThreadLoadFilename->run(): " + ex.getMessage());
					}
				}
			}
		}).start();
	}
	
	/**
	 * Procura pelo nome do arquivo de entrada.
	 * Neste caso, a pesquisa é específica, pois pode estar codificada de diferentes formas dependendo da versão do WelveZa
	 * @param reportView
	 */
	private void detectInputFilename(ReportView reportView) {
		String inputFilename = "";
		String searchMode = "";
		FileDAO fileDAO = new FileDAO();
		String reportHtmlFilename = CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder() + File.separator + "view" + File.separator + ConfigC.getReportHtmlFileName();
		 
		String reportInfoFilename = CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder() + File.separator + CSGuiMain.configBase.getAnalysisFileName();		
		String reportInfoFilenameTest = CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder() + File.separator + "view" +File.separator + "report.info";
		// Three sources are tried in order: the configured analysis file in the folder, then
		// view/report.info, then the HTML report; only the first one that exists is read.
		if (fileDAO.fileExists(reportInfoFilename)) {
			try {
				PropertyValueDAO propertyValueDAO = new PropertyValueDAO();
				PropertyValueC propValue = propertyValueDAO.getPropertyValue(reportInfoFilename, ConfigC.getEncoding(), false, false);
				reportView.setInputFileName(propValue.get("inputFileName"));
				reportView.setGreaterSimilarity(propValue.get("greater-similarity"));
				reportView.setStatus(propValue.get("status"));
				reportView.setTotalTime(propValue.get("totalTime"));
				reportView.setWelveZaVersion(propValue.get("WelveZa-version"));
				// report-version is turned into an int through getParseIntOrSpecificNumber, with 0
				// as its second argument.
				reportView.setReportVersion( FunctionsUseful.getParseIntOrSpecificNumber(propValue.get("report-version"), 0) );
				if ( propValue.get("searchMode") != null &&  !propValue.get("searchMode").isEmpty() ) {
					searchMode = Translator.trans("SearchModeEnum." + propValue.get("searchMode"));
					// For web mode a non-empty searchLevel is appended, e.g. mode web with level 2
					// gives the translated label followed by " / 2".
					if ( propValue.get("searchMode").equals( SearchModeEnum.web.toString() ) && propValue.get("searchLevel") != null && ! propValue.get("searchLevel").isEmpty() ) {
						searchMode += " / " + propValue.get("searchLevel");
					}			
					reportView.setSearchMode(searchMode);
				}
			} catch (Exception ex) {}
		} else if (fileDAO.fileExists(reportInfoFilenameTest)) {
			try {
				PropertyValueDAO propertyValueDAO = new PropertyValueDAO();
				PropertyValueC propValue = propertyValueDAO.getPropertyValue(reportInfoFilenameTest, ConfigC.getEncoding(), false, false);
				// Reads the same keys as the branch above except totalTime, which this branch does
				// not set.
				reportView.setInputFileName(propValue.get("inputFileName"));
				reportView.setGreaterSimilarity(propValue.get("greater-similarity"));
				reportView.setStatus(propValue.get("status"));				
				reportView.setWelveZaVersion(propValue.get("WelveZa-version"));
				reportView.setReportVersion( FunctionsUseful.getParseIntOrSpecificNumber(propValue.get("report-version"), 0) );
				if ( propValue.get("searchMode") != null &&  !propValue.get("searchMode").isEmpty() ) {
					searchMode = Translator.trans("SearchModeEnum." + propValue.get("searchMode"));
					if ( propValue.get("searchMode").equals( SearchModeEnum.web.toString() ) && propValue.get("searchLevel") != null && ! propValue.get("searchLevel").isEmpty() ) {
						searchMode += " / " + propValue.get("searchLevel");
					}			
					reportView.setSearchMode(searchMode);
				}
			} catch (Exception ex) {}
		} else if (fileDAO.fileExists(reportHtmlFilename)) {	//tenta uma forma genérica, a partir do HTML
			try {
				String reportHtmlText = fileDAO.getContentFile(reportHtmlFilename, null);
				// If neither marker is found, indexOf stays -1, substring throws, and the catch
				// leaves the name to the folder-name fallback at the end.
				int indexOf = reportHtmlText.indexOf("id=\"cand__file");
				if (indexOf == -1)
					indexOf = reportHtmlText.indexOf("id=\"cand_listAll\"");
				reportHtmlText = reportHtmlText.substring(indexOf);					
				// Example: ...id="cand__file"><a href="x">doc.pdf</a>... is cut to the text after
				// the first <a tag's closing > and before </a>, giving doc.pdf.
				reportHtmlText = reportHtmlText.substring(reportHtmlText.indexOf("<a"));
				reportHtmlText = reportHtmlText.substring(reportHtmlText.indexOf(">") + 1);
				inputFilename = reportHtmlText.substring(0, reportHtmlText.indexOf("</a>"));
				// A link labelled Visualizar or Visualize is not a file name, so it is cleared and
				// the fallback applies.
				if (inputFilename.equals("Visualizar") || inputFilename.equals("Visualize"))
					inputFilename = "";
				reportView.setInputFileName(inputFilename);
			} catch (Exception ex) {
			}
		}		
		if ( reportView.getInputFileName() == null || reportView.getInputFileName().isEmpty() ) // utiliza o nome do diretório, caso não encontrado o nome do arquivo
			reportView.setInputFileName(reportView.getAnalyzeFolder());
	}

	/**
	 * Interrompe a leitura das informações extras antes do próximo relatório.
	 */
	void stopNow() {
		// Takes effect only before the next report; the thread is not interrupted.
		stopNow = true;
	}
	
	
}
