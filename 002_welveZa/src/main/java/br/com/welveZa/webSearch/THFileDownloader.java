/*
 * Downloads files from a shared list of links, as a thread that several instances can run side by
 * side on the same list and semaphore. Each pass of run takes the lock, claims the first entry
 * still marked TO_DOWNLOAD and releases the lock, so only the choice of entry is serialized and
 * downloads run in parallel. It then turns the link into a local file name, fetches it through
 * FileDAO with the configured proxy, and records the status, HTTP code and any redirect on the
 * entry. The loop ends when no entry is left to claim or when setDieNow(true, ...) is called from
 * outside.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.gui.v15.InputFile;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class THFileDownloader extends Thread{
	/**
	 * Shared with the other downloader threads, and scanned only while holding semCandidates; its
	 * size is also the denominator of each progress step.
	 */
	private LinkedList<InputFile> candidates;
	private Semaphore semCandidates;
	
	private ConfigC config;
	private CmtLog logs;
	private Progress progress;
	PropertyValueC translator;

	/**
	 * Volatile so that a stop requested from another thread is seen both after each download and
	 * by the loop condition.
	 */
	private volatile boolean dieNow;
	private String reasonToDie;
	
	/**
	 * Share of the overall progress bar that this list of candidates accounts for, split evenly
	 * across its entries.
	 */
	private double progressFactorPercent;
	
	public THFileDownloader(LinkedList<InputFile> candidates, Semaphore semCandidates
						   , CmtLog logs, Progress progress, ConfigC config, PropertyValueC translator
						   , double progressFactorPercent)	{
		this.candidates = candidates;
		this.semCandidates = semCandidates;
		this.config = config;
		this.logs = logs;
		this.progress = progress;
		setDieNow(false, "");

		if (translator != null)
			this.translator = translator;
		else
			this.translator = new PropertyValueC();
		
		this.progressFactorPercent = progressFactorPercent;
	}
	
	public void run () {
		InputFile candidate = null;
		String fileName = null;
		boolean isOk;
		boolean fileWasAdded = false;//usado na finalizacao do try

		// Per-candidate state is reset on every pass so that nothing from the previous file leaks
		// into the next.
		do {
			String motivoFalha = "";
			isOk = false;
			fileWasAdded = false;
			candidate = null;
			fileName = null;
			StringBuilder httpResponseCode = new StringBuilder();
			StringBuilder redirectMsg = new StringBuilder();
			boolean acquired = false;
			
			try{
				// The lock covers only the claim, so the slow download below runs outside it.
				semCandidates.acquire();
				acquired = true;
					candidate = getNextCandidateNotDownloaded();
			} catch (Exception e){
				String msg = this.translator.tryGet("could_not_adiquirir_the_semaphore");
				logs.addLogSystem("(download) [threadId"+this.getId()+"] "+msg+": " + e.getMessage());
			}
			// Released only after a successful acquire; releasing without one would add a permit.
			if (acquired)
				semCandidates.release();
			
			// A null candidate, meaning nothing is left or the acquire failed, ends the loop. An
			// entry with a null link is skipped but keeps its TRYING_TO_DOWNLOAD status.
			if (candidate != null)
				if (candidate.getLinkSource() != null){
					fileName = constructFileName(candidate.getLinkSource());
					candidate.setSourceFileName(fileName);
					// Directory plus source file name is the same path getFileCandidate writes to,
					// and the finally block uses it to delete a failed file.
					candidate.setFileDir(config.getWSDirToSaveFiles());
					try {
						isOk = getFileCandidate(fileName, candidate.getLinkSource(), httpResponseCode, redirectMsg);
					} catch (Exception e){
						isOk = false;
						motivoFalha = e.getMessage();
						String msg = "(download) "+translator.tryGet("could_not_download_the_file")+": " + candidate.getLinkSource();
						logs.addWarning("(download) [threadId"+this.getId()+"] "+msg+":  - " + e.getMessage());
					}
					// The response code and redirect message are recorded even after a failure,
					// because the copy fills the builders before it can throw.
					candidate.setHttpResponseCode(httpResponseCode.toString());
					if (!redirectMsg.toString().isEmpty()){
						logs.addLog(redirectMsg.toString());
						candidate.setRedirected(true);
					}
					
					if (!isOk){
						candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
						candidate.setReasonForFailure(motivoFalha);
						logs.addLogSystem("(download) [threadId"+this.getId()+"] "
									+candidate.getLinkSource()+": TENTATIVA de download retornou false ");
					} else if (isDieNow() == true){
						candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
						candidate.setReasonForFailure(this.reasonToDie);
						logs.addLogSystem("(download) [threadId"+this.getId()+"] "
								+candidate.getLinkSource()
								+": TENTATIVA retornou true, mas isDieNow é true entao alguem pediu para encerrar agora ");
					} else {
						try{
							fileWasAdded = true;
							String msg = this.translator.tryGet("downloaded_file");
							logs.addLog("(download) "+msg+": " + candidate.getLinkSource());
						} catch (Exception e) {
							String msg = this.translator.tryGet("error_when_trying_to_add_the_file");
							logs.addWarning("(download) [threadId"+this.getId()+"] " + msg + ": "
									  +candidate.getLinkSource()+ " -  - " + e.getMessage());
						} finally{
						      if (fileWasAdded) {
								candidate.setDownloadStatus(InputFile.DownloadStatus.DOWNLOADED);
							  } else {
								candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
								this.deleteFile(candidate.getFileDir()+candidate.getSourceFileName());
							  }
						}
						
						// For example, with 4 candidates and a factor of 40, each downloaded file
						// adds 10 to the progress.
						if (fileWasAdded)
							if (progress != null)
								progress.increment((1.0 / candidates.size())*progressFactorPercent, null);
					}
			}
		} while (isDieNow() == false && candidate != null);
	}
	
	/**
	 * A failed delete is only logged and is not passed on to the caller.
	 */
	private void deleteFile (String filename){
		FileDAO fileDAO = new FileDAO();
		try {
			fileDAO.deleteFile(filename);
		} catch (CmtExceptionIO e) {
			String msg = this.translator.tryGet("could_not_delete_file");
			logs.addWarning("(download) "+msg+"");
		}
	}
	
	/**
	 * Returns false without any I/O when the name or the link is null or empty. Otherwise it
	 * returns true only when the destination file exists and is non-empty after the copy, and
	 * throws when either check fails.
	 */
	public boolean getFileCandidate(String fileName, String sourceLink, StringBuilder httpResponseCode, StringBuilder msg)
			throws CmtExceptionUrlConnection, CmtExceptionIO, IOException, NoSuchAlgorithmException, KeyManagementException{
		if (sourceLink == null || sourceLink.isEmpty() || fileName == null || fileName.isEmpty())
			return false;
		FileDAO fileDAO = new FileDAO(); 
		String destFileName = config.getWSDirToSaveFiles() + fileName;

		sourceLink = arrangeLinkToDownload(sourceLink);

		fileDAO.copyUrlContentToFile(sourceLink,
									 destFileName,
									 config.getProxyMode(),
									 config.getWShttpProxyHost(),
									 config.getWShttpProxyPort(),
									 config.getWShttpProxyUser(),
									 config.getWShttpProxyPassword(),
									 httpResponseCode,
									 msg);
		// Checking the result on disk catches a copy that returned without writing anything.
		if (fileDAO.fileExists(destFileName) == false)
			throw new CmtExceptionIO ("ArquivoNaoEncotradoAposCopiar");
		
		Long fileSize = fileDAO.getFileSize(destFileName);
		if (fileSize <= 0)
			throw new CmtExceptionIO ("ArquivoBaixadoVazio");
		
		return true;
	}
	
	private String constructFileName(String urlName){
		if (urlName == null)
			return null;
		String fileName;
		int fileNameMaxSize = 100; 
		
		fileName = urlName.replace("/", "_");
		fileName = fileName.replace("\\", "_");
		fileName = fileName.replace(":", "_");
		fileName = fileName.replace("*", "_");
		fileName = fileName.replace("?", "_");
		fileName = fileName.replace("'", "_");
		fileName = fileName.replace("\"", "_");
		fileName = fileName.replace("|", "_");
		fileName = fileName.replace("<", "_");
		fileName = fileName.replace(">", "_");
		
		// A long name keeps its last 99 characters followed by the extension from the last '.',
		// which is cut to '.' plus its last 8 characters. A 150-character name ending in ".pdf"
		// therefore becomes 103 characters long.
		if (fileName.length() > fileNameMaxSize){
			int index = fileName.lastIndexOf(".");
			String extension = fileName.substring(index);
			if (extension.length() > 8)
				extension = "."+extension.substring(extension.length()-8);
			fileName = fileName.substring(fileName.length()-(fileNameMaxSize-1), fileName.length());
			fileName = fileName + extension;
		}
		
		// A trailing '.' gets a '_' appended, so the name does not end in a dot.
		if (fileName.endsWith(".") )
			fileName = fileName + "_";
		
		return fileName;
	}
	
	public boolean isDieNow() {
		return dieNow;
	}

	public void setDieNow(boolean dieNow, String reason) {
		this.dieNow = dieNow;
		this.reasonToDie = reason;
	}

	/**
	 * Linear scan that returns the first TO_DOWNLOAD entry, or null when none is left. It must be
	 * called with semCandidates held, because the status change is what claims the entry.
	 */
	private InputFile getNextCandidateNotDownloaded(){
		
		InputFile file = null;
		Iterator<InputFile> it = candidates.iterator();
		
		while (it.hasNext()){
			file = it.next();
			//evita outras threads acessarem o mesmo arquivo
			if (file.getDownloadStatus() == InputFile.DownloadStatus.TO_DOWNLOAD){
				file.setDownloadStatus(InputFile.DownloadStatus.TRYING_TO_DOWNLOAD);
				break;
			}else
				file = null;
		}
		
		return file;
	}

	/**
	 * Percent-encodes accented Latin letters as their UTF-8 bytes and spaces as %20. For example,
	 * "ação x" becomes "a%C3%A7%C3%A3o%20x".
	 */
	private String arrangeLinkToDownload (String strAux){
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
