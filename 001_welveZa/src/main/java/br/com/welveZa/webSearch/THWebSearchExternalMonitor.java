/*
 * Takes batches of search terms from a shared term buffer and writes them, with proxy and engine
 * settings, into a per-run config file. It then runs an external WebSearch jar as a child process
 * and polls that process's progress file and log file once a second while it runs. The HTML result
 * of each consumed term is parsed into URL candidates, which go into the shared links buffer. Each
 * term is then marked processed or handed back for another search. Both buffers are reached only
 * while holding the semaphore passed in with them. The loop ends on an empty batch or on the first
 * failed run.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.collusion.PreProc;
import br.com.welveZa.common.dao.CSChunkDAO;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.CSChunk;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Translator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

public class THWebSearchExternalMonitor extends Thread{
  private final ConfigC config;
  private final ArrayList<SearchEngineConfig> enginesList;
  private final TermBufferExternal bfTerms;
  private final LinksBuffer bfLinks;
  private final CmtLog logs;
  private final Progress progress;
  private final Semaphore semTerms;
  private final Semaphore semLinks;
  /**
   * Written by run() and by any caller of setDieNow, and read only at the end of each loop pass,
   * so a batch already started always runs to completion.
   */
  private volatile boolean dieNow;
  /**
   * Changed only through incWaitingForBrowser; within this class nothing reads it except its
   * getter.
   */
  private int waitingForBrowser = 0;
  
  /**
   * The four per-run file names are rebuilt from executionNumber at the start of every non-empty
   * batch, so each run writes its own set of files.
   */
  private String configFileName;
  private String linksFileName;
  private String  logFileName;
  private String progressFileName;
  private String errorMessage;
  /**
   * Count of log lines already forwarded for the current run; it is reset to 0 for each run so
   * that readWebSearchLog passes on only the lines added since its last call.
   */
  private int lastLogLine;
  /**
   * Incremented before each non-empty batch, so the first run uses the files WebSearch1.* and the
   * chunk sequences 1_1, 1_2, and so on.
   */
  private int executionNumber = 0;
  /**
   * False while a batch is in flight and true once its results are read; alreadyConsumedAll needs
   * it so that a drained buffer alone does not count as finished.
   */
  private boolean oResultadoFoiLido = false;
  /**
   * Keys are the sequences of chunks whose results were already handled in this run, so a result
   * taken during polling is not handled again by readWebSearchResult.
   */
  private HashMap<String, String> sequenceDosChunksComResultadoJaLido;
  private final PreProc preProc;
      
  public THWebSearchExternalMonitor(ConfigC config, ArrayList<SearchEngineConfig> enginesList, TermBufferExternal bfTerms, 
                                    Semaphore semBfTerms, LinksBuffer bfLinks, Semaphore semBfLinks, 
                                    CmtLog logs, Progress progress, PreProc preProc) {
    this.config      = config;
    this.enginesList = enginesList;
    this.bfTerms     = bfTerms;
    this.bfLinks     = bfLinks;
    this.semTerms    = semBfTerms;
    this.semLinks    = semBfLinks;
    this.logs        = logs;
    this.dieNow      = false;
    this.progress    = progress;
    this.errorMessage = "";
    this.preProc     = preProc;
  }

  
  @Override
  public void run() {

    do {
      List<CSChunk> chunks = null;
      try {
        // An empty batch means the term buffer returned nothing; it skips the run and ends the
        // loop below.
        chunks = getNextTermsToSearch();
        if (!chunks.isEmpty()) {
          oResultadoFoiLido = false;
          executionNumber++;
          configFileName = this.config.getDirWebSearch() + "WebSearch" + executionNumber + ".config";
          linksFileName  = this.config.getDirWebSearch() + "WebSearch" + executionNumber + ".links";
          logFileName    = this.config.getDirWebSearch() + "WebSearch" + executionNumber + ".log";
          progressFileName = this.config.getDirWebSearch() + "WebSearch" + executionNumber + ".progress";
          lastLogLine = 0;
          // A fresh map per run, because sequences restart with the new execution number.
          sequenceDosChunksComResultadoJaLido = new HashMap<>();

          this.logs.addLogSystem("(websearch) - WebSearch.jar - execução " + executionNumber + " - Salvando WebSearchConfigFile - " + chunks.size() + " chunks");
          // The order is required: the config file must exist before the process starts, since its
          // path is passed on the command line, and readWebSearchResult only picks up what the
          // polling loop left unread.
          saveWebSearchConfigFile(chunks);
          this.logs.addLogSystem("(websearch) - WebSearch.jar - Executando");
          executeExternalWebSearch(chunks);
          this.logs.addLogSystem("(websearch) - WebSearch.jar - Lendo resultado");
          readWebSearchResult(chunks);
          this.logs.addLogSystem("(websearch) - WebSearch.jar - execução " + executionNumber + " finalizada");
          oResultadoFoiLido = true;
        }
      } catch (Exception e) {
        // Any failure in a run stops the thread after this batch; the message stays available
        // through getErrorMessage.
        this.errorMessage = "Erro ao tentar executar WebSearch: " + e.getMessage();
        this.logs.addError(this.errorMessage);
        this.dieNow = true;
      } finally {
        // Removes the per-run files after every pass, success or not, but keeps the log file until
        // the thread ends.
        deleteWebSearchFiles(false);
      }
      if (chunks.isEmpty()) this.setDieNow(true);
    } while (!this.isDieNow());
    // The final cleanup also removes the last run's log file.
    deleteWebSearchFiles(true);
  }

  
  public boolean isDieNow() {
    return dieNow;
  }

  
  public void setDieNow(boolean dieNow) {
    this.dieNow = dieNow;
  }

  
  /**
   * Collects up to 10 terms per engine in enginesList, counting inactive engines too, so 3 engines
   * give a batch of at most 30. Collection stops early when the buffer returns null. The whole
   * batch is taken under one hold of semTerms.
   */
  private List<CSChunk> getNextTermsToSearch() {
    int numberOfTerms = 10 * this.enginesList.size();
    List<CSChunk> chunks = new ArrayList<>();

    try {
      this.semTerms.acquireUninterruptibly();
      CSChunk chunk;
      do {
        chunk = this.bfTerms.getElement();
        if (chunk != null) {
          chunks.add(chunk);
        }
      } while (chunks.size() < numberOfTerms && chunk != null);
    } catch (Exception e) {
      logs.addWarning("(search) " + Translator.trans("could_not_adiquirir_the_semaphore") + ": " + e.getMessage());
    } finally {
      this.semTerms.release();
    }
    return chunks;
  }

  
  /**
   * Clears the chunk's engine, then either drops the term by marking it processed or returns it to
   * the term buffer under semTerms.
   */
  private void giveBackTheTermToSearchAgain(CSChunk chunk, String engineName, boolean incNumberOfSearchAttempts) {
    chunk.setEngine("");

    // The first cap is the global count of available engines; a term at or past it is never
    // searched again.
    int maximumNumberOfSearchAttempts = ConfigC.getNumberOfAvailableEngines();
    if (chunk.getNumberOfSearchAttempts() >= maximumNumberOfSearchAttempts) {
      logs.addLog("search " + engineName + 
                  " - Termo NÃO devolvido para nova tentativa de busca,"
                  + " por já ter tentado buscar " + chunk.getNumberOfSearchAttempts() + " vezes: " + chunk.getValue() + " - engines: " + chunk.getEnginesTried());
      markTermAsProcessed(chunk);
      return;
    }

    // The second cap applies only when the attempt count will grow. For example, with 2 engines in
    // the list and 1 earlier attempt, 2 <= 2 holds, so the term is marked processed. With 0
    // earlier attempts, 2 <= 1 fails and the term goes back with its count raised.
    if (incNumberOfSearchAttempts && enginesList.size() <= chunk.getNumberOfSearchAttempts() + 1) {
      logs.addLog("search " + engineName + " - Termo NÃO devolvido para nova tentativa de busca, "
                  + "por que todos os buscadores disponíveis já foram usados para esse termo. " 
                  + chunk.getNumberOfSearchAttempts() + " vezes: " + chunk.getValue() + " - engines: " + chunk.getEnginesTried());
      markTermAsProcessed(chunk);
      return;
    }

    try {
      this.semTerms.acquireUninterruptibly();
      this.bfTerms.giveBackTheTermToSearchAgain(chunk, incNumberOfSearchAttempts);
      logs.addLog("search " + engineName + " - Termo devolvido para nova tentativa de busca: " + chunk.getValue());
    } catch (Exception e) {
      logs.addWarning("(search) Não foi possível devolver o termo para buscar novamente: " + e.getMessage());
    } finally {
      this.semTerms.release();
    }
  }

  
  void incWaitingForBrowser() {
    this.waitingForBrowser++;
  }

  
  int getWaitingForBrowser() {
    return this.waitingForBrowser;
  }
  
  
  /**
   * Builds a sectioned text of key=value lines: general config, then one block per active engine,
   * then one tab-separated line per chunk. The text is saved with the WebSearch charset and the
   * global encryption flag, which the external jar must read the same way.
   */
  private void saveWebSearchConfigFile(List<CSChunk> chunks) throws Exception {
    SearchEngineConfig searchEngineConfig;
    StringBuilder configText = new StringBuilder();
    configText.append("[start config]").append(System.lineSeparator())
              .append("langFileName=").append(this.config.getInterLangFileName()).append(System.lineSeparator())
              .append("dirWebSearch=").append(this.config.getDirWebSearch()).append(System.lineSeparator())
              .append("logFileName=").append(this.logFileName).append(System.lineSeparator())
              .append("progressFileName=").append(this.progressFileName).append(System.lineSeparator())

              .append("proxyMode=").append(this.config.getProxyMode()).append(System.lineSeparator())
              .append("proxyHost=").append(this.config.getWShttpProxyHost()).append(System.lineSeparator())
              .append("proxyPort=").append(this.config.getWShttpProxyPort()).append(System.lineSeparator())
              .append("proxyUser=").append(this.config.getWShttpProxyUser()).append(System.lineSeparator())
              .append("proxyPass=").append(this.config.getWShttpProxyPassword()).append(System.lineSeparator()) 
            
              .append("[stop config]").append(System.lineSeparator())
              .append(System.lineSeparator());

    configText.append("[start enginesConfig]\n");
    for (Iterator<SearchEngineConfig> iterator = this.enginesList.iterator(); iterator.hasNext();) {
      searchEngineConfig = iterator.next();
      // Only active engines are written, so every se_act_ value written here is true.
      if (searchEngineConfig.isActive()) {
        String engineName = searchEngineConfig.getName();
        
        // Each key is a fixed prefix plus the engine name, so engine names must be unique to keep
        // their keys apart.
        configText.append("se_act_").append(engineName).append("=").append(searchEngineConfig.isActive() ? "true" : "false").append(System.lineSeparator())
                  .append("se_li_").append(engineName).append("=").append(searchEngineConfig.getSearchLink()).append(System.lineSeparator())
                  .append("se_sl_").append(engineName).append("=").append(searchEngineConfig.getStandardLink()).append(System.lineSeparator())
                  .append("se_ci_").append(engineName).append("=").append(searchEngineConfig.getCorteIni()).append(System.lineSeparator()) 
                  .append("se_cf_").append(engineName).append("=").append(searchEngineConfig.getCorteFim()).append(System.lineSeparator())
                  .append("se_hi_").append(engineName).append("=").append(searchEngineConfig.getHttpIni()).append(System.lineSeparator())
                  .append("se_hf_").append(engineName).append("=").append(searchEngineConfig.getHttpFim()).append(System.lineSeparator())
                  .append("se_tst_").append(engineName).append("=").append(searchEngineConfig.getThreadSleepTime()).append(System.lineSeparator())
                  .append("se_tste_").append(engineName).append("=").append(searchEngineConfig.getSleepTimeExtra()).append(System.lineSeparator())
                  .append("se_uqm_").append(engineName).append("=").append(searchEngineConfig.isToUseQuotationMark() ? "true" : "false").append(System.lineSeparator()) 
                  .append("se_uue_").append(engineName).append("=").append(searchEngineConfig.isToUseUrlEncode() ? "true" : "false").append(System.lineSeparator())
                  .append("se_anr_").append(engineName).append("=").append(searchEngineConfig.acceptSearchWithoutResult() ? "true" : "false").append(System.lineSeparator())

                  .append("se_qtdThreads_").append(engineName).append("=").append(searchEngineConfig.getQtdThreadsForEngine()).append(System.lineSeparator())
                  .append("se_getMode_").append(engineName).append("=").append(searchEngineConfig.getEngineGetMode()).append(System.lineSeparator())
                  .append("se_jsgh_").append(engineName).append("=").append(searchEngineConfig.getJavaScriptToGetHtml()).append(System.lineSeparator())
          ; 
      }
    }
    configText.append("[stop enginesConfig]").append(System.lineSeparator())
              .append(System.lineSeparator());

    configText.append("[start chunks]").append(System.lineSeparator());
    int count = 0;
    CSChunk cSChunk;
    for (Iterator<CSChunk> iterator = chunks.iterator(); iterator.hasNext();) {
      ++count;
      cSChunk = iterator.next();
      // The sequence set here, for example 2_3 for the third chunk of run 2, is the id the
      // progress file reports in chunksConsumed and the key used in
      // sequenceDosChunksComResultadoJaLido.
      cSChunk.setSequence(executionNumber + "_" + count);
      configText.append(cSChunk.getSequence()).append("\t")
                .append(cSChunk.getEnginesTried()).append("\t")
                .append(cSChunk.getValue()).append(System.lineSeparator()); 
      
    }
    configText.append("[stop chunks]").append(System.lineSeparator());
    
    new FileDAO().saveToFile(configText.toString(), configFileName, ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF());
  }

  
  /**
   * Launches the jar, then polls once a second while the process is alive and has not reported
   * completion. On each poll it handles newly consumed chunks, forwards new log lines and drains
   * standard output. It fails on a stall or on any error output.
   */
  private void executeExternalWebSearch(List<CSChunk> chunks) throws CmtException {
    FileDAO      fileDAO  = new FileDAO();
    String processErrorStream = null;
    CSChunk chunk;
    boolean processConcluded = false;
    Process  proc = null;
    PropertyValueDAO  propValDAO = new PropertyValueDAO();
    int numberOfChunksConsumed = 0, numberOfChunksConsumedAnt = 0;
    int itIsLocked = 0;
    ByteArrayOutputStream processOutput = new ByteArrayOutputStream();

    // Uses the executable of the running JVM; the run fails before launch when that file is
    // absent.
    String javaHome = System.getProperty("java.home") + "\\bin\\java.exe";
    if (!new FileDAO().fileExists(javaHome)) {
      throw new CmtException("Java Home not found: " + javaHome);
    }

    // Passes the charset, jar path, a key argument, the config path with its quotes escaped, and
    // the encryption mode as arguments.
    String execString = "\"" + javaHome + "\"  -Dfile.encoding=" + ConfigC.getCharsetToWebSearchJar() + " -jar \"" + this.config.getWebSearchJarPath() + "\" "
            + "WEBSEARCH_JAR_KEY_PLACEHOLDER \"" + configFileName.replace("\"", "\\\"") + "\" \"" + (ConfigC.getCripF() ? "encryptedFile" : "NO-encryptedFile") + "\" ";
    
    try {
      proc = Runtime.getRuntime().exec(execString);
      while (proc.isAlive() && !processConcluded) {
        PropertyValueC propVal = null;
        try {
          // The progress file may not exist yet in the first polls; read errors are logged and the
          // loop goes on.
          if (fileDAO.fileExists(progressFileName)) {
            propVal  = propValDAO.getPropertyValue(progressFileName, ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF(), false);
          }

        } catch (Exception e) {
          logs.addError("Erro em executeExternalWebSearch: " + e.getMessage());
        }

        try {
          // The one-second pause means the stall limit below is measured in roughly seconds.
          Thread.sleep(1000); 
        } catch (Exception e) {
        }

        try {
          if (propVal != null) {
            // The loop ends once the progress file reports processConcluded=true, even if the
            // process is still alive.
            processConcluded = propVal.tryGet("processConcluded").equals("true");
            if (propVal.get("chunksConsumed") != null) {
              // The consumed list is comma-separated, so "1_1,1_2" counts as 2 consumed chunks.
              String[] chunksConsumedString = propVal.get("chunksConsumed").split(",");
              numberOfChunksConsumed = chunksConsumedString.length;

              for (int i = 0; i < chunksConsumedString.length; i++) {
                if (sequenceDosChunksComResultadoJaLido.get(chunksConsumedString[i]) == null) {
                  for (Iterator<CSChunk> iterator = chunks.iterator(); iterator.hasNext();) {
                    chunk = iterator.next();
                    if (chunksConsumedString[i].equals("" + chunk.getSequence())) {
                      // A consumed chunk is handled only once its result file exists; otherwise it
                      // is tried on a later poll or left for readWebSearchResult.
                      if (fileDAO.fileExists(CSChunkDAO.constructChunkResultPath(chunk, this.config.getDirWebSearch()))) {
                        trataResultadoDaBusca(chunk);
                        sequenceDosChunksComResultadoJaLido.put("" + chunk.getSequence(), chunk.getValue());
                      }
                      // Sequences are unique within a run, so the search stops at the first match.
                      break;
                    }
                  }
                }
              }
            }
          }
        } catch (Exception e) {
          logs.addError("Erro em executeExternalWebSearch: " + e.getMessage());
        }

        // gives up after about 60 polls without any new consumed chunk
        if (numberOfChunksConsumed > numberOfChunksConsumedAnt) {
          itIsLocked = 0;
          numberOfChunksConsumedAnt = numberOfChunksConsumed;
        } else {
          ++itIsLocked;
        }
        if (itIsLocked > 60) {
          throw new CmtException("In executeExternalWebSearch: " + Translator.trans("search_total_chunks_not_consumed"));
        }

        // Log lines are forwarded on every poll, so the system log follows the external process as
        // it runs.
        readWebSearchLog();
        // The output is taken on every poll, so a full pipe does not stop the process.
        processOutput.write(proc.getInputStream().readNBytes(proc.getInputStream().available()));
      }
    } catch (Exception e) {
      // Every failure, including a stall, is rethrown as CmtException carrying only the original
      // message.
      throw new CmtException(e.getMessage());
    } finally {
      // A process still alive after a stall is ended first, so the streams can be read to their
      // end. Any non-empty error output fails the batch after cleanup.
      if (proc != null) {
        try {
          if (proc.isAlive() && !processConcluded) {
            proc.destroy();
          }
        } catch (Exception e) {
        }
        try {
          // Joins the bytes already read during polling with whatever remains in the stream.
          String inputStreamMessage = processOutput + FileDAO.inputStreamToString(proc.getInputStream());
          this.logs.addLogSystem("Process outputStream message: " + inputStreamMessage);
        } catch (Exception e) {
        }
        try {
          processErrorStream = FileDAO.inputStreamToString(proc.getErrorStream());
        } catch (Exception e) {
        }
        try {
          proc.destroy(); 
        } catch (Exception e) {
        }
      }
    }

    // Any output on standard error fails the batch even after a normal completion, which in turn
    // stops the thread in run().
    if (processErrorStream != null && !processErrorStream.isEmpty()) {
      throw new CmtException("ErrorStream from External WebSearch" + processErrorStream);
    }
  }

  /**
   * Does nothing unless the encryption flag is on, so with plain files every run's files stay on
   * disk. Each file is removed in its own try block so that one failure does not block the others.
   */
  private void deleteWebSearchFiles(boolean deleLogFile) {
    if (!ConfigC.getCripF()) { 
      return;
    }
    FileDAO  dao = new FileDAO();
    try {
      if (dao.fileExists(this.configFileName)) {
        dao.deleteFile(this.configFileName);
      }
    } catch (Exception e) {
      this.logs.addError("Could not remove file: " + this.configFileName + ". Error: " + e.getMessage());
    }

    try {
      if (dao.fileExists(this.linksFileName)) {
        dao.deleteFile(this.linksFileName);
      }
    } catch (Exception e) {
      this.logs.addError("Could not remove file: " + this.linksFileName + ". Error: " + e.getMessage());
    }

    try {
      if (dao.fileExists(this.progressFileName)) {
        dao.deleteFile(this.progressFileName);
      }
    } catch (Exception e) {
      this.logs.addError("Could not remove file: " + this.progressFileName + ". Error: " + e.getMessage());
    }

    try {
      if (deleLogFile && dao.fileExists(this.logFileName)) {
        dao.deleteFile(this.logFileName);
      }
    } catch (Exception e) {
      this.logs.addError("Could not remove file: " + this.logFileName + ". Error: " + e.getMessage());
    }
  }

  /**
   * Handles every chunk not yet handled during polling, including those without a result file,
   * which then fall into the error path of trataResultadoDaBusca.
   */
  private void readWebSearchResult(List<CSChunk> chunks) throws CmtException {
    for(CSChunk chunk : chunks) {
      if (sequenceDosChunksComResultadoJaLido.get("" + chunk.getSequence()) == null) {
        trataResultadoDaBusca(chunk);
        sequenceDosChunksComResultadoJaLido.put("" + chunk.getSequence(), chunk.getValue());
      }
    }

    // Reads the progress file once more for the per-engine search counts and adds them to the
    // engine configs.
    PropertyValueC propVal = new PropertyValueDAO().getPropertyValue(this.progressFileName, ConfigC.getCripF());
    String numberOfSearchesByEngine = propVal.get("numberOfSearchesByEngine");
    SearchEngineConfigDAO.incSearchEngineConfigsReportFromText(numberOfSearchesByEngine, this.enginesList);
  }

  /**
   * Parses the stored HTML of one chunk with a THBrowser set up for the engine that searched it,
   * and pushes the candidates into the links buffer under semLinks. There are three outcomes. When
   * candidates are found, or the engine accepts an empty result, the term is processed. When there
   * are no candidates and the engine does not accept that, the term is given back with its attempt
   * count raised. When any exception occurs, the term is given back without a raise and the engine
   * error is reported.
   */
  private void trataResultadoDaBusca(CSChunk chunk) throws CmtExceptionIO, CmtException {
    String engineName = "";
    SearchEngineConfig searchEngineConfig = null;
    ArrayList<UrlCandidate> candidates = null;
    boolean giveBackTheTerm = false;
    boolean incNumberOfSearchAttempts = false;

    try {
      String html = CSChunkDAO.getResultFromWebSearch(chunk, this.config.getDirWebSearch());

      if (html.isEmpty()) {
        throw new CmtException("html não encontrado em readWebSearchResult para o chunk: " + chunk.getValue());
      }
      
      engineName = chunk.getEngine();
      // The chunk's engine name must match a name in enginesList exactly, or the chunk takes the
      // error path.
      searchEngineConfig = getSearchEngineConfigByName(engineName);
      if (searchEngineConfig == null) {
        throw new CmtException("searchEngineConfig is null in readWebSearchResult to chunk: " + chunk.getValue());
      }

      // A THBrowser is built here only to parse HTML that is already present, so its other
      // arguments are null.
      THBrowser browser = new THBrowser(null, searchEngineConfig, null, null, this.logs, this.preProc);
      candidates = browser.getCandidatesFromHtmlContent(html, chunk.getValue());

      if (candidates.isEmpty() && !searchEngineConfig.acceptSearchWithoutResult()) {
        giveBackTheTerm = true;
        incNumberOfSearchAttempts = true;
      } else {
        markTermAsProcessed(chunk);
      }
    } catch (Exception e) {
      giveBackTheTerm = true;
      incNumberOfSearchAttempts = false;
      String msg = Translator.trans("could_not_get_the_term");
      this.logs.addWarning("search " + engineName + " " + msg + ": " + chunk.getValue() + " - " + e.getMessage());

      if (searchEngineConfig != null) {
        searchEngineConfig.reportSearchEngineError();
      }
    }

    // Candidates stay null only when a failure came before or during parsing; an empty list still
    // logs and reports no result to the engine.
    if (candidates != null) {
      this.logs.addLog("search " + engineName + " - " + candidates.size() + " " + Translator.trans("links") + " " +  Translator.trans("term") + ": \"" + chunk.getValue() + "\"");
      try {
        semLinks.acquireUninterruptibly();
        for (UrlCandidate urlCandidate : candidates) {
          this.bfLinks.add(urlCandidate);
          chunk.addUrlCandidate(urlCandidate.getUrl());
        }
        if (searchEngineConfig != null) {
          if (candidates.isEmpty()) {
            searchEngineConfig.reportSearchEngineNoResult();
          } else {
            searchEngineConfig.reportSearchEngineSuccess();
          }
        }
      } catch (Exception e) {
        this.logs.addWarning("(search) Error in add urlCandidate in buffer: " + e.getMessage());
      }
      semLinks.release();
    }
    // A term is given back only after its links are stored, so links found on a rejected attempt
    // are kept.
    if (giveBackTheTerm) {
      giveBackTheTermToSearchAgain(chunk, engineName, incNumberOfSearchAttempts);
    }
  }

  String getErrorMessage() {
    return this.errorMessage;
  }

  private void readWebSearchLog() {
    try {
      String linha;
      int     countLine;
      String logText = new FileDAO().getContentFile(this.logFileName, ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF());
      Scanner sc = new Scanner(logText);
      countLine = 0;
      while (sc.hasNextLine()) {
        countLine++;
        linha = sc.nextLine();
        if (countLine > this.lastLogLine) {
          this.logs.addLog("From WebSearch: " + linha);
          this.lastLogLine = countLine;
        }
      }
    } catch (Exception e) { 
    }
  }

  /**
   * True only when the buffer reports every term consumed and the last batch's results have been
   * read.
   */
  boolean alreadyConsumedAll() {
    return this.bfTerms.alreadyConsumedAll() && oResultadoFoiLido;
  }

  /**
   * A linear search by exact name over all engines, active or not; it returns null when none
   * matches.
   */
  private SearchEngineConfig getSearchEngineConfigByName(String engine) {
    SearchEngineConfig searchEngineConfig;
    for (Iterator<SearchEngineConfig> iterator = this.enginesList.iterator(); iterator.hasNext();) {
      searchEngineConfig =  iterator.next();
      if (searchEngineConfig.getName().equals(engine)) {
        return searchEngineConfig;
      }
    }
    return null;
  }

  /**
   * Adds one term's share of the search stage to progress: with a buffer size of 200, that is
   * 1/200 of PERCENTAGE_TO_SEARCH. It then records the term as processed under semTerms.
   */
  private void markTermAsProcessed(CSChunk chunk) {
    if (this.progress != null) {
      this.progress.increment(1.0 / this.bfTerms.size() * this.progress.PERCENTAGE_TO_SEARCH, null);
    }

    try {
      this.semTerms.acquireUninterruptibly();
      this.bfTerms.markTermAsAlreadyProcessed(chunk);
    } catch (Exception e) {
      this.logs.addWarning("(search) Não foi possível marcar o termo como já processado (" + chunk.getValue() + "): " + e.getMessage());
    } finally {
      this.semTerms.release();
    }
  }
}
