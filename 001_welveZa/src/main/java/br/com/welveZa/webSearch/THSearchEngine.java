/*
 * Runs as a search worker thread that takes terms from a shared TermBuffer, searches each with one
 * configured engine and adds the resulting UrlCandidate links to a shared LinksBuffer. Each buffer
 * is guarded by its own semaphore. Each search runs on a separate THBrowser thread while this
 * thread waits on its own monitor, then reads the browser's outcome. A failed term, or an empty
 * result the engine does not accept, is handed back for another engine unless all available
 * engines are used up. In "web_view" mode the constructor first starts a JavaFX WebEngine wrapper,
 * and the loop skips its pause between searches.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.collusion.PreProc;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.CSChunk;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.Translator;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

public class THSearchEngine extends Thread {
	private final SearchEngineConfig searchEngineConfig;
	private final TermBuffer bfTerms;
	private final LinksBuffer bfLinks;
	private final CmtLog logs;
	private final Progress progress;
	private final Semaphore semTerms;
	private final Semaphore semLinks;
	private volatile boolean dieNow;
	/**
	 * Assigned on the JavaFX thread in the constructor. It stays null outside web_view mode or if
	 * startup failed, and it is passed to every THBrowser.
	 */
	private LoadHtmlWebEngine loadHtmlWebEngine;
	/**
	 * Plain int with no synchronization; reset at the start of each search and raised through
	 * incWaitingForBrowser.
	 */
	private int waitingForBrowser = 0;
	private final PreProc preProc;
	private final ManagerWebSearch managerWebSearch;
	
	
	//Mantém uma thread para pegar termos para buscar, busca na web e devolve os links gerados
		
	public THSearchEngine(SearchEngineConfig searchEngineConfig, TermBuffer bfTerms, Semaphore semBfTerms, LinksBuffer bfLinks, Semaphore semBfLinks, CmtLog logs, Progress progress, PreProc preProc, ManagerWebSearch managerWebSearch) {
		this.searchEngineConfig = searchEngineConfig;
  	this.bfTerms = bfTerms;
  	this.bfLinks = bfLinks;
  	this.semTerms = semBfTerms;
  	this.semLinks = semBfLinks;
  	this.logs = logs;
  	this.dieNow = false;
  	this.progress = progress;
  	this.preProc = preProc;
  	this.managerWebSearch = managerWebSearch;
  	
  	//Se o webengine for usado, ele deve ser inicializado antes de acionar o primeiro search
  	if (searchEngineConfig.getEngineGetMode().equals("web_view")) {
			//Inicializa o toolkit do JavaFX
			new JFXPanel();
			// countDown sits in finally, so the constructor stops blocking whether the engine
			// starts or fails.
			final CountDownLatch engineReady = new CountDownLatch(1);
			//Cria e inicia o webengine em modo gráfico
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						//Cria ou altera as variaveis da classe no modo interno ao javaFX
						loadHtmlWebEngine = new LoadHtmlWebEngine(logs);
						loadHtmlWebEngine.start(null);			//inicia o loadHtml							
					} catch (Exception e) {
						logs.addWarning("search " + searchEngineConfig.getName() + " - webengine: " + e.getMessage());
					} finally {
						engineReady.countDown();
					}
				}
			});
			// Waits until the runLater task is done. If it failed, loadHtmlWebEngine is still null.
			try { engineReady.await(); } catch (InterruptedException e) { }  //Da um tempo para terminar os starts
		}
	}

	public SearchEngineConfig getSearchEngineConfig() {
		return searchEngineConfig;
	}

	@Override
	public void run() {
		do {
			ArrayList<UrlCandidate> candidates = null;			
			CSChunk chunk = getNextTermToSearch();			
			if (chunk != null) {
				try {
					chunk.setEngine(searchEngineConfig.getName());
					candidates = searchCandidates(chunk.getValue());
					
					if (candidates.isEmpty() && !searchEngineConfig.acceptSearchWithoutResult()) {
						//Resultado vazio conta como falha quando o buscador não aceita busca sem resultado
						giveBackTheTermToSearchAgain(chunk, true);
						
					} else {
						// Each term adds PERCENTAGE_TO_SEARCH / bfTerms.size(), e.g. 50 terms and
						// 30 give 0.6 per term.
						if (progress != null) { progress.increment((1d / bfTerms.size()) * progress.PERCENTAGE_TO_SEARCH, null); } //Atualiza a status
						markTermAsProcessed(chunk);
					}

				} catch (Exception e) {					
					String msg = Translator.trans("could_not_get_the_term");
					logs.addWarning("search " + searchEngineConfig.getName() + " (sleep-time: " + searchEngineConfig.getThreadSleepTimeWithRandom() + ") " + msg + ": " + chunk.getValue() + " - " + e.getMessage());
					// An exception returns the term without counting an extra attempt, and it is
					// reported as an engine error.
					giveBackTheTermToSearchAgain(chunk, false);
					searchEngineConfig.reportSearchEngineError();
				}
					
				// After an empty result that the engine rejects, candidates is still an empty
				// list, so the result is logged and reportSearchEngineNoResult still runs.
				if (candidates != null) {
					//Imprime o resultado
					logs.addLog("search " + searchEngineConfig.getName() + " - " + candidates.size() + " " + Translator.trans("links") + 
							" (sleep-time: " + searchEngineConfig.getThreadSleepTimeWithRandom() + ") " +
							Translator.trans("term") + ": \"" + chunk.getValue() + "\"");				
					
					//coloca os links no buffer
					try {
						// The permit is held for the whole batch, and the release after the catch
						// runs even if an add throws.
						semLinks.acquireUninterruptibly();
						for (UrlCandidate x : candidates) {
							bfLinks.add(x);
							chunk.addUrlCandidate(x.getUrl());
						}
						if (candidates.isEmpty()) {
							searchEngineConfig.reportSearchEngineNoResult();
						} else {
							searchEngineConfig.reportSearchEngineSuccess();
						}
					} catch (Exception e) { }
					semLinks.release();
				}
				
				//Espera antes de pegar o proximo  
				if (!searchEngineConfig.getEngineGetMode().equals("web_view")) {					
					if (searchEngineConfig.getThreadSleepTimeWithRandom() > 0) {
						try { Thread.sleep(searchEngineConfig.getThreadSleepTimeWithRandom()); } catch (InterruptedException e) { }
					}
				}
			}
			
			// A null term from getNextTermToSearch, whether the buffer has none for this engine or
			// the fetch failed, ends the loop.
			if (chunk == null) setDieNow(true);
		} while (!isDieNow());
		if (loadHtmlWebEngine != null) {
			loadHtmlWebEngine.removeMySelfFromIDE();
		}
	}
	
	/**
	 * Starts a THBrowser and blocks on this monitor until notified, then interrupts the browser
	 * and turns its state into a candidate list or an exception: null success means slow, a stored
	 * message is rethrown, and false means an unknown error.
	 */
	protected ArrayList<UrlCandidate> searchCandidates(String term) throws CmtExceptionUrlConnection, CmtException {
		THBrowser browser = new THBrowser(term, searchEngineConfig, loadHtmlWebEngine, this, logs, preProc);
		browser.start();		//Cria uma thread separado para fazer o get
		waitingForBrowser = 0;
		
		synchronized (this) { 
			try {
				wait();		//Espera um sinal do browser para continuar
			} catch (InterruptedException e) {}
		}
		
		browser.interrupt();
		if (browser.success() == null) {
			throw new CmtException("O motor de busca estava demorando para responder.");
		} else if (browser.getExceptionMessage() != null) {
			throw new CmtException(browser.getExceptionMessage());
		} else if (!browser.success()) {
			throw new CmtException("Erro desconhecido em THBrowser");
		}

		return browser.getCandidates();
	}
	
	public boolean isDieNow() {
		return dieNow;
	}

	public void setDieNow(boolean dieNow) {
		this.dieNow = dieNow;
	}

	/**
	 * semTerms is held only while fetching. finally releases it on both paths, and a failure
	 * yields null, which ends the run loop.
	 */
	private CSChunk getNextTermToSearch() {
		CSChunk chunk = null;		
		try {
			semTerms.acquireUninterruptibly();
			chunk = bfTerms.getElement(searchEngineConfig.getName());			
		} catch (Exception e) {
			String pre = "(search)";
			logs.addWarning(pre + " " + Translator.trans("could_not_adiquirir_the_semaphore") + ": " + e.getMessage());
			return chunk;
		} finally {
			semTerms.release();			
		}

		return chunk;
	}
	
	private void giveBackTheTermToSearchAgain(CSChunk chunk, boolean incNumberOfSearchAttempts) {
		int numberOfAvailableEngines = managerWebSearch.getNumberOfAvailableEngines();
		// With 3 available engines and 2 earlier attempts, 2+1 >= 3, so the term is marked
		// processed rather than returned; with 1 earlier attempt, 2 < 3 and it goes back to the
		// buffer.
		if (chunk.getNumberOfSearchAttempts() + 1 >= numberOfAvailableEngines) {
			chunk.addEnginesTried(searchEngineConfig.getName());
			logs.addLog("search " + searchEngineConfig.getName() + " - Termo NÃO devolvido para nova tentativa de busca por não ter mais buscadores disponíveis: " + chunk.getValue() + " - engines tentados: " + chunk.getEnginesTried());
			// Called before this method takes semTerms, because markTermAsProcessed acquires the
			// same semaphore itself.
			markTermAsProcessed(chunk);
			return;
		}
		try {
			semTerms.acquireUninterruptibly();
			bfTerms.giveBackTheTermToSearchAgain(chunk, incNumberOfSearchAttempts);
			chunk.addEnginesTried(searchEngineConfig.getName());
			logs.addLog("search " + searchEngineConfig.getName() + " - Termo devolvido para nova tentativa de busca: " + chunk.getValue());
		} catch (Exception e) {
			logs.addWarning("(search) Não foi possível devolver o termo para buscar novamente: " + e.getMessage());
		} finally {
			semTerms.release();
		}
	}

	void incWaitingForBrowser() {
		waitingForBrowser++;
	}
	int getWaitingForBrowser() {
		return waitingForBrowser;
	}
	
	/**
	 * Shares semTerms with the term fetch and the give-back, so marking a term cannot interleave
	 * with those buffer operations.
	 */
	private void markTermAsProcessed(CSChunk chunk) {
		try {
			semTerms.acquireUninterruptibly();
			bfTerms.markTermAsAlreadyProcessed(chunk);
		} catch (Exception e) {
			logs.addWarning("(search) Não foi possível marcar o termo como já processado (" + chunk.getValue() + "): " + e.getMessage());
		} finally {
			semTerms.release();			
		}
	}
}
