/*
 * A worker thread that downloads files from a shared list of InputFile entries until none are left
 * or it is told to stop. Each pass takes the semaphore, claims the first entry marked TO_DOWNLOAD
 * by switching it to TRYING_TO_DOWNLOAD, and releases the semaphore. It then copies the entry's
 * link into the configured save directory and checks that the file exists and is not empty. It
 * records the HTTP code, a status of DOWNLOADED or NOT_DOWNLOADED, and a failure reason. The list
 * and semaphore come from the caller, so other threads can share them; the status field is what
 * keeps two threads from claiming the same entry.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;
import br.com.welveZa.gui.v15.InputFile.DownloadStatus;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class THFileDownloader extends Thread {

	/**
	 * Shared with the caller; its size is also the denominator for each progress step.
	 */
	private LinkedList<InputFile> candidates;
	private Semaphore semCandidates;
	private ConfigC config;
	
	private CmtLog logs;
	private Progress progress;
	
	/**
	 * Volatile so that a setDieNow call from another thread is seen by the loop, which checks it
	 * after each file.
	 */
	private volatile boolean dieNow;
	private String reasonToDie;
	private double progressFactorPercent;
	
	public THFileDownloader(
		LinkedList<InputFile> candidates,
		Semaphore semCandidates,
		CmtLog logs,
		Progress progress,
		ConfigC config,
		double progressFactorPercent
	) {
		super();
		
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
		boolean isOk = false;
		String motivoFalha;
		StringBuilder httpResponseCode;
		StringBuilder redirectMsg;
		// Per-file state is reset at the top of each pass so a failure's code or reason never
		// carries over to the next entry.
		do {
			isOk=false;
			candidate = null;
			sourceFileName = null;
			motivoFalha = "";
			httpResponseCode = new StringBuilder();
			redirectMsg = new StringBuilder();
			
			//semaforo
			try {
				// The release below sits outside the try, so the permit is returned even if the
				// scan throws. Claiming and marking happen in one critical section, which prevents
				// double claims only if every thread uses this same single-permit semaphore.
				semCandidates.acquireUninterruptibly();
				candidate = getNextCandidateNotDownloaded();
			} catch (Exception e) {
				logs.addLogSystem("(download) "+Translator.trans("could_not_adiquirir_the_semaphore")+": "+e.getMessage());
			}
			semCandidates.release();
			
			//se o candidate é null, é porque acabaram os candidatos
			if (candidate!=null && candidate.getLinkSource()!=null) {
				//download only 1 file
				String destFileName = candidate.getFileNameDownloaded(config.getWSDirToSaveFiles());
				try {
					isOk = getFileCandidate(candidate.getLinkSource(), destFileName, httpResponseCode, redirectMsg);
				} catch (Exception e) {
					isOk = false;
					motivoFalha = e.getMessage();
					logs.addWarning("(download) "+Translator.trans("could_not_download_the_file")+": "+candidate.getLinkSource()+": "+" - "+e.getMessage());
				}
				//atualiza a lista
				candidate.setHttpResponseCode(httpResponseCode.toString());
				if (!redirectMsg.toString().isEmpty()) {
					logs.addLog(redirectMsg.toString());
				}
				
				//atualiza o status do candidato
				if (!isOk) {
					candidate.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
					candidate.setReasonForFailure(motivoFalha);
					logs.addLogSystem("(download) "+candidate.getLinkSource()+": TENTATIVA de download retornou false ");
				} else if (isDieNow()) {
					//quer dizer que houve uma solicitacao para encerrar essa thread
					candidate.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
					// A stop request that arrives while a file is downloading still marks that
					// file NOT_DOWNLOADED, using the reason passed to setDieNow, even though the
					// copy succeeded.
					candidate.setReasonForFailure(reasonToDie);
					logs.addLogSystem("(download) "+candidate.getLinkSource()+": TENTATIVA retornou true, mas isDieNow é true entao alguem pediu para encerrar agora ");
				} else {
					candidate.setDownloadStatus(DownloadStatus.DOWNLOADED);
					logs.addLog("(download) "+Translator.trans("downloaded_file")+": "+candidate.getLinkSource());
					//se o progress não é null
					if (progress!=null) {
						// Each success adds progressFactorPercent divided by the list size. For
						// example, 4 entries with a factor of 50 add 12.5 per file, and 50 in
						// total.
						progress.increment(1/(double)candidates.size()*progressFactorPercent, null);
					}
				}
			}

			//pode morrer se foi pedido ou se o candidate veio null quer dizer que ja foram baixados todos e não entra mais no loop
			if (candidate==null) this.dieNow = true;
			
		} while (!isDieNow());
	}
	
	/**
	 * Returns false without any network access when an argument is null or empty. Otherwise it
	 * returns true only after the file exists and has a size above zero. Those two checks throw,
	 * so run's catch stores the exception message as the failure reason.
	 */
	public boolean getFileCandidate(String sourceLink, String destFileName, StringBuilder httpResponseCode, StringBuilder msg) throws CmtExceptionUrlConnection, CmtExceptionIO, IOException, NoSuchAlgorithmException, KeyManagementException {
		if (sourceLink==null || sourceLink.isEmpty() || destFileName==null || destFileName.isEmpty()) {
			return false;
		}

		FileDAO fileDAO = new FileDAO();

		// Spaces are the only characters encoded here; anything else in the link is passed to
		// UrlDAO as is.
		sourceLink = sourceLink.replaceAll(" ", "%20");
		
		new UrlDAO().copyUrlContentToFile(sourceLink, destFileName, httpResponseCode, logs);
		
		if (!fileDAO.fileExists(destFileName)) {
			throw new CmtExceptionIO("ArquivoNaoEncotradoAposCopiar");
		}
		
		Long fileSize = fileDAO.getFileSize(destFileName);
		if (fileSize<=0) {
			throw new CmtExceptionIO("ArquivoBaixadoVazio");
		}

		return true;
	}

	public boolean isDieNow() {
		return dieNow;
	}

	/**
	 * The reason is stored together with the flag so that run can record it on the entry that was
	 * in progress.
	 */
	public void setDieNow(boolean dieNow, String reason) {
		this.dieNow = dieNow;
		this.reasonToDie = reason;
	}
	
	/**
	 * Scans from the head and returns null when no entry is TO_DOWNLOAD, which ends run's loop. It
	 * changes shared status, so the caller must hold the semaphore.
	 */
	private InputFile getNextCandidateNotDownloaded() {
		InputFile candidate = null;
		
		Iterator<InputFile> it = candidates.iterator();
		while (it.hasNext()) {
			candidate = it.next();
			if (candidate.getDownloadStatus()==DownloadStatus.TO_DOWNLOAD) {
				candidate.setDownloadStatus(DownloadStatus.TRYING_TO_DOWNLOAD);
				break;
			} 
			// Cleared on each miss, so a scan that finds nothing returns null rather than the last
			// entry visited.
			candidate = null;
		}

		return candidate;
	}

	/**
	 * Transforma o link quando ele ja veio como texto (sem codificacao de URL)
	 */
	private String arrangeLinkToDownload(String strAux) {
		// Replaces each listed accented letter with the percent-encoded sequence given beside it,
		// and each space with %20; every other character stays unchanged.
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

}
