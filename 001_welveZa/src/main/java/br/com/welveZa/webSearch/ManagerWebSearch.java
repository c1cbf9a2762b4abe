package br.com.welveZa.webSearch;

import br.com.welveZa.collusion.PreProc;
import br.com.welveZa.common.dao.CSChunkDAO;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUnexpectedStop;
import br.com.welveZa.common.vo.CSChunk;
import br.com.welveZa.common.vo.Chronometer;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.fileConverter.FileContent;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.InputFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Finds candidate links for a study's chunks, either with in-app search threads or an external
 * app, then downloads the chosen candidates with polling threads.
 */
public class ManagerWebSearch {
	
	private final ConfigC config;
	private final CmtLog log;
	private final Progress progress;
	private final ArrayList<SearchEngineConfig> enginesList;
	/**
	 * Replaced on every in-app search; null until the first one starts.
	 */
	private ArrayList<THSearchEngine> searchMonitors;
	
	
	
	public ManagerWebSearch(ConfigC config, CmtLog log, Progress progress, ArrayList<SearchEngineConfig> enginesList)
	{
		this.enginesList = enginesList;
		this.config = config;
		this.log = log;
		this.progress = progress;
	}
	
	
	/**
	 * @param study
	 * @throws Exception
	 */
	public void getLinksCandidates(Study study) throws Exception
	{
		if (config == null || study == null)
			return;
		ArrayList<CSChunk> chunks = CSChunkDAO.getChunksFromFileVocabulary(study.getConfig().getDirVocabularies() + study.getInputFile().getVocabularyFileName(), false);
		// The total term count is stored before filtering, the searched count after it.
		study.setQtdTermos(chunks.size());
		chunks = filterChunks(chunks);
		study.setAmountOfSearchedTerms(chunks.size());
		log.addLog(Translator.trans("qtdChunksToWebSearch") + ": " + chunks.size());

		//Obtem a URL de todos os links, independente do mecanismo
		
		ArrayList<UrlCandidate> urlCandidates; 
		log.addLogSimple(Translator.trans("searching_chunks"));
		progress.setCurrentProcess(Translator.trans("searching_chunks"));
		// Only the exact value "WebSearch.jar" uses the external app; any other value runs the
		// in-app search threads.
		if (config.getAppToGetCandidates().equals("WebSearch.jar"))
			urlCandidates = getLinksCandidatesFromExternalApp(chunks, study);
		else {
			log.addLogSystem("(websearch) - in WelveZa App");
			urlCandidates = getLinksCandidatesModeShared(chunks, study);
		}
		config.setQuantidadeLinksEncontrados(urlCandidates.size());
		// With no links found the study's files are left as they were.
		if (urlCandidates.isEmpty())
			return;
		
		HashMap<String, InputFile> candidates = new HashMap<String, InputFile>(); //a chave é a url
		log.addLogSystem("(websearch) - ordering candidates links");
		// Sorting comes before the file dump and before addCandidates, which keeps only the first
		// entries in this order.
		Collections.sort(urlCandidates, new FrequencyCompare());
		log.addLogSystem("(websearch) - filter candidates");
		// A failure to write the links or chunks log is only logged; the search result is still
		// stored in the study.
		try {
			UrlCandidateDAO.urlCandidateToFile(urlCandidates, config.getLinksFilePath(), enginesList, true);
		} catch (Exception e) {
			log.addError("(websearch) - Não foi possível salvar o arquivo 'links.log': " + e.getMessage());
		}
		try {
			CSChunkDAO.chunksReportToFile(chunks, config.getChunksLogFilePath(), true);
		} catch (Exception e) {
			log.addError("(websearch) - Não foi possível salvar o arquivo 'chunks.log': " + e.getMessage());
		}

		addCandidates(candidates, urlCandidates, "Frequency");
		
		// HashMap values come back in no set order, so the study's file list does not follow the
		// ranking.
		study.setFiles(new LinkedList<InputFile>(candidates.values()));
	}
	
	
	/**
	 * @param candidates
	 * @param urlCandidates
	 */
	private void addCandidatesTest(HashMap<String, InputFile> candidates, 
			ArrayList<UrlCandidate> urlCandidates){
		// Keeps only candidates with results from engine "wGo", ranks them with
		// SearchEngineSnippetCompare under mode "Test" and writes them to the links file path plus
		// "Test.log".
		String engineName = "wGo";
		ArrayList<UrlCandidate> urlCandidatesAux = new ArrayList<UrlCandidate>();
		for (UrlCandidate urlCandidate : urlCandidates) {
			if (urlCandidate.getSearchResultInfos().containsKey(engineName))
				urlCandidatesAux.add(urlCandidate);
		}
		Collections.sort(urlCandidatesAux, new SearchEngineSnippetCompare(engineName));
		String compareMode = "Test";
		addCandidates(candidates, urlCandidatesAux, compareMode);
		
		try {
			UrlCandidateDAO.urlCandidateToFile(urlCandidatesAux, config.getLinksFilePath() + compareMode + ".log", enginesList, true);
		} catch (Exception e) {
			log.addError("(websearch) - Não foi possível salvar o arquivo 'links.log': " + e.getMessage());
		}
	}
	
	
	
