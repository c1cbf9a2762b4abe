package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.StudyDAO;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUnexpectedStop;
import br.com.welveZa.common.vo.Chronometer;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.TermFrequency;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.InputFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Runs the web search and downloads through worker threads per engine and per file, polling shared
 * buffers and stopping on completion, stall or user cancel.
 */
public class ManagerWebSearch {    
    
    private final ConfigC config;
    private final CmtLog log;
    private final Progress progress;
    private final PropertyValueC translator;
    private final ArrayList<SearchEngineConfig> enginesList;

    
    /**
     * A null log or translator is replaced by a default; config, progress and the engine list are
     * kept as given.
     */
    public ManagerWebSearch(ConfigC config, CmtLog log, Progress progress, PropertyValueC translator, ArrayList<SearchEngineConfig> enginesList){
        this.enginesList = enginesList;
        this.config = config;
        if (log != null)     this.log = log;
        else                 this.log = new CmtLog();
        this.progress = progress;
        if (translator != null)     this.translator = translator;
        else                        this.translator = new PropertyValueC();
        
    }
    
    
    /**
    * BEGIN - METODOS PUBLICOS - BEGIN
    */
    /**
     * Searches the web with the input file chunks and fills the study with the candidate files (links)
     * @param study - The study object
     * @throws Exception 
     */
    public void getLinksCandidates(Study study) throws Exception{
        //Valida o objeto de estudo com as configurações
        if (config == null  || study == null)
            return;
        //Ler Vocabulário de Entrada
        StudyDAO studyDAO = new StudyDAO(translator);
        LinkedList<TermFrequency> listVocabulary = studyDAO.getInputFileVocabulary(study);
        //Filtrar numero de chunks para processar
        listVocabulary = this.filterTerms2(listVocabulary);
        study.setAmountOfSearchedTerms(listVocabulary.size());
        //Mostrando progresso
        String aux = translator.tryGet("qtdChunksToWebSearch") + ": "+ listVocabulary.size();
        log.addLog(aux);
        study.setQtdTermos(listVocabulary.size());
        /**
         * BEGIN - Procurar na internet com o conteudo do inputFile - BEGIN
         */
        String currentProcess = translator.tryGet("searching_chunks");
        log.addLogSimple(currentProcess);
        progress.setCurrentProcess(currentProcess);
        //Buscar Links
        log.addLogSystem("(websearch) - search in divide mode");
        // This call drains listVocabulary, so it is empty afterwards. Its size must be read before
        // this line, as the two study setters and the log above already do.
        LinksBuffer bfLinks = this.getLinksCandidatesModeShared(listVocabulary, study);
        
        //Guarda o links encontrado nesta pesquisa (utilizado para fins estatísticos)
        config.setQuantidadeLinksEncontrados(bfLinks.getTermsList().size());
        // On an empty result the study keeps its previous links and files.
        if (bfLinks.getTermsList().isEmpty())
            return;
        log.addLogSystem("(websearch) - ordering candidates links");
        TermFrequency linksFreq = this.sortLinksCandidates(bfLinks);
        
        //Filtrar os links candidatos (requisito -> minimumFrequencyOfTheLinkToBeACandidate)
        log.addLogSystem("(websearch) - filter candidates");
        int minFreq = study.getConfig().getMinimumFrequencyOfTheLinkToBeACandidate();
        String linksInString = this.filterCandidatesAndGetCandidatesToString(bfLinks, linksFreq, minFreq);
        study.setLinks(linksInString);
        //Preench a lista de candidatos escolhidos com base nos links
        bfLinks.resetIterator();
        List<String> links = bfLinks.getTermsList();
        LinkedList<InputFile> candidates = new LinkedList<InputFile>();
        int numberOfLinks = links.size();

        int qtdFilesToDownload = config.getWSnumberOfFilesToDownload();
        // The cap is the smaller of links found and configured downloads, for example 12 links and
        // 10 allowed give 10. A cap of 0 or less creates no candidates.
        qtdFilesToDownload = (numberOfLinks < qtdFilesToDownload) ? numberOfLinks : qtdFilesToDownload; 
        String strAux;
        String newFileName = config.getCandidateCodename();
        if (newFileName == null)   newFileName = "candidate";
        int cont = 1;
        while ((candidates.size() < qtdFilesToDownload) && (links.size() > 0)){
           // remove(0) consumes the buffer's own list, taking links in their filtered order.
           strAux = links.remove(0);
           InputFile candidate = new InputFile(strAux, InputFileEnum.LINK);
           candidate.setLinkFrequency(linksFreq.getFrequency(strAux));
           // Names run candidate1, candidate2, and so on, or use the configured codename prefix.
           candidate.setFileName(newFileName+cont);
           candidate.setFileCodename(newFileName + cont);
           cont++;
           candidates.add(candidate);
        }
        //Atualizando o obj de estudo
        
        study.setFiles(candidates);
    }
    
    
    
    
    /**
     * Downloads the study's pending files and fails only if none of at least one succeeded.
     */
    public void downloadCandidates(Study study) throws Exception{
        Chronometer chronometer = new Chronometer();
        chronometer.start();
        String currentProcess = translator.tryGet("getting_files_candidates");
        log.addLogSimple(currentProcess);
        progress.setCurrentProcess(currentProcess);
        log.addLogSystem("(websearch) - before get files candidates");
        LinkedList<InputFile> filesToDownload = study.getFilesToDownload();
        int qtdFilesToDownload = filesToDownload.size();
        this.getFilesCandidates(study, filesToDownload, progress.PERCENTAGE_TO_DOWNLOAD);
        int qtdFilesDownloaded = 0;
        for(InputFile file: filesToDownload){
           if (file.isDownloaded()) qtdFilesDownloaded++;
        }
        log.addLogSystem("(websearch) - after get files candidates");
        // Only a total failure stops the study; partial downloads continue.
        if ((qtdFilesToDownload > 0) && (qtdFilesDownloaded == 0)){
            String msg = translator.tryGet("no_candidates_downloaded_msg") +
                         "\nFiles to download: "+qtdFilesToDownload + "\nDownloaded: "+qtdFilesDownloaded;
            throw new CmtExceptionUnexpectedStop(msg);
        }
        // Files of the study not in the download list are credited to progress at once. For
        // example, 10 files with 4 to download add 6/10 of PERCENTAGE_TO_DOWNLOAD.
        int incValue = study.getFiles().size() - filesToDownload.size();
        if (incValue > 0){
            progress.increment((double)incValue/(double)study.getFiles().size() * progress.PERCENTAGE_TO_DOWNLOAD, null);
        }
        // Time
        study.setDownloadTime(chronometer.getCurrentTimeInSeconds());
    }
    /**
     * END -  METODOS PUBLICOS - END
     */
    
