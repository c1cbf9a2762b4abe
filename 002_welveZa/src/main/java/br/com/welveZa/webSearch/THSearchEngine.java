package br.com.welveZa.webSearch;

import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

/**
 * Worker thread that takes terms from the shared TermBuffer, runs each one through a THBrowser and
 * adds the resulting links to the LinksBuffer. It ends when no term is left or a stop is
 * requested.
 */
public class THSearchEngine extends Thread{
    
	private SearchEngineConfig searchEngineConfig;
	private TermBuffer bfTerms;
	private LinksBuffer bfLinks;
	
	private CmtLog logs;
	private Progress progress;
	
	private Semaphore semTerms;
	private Semaphore semLinks;
	
	private PropertyValueC translator;

	private volatile boolean dieNow;
	
	private LoadHtmlWebEngine loadHtmlWebEngine;
	
	private int waitingForBrowser = 0;
	
	public THSearchEngine(SearchEngineConfig searchEngineConfig, TermBuffer bfTerms, Semaphore semBfTerms, LinksBuffer bfLinks, Semaphore semBfLinks, CmtLog logs, PropertyValueC translator, Progress progress) {
		
		this.searchEngineConfig = searchEngineConfig;
		this.bfTerms = bfTerms;
		this.bfLinks = bfLinks;
		
		this.semTerms = semBfTerms;
		this.semLinks = semBfLinks;
		
		this.logs = logs;
		this.dieNow = false;
		
		this.progress = progress;
		
		if (translator != null)
			this.translator = translator;
		else
			this.translator = new PropertyValueC();

		// Creating a JFXPanel starts the JavaFX runtime, which Platform.runLater needs. The engine
		// is then built on the FX thread. If that fails, a warning is logged and
		// loadHtmlWebEngine stays null.
		if (searchEngineConfig.getEngineGetMode().equals("web_view") == true){
			//Inicializa o JavaFX
			
			new JFXPanel();
			final CountDownLatch engineReady = new CountDownLatch(1);
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						loadHtmlWebEngine = new LoadHtmlWebEngine();
						loadHtmlWebEngine.start(null);
					} catch (Exception e_) {
						logs.addWarning("(search) web engine: " + e_.getMessage());
					} finally {
						engineReady.countDown();
					}
				}
			});
			
			//Espera um pouco para ficar tudo pronto
			
			try {
				// Waits until the FX thread has finished building the engine.
				engineReady.await();
			} catch (InterruptedException e1) {
				//nada a fazer
			}
		}

	}

	public SearchEngineConfig getSearchEngineConfig() {
		return searchEngineConfig;
	}

	public void run(){

		do{
			PropertyValueC candidates = null;
			String term = getNextTermToSearch();
			if (term != null && !term.isEmpty()){
				try {
					candidates = searchCandidates(term);
				} catch (Exception e) {
					// The term goes back to the buffer so that a later pass can retry it, and the
					// error is counted against this engine.
					giveBackTheTermToSearchAgain(term);
					String msg = translator.tryGet("could_not_get_the_term");
					// The engine name must have at least two characters for this substring call.
					logs.addWarning("search "+searchEngineConfig.getName().substring(0, 2)+" (sleep-time: "+searchEngineConfig.getThreadSleepTimeWithRandom()+") " + msg + ": " + term + " - " + e.getMessage());
					searchEngineConfig.reportSearchEngineError(e.getMessage());
				}
				
				if (candidates != null){
					logs.addLog("search "+searchEngineConfig.getName().substring(0, 2)+" - "+candidates.size()+" "+translator.tryGet("links")+" (sleep-time: "+searchEngineConfig.getThreadSleepTimeWithRandom()+") "+translator.tryGet("term")+": \""+term+"\"");

					try {
						// Links are added while holding semLinks. A search with zero links counts
						// as no result rather than as a success.
						semLinks.acquireUninterruptibly();
						int size = candidates.size();
						for (int i = 0; i < size; i++){
							String candidate = (String) candidates.index(i).getValue();
							bfLinks.addElement(candidate);
						}
						if (size == 0)
							searchEngineConfig.reportSearchEngineNoResult();
						else
							searchEngineConfig.reportSearchEngineSuccess();
					} catch (Exception e){
					}
					semLinks.release();
						
					if (progress != null){
						// Each searched term adds PERCENTAGE_TO_SEARCH / bfTerms.size(). With 20
						// terms, each adds one twentieth of it.
						progress.increment((1.0/bfTerms.size())*progress.PERCENTAGE_TO_SEARCH, null);
					}
				}

				//sleep
				if (searchEngineConfig.getThreadSleepTimeWithRandom() > 0){
					try {
						Thread.sleep(searchEngineConfig.getThreadSleepTimeWithRandom());
					} catch (InterruptedException e) {
						//mais sorte a da proxima
					}
				}
			}
			// An empty or null term means the buffer is exhausted. A term given back by another
			// thread after this point is not picked up by this thread.
			if (term == null || term.isEmpty()) setDieNow(true);
		} while(dieNow == false);
		//fim do while
		
		//remove o loadHtmlWebEngine
		if (loadHtmlWebEngine != null)
			loadHtmlWebEngine.removeMySelfFromIDE();
		
	}
	
	/** Busca os links em um mecanismo de busca generico.
	 * 
	 * 
	 * @param term termo para ser buscado
	 * @return lista com os endereços dos links candidatos a download
	 * @throws CmtExceptionUrlConnection
	 * @throws CmtException
	 */
	protected PropertyValueC searchCandidates(String term) throws CmtExceptionUrlConnection, CmtException{
		
		// The browser receives this object. The thread then blocks in wait() until it is notified
		// or interrupted, and the browser is interrupted after that.
		THBrowser browser = new THBrowser(term, searchEngineConfig, loadHtmlWebEngine, translator, this);
		browser.start();
		waitingForBrowser = 0;
		
		//Espera o famoso JavaFX setar as coisinhas...
		synchronized (this) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				//nada a fazer por enqunto
			}
		}
		
		browser.interrupt();
		
		// A null result is reported as the engine taking too long. A stored exception message
		// takes precedence over a plain false result.
		if (browser.success() == null)
			throw new CmtException ("O motor de busca estava demorando para responder.");
		if (browser.getExceptionMessage() != null){
			throw new CmtException (browser.getExceptionMessage());
		}
		if (browser.success() == false)
			throw new CmtException ("Erro desconhecido em THBrowser");
		
		return browser.getCandidates();
	
	}
		
	public boolean isDieNow() {
		return dieNow;
	}

	public void setDieNow(boolean dieNow) {
		this.dieNow = dieNow;
	}

	/** Pega um novo termo para ser buscado no mecanismo.
	 * 
	 * acessa o buffer de termos
	 * @return termo a ser buscado, ou nulo se nao houver mais termos
	 */
	private String getNextTermToSearch(){
		// Returns null once every term has been consumed.
		String term = null;
		
		try{
			semTerms.acquireUninterruptibly();
				term = bfTerms.getElement();
		} catch (Exception e){
			logs.addWarning("(search) [threadId "+this.getId()+"] "+translator.tryGet("could_not_adiquirir_the_semaphore")+": " + e.getMessage());
		} finally{
			semTerms.release();	
		}
		
		return term;
	}
	
	private void giveBackTheTermToSearchAgain(String term){
		try{
			semTerms.acquireUninterruptibly();
				bfTerms.giveBackTheTermToSearchAgain(term);
		} catch (Exception e){
			logs.addWarning("(search) [threadId "+this.getId()+"] Não foi possível devolver o termo para buscar novamente: " + e.getMessage());
		} finally{
			semTerms.release();	
		}
		
	}

	void incWaitingForBrowser(){
		waitingForBrowser++;
	}

	int getWaitingForBrowser() {
		return waitingForBrowser;
	}

}