	/**
	 * @param candidates
	 * @param urlCandidates
	 * @param compareMode
	 */
	private void addCandidates(HashMap<String, InputFile> candidates, 
			ArrayList<UrlCandidate> urlCandidates, String compareMode){
		int qtdFilesToDownload = config.getWSnumberOfFilesToDownload();
		// Caps the count at the list size so get(i) stays in range; for example a limit of 30 with
		// 12 candidates takes 12.
		qtdFilesToDownload = urlCandidates.size() < qtdFilesToDownload ? urlCandidates.size() : qtdFilesToDownload;
		String newFileName = config.getCandidateCodename();
		for (int i = 0; i < qtdFilesToDownload; i++){
			String url = urlCandidates.get(i).getUrl();
			InputFile candidate = candidates.get(url);
			if (candidate == null) {
				candidate = new InputFile(url, InputFileEnum.LINK);
				// The suffix is the map size plus one, so the first new candidate gets 1; a
				// repeated url keeps its codename and only gains another compare mode.
				candidate.setFileCodename(newFileName + (candidates.size() + 1));
				candidates.put(url, candidate);
			}
			// i + 1 is the rank in the sorted list, for example "Frequency(1)" for the top link.
			candidate.addCompareMode(compareMode + "(" + (i + 1) + ")");
		}
	}

	
	
	/**
	 * @param study
	 * @throws Exception 
	 */
	public void downloadCandidates(Study study) throws Exception {
		Chronometer chronometer = new Chronometer();
		chronometer.start();
		
		String currentProcess = Translator.trans("getting_files_candidates");
		log.addLogSimple(currentProcess);
		progress.setCurrentProcess(currentProcess);
		log.addLogSystem("(websearch) - before get files candidates");
		LinkedList<InputFile> filesToDownload = study.getFilesToDownload();
		int qtdFilesToDownload = filesToDownload.size();
		getFilesCandidates(study, filesToDownload, progress.PERCENTAGE_TO_DOWNLOAD);

		int qtdFilesDownloaded = 0;
		for (InputFile file : filesToDownload)
			if (file.isDownloaded())
				qtdFilesDownloaded++;
		
		log.addLogSystem("(websearch) - after get files candidates");
		//ainda há candidatos (a partir dos mecanismos de busca), mas nenhum deles foi baixado...
		if (study.getConfig().getSearchMode().equals(SearchModeEnum.web) && (qtdFilesToDownload > 0 && qtdFilesDownloaded == 0))
			throw new CmtExceptionUnexpectedStop(Translator.trans("no_candidates_downloaded_msg") 
					+ "\nFiles to download: " +  qtdFilesToDownload
					+ "\nDownloaded: " +  qtdFilesDownloaded);
		
		int incValue = study.getFiles().size() - filesToDownload.size();
		if (incValue > 0)
			progress.increment((incValue * progress.PERCENTAGE_TO_DOWNLOAD) / study.getFiles().size(), null);
		
		study.setDownloadTime(chronometer.getCurrentTimeInSeconds());
	}
	


