package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

/**
 * Runs the external FileDownloader jar once per input file, taking work from the shared candidates
 * list until no file is left in TO_DOWNLOAD state.
 */
public class THFileDownloaderExternal extends THFileDownloader {
  private LinkedList<InputFile> candidates;
  private Semaphore semCandidates;
  private ConfigC config;
  private CmtLog logs;
  private Progress progress;
  private volatile boolean dieNow;
  private String reasonToDie;
  private double progressFactorPercent;

  private String configFileName;
  private String logFileName;
  private String progressFileName;
  private int lastLogLine;

  /**
   * vai executar o aplicativo externo de download (FileDownloader)
   * 
   * @param candidates
   *          - arquivos de entrada
   * @param semCandidates
   *          - semáforo para sincronia
   * @param logs
   *          - logs
   * @param progress
   *          - barra de progresso (pode ser null)
   * @param config
   *          - config
   * @param progressFactorPercent
   *          - informar quanto esta etapa vale no progresso total da busca;
   *          cada arquivo baixado soma a sua parte desse valor
   */
  public THFileDownloaderExternal(LinkedList<InputFile> candidates,
      Semaphore semCandidates, CmtLog logs, Progress progress, ConfigC config,
      double progressFactorPercent) {
    super(candidates, semCandidates, logs, progress, config,
        progressFactorPercent);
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

    do {
      boolean isOk = false;
      candidate = null;
      String motivoFalha = "";

      final StringBuilder httpResponseCode = new StringBuilder();
      final StringBuilder redirectMsg = new StringBuilder();

      try {
        // The pick is made while holding the semaphore, because getNextCandidateNotDownloaded
        // reads and changes statuses on the shared list.
        semCandidates.acquire();
        try {
          candidate = getNextCandidateNotDownloaded();
        } finally {
          semCandidates.release();
        }
      } catch (final Exception e) {
        logs.addLogSystem("(download) "
            + Translator.trans("could_not_adiquirir_the_semaphore") + ": "
            + e.getMessage());
      }

      if (candidate != null) {
        // Working files sit in the save directory and are named after the codename, e.g.
        // "abc-fileDownloader.config", ".progress" and ".log".
        configFileName = config.getWSDirToSaveFiles()
            + candidate.getFileCodename() + "-fileDownloader.config";
        progressFileName = config.getWSDirToSaveFiles()
            + candidate.getFileCodename() + "-fileDownloader.progress";
        logFileName = config.getWSDirToSaveFiles()
            + candidate.getFileCodename() + "-fileDownloader.log";

        // Each candidate has its own log file, so the count of forwarded lines starts over.
        lastLogLine = 0;

        try {
          // gera a exceção caso não tenha concluido
          isOk = getFileCandidate(httpResponseCode, redirectMsg, candidate);
        } catch (final Exception e) {
          isOk = false;
          motivoFalha = e.getMessage();
          logs.addWarning("(download) "
              + Translator.trans("could_not_download_the_file") + ": "
              + candidate.getLinkSource() + ":  - " + e.getMessage());
        }

        candidate.setHttpResponseCode(httpResponseCode.toString());
        if (!redirectMsg.toString().isEmpty()) {
          logs.addLog(redirectMsg.toString());
        }

        // A stop request wins over the result: even a successful download is recorded as
        // NOT_DOWNLOADED, with reasonToDie as the reason.
        if (isDieNow()) {
          candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
          candidate.setReasonForFailure(reasonToDie);
          logs.addLogSystem("(download) " + candidate.getLinkSource()
              + ": isDieNow \u00e9 true, ent\u00e3o alguem pediu para encerrar agora.");
        } else {
          // não foi pedido para morrer e deu algum retorno, seja positivo ou
          // negativo, então já registra o log

          if (isOk) {
            // dowload ok
            logs.addLog("(download) " + Translator.trans("downloaded_file")
                + ": " + candidate.getLinkSource());
            candidate.setDownloadStatus(InputFile.DownloadStatus.DOWNLOADED);
            // Each downloaded file adds an equal share of the stage weight. For example, 4
            // candidates and progressFactorPercent 20 give 5 per file.
            if (progress != null) {
              // somá-lo no progresso
              progress.increment(((1.0 / candidates.size()) * progressFactorPercent),
                  null);
            }
          } else {
            // download fracassou. registrar
            logs.addLogSystem("(download) " + candidate.getLinkSource()
                + ": TENTATIVA de download retornou false ");
            candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
            candidate.setReasonForFailure(motivoFalha);
          }
        }
      } // fim do if (candidate != null)

      // Per-file cleanup keeps the log. The call after the loop also removes the log named in the
      // fields, which is the last candidate's.
      deleteDownloaderFiles(false);
      // The loop ends on a stop request or when no candidate was found.
      if (candidate == null) dieNow = true;
    } // do
    while (!isDieNow());

    deleteDownloaderFiles(true);
  }