    /**
     * BEGIN - METODOS PRIVADOS - BEGIN
     */
    
    /**
     * Seleciona os chunks que formaram urls através dos critérios estabelecidos
     * @param listVoc - Todos os chunk
     * @return LinkedList<TermFrequency> - lista de prioridades dos chunks escolhidos (vai do melhor para o pior) 
     */
    private LinkedList<TermFrequency> filterTerms2(LinkedList<TermFrequency> listVoc) throws CmtException{
        LinkedList<TermFrequency> listVocAux = new LinkedList<TermFrequency>(),
                                  listVocWithStopwords = new LinkedList<TermFrequency>();
        // Starts at -1, so with no positive count configured and no positive minimum the method
        // returns an empty list and nothing is searched.
        int qtdChunksToWebSearch = -1;
        //Seta o quantidade de chunks para usar
        if (config.getQtdChunksToWebSearch() > 0){
            try{
                int percentage;
                // With percentage mode, 200 chunks at 15 give 30. Integer division truncates, so 5
                // chunks at 10 give 0, which only the minimum below can raise.
                qtdChunksToWebSearch = percentage = config.getQtdChunksToWebSearch();
                if (config.usePercentInSearchChunks())
                    qtdChunksToWebSearch = (int)( (listVoc.size() * percentage) / 100 );
            }
            catch(Exception e){}
        }
        //Verifica se a quantidade de chunks é maior que o valor mínimo
        try{
            int qtdChunksToWebSearchMin = config.getQtdChunksToWebSearchMin();
            if (qtdChunksToWebSearchMin > 0)
                qtdChunksToWebSearch = (qtdChunksToWebSearch < qtdChunksToWebSearchMin) ? qtdChunksToWebSearchMin : qtdChunksToWebSearch;
        }
        catch(Exception e){}
        //Verifica se a quantidades de chunks é maior que o valor máximo
        try {
            int qtdChunksToWebSearchMax = config.getQtdChunksToWebSearchMax();
            if (qtdChunksToWebSearchMax > 0)
                qtdChunksToWebSearch = (qtdChunksToWebSearch > qtdChunksToWebSearchMax) ? qtdChunksToWebSearchMax : qtdChunksToWebSearch;
        } catch(Exception e) {}
        // A count of 0 or less leaves listVocAux empty.
        if (qtdChunksToWebSearch > 0){
            //Verifica se o filtro escolhido foi o de chunks sem stopwords
            if (config.getFilterTermsType().equals("chunksWithoutStopwords")){
                //Ler stopwords
                PropertyValueC stopWords = this.getStopWords();
                String[] words;
                boolean haveStopword;
                // Only the first key of each TermFrequency is tested. The scan stops once enough
                // stopword-free chunks are found; chunks with stopwords seen so far fill any
                // shortfall, in their original order.
                for(TermFrequency termFreq: listVoc){
                    words = ((String)termFreq.index(0).getKey()).split(" ");
                    haveStopword = false;
                    for(String word : words){
                        if ( stopWords.get(word)  != null ){
                            haveStopword = true;
                            break;
                        }
                    }
                    // Copies the first key and its frequency into a new single-entry
                    // TermFrequency; the else branch below keeps the original objects instead.
                    TermFrequency vocAux = new TermFrequency(null);
                    vocAux.put(  (String)termFreq.index(0).getKey()  ,   termFreq.getFrequency((String)termFreq.index(0).getKey())   );
                    if (!haveStopword)
                        listVocAux.add(vocAux);
                    else
                        listVocWithStopwords.add(vocAux);


                    if (listVocAux.size() >= qtdChunksToWebSearch)
                        break;
                }
                //Se ainda não atingiu o tamanho desejado, já que todos os chunks sem stopwords
                //foram selecionados, pega um por um na lista de chunks com stopword.
                while(listVocWithStopwords.size() > 0  &&  listVocAux.size() < qtdChunksToWebSearch){
                    listVocAux.add(listVocWithStopwords.removeFirst());
                }
            }
            else{
                // Takes the first qtdChunksToWebSearch entries in the given order, or all of them
                // if fewer.
                for(TermFrequency termFreq: listVoc){
                    listVocAux.add(termFreq);
                    if (listVocAux.size() >= qtdChunksToWebSearch)
                        break;
                }
            }
            
        }
        return listVocAux;
    }

    
    
    
    