	/**
	 * @param chunks
	 * @return
	 * @throws CmtException 
	 */
	private ArrayList<CSChunk> filterChunks(ArrayList<CSChunk> chunks) throws CmtException {
		if (chunks == null)
			return null;
		//Verifica a menor possibilidade, ou seja, que nenhum chunk será filtrado
		Collections.sort(chunks);	//Ordena os chunks
		ArrayList<CSChunk> chunksToSearch = new ArrayList<CSChunk>();
		ArrayList<CSChunk> chunksWithStopwords =  new ArrayList<CSChunk>();
		int qtdChunksToWebSearch = -1;
		//Verifica se algum valor foi definido para filtrar os chunks
		if (config.getQtdChunksToWebSearch() > 0){
			try {
				// With percent mode the setting is a share of all chunks, truncated; for example
				// 15% of 200 gives 30, and 10% of 7 gives 0.
				int percentage= qtdChunksToWebSearch = config.getQtdChunksToWebSearch();
				if (config.usePercentInSearchChunks())
					qtdChunksToWebSearch = (chunks.size() * percentage) / 100; //Verifica como está a porcentagem do total de chunks
			} catch (Exception e) {}
		}
		//Verifica se foi definido o valor mínimo para filtrar os chunks
		try {
			int qtdChunksToWebSearchMin = config.getQtdChunksToWebSearchMin();
			if (qtdChunksToWebSearchMin > 0)
				qtdChunksToWebSearch = qtdChunksToWebSearch < qtdChunksToWebSearchMin ? qtdChunksToWebSearchMin : qtdChunksToWebSearch;
		} catch (Exception e) {}
		//Verifica se foi definido o valor máximo para filtrar os chunks
		try {
			int qtdChunksToWebSearchMax = config.getQtdChunksToWebSearchMax();
			if (qtdChunksToWebSearchMax > 0)
				qtdChunksToWebSearch = qtdChunksToWebSearch > qtdChunksToWebSearchMax ? qtdChunksToWebSearchMax : qtdChunksToWebSearch;
		} catch (Exception e) {}
		//A quantidade de chunks a serem pesquisados não deve ser maior que o total de chunks
		if (qtdChunksToWebSearch <= 0 || chunks.size() <= qtdChunksToWebSearch)
			return chunks;
		
		if (qtdChunksToWebSearch > 0) {
			//Verifica se não é para selecionar só os termos sem stopwords para acelerar a pesquisa
			if (config.getFilterTermsType().equals("chunksWithoutStopwords")) {
				PropertyValueC stopWords = getStopWords();
				for (CSChunk chunk : chunks) {
					// Words are split on single spaces and matched exactly against the stopword
					// keys.
					String[] words = chunk.getValue().split(" ");
					boolean haveStopword = false;
					for (String word : words) {
						if (stopWords.get(word) != null) {
							haveStopword = true;
							break;
						}
					}
					if (!haveStopword)
						chunksToSearch.add(chunk);
					else //Caso ocorra de sobrar chunks, pega alguns com stopwords
						chunksWithStopwords.add(chunk);
					// Stops once enough stopword-free chunks are found; chunks after this point
					// are not examined.
					if (chunksToSearch.size() >= qtdChunksToWebSearch)
						break;
				}
				//Se a quantidade de chunks não ativou o break (anterior), faltam alguns chunks a serem pesquisados, pega alguns com stopwords
				while (chunksWithStopwords.size() > 0 && chunksToSearch.size() < qtdChunksToWebSearch)
					chunksToSearch.add(chunksWithStopwords.remove(0));
			} else {
				for (CSChunk chunk : chunks) {
					chunksToSearch.add(chunk);
					if (chunksToSearch.size() >= qtdChunksToWebSearch)
						break;
				}
			}
		}
		// Chunks with stopwords are appended after the stopword-free ones, so the result is sorted
		// again.
		Collections.sort(chunksToSearch);	//Ordena os chunks
		return chunksToSearch;
	}
	


	/**
	 * @return
	 * @throws CmtException 
	 */
	private PropertyValueC getStopWords() throws CmtException {
		String fileName = config.getLanguageFileName(); 
		PropertyValueDAO propValueDAO = new PropertyValueDAO();
		PropertyValueC propValue = propValueDAO.getPropertyFromTag(fileName , "[start stopWords]", "[stop stopWords]");
		return propValue;
	}