  /**
   * Writes the key=value settings the external jar reads, between the [start config] and [stop
   * config] markers.
   */
  private void saveFileDownloaderConfigFile(String sourceFilename,
      String destFileName) throws Exception {
    String configText;

    configText = "[start config]\nlangFileName=" + config.getInterLangFileName()
        + System.lineSeparator() + "sourceFilename=" + sourceFilename
        + System.lineSeparator() + "destFileName=" + destFileName
        + System.lineSeparator() + "logFileName=" + logFileName
        + System.lineSeparator() + "progressFileName=" + progressFileName
        + System.lineSeparator() + "proxyMode=" + config.getProxyMode()
        + System.lineSeparator() + "proxyHost=" + config.getWShttpProxyHost()
        + System.lineSeparator() + "proxyPort=" + config.getWShttpProxyPort()
        + System.lineSeparator() + "proxyUser=" + config.getWShttpProxyUser()
        + System.lineSeparator() + "proxyPass=" + config.getWShttpProxyPassword()
        + System.lineSeparator() + "[stop config]\n\n";

    new FileDAO().saveToFile(configText, configFileName,
        ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF());
  }

  /**
   * Returns true only when the destination file exists and is not empty. Every other outcome
   * throws, using the process error output as the message when there is any.
   */
  private boolean getFileCandidate(StringBuilder httpResponseCode,
      StringBuilder msg, InputFile candidate) throws Exception {
    String destFileName = candidate.getFileNameDownloaded(config.getWSDirToSaveFiles());
    saveFileDownloaderConfigFile(candidate.getInputFileName(), destFileName);

    FileDAO fileDAO = new FileDAO();
    String processErrorStream = null;
    boolean processConcluded = false;
    Process proc = null;
    PropertyValueDAO propValDAO = new PropertyValueDAO();

    // Builds a Windows path to the running JVM's java.exe and fails before launching if it is
    // missing.
    String javaHome = System.getProperty("java.home") + "\\bin\\java.exe";
    if (!new FileDAO().fileExists(javaHome)) {
      throw new CmtException("Java Home not found: " + javaHome);
    }

    // Double quotes inside the config path are escaped with a backslash. The last argument tells
    // the jar whether its files are encrypted, matching ConfigC.getCripF().
    String execString = "\"" + javaHome
    +"\"  -Dfile.encoding="+ConfigC.getCharsetToWebSearchJar()+" -jar \"" + config.getFileDownloaderJarPath()
        + "\" JAR_ACCESS_KEY_PLACEHOLDER \""
        + configFileName.replace("\"", "\\\"") + "\" \""
        + (ConfigC.getCripF() ? "encryptedFile" : "NO-encryptedFile") + "\" ";

    try {
      proc = Runtime.getRuntime().exec(execString);
      // process locked será quando o tamanho do arquivo não evoluir "nn" vezes

      int sleepTime = 2000; // milissegundos para cada leitura
      // Unlike a fixed limit, this timeout restarts whenever the file grows, so a slow but steady
      // download is not cut off.
      int processoTravado = 0; // quantas vezes o processo ficou sem crescer
      int qtdMaxProcessoTravado = 30;
      int fileSize = 0;
      int fileSizePrevius = 0;

      while (proc.isAlive() && !processConcluded) {
        try {
          Thread.sleep(sleepTime); // espera 2 segundos a cada tempo
        } catch (final Exception e) {
        }

        try {
          // The previous size is saved before reading, so a failed read leaves both equal and
          // counts as no growth.
          fileSizePrevius = fileSize;
          // Size is compared in whole KB. Growth under 1 KB between two samples, e.g. 2047 bytes
          // rising to 2050, still counts as stalled.
          fileSize = (int) (fileDAO.getFileSize(destFileName) / 1024);
        } catch (final Exception e) {
          // se nao conseguiu ler o tamanho, conta como sem crescimento
        }

        // caso não tenha crescido neste tempo de amostragem, entao soma
        // processo travado
        if (fileSize <= fileSizePrevius) {
          processoTravado++;
        } else {
          processoTravado = 0; // avançou entao nao esta travado
        }

        // The 31st stalled sample in a row throws, about 62 s without growth at 2 s per sample.
        if (processoTravado > qtdMaxProcessoTravado) { // mais de um minuto
                                                       // sem crescer
          throw new CmtException(
              "O m\u00f3dulo de download estava demorando para responder.");
        }

        PropertyValueC propVal = null;
        try {
          // le o resultado do progresso e se o processo acabou
          if (fileDAO.fileExists(progressFileName)) {
            propVal = propValDAO.getPropertyValue(progressFileName,
                    ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF(), false);
            if (propVal != null) {
              processConcluded = propVal.tryGet("processConcluded").equals("true");
            }
          }
        } catch (final Exception e) {
          // se nao conseguiu ler, registra o erro e continua
          logs.addError("Erro em executeExternalFileDownloader: " + e.getMessage());
        }

        readLog();
      }
    } catch (final Exception e) {
      // Any failure, including the stall timeout, is rethrown carrying only its message; the
      // finally block still stops the process.
      throw new CmtException(e.getMessage());
    } finally {
      if (proc != null) {
        try {
          if (proc.isAlive() && !processConcluded) {
            proc.destroy();
          }
        } catch (final Exception e) {
        }
        try {
          processErrorStream = FileDAO.inputStreamToString(proc
              .getErrorStream());
          // Line breaks become " - " so the error text fits in one failure message.
          processErrorStream = processErrorStream.replace(System.lineSeparator(),
              " - ");
        } catch (final Exception e) {
        }
        try {
          proc.destroy();
        } catch (final Exception e) {
        }
      }
    }

    if (!fileDAO.fileExists(destFileName)) {
      if ((processErrorStream != null) && !processErrorStream.isEmpty()) {
        throw new CmtException(processErrorStream);
      }
      throw new CmtExceptionIO("ArquivoNaoEncotrado");
    }

    if (fileDAO.getFileSize(destFileName) <= 0) {
      if ((processErrorStream != null) && (!processErrorStream.isEmpty())) {
        throw new CmtException(processErrorStream);
      }
      throw new CmtExceptionIO("ArquivoFinalVazio");
    }

    return true;
  }