    /**
     * Obtem a lista de stopwords no idioma que está sendo efetuado o estudo
    * Recupera a tabela de propriedade com as stopwords
     * @return PropertyValueC - tabela com as stopwords
     * @throws CmtException A condição não foi satisfeita
     */
    private PropertyValueC getStopWords() throws CmtException{
        String fileName = config.getLanguageFileName();
        PropertyValueDAO propValueDAO = new PropertyValueDAO();
        // Stopwords are the entries between these two tags in the language file.
        PropertyValueC propValue =  propValueDAO.getPropertyFromTag(fileName, "[start stopWords]", "[stop stopWords]");
        return propValue;
    }
    
    
    private String filterCandidatesAndGetCandidatesToString(LinksBuffer bfLinks, TermFrequency linksFreq, int minimumFrequencyOfTheLink){
        List<String> termsList =  bfLinks.getTermsList();
        LinkedList<String> newTermsList = new LinkedList<String>();
        String text = "";
        // A minimum below 1 becomes 1, so links with frequency 0 are always dropped.
        minimumFrequencyOfTheLink = (minimumFrequencyOfTheLink < 1) ? 1 : minimumFrequencyOfTheLink;
        for(String term: termsList){
            // The text lists every link as "link=count", one per line, including links that fail
            // the minimum.
            text += term +"="+linksFreq.getFrequency(term)+"\n";
            if (linksFreq.getFrequency(term) >= minimumFrequencyOfTheLink)
                newTermsList.add(term);
        }
        // Replaces the buffer list, so only links meeting the minimum remain candidates.
        bfLinks.setTermsList(newTermsList);
        return text;
    }
    
   
    