	/**
	 * @param chunks 
	 * @param study
	 * @return
	 * @throws CmtException 
	 */
	private ArrayList<UrlCandidate> getLinksCandidatesModeShared(ArrayList<CSChunk> chunks, Study study) throws CmtException {
		if (chunks == null)
			return null;

		Chronometer chronometerSearching = new Chronometer();
		chronometerSearching.start();
		
		int qtdTotalIncProgres = ConfigC.PROGRESS_TOTAL_INC_WEBSEARCH;
		int qtdIncAux = 0;
		// Chunks per progress step, never below 1 so the division below cannot be by zero; for
		// example 250 chunks over 100 steps gives 2, and 50 chunks gives 1.
		int qtdUmPorcento = chunks.size() / qtdTotalIncProgres;
		qtdUmPorcento = qtdUmPorcento < 1 ? 1 : qtdUmPorcento;
		int qtdTermosConsumidosAnt = 0;
		
		searchMonitors = new ArrayList<THSearchEngine>();
		TermBuffer bfTerms = new TermBuffer(chunks);
		LinksBuffer bfLinks = new LinksBuffer();
		// Fair binary semaphores guard the term and link buffers shared with the search threads.
		Semaphore semBfTerms = new Semaphore(1, true);
		Semaphore semBfLinks = new Semaphore(1, true);
		
		PreProc preProc = new PreProc();
		preProc.carregaMapaDeCaracteresValidos(study.getConfig().getLanguageFileName());
		THSearchEngine searchMonitor;
		log.addLogSystem("(websearch) - starting the search threads");
		for (SearchEngineConfig searchEngineConfig : enginesList) {
			int qtdThreadsForEngine = searchEngineConfig.getQtdThreadsForEngine();
			// The do-while starts at least one thread per engine, even when the configured thread
			// count is 0 or negative.
			do {
				searchMonitor = new THSearchEngine(searchEngineConfig, bfTerms, semBfTerms, bfLinks, semBfLinks, log, progress, preProc, this);
				searchMonitors.add(searchMonitor);
				searchMonitor.start();
			} while (--qtdThreadsForEngine > 0);
		}
		log.addLogSystem("(websearch) - the search threads are initialized");
		
		int itIsLocked = 0;
		int sleepTime = 5000;
		// At one poll every 5 s, 24 polls without any newly consumed term end the wait after about
		// 2 minutes.
		int qtdSleep = 24;	//se ficar mais de 2 min bloqueado, sem consumir nada, é melhor parar...
		boolean alreadyConsumedAll;
		int qtdTermosConsumidos;
		
		// enquanto estiver consumindo a lista, essa thread fica dormindo...
		log.addLogSystem("(websearch) - wait for the threads consume all chunks");
		do {
			try { Thread.sleep(sleepTime); } catch (InterruptedException e) { } 
			qtdTermosConsumidos = 0;
			try {
				semBfTerms.acquireUninterruptibly();
				alreadyConsumedAll = bfTerms.alreadyConsumedAll();
				int qtdAux = bfTerms.getNumberOfTermsConsumed();
				qtdTermosConsumidos += qtdAux;
			}catch (Exception e) {
				log.addLogSystem("(websearch) - it was not possible to verify that all chunks were consumed");
				alreadyConsumedAll = false;
			}
			semBfTerms.release();
			//se nenhum termo novo foi consumido, então a lista está bloqueada.
			qtdIncAux = (qtdTermosConsumidos - qtdTermosConsumidosAnt) / qtdUmPorcento;
			qtdIncAux = qtdTotalIncProgres > qtdIncAux ? qtdIncAux : qtdTotalIncProgres;
			qtdTotalIncProgres -= qtdIncAux;
			qtdTotalIncProgres = qtdTotalIncProgres < 0 ? 0 : qtdTotalIncProgres;
			
			// Counts consecutive polls without new consumption; any progress resets it and moves
			// the baseline forward.
			if (qtdTermosConsumidos <= qtdTermosConsumidosAnt)
				itIsLocked++;
			else {
				itIsLocked = 0;
				qtdTermosConsumidosAnt = qtdTermosConsumidos;
			}

			// On cancel every thread gets dieNow and the exception is thrown without waiting for
			// the threads to end.
			if (study.getStopSearchNow()){
				for (THSearchEngine searchMonitor2 : searchMonitors)
					searchMonitor2.setDieNow(true);
				log.addLogSystem("(websearch) - we were asked to stop the process");
				throw new CmtException(Translator.trans("search_canceled_by_user"));
			}

			notifyAllSearchMonitors(searchMonitors);
		} while (alreadyConsumedAll == false && itIsLocked < qtdSleep && !study.getStopSearchNow());
		double searchTime = chronometerSearching.getCurrentTimeInSeconds(); 
		study.setSearchTime(searchTime);
		CSGuiMain.incSearchTime(searchTime);
		//logar
		recordTheNumberOfSearchesByEngine();
		// A partial search is accepted once at least 80% of the chunks were consumed; for example
		// 85 of 100 continues with the links found so far.
		double searchPercentage = qtdTermosConsumidos / (double) chunks.size();
		if (!alreadyConsumedAll && searchPercentage < 0.8) {
			stopAllSearchThreads(searchMonitors, 0);
			// When the user asked to stop, no error is thrown here; the threads are stopped and
			// the links gathered so far are returned.
			if (!study.getStopSearchNow()) {
				log.addLogSystem("(websearch) - the chunks was not all consumed. QtdTotal: " + chunks.size() + " QtdConsumed: " + qtdTermosConsumidos);
				log.addLogSimple(Translator.trans("search_total_chunks_not_consumed"));
				throw new CmtException(Translator.trans("search_total_chunks_not_consumed"));
			}
		}
		log.addLogSystem("(websearch) - all chunks were consumed");
		log.addLogSystem("(websearch) - wait a bit for any event thead is still active");
		stopAllSearchThreads(searchMonitors, 5);
		log.addLogSystem("(websearch) - wait time for active threads completed");
		return new ArrayList<UrlCandidate>(bfLinks.getTermsList().values());
	}

	
	
	
	