  private void deleteDownloaderFiles(boolean deleLogFile) {
    // Files are removed only when ConfigC.getCripF() is true; otherwise they stay in the save
    // directory.
    if (!ConfigC.getCripF())
      return;

    FileDAO fileDAO = new FileDAO();
    try {
      if (fileDAO.fileExists(configFileName)) {
        fileDAO.deleteFile(configFileName);
      }
    } catch (final Exception e) {
      // não faz nada. o arquivo poderá ser deletado depois
    }
    try {
      if (fileDAO.fileExists(progressFileName)) {
        fileDAO.deleteFile(progressFileName);
      }
    } catch (final Exception e) {
      // não faz nada. o arquivo poderá ser deletado depois
    }
    try {
      if (deleLogFile && fileDAO.fileExists(logFileName)) {
        fileDAO.deleteFile(logFileName);
      }
    } catch (final Exception e) {
      // não faz nada. o arquivo poderá ser deletado depois
    }
  }

  /**
   * Vai informar se a thread deve morrer imediamente.
   * 
   * @return - retorna true se a thread deve terminar imediatamente
   */
  @Override
  public boolean isDieNow() {
    return dieNow;
  }

  /**
   * vai informar que a thread deve morrer. Ou seja, ela não vai continuar procurando
   * por novos arquivos
   * 
   * @param dieNow
   *          - thread deve terminar imediatamente
   * @param reason
   *          - razão do motivo
   */
  @Override
  public void setDieNow(boolean dieNow, String reason) {
    this.dieNow = dieNow;
    this.reasonToDie = reason;
  }

  /**
   * Claims the first file in TO_DOWNLOAD by moving it to TRYING_TO_DOWNLOAD, so no other thread
   * takes it. Returns null when none is left. The caller holds semCandidates.
   */
  private InputFile getNextCandidateNotDownloaded() {
    InputFile file = null;

    Iterator<InputFile> it = candidates.iterator();
    while (it.hasNext()) {
      file = it.next();
      if (file.getDownloadStatus() == InputFile.DownloadStatus.TO_DOWNLOAD) {
        file.setDownloadStatus(InputFile.DownloadStatus.TRYING_TO_DOWNLOAD);
        break;
      }
      file = null;
    }
    return file;
  }

  /**
   * Rereads the whole log on each poll and forwards only lines past lastLogLine. Read errors are
   * ignored because the file may not exist yet.
   */
  private void readLog() {
    try {
      String logText = new FileDAO().getContentFile(logFileName,
              ConfigC.getCharsetToWebSearchJar(),
          ConfigC.getCripF());
      Scanner sc = new Scanner(logText);
      int countLine = 0;
      while (sc.hasNextLine()) {
        countLine++;
        String line = sc.nextLine();
        if (countLine > lastLogLine) {
          logs.addLog("From FileDownloader: " + line);
          lastLogLine = countLine;
        }
      }
    } catch (final Exception e) {
      // nao gera log de erro aqui. vai tentar novamente depois pra ler o log
    }
  }
}