    /**
    * Obtem os links candidatos
    * @param listVocabulary - vocabulario para procurar links com o motor de busca
    * @return LinksBuffer - links encontrados
    */
    private LinksBuffer getLinksCandidatesModeShared(LinkedList<TermFrequency> listVocabulary, Study study) throws CmtException{
        if (listVocabulary == null)
            return null;
        Chronometer chronometerSearching = new Chronometer();
        chronometerSearching.start();
        SearchBO searchBO = new SearchBO();
        int qtdTotalChunks = listVocabulary.size();
        int qtdTotalIncProgres = ConfigC.PROGRESS_TOTAL_INC_WEBSEARCH;
        int qtdIncAux = 0;
        // Chunks per progress step, floored at 1. For example, 300 chunks over 100 steps give 3.
        int qtdUmPorcento = (int)(qtdTotalChunks/qtdTotalIncProgres);
        qtdUmPorcento = (qtdUmPorcento < 1) ? 1 : qtdUmPorcento;
        int qtdTermosConsumidos;
        int qtdTermosConsumidosAnt = 0;
        boolean alreadyConsumedAll;

        ArrayList<THSearchEngine> searchMonitors = new ArrayList<THSearchEngine>();
        /**
         * BEGIN - Obter Termos do arquivo de inputDocument  - BEGIN 
         */
        //Converte a LinkedList<TermFrequency> para TermFrequency
        TermFrequency termFreq;
        termFreq = this.toArrayTermFrequencyShared(listVocabulary);
        List terms = searchBO.termFrequencyToTermBuffer(termFreq.getHashMap());
        TermBuffer bfTerms = new TermBuffer(terms);
        LinksBuffer bfLinks = new LinksBuffer(null);
        // Fair single-permit semaphores used as locks on the term and link buffers, shared with
        // every THSearchEngine; each buffer access must sit between acquire and release.
        Semaphore semBfTerms = new Semaphore(1, true);
        Semaphore semBfLinks = new Semaphore(1, true);
        //Iniciando as threads de buscas
        log.addLogSystem("(websearch) - starting the search threads");
        for(SearchEngineConfig searchEngineConfig: enginesList){
            int qtdThreadsForEngine = searchEngineConfig.getQtdThreadsForEngine();
            // do-while always starts at least one thread per engine, even when
            // getQtdThreadsForEngine returns 0 or less.
            do{
                THSearchEngine searchMonitor = 
                        new THSearchEngine(searchEngineConfig, bfTerms, semBfTerms, bfLinks, semBfLinks, log, translator, progress);
                searchMonitors.add(searchMonitor);
                searchMonitor.start();
            }while(--qtdThreadsForEngine > 0);
        }
        log.addLogSystem("(websearch) - the search threads are initialized");
        /**
         * END - Obter Termos do arquivo de inputDocument - END
         */
        int itIsLocked = 0, sleepTime = 5000, qtdSleep = 24;//Espera por 120seg para liberar as threads que ficaram travadas nas buscas
        /***
         * Aguarda liberar todos os termos para buscas
         */
        log.addLogSystem("(websearch) - wait for the threads consume all chunks");
        // The loop polls every 5 seconds. itIsLocked counts consecutive polls in which the
        // consumed total did not change and resets on any progress, so the loop ends after 24 idle
        // polls (120 s), not 120 s in total.
        do{
            try{ Thread.sleep(sleepTime); } 
            catch (InterruptedException e) {}
            // The value read below is the buffer's running total, not a delta, so it is reset
            // before each read.
            qtdTermosConsumidos = 0;
            try{
                semBfTerms.acquireUninterruptibly();
                alreadyConsumedAll = bfTerms.alreadyConsumedAll();
                int qtdAux = bfTerms.getNumberOfTermsConsumed();
                qtdTermosConsumidos += (qtdAux);
            }
            catch(Exception e){
                log.addLogSystem("(websearch) - it was not possible to verify that all chunks were consumed");
                alreadyConsumedAll = false;
            }
            semBfTerms.release();
            
            
            //Valida o incremento de progresso
            qtdIncAux = (qtdTermosConsumidos - qtdTermosConsumidosAnt) / qtdUmPorcento;
            qtdIncAux = (qtdTotalIncProgres > qtdIncAux) ? qtdIncAux : qtdTotalIncProgres;
            qtdTotalIncProgres = qtdTotalIncProgres - qtdIncAux;
            qtdTotalIncProgres = (qtdTotalIncProgres < 0) ? 0 : qtdTotalIncProgres;
            //Valida quantidade de vezes que o processo ficou travado
            if (qtdTermosConsumidos == qtdTermosConsumidosAnt)
                itIsLocked++;
            else
                itIsLocked = 0;
            qtdTermosConsumidosAnt = qtdTermosConsumidos;
            //Se o usuário pediu para parar
            if (study.getStopSearchNow()){
                //Matando os monitores
                for(THSearchEngine searchMonitor: searchMonitors)
                    searchMonitor.setDieNow(true);
                // Every monitor is flagged to die before the cancel exception, and the search time
                // is not recorded on this path.
                log.addLogSystem("(websearch) - we were asked to stop the process");
                throw new CmtException(translator.tryGet("search_canceled_by_user"));
            }
            //Libera o navegador para buscar na web
            this.notifyAllSearchMonitors(searchMonitors);
            
        }while( (!alreadyConsumedAll) && (itIsLocked < qtdSleep) && (!study.getStopSearchNow()));
        // Salvar tempo de pesquisa
        double searchTime = chronometerSearching.getCurrentTimeInSeconds();
        study.setSearchTime(searchTime);
        CSGuiMain.incSearchTime(searchTime);
        this.recordTheNumberOfSearchesByEngine();
        //Força fechar todos os motoristas, caso não dê tempo.
        if ((! alreadyConsumedAll)){
            // If stop was raised after the in-loop check, threads are killed here and the partial
            // link buffer is returned without an exception.
            stopAllSearchThreads(searchMonitors, 0);
            if (!study.getStopSearchNow()){
                log.addLogSystem("(websearch) - the chunks was not all consumed. QtdTotal: "+qtdTotalChunks+" QtdConsumed: "+qtdTermosConsumidos);
                log.addLogSimple(translator.tryGet("search_total_chunks_not_consumed"));
                throw new CmtException(translator.tryGet("search_total_chunks_not_consumed"));
            }
        }
        log.addLogSystem("(websearch) - all chunks were consumed");
        //Aguarda um tempo para liberar totalmente os navegadores
        log.addLogSystem("(websearch) - wait a bit for any event thead is still active");
        // This gives live threads up to five 5-second sleeps. A thread that takes one of those
        // sleeps is not killed in this call; only threads reached after the budget is spent, or
        // already dead, get setDieNow and interrupt.
        stopAllSearchThreads(searchMonitors, 5);
        log.addLogSystem("(websearch) - wait time for active threads completed");
        return bfLinks;
    }
    