	/**
	 * @param chunks
	 * @param study
	 * @return
	 * @throws CmtException 
	 */
	private ArrayList<UrlCandidate> getLinksCandidatesFromExternalApp(ArrayList<CSChunk> chunks, Study study) throws CmtException {
		if (chunks == null)
			return null;

		Chronometer chronometerSearching = new Chronometer();
		chronometerSearching.start();
		
		int qtdTermosConsumidosAnt = 0;
		int qtdTermosConsumidos = 0;
		
		LinksBuffer bfLinks = new LinksBuffer();
		Semaphore semBfTerms = new Semaphore(1, true);
		Semaphore semBfLinks = new Semaphore(1, true);
		TermBufferExternal bfTerms = new TermBufferExternal(chunks);

		PreProc preProc = new PreProc();
		preProc.carregaMapaDeCaracteresValidos(study.getConfig().getLanguageFileName());
		THWebSearchExternalMonitor searchMonitor = new THWebSearchExternalMonitor(study.getConfig(), enginesList, bfTerms, semBfTerms, bfLinks, semBfLinks, log, progress, preProc);
		searchMonitor.start();
		
		int itIsLocked = 0;
		int sleepTime = 5000;
		// (60000 / 5000) * 2 = 24 polls, about 2 minutes without new consumption before giving up.
		int numberMaxSleep = ((60000 / sleepTime) * 2); //dois minutos. Se não está consumindo nada, deve parar a thread
		boolean alreadyConsumedAll;
		
		// enquanto estiver consumindo a lista, essa thread fica dormindo...
		do {
			try {Thread.sleep(sleepTime); } catch (Exception e) { }

			alreadyConsumedAll = searchMonitor.alreadyConsumedAll();
			qtdTermosConsumidos = bfTerms.getNumberOfTermsConsumed();
			if (qtdTermosConsumidos > qtdTermosConsumidosAnt) {
				itIsLocked = 0;
				qtdTermosConsumidosAnt = qtdTermosConsumidos;
			}
			else
				itIsLocked++;

			if (study.getStopSearchNow()){
				searchMonitor.setDieNow(true);
				//só deve cancelar... a tarefa e repassar a exception. O caller cuidará de limpar as coisas.
				log.addLogSystem("(websearch) - we were asked to stop the process");
				throw new CmtException(Translator.trans("search_canceled_by_user"));
			}
			notifySearchMonitor(searchMonitor);
			// An error reported by the monitor ends the wait at once; it is rethrown below only if
			// less than 70% of the chunks were consumed.
			if (!searchMonitor.getErrorMessage().isEmpty()){
				searchMonitor.setDieNow(true);
				break;
			}
		} while ( !(alreadyConsumedAll == true || itIsLocked >= numberMaxSleep || study.getStopSearchNow()));
		
		double searchTime = chronometerSearching.getCurrentTimeInSeconds(); 
		study.setSearchTime(searchTime);
		CSGuiMain.incSearchTime(searchTime);
		//logar
		recordTheNumberOfSearchesByEngine();
		log.addLogSystem("(websearch) - Total de chunks: " + chunks.size() + ", Consumidos: " + qtdTermosConsumidos);
		double searchPercentage = qtdTermosConsumidos / (double) chunks.size();
		// The external app is accepted at 70% consumed, lower than the 80% used for the in-app
		// threads.
		if (!alreadyConsumedAll && searchPercentage < 0.7) {
			stopSearchMonitor(searchMonitor, 0);
			if (!study.getStopSearchNow()) {
				log.addLogSimple(Translator.trans("search_total_chunks_not_consumed"));
				if (!searchMonitor.getErrorMessage().isEmpty())
					throw new CmtException(searchMonitor.getErrorMessage());
				else
					throw new CmtException(Translator.trans("search_total_chunks_not_consumed"));
			}
		}
		log.addLogSystem("(websearch) - all chunks were consumed");
		log.addLogSystem("(websearch) - wait a bit for any event thead is still active");
		stopSearchMonitor(searchMonitor, 5);
		log.addLogSystem("(websearch) - wait time for active threads completed");
		return new ArrayList<UrlCandidate>(bfLinks.getTermsList().values());
	}
	

