/*
 * Runs as a download worker thread that keeps claiming the next InputFile marked TO_DOWNLOAD from
 * a list shared with other workers, guarded by a semaphore, and saves its link under the
 * configured save directory. Each fetch first tries UrlDAO. If that throws and the link's
 * extension maps to HTML or to no known type, it falls back to a THBrowserDown thread and saves
 * the HTML it returns. The outcome is written back onto the InputFile as status, HTTP code and
 * failure reason, and each success advances the shared progress. The loop ends when no candidate
 * is left or setDieNow(true, ...) is called.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.download.THBrowserDown;
import br.com.welveZa.fileConverter.FileContent;
import br.com.welveZa.gui.v15.InputFile;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class THFileDownloader_TEST2 extends Thread {
	private LinkedList<InputFile> candidates;
	/**
	 * Guards the status scan of candidates, so two workers cannot both switch the same entry from
	 * TO_DOWNLOAD to TRYING_TO_DOWNLOAD.
	 */
	private Semaphore semCandidates;
	private ConfigC config;
	private CmtLog logs;
	private Progress progress;
	/**
	 * Volatile because other threads set it through setDieNow while this thread's loop reads it.
	 */
	private volatile boolean dieNow;
	/**
	 * Copied into the candidate's failure reason when a stop is requested after a download had
	 * already succeeded.
	 */
	private String reasonToDie;
	/**
	 * Share of the total progress that all candidates together represent; each success adds factor
	 * / list size, e.g. 10 candidates with factor 40 add 4 each.
	 */
	private double progressFactorPercent;

	public THFileDownloader_TEST2(LinkedList<InputFile> candidates, Semaphore semCandidates, CmtLog logs,
			Progress progress, ConfigC config, double progressFactorPercent) {
		this.candidates = candidates;
		this.semCandidates = semCandidates;
		this.config = config;
		this.logs = logs;
		this.progress = progress;
		setDieNow(false, "");
		this.progressFactorPercent = progressFactorPercent;
	}

	@Override
	public void run() {
		InputFile candidate = null;
		String sourceFileName = null;
				
		do {
			boolean isOk = false;
			candidate = null;
			sourceFileName = null;
			String motivoFalha = "";
			// These builders are out-parameters that the download methods fill with the HTTP code
			// and a redirect message.
			StringBuilder httpResponseCode = new StringBuilder();
			StringBuilder redirectMsg = new StringBuilder();

			try {
				// The release below sits after the catch, so the permit is returned even when the
				// scan throws.
				semCandidates.acquireUninterruptibly();
				candidate = getNextCandidateNotDownloaded();
			} catch (Exception e) {
				logs.addLogSystem("(download) " + Translator.trans("could_not_adiquirir_the_semaphore") + ": " + e.getMessage());
			}
			semCandidates.release();

			if (candidate != null && candidate.getLinkSource() != null) {
				String destFileName = candidate.getFileNameDownloaded(config.getWSDirToSaveFiles());
				try {
					isOk = getFileCandidate(candidate.getLinkSource(), destFileName, httpResponseCode, redirectMsg);
				} catch (Exception e) {
					isOk = false;
					motivoFalha = e.getMessage();
					logs.addWarning("(download) " + Translator.trans("could_not_download_the_file") + ": " + candidate.getLinkSource()
							+ ":  - " + e.getMessage());
				}

				// Recorded whether or not the download succeeded, so it may be empty.
				candidate.setHttpResponseCode(httpResponseCode.toString());

				if (!redirectMsg.toString().isEmpty()) {
					logs.addLog(redirectMsg.toString());
				}

				if (!isOk) {
					candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
					candidate.setReasonForFailure(motivoFalha);
					logs.addLogSystem("(download) " + candidate.getLinkSource() + ": TENTATIVA de download retornou false ");
				} else if (isDieNow()) {
					candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
					candidate.setReasonForFailure(reasonToDie);
					logs.addLogSystem("(download) " + candidate.getLinkSource()
							+ ": TENTATIVA retornou true, mas isDieNow é true entao alguem pediu para encerrar agora ");
				} else {
					candidate.setDownloadStatus(InputFile.DownloadStatus.DOWNLOADED);
					logs.addLog("(download) " + Translator.trans("downloaded_file") + ": " + candidate.getLinkSource());
					if (progress != null) {
						progress.increment(1d / candidates.size() * progressFactorPercent, null);
					}					
				}
			}
			// A null candidate means the scan found nothing TO_DOWNLOAD or failed, so this worker
			// ends after this pass.
			if (candidate == null) this.dieNow = true;
		} while (!isDieNow());
	}
	
	/**
	 * Returns false without any network access for null or empty arguments; errors from the
	 * WebView fallback, or from a non-HTML link, reach the caller as exceptions.
	 */
	public boolean getFileCandidate(String sourceLink, String destFileName, StringBuilder httpResponseCode, StringBuilder msg) throws CmtExceptionUrlConnection, CmtExceptionIO, IOException, NoSuchAlgorithmException, KeyManagementException, Exception {
		if ((sourceLink == null) || (sourceLink.isEmpty()) || (destFileName == null) || (destFileName.isEmpty())) {
			return false;
		}
		
		//Inicialmente vamos tentar baixar primeiro pelo modo tradicional (UrlConnection). 
		//Se der erro vamos tentar pelo Webview.
		boolean ans;
		try {
			ans = getFileCandidateByUrlConnection(sourceLink, destFileName, httpResponseCode, msg);
		} catch (Exception e) {
			//Podemos tentar pelo webview quando for html ou de tipo desconhecido
			FileContent.ContentType contentType = null;
			try {
				// If identification fails, contentType stays null, which counts as unknown and so
				// still allows the WebView fallback.
				contentType = FileContent.identifyContentTypeByExtension(sourceLink);
			} catch (CmtExceptionIO e2) {}
			if ((contentType == null) || (contentType == FileContent.ContentType.HTML)) {
				logs.addWarning("(download) Falha no modo tradicional: " + sourceLink + " - ERRO: " + e.getMessage());
				logs.addLog("(download) Tentando baixar via WebView: " + sourceLink);
				ans = getFileCandidateByWebview(sourceLink, destFileName, httpResponseCode, msg);
			} else {
				// Known non-HTML types are not retried; only the message of the first error is
				// kept in the new exception.
				throw new CmtExceptionIO(e.getMessage());
			}
		}
		return ans;	
	}

	private boolean getFileCandidateByUrlConnection(String sourceLink, String destFileName, StringBuilder httpResponseCode, StringBuilder msg) throws CmtExceptionUrlConnection, CmtExceptionIO, IOException, NoSuchAlgorithmException, KeyManagementException, Exception {
		if ((sourceLink == null) || (sourceLink.isEmpty()) || (destFileName == null) || (destFileName.isEmpty())) {
			return false;
		}

		FileDAO fileDAO = new FileDAO();
		// Only spaces are encoded here before the link goes to UrlDAO.
		sourceLink = sourceLink.replaceAll(" ", "%20");
		UrlDAO urlDAO = new UrlDAO();
		urlDAO.copyUrlContentToFile(sourceLink, destFileName, httpResponseCode, logs);
		
		// Success means a non-empty file exists. This method throws instead of returning false so
		// that getFileCandidate's fallback gets a chance to run.
		if (!fileDAO.fileExists(destFileName)) {
			throw new CmtExceptionIO("ArquivoNaoEncotradoAposCopiar");
		}
		Long x = fileDAO.getFileSize(destFileName);
		if (x <= 0) {
			throw new CmtExceptionIO("ArquivoBaixadoVazio");
		}
		return true;
	}

	private boolean getFileCandidateByWebview(String sourceLink, String destFileName, StringBuilder httpResponseCode, StringBuilder msg) throws CmtExceptionUrlConnection, CmtExceptionIO, IOException, NoSuchAlgorithmException, KeyManagementException, Exception {
		if ((sourceLink == null) || (sourceLink.isEmpty()) || (destFileName == null) || (destFileName.isEmpty())) {
			return false;
		}

		FileDAO fileDAO = new FileDAO();
		
		// The page HTML is written to destFileName inside this call, so the existence and size
		// checks below apply to it.
		copyUrlViaWebView(sourceLink, destFileName);
		
		if (!fileDAO.fileExists(destFileName)) {
			throw new CmtExceptionIO("ArquivoNaoEncotradoAposCopiar");
		}
		Long x = fileDAO.getFileSize(destFileName);
		if (x <= 0) {
			throw new CmtExceptionIO("ArquivoBaixadoVazio");
		}
		return true;
	}

	public boolean isDieNow() {
		return dieNow;
	}

	public void setDieNow(boolean dieNow, String reason) {
		this.dieNow = dieNow;
		this.reasonToDie = reason;
	}

	/**
	 * Linear scan from the head. The first TO_DOWNLOAD entry is switched to TRYING_TO_DOWNLOAD
	 * before it is returned, and null is returned if there is none. Callers hold semCandidates,
	 * which keeps the check and the switch atomic across workers.
	 */
	private InputFile getNextCandidateNotDownloaded() {
		InputFile x = null;
		for (Iterator<InputFile> it = candidates.iterator(); it.hasNext();) {
			x = it.next();
			if (x.getDownloadStatus() == InputFile.DownloadStatus.TO_DOWNLOAD) {
				x.setDownloadStatus(InputFile.DownloadStatus.TRYING_TO_DOWNLOAD);
				break;
			} else {
				// Reset so that a scan ending without a match returns null rather than the last
				// element visited.
				x = null;
			}
		}
		return x;
	}
	
	/**
	 * Replaces accented Latin letters with their UTF-8 percent-encoded bytes and spaces with %20.
	 * replaceAll reads its first argument as a regex, which is harmless here because these
	 * characters are literal in regex.
	 */
	private String arrangeLinkToDownload(String strAux) {
		strAux = strAux.replaceAll("á", "%C3%A1");
		strAux = strAux.replaceAll("é", "%C3%A9");
		strAux = strAux.replaceAll("í", "%C3%AD");
		strAux = strAux.replaceAll("ó", "%C3%B3");
		strAux = strAux.replaceAll("ú", "%C3%BA");
		strAux = strAux.replaceAll("Á", "%C3%81");
		strAux = strAux.replaceAll("É", "%C3%89");
		strAux = strAux.replaceAll("Í", "%C3%8D");
		strAux = strAux.replaceAll("Ó", "%C3%93");
		strAux = strAux.replaceAll("Ú", "%C3%9A");
		strAux = strAux.replaceAll("à", "%C3%A0");
		strAux = strAux.replaceAll("è", "%C3%A8");
		strAux = strAux.replaceAll("ì", "%C3%AC");
		strAux = strAux.replaceAll("ò", "%C3%B2");
		strAux = strAux.replaceAll("ù", "%C3%B9");
		strAux = strAux.replaceAll("À", "%C3%80");
		strAux = strAux.replaceAll("È", "%C3%88");
		strAux = strAux.replaceAll("Ì", "%C3%8C");
		strAux = strAux.replaceAll("Ò", "%C3%92");
		strAux = strAux.replaceAll("Ù", "%C3%99");
		strAux = strAux.replaceAll("ã", "%C3%A3");
		strAux = strAux.replaceAll("õ", "%C3%B5");
		strAux = strAux.replaceAll("Ã", "%C3%83");
		strAux = strAux.replaceAll("Õ", "%C3%95");
		strAux = strAux.replaceAll("â", "%C3%A2");
		strAux = strAux.replaceAll("ê", "%C3%AA");
		strAux = strAux.replaceAll("î", "%C3%AE");
		strAux = strAux.replaceAll("ô", "%C3%B4");
		strAux = strAux.replaceAll("û", "%C3%BB");
		strAux = strAux.replaceAll("Â", "%C3%82");
		strAux = strAux.replaceAll("Ê", "%C3%8A");
		strAux = strAux.replaceAll("Î", "%C3%8E");
		strAux = strAux.replaceAll("Ô", "%C3%94");
		strAux = strAux.replaceAll("Û", "%C3%9B");
		strAux = strAux.replaceAll("Ç", "%C3%87");
		strAux = strAux.replaceAll("ç", "%C3%A7");
		strAux = strAux.replaceAll(" ", "%20");
		
		return strAux;
	}
	
	private void copyUrlViaWebView(String sourceLink, String destFileName) throws CmtException, Exception {
		// The browser thread gets this object, and the wait below blocks on this object's monitor
		// until it is notified.
		THBrowserDown browser = new THBrowserDown(sourceLink, this, this.logs);
		browser.start();
		synchronized (this) { 
			try {
				wait();
			} catch (InterruptedException e) {}
		}
		// The browser is interrupted after the wake-up whether or not it finished, and its state
		// is read afterwards.
		browser.interrupt();
		
		// A null success() means the browser had no result yet when the wait ended, and it is
		// reported as a slow response.
		if (browser.success() == null) {
			throw new CmtException("O motor de busca estava demorando para responder.");
		} else if (browser.getExceptionMessage() != null) {
			throw new CmtException(browser.getExceptionMessage());
		} else if (!browser.success()) {
			throw new CmtException("Erro desconhecido em THBrowser");
		}
		
		String htmlContent = browser.getHtmlContent();
		// Runs before saving, so a captcha page raises an error instead of being stored as the
		// downloaded content.
		seeIfHasCaptcha(htmlContent);
		FileDAO fileDAO = new FileDAO();
		fileDAO.saveToFile(htmlContent, destFileName, ConfigC.getEncoding());
	}


	private void seeIfHasCaptcha(String htmlContent) throws CmtException {
		if ((htmlContent == null) || (htmlContent.isEmpty())) { return; }
		
		// Detection is only by a script tag that loads the hCaptcha or reCAPTCHA API.
		if (htmlContent.contains("src=\"https://hcaptcha.com/1/api.js") || htmlContent.contains("src=\"https://www.google.com/recaptcha/api.js")) {
			throw new CmtException("Parece que a página contém captcha que impede o acesso completo ao conteúdo.");
		}
	}
}