    private void recordTheNumberOfSearchesByEngine(){
        //Mostrar Estatisticas
        String enginesReport = "";
        for(SearchEngineConfig searchEngineConfig: enginesList){
            // Builds a comma-separated report of every engine.
            enginesReport += ((enginesReport.isEmpty()) ? "" : ",") + searchEngineConfig.getEngineReport(false);
            if ((searchEngineConfig.getNumberOfError() > 0) || (searchEngineConfig.getNumberOfNoResult() > 0)){
                // Engines with errors or empty results are appended to the config's occurrence
                // text with "; ", accumulating across runs that share this config.
                config.setSearch_ocorrencia(
                        ((config.getSearch_ocorrencia().isEmpty()) ? "" : config.getSearch_ocorrencia()+"; ")+
                        searchEngineConfig.getEngineReport(true));
            }
        }
        log.addLogSystem("SearchEngineAvailability: "+enginesReport);
    }
    
        /**
        * Acorda todos os motoristas, caso ele estejam dormindo. (nenhum requisição pendente)
        * @param searchMonitors 
        */
       private void notifyAllSearchMonitors(Iterable<THSearchEngine> searchMonitors){
           for(THSearchEngine searchMonitor: searchMonitors){
               searchMonitor.incWaitingForBrowser();
               // A monitor is notified only once its counter is above 2, that is from the third
               // call on; at 5-second polls that is about 15 s.
               if (searchMonitor.getWaitingForBrowser() > 2){//Demora de 3 ciclos de testes para que o browser seja notificado
                   // notify must hold the monitor's lock, otherwise Java throws
                   // IllegalMonitorStateException.
                   synchronized(searchMonitor){
                       searchMonitor.notify();
                   }
               }
           }
       }
       