	/**
	 * @param searchMonitor
	 */
	private void notifySearchMonitor(THWebSearchExternalMonitor searchMonitor) {
		searchMonitor.incWaitingForBrowser();
		// The monitor is woken only once its waiting counter exceeds 6; the notify must sit inside
		// a block synchronized on the same object, or Java throws IllegalMonitorStateException.
		if (searchMonitor.getWaitingForBrowser() > 6) //acorda o monitor depois de algumas verificações sem resposta
			synchronized (searchMonitor) {
				searchMonitor.notify();
			}
	}
	
	

	/**
	 * Registra no log e na configuração o relatório de cada mecanismo de busca.
	 */
	private void recordTheNumberOfSearchesByEngine() {
		String enginesReport = "";
		for (SearchEngineConfig searchEngineConfig : enginesList) {
			enginesReport += (enginesReport.isEmpty() ? "" : ",") + searchEngineConfig.getEngineReport(false, false); //abreviadamente
			if (searchEngineConfig.getNumberOfError() > 0 || searchEngineConfig.getNumberOfSuccess() == 0) //erro na busca ou nenhum sucesso
				config.setSearch_ocorrencia((config.getSearch_ocorrencia().isEmpty() ? "" : config.getSearch_ocorrencia() + "; ") + searchEngineConfig.getEngineReport(true, false));
			// Every engine's report is appended here, while the occurrence field above only gets
			// engines with errors or no success; both append to the values already in config.
			config.setEnginesNotAvailable((config.getEnginesNotAvailable().isEmpty() ? "" : config.getEnginesNotAvailable() + ", ") + searchEngineConfig.getEngineReport(true, true)); //relatório significativo
		}
		log.addLogSystem("SearchEngineAvailability: " + enginesReport);
	}
	