       /**
        * Interrompe todas os motores de busca (threads)
        * @param searchMonitors - Lista de motores de busca
        * @param countWait - Quantidade de esperas de 5 segundos permitidas para motores ainda vivos antes de mata-los
        */
       private void stopAllSearchThreads(Iterable<THSearchEngine> searchMonitors, int countWait){
           for(THSearchEngine searchMonitor: searchMonitors){
               // Each live monitor met while countWait is positive consumes one 5-second sleep
               // instead of being stopped. With countWait 0 every monitor is stopped at once. For
               // example, 3 live threads and countWait 5 give 15 seconds of sleep and no thread
               // stopped.
               if ((searchMonitor.isAlive()) && (countWait > 0)){
                    countWait--;
                    try { Thread.sleep(5000); } 
                    catch(InterruptedException e) {}
               }
               else{
                   searchMonitor.setDieNow(true);
                   searchMonitor.interrupt();
               }
           }
       }
    
    
    
    /**
     * Baixar os arquivos candidatos
     * @param candidates - Links para download
     */
    private void getFilesCandidates(Study study, LinkedList<InputFile> candidates, double progressFactorPercent) throws Exception {
        if (candidates == null)
            return;
        Semaphore semCandidates = new Semaphore(1, true);
        //Declaração das threads
	int numberOfLinks = candidates.size();
        log.addLog(translator.tryGet("number_of_files_to_download")+": "+numberOfLinks);
	int qtdOfThreads = config.getWSnumberOfThreadsDownload();
        // Threads are capped at the number of links; with no candidates no thread is started and
        // the wait below is skipped.
        qtdOfThreads = (numberOfLinks < qtdOfThreads) ? numberOfLinks : qtdOfThreads;
	THFileDownloader[] downloadFile = new THFileDownloader[qtdOfThreads];
	//Iniciando as threads
        log.addLogSystem("(getCandidates) - before create threads");
	for(int i=0; i<qtdOfThreads; i++){
            downloadFile[i] = new THFileDownloader(candidates, semCandidates, log, progress, config, translator, progressFactorPercent);
            downloadFile[i].start();
        }
        log.addLogSystem("(getCandidates) - after create threads");
        Integer qtdFilesProcessed = 0, qtdFilesProcessedPrevius = 0;
        // Polls every 10 s and gives up after 18 polls in a row with no new finished file (180 s).
        int processoTravado=0, sleepTime=10000, qtdMaxProcessoTravado=18;
        boolean isToWait;
        int qtdFilesToDownload = candidates.size();
        if (qtdFilesToDownload > 0){
            log.addLogSystem("(getCandidates) - before wait download");
            do{
                try{ Thread.sleep(sleepTime); } 
                catch (InterruptedException e) {}
                //Verifica quantos arquivos foram processados já (DOWNLOADED e NOT_DOWNLOADED, que quer 
                //dizer que já não vai mais tentar?) 
                try{
                    // A file counts as processed once DOWNLOADED or NOT_DOWNLOADED, so failures
                    // also advance the count.
                    qtdFilesProcessedPrevius = qtdFilesProcessed;
                    qtdFilesProcessed = 0;
                    InputFile inputFileAux;
                    Iterator<InputFile> it = candidates.iterator();
                    while(it.hasNext()){
                        inputFileAux = it.next();
                        if ( (inputFileAux.getDownloadStatus() == InputFile.DownloadStatus.DOWNLOADED) || 
                             (inputFileAux.getDownloadStatus() == InputFile.DownloadStatus.NOT_DOWNLOADED) ){
                            qtdFilesProcessed++;
                        }
                    }
                }
                catch(Exception e){}
                //Verifica se travou o processo ao tentar baixar os candidatos
                if  (qtdFilesProcessed <= qtdFilesProcessedPrevius)    processoTravado++;
                else                                                  processoTravado = 0;
                isToWait = qtdFilesProcessed < qtdFilesToDownload;
                //Para de esperar se o processo ficou travado por muitos ciclos
                isToWait = isToWait && (processoTravado<qtdMaxProcessoTravado);
            }while ((isToWait) && (!study.getStopSearchNow()));
            // Every thread is flagged and interrupted after the wait, including finished ones; the
            // reason text is empty on user cancel.
            for(int i=0; i<qtdOfThreads; i++){
                downloadFile[i].setDieNow(true, (study.getStopSearchNow())?"":"Tempo para download esgotado. (Manager)");
                downloadFile[i].interrupt();
            }
            // Cancel is reported only after the threads have been told to stop.
            if (study.getStopSearchNow())
                throw new CmtException(translator.tryGet("search_canceled_by_user"));
            log.addLogSystem("(getCandidates) - after wait download");
        }
        /**
         * Fim - Download dos arquivos - Fim
         */
    }
    
    
    
    private TermFrequency sortLinksCandidates(LinksBuffer bfLinks){
        if (bfLinks == null)
            return null;
        SearchBO searchBO = new SearchBO();
        /**
        * Ordena por relevancia e salva
        */
       List<String> candidates = bfLinks.getTermsList();
       TermFrequency termF = new TermFrequency(null);
       // Every entry of the buffer, repeats included, is passed to add.
       for(int size=bfLinks.getTermsList().size(), i=0; i<size; i++)
           termF.add(candidates.get(i));
       // The clone is taken before the buffer list is replaced and is what callers use for
       // getFrequency.
       TermFrequency termFAnswer = termF.clone();
       List terms = searchBO.termFrequencyToTermBuffer(termF.getHashMap());
       bfLinks.setTermsList(terms);
       return termFAnswer;
    }
    
    /**
     * END - METODOS PRIVADOS - END
     */
    
    
    
    
    
    /**
     * BEGIN - METODOS CONVERSÃO - BEGIN
     */
    
    private TermFrequency toTermFrequency(LinkedList<TermFrequency> listVocabulary){
        if (listVocabulary == null)
            return null;
        TermFrequency termFreqFinal = new TermFrequency(translator);
        for(TermFrequency termFreq: listVocabulary)
            termFreqFinal.put((String)termFreq.index(0).getKey(), termFreq.getFrequency((String)termFreq.index(0).getKey()));
        return termFreqFinal;
    }
    
    private TermFrequency toArrayTermFrequencyShared(LinkedList<TermFrequency> listVocabulary){
        // Drains the given list; only the first key of each element is kept.
        TermFrequency termFreqFinal = new TermFrequency(null);
        TermFrequency termFreqAux;
        while (listVocabulary.size() > 0){
            termFreqAux = listVocabulary.removeFirst();
            termFreqFinal.put((String)termFreqAux.index(0).getKey(), termFreqAux.getFrequency((String)termFreqAux.index(0).getKey()));
        }
        return termFreqFinal;
    }
    
    /**
     * END - METODOS CONVERSÃO - END
     */

    
    
    /**
     * BEGIN - METODOS RESOLVER ARQUIVO DE ENTRADA (INPUT FILE) - BEGIN
     * @param study - Objeto de estudo com o inputFile a baixar
     */
    public void downloadInputFile(Study study) throws CmtException, Exception{
        InputFile inputFile = study.getInputFile();
        log.addLogSimple(translator.tryGet("downloading_input_file"));
        progress.setCurrentProcess(translator.tryGet("downloading_input_file"));
        // The input file is wrapped in a one-element list so the candidate downloader is reused,
        // which starts a single thread.
        LinkedList<InputFile> inputFileLinks = new LinkedList<InputFile>();
        inputFileLinks.add(inputFile);
        this.getFilesCandidates(study, inputFileLinks, progress.PERCENTAGE_TO_DOWNLOAD_INPUT_FILE);
        // The failure reason recorded by the downloader is appended to the message.
        if (!inputFile.isDownloaded()){
            throw  new CmtException((translator.tryGet("could_not_download_the_input_file"))+" "+inputFile.getReasonForFailure());
        }
    }
  
}