	/**
	 * @param searchMonitors
	 */
	private void notifyAllSearchMonitors(Iterable<THSearchEngine> searchMonitors) {
		for (THSearchEngine searchMonitor : searchMonitors) {
			searchMonitor.incWaitingForBrowser();
			if (searchMonitor.getWaitingForBrowser() > 6) //acorda a thread depois de algumas verificações sem resposta
				synchronized (searchMonitor) {
					searchMonitor.notify();
				}
		}
	}	


	/**
	 * @param searchMonitor
	 * @param countWait
	 */
	private void stopSearchMonitor(THWebSearchExternalMonitor searchMonitor, int countWait) {
		while (searchMonitor.isAlive() && countWait > 0){
			countWait--;
			try { Thread.sleep(5000); } catch (InterruptedException e) { }
		}
		searchMonitor.setDieNow(true);
		searchMonitor.interrupt();
	}
	
	/**
	 * @param searchMonitors
	 * @param countWait
	 */
	private void stopAllSearchThreads(Iterable<THSearchEngine> searchMonitors, int countWait) {
		// While waits remain, a live thread gets a 5 s pause instead of a stop signal; with
		// countWait 0 every thread gets dieNow and an interrupt.
		for (THSearchEngine searchMonitor : searchMonitors) {
			if (searchMonitor.isAlive() && countWait > 0){
				countWait--;
				try { Thread.sleep(5000); } catch (InterruptedException e) { }
			}else {
				searchMonitor.setDieNow(true);
				searchMonitor.interrupt();
			}
		}
	}
	

	
	/**
	 * @param study
	 * @param candidates
	 * @param progressFactorPercent
	 * @throws Exception 
	 */
	private void getFilesCandidates(Study study, LinkedList<InputFile> candidates, double progressFactorPercent) throws Exception{
		if (candidates == null)
			return;
		Semaphore semCandidates = new Semaphore(1, true);

		//pega o total de links para baixar
		int numberOfLinks = candidates.size();
		log.addLog(Translator.trans("number_of_files_to_download") + ": " + numberOfLinks);
		
		//Verifica o total de thread que serão usadas para baixar os arquivos
		int qtdOfThreads = config.getWSnumberOfThreadsDownload();
		// No more threads than links; with no links no thread starts and the wait loop is skipped.
		qtdOfThreads = numberOfLinks < qtdOfThreads ? numberOfLinks : qtdOfThreads;

		//inicia as threads que farão o download de cada link encontrado
		THFileDownloader[] downloadFile = new THFileDownloader[qtdOfThreads];
		Iterator<InputFile> it;
		InputFile inputFile;
		FileContent.ContentType contentType;
		
		//identifica o tipo do arquivo pela extensão
		it = candidates.iterator();
		// Content types are set before the download threads start; a file whose type cannot be
		// identified is only logged and still downloaded.
		while (it.hasNext()) {
			inputFile = it.next();
			try {
				contentType = FileContent.identifyContentTypeByExtension(inputFile.getInputFileName());
				inputFile.setContentType(contentType);
			} catch (Exception e) {
				log.addError("Não foi possível identificar a extensão do arquivo " + inputFile.getInputFileName() + ": " + e.getMessage());
			}
		}

		for (int i = 0; i < qtdOfThreads ; i++) {
			downloadFile[i] = new THFileDownloader(candidates, semCandidates, log, progress, config, progressFactorPercent);
			downloadFile[i].start();
		}
		//Se o processo travar, é preciso verificar o total de arquivos já baixados para ter uma nova chance (estratégia proativa)
		Integer qtdFilesProcessed = 0;
		Integer qtdFilesProcessedPrevius = 0;
		int processoTravado = 0;
		int sleepTime = 5000;
		int qtdMaxProcessoTravado = 24;
		int qtdFilesToDownload = candidates.size();
		int folderSize = 0;
		int folderSizePrevius = 0;
		//Se não há candidatos para serem baixados, então não perca tempo...
		if (qtdFilesToDownload > 0) {
			log.addLogSystem("(getCandidates) - before wait download");
			//Equanto comando não tiver indicação para que seja parado, espera até que todos os arquivos sejam processados (baixados ou não)
			boolean isToWait;
			do {
				try { Thread.sleep(sleepTime); } catch (InterruptedException e) {}
				//Verifica a quantidade de arquivos que já foram processados
				try {
					qtdFilesProcessedPrevius = qtdFilesProcessed;
					qtdFilesProcessed = 0;
					for (Iterator<InputFile> it2 = candidates.iterator(); it2.hasNext();) {
						InputFile inputFileAux = it2.next();
						// Only DOWNLOADED and NOT_DOWNLOADED count as processed; any other status
						// is still pending.
						if (inputFileAux.getDownloadStatus() == InputFile.DownloadStatus.DOWNLOADED || inputFileAux.getDownloadStatus() == InputFile.DownloadStatus.NOT_DOWNLOADED)
							qtdFilesProcessed++;
					}
				} catch (Exception e) {}
				//Se ainda não realmente processou todos os arquivos, então deveria esperar
				isToWait = qtdFilesProcessed < qtdFilesToDownload;
				//Verifica se está progredindo (arquivos processados ou novo espaço em disco)
				if (qtdFilesProcessed > qtdFilesProcessedPrevius) { //se está processando (baixando arquivos)...
					processoTravado = 0;
				}else {
					// When no file finished in this poll, growth of the save folder, in KB, still
					// counts as progress, so a long single download is not taken as stalled.
					try {
						folderSizePrevius = folderSize;
						// Bytes divided by 1024 give KB, cast to int.
						folderSize = (int) (FileDAO.getFolderSize(new File(config.getWSDirToSaveFiles()))/1024); //so para tranformar diretamente em kbytes
					} catch (Exception e) {}
					if (folderSize <= folderSizePrevius)
						processoTravado++;
					else
						processoTravado = 0;
				}
				// 24 polls of 5 s without finished files or folder growth end the wait after about
				// 2 minutes.
				isToWait = isToWait && processoTravado < qtdMaxProcessoTravado;  
			}while (isToWait && !study.getStopSearchNow());

			//diz para as threads que não espere mais, por favor...
			for (int i = 0; i < qtdOfThreads; i++) {
				// Threads are always told to stop after the wait, even when all files finished;
				// the reason is empty on user cancel and a timeout message otherwise.
				downloadFile[i].setDieNow(true, (study.getStopSearchNow()? "" : "Tempo para download esgotado. (Manager)"));
				downloadFile[i].interrupt();
			}
			if (study.getStopSearchNow()){ //cancelada pelo usuário ou por alguma mensagem de erro irrecuperável
				//repassando a exception. O caller cuidará do resto.
				throw new CmtException(Translator.trans("search_canceled_by_user"));
			}
			log.addLogSystem("(getCandidates) - after wait download");
		}
	}

	
	
	/**
	 * @param study
	 * @throws Exception 
	 * @throws CmtException 
	 */
	public void downloadInputFile(Study study) throws CmtException, Exception {
		InputFile inputFile = study.getInputFile();
		log.addLogSimple(Translator.trans("downloading_input_file"));
		progress.setCurrentProcess(Translator.trans("downloading_input_file"));
		LinkedList<InputFile> inputFileLinks = new LinkedList<InputFile>();
		inputFileLinks.add(inputFile);
		// The input file goes through the same download path, using its own share of the progress.
		getFilesCandidates(study, inputFileLinks, progress.PERCENTAGE_TO_DOWNLOAD_INPUT_FILE);
		//Se não conseguiu baixar, então indica o erro e não executa a análise...
		if (!inputFile.isDownloaded())
			throw new CmtException(inputFile.getReasonForFailure());
	}



	/**
	 * @return
	 */
	int getNumberOfAvailableEngines() {
		// Counts the engines that are active and available and have a live thread (an engine with
		// several threads counts once); searchMonitors must already be set by the in-app search.
		HashSet<SearchEngineConfig> availableEngines = new HashSet<SearchEngineConfig>();
		for (THSearchEngine searchMonitor : searchMonitors) {
			if (searchMonitor.isAlive() && searchMonitor.getSearchEngineConfig().isActive() && searchMonitor.getSearchEngineConfig().isAvailable())
				availableEngines.add(searchMonitor.getSearchEngineConfig());
		}
		return availableEngines.size();
	}
}
