package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.enums.InputFileEnum;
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
 * Runs the external FileConverter jar once per input file, taking work from the shared candidates
 * list until no file is left in TO_DOWNLOAD state.
 */
public class THFileDownloaderAndConverterExternal extends THFileDownloader {
	private LinkedList<InputFile> candidates;
	private Semaphore semCandidates;
	private ConfigC config;
	private CmtLog logs;
	private Progress progress;
	private volatile boolean dieNow;
	private String reasonToDie;
	private double progressFactorPercent;
	private int waitingForConvert = 0;

	private String configFileName;
	private String logFileName;
	private String progressFileName;
	private int lastLogLine;

	/**
	 * vai executar o aplicativo externo de conversão (FileConverter)
	 * 
	 * @param candidates
	 *            - arquivos de entrada
	 * @param semCandidates
	 *            - semáforo para sincronia
	 * @param logs
	 *            - logs
	 * @param progress
	 *            - barra de progresso (pode ser null)
	 * @param config
	 *            - config
	 * @param progressFactorPercent
	 *            - informar quanto esta etapa vale no progresso total da
	 *            busca; cada arquivo concluído soma a sua parte desse valor
	 */
	public THFileDownloaderAndConverterExternal(LinkedList<InputFile> candidates, Semaphore semCandidates, CmtLog logs,
			Progress progress, ConfigC config, double progressFactorPercent) {
		super(candidates, semCandidates, logs, progress, config, progressFactorPercent);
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

			final StringBuilder httpResponseCode = new StringBuilder();
			final StringBuilder redirectMsg = new StringBuilder();

			try {
				// The pick is made while holding the semaphore, because
				// getNextCandidateNotDownloaded reads and changes statuses on the shared list.
				semCandidates.acquireUninterruptibly();
				candidate = getNextCandidateNotDownloaded();
			} catch (final Exception e) {
				logs.addLogSystem("(download) [threadId" + getId() + "] "
						+ Translator.trans("could_not_adiquirir_the_semaphore") + ": " + e.getMessage());
			}
			semCandidates.release();

			if (candidate != null) {

				// Working files are named after the codename in the save directory. For example,
				// codename "abc" gives "abc.txt" as output, with "abc-fileConverter.config",
				// ".progress" and ".log" beside it.
				sourceFileName = candidate.getFileCodename() + ".txt";
				configFileName = config.getWSDirToSaveFiles() + candidate.getFileCodename() + "-fileConverter.config";
				progressFileName = config.getWSDirToSaveFiles() + candidate.getFileCodename()
						+ "-fileConverter.progress";
				logFileName = config.getWSDirToSaveFiles() + candidate.getFileCodename() + "-fileConverter.log";

				// Each candidate has its own log file, so the count of forwarded lines starts
				// over.
				lastLogLine = 0;

				try {
					isOk = getFileCandidate(sourceFileName, httpResponseCode, redirectMsg, candidate);
				} catch (final Exception e) {
					isOk = false;
					motivoFalha = e.getMessage();
					logs.addWarning("(download) [threadId" + getId() + "] (download) "
							+ Translator.trans("could_not_download_the_file") + ": " + candidate.getLinkSource() + ":  - " + e.getMessage());
				}

				candidate.setHttpResponseCode(httpResponseCode.toString());
				if (!redirectMsg.toString().isEmpty()) {
					logs.addLog(redirectMsg.toString());
				}

				// A stop request wins over the result: even a successful run is recorded as not
				// downloaded and not converted, with reasonToDie as the reason.
				if (isDieNow()) {
					candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
					candidate.setConvertStatus(InputFile.ConvertStatus.NOT_CONVERTED);
					candidate.setReasonForFailure(reasonToDie);
					logs.addLogSystem("(download) [threadId" + getId() + "] " + candidate.getLinkSource()
							+ ": TENTATIVA retornou true, mas isDieNow \u00e9 true entao alguem pediu para encerrar agora ");
				} else {
					// não foi pedido para morrer e deu algum retorno, seja
					// positivo ou negativo, então já registra o log

					if (isOk) {
						// dowload ok.
						// atencao: nesta classe tambem chegam dados simples, não só links,
						//          entao so marca como download DOWNLOADED caso seja de um link
						//          mesmo
						if (candidate.getInputFileType() == InputFileEnum.LINK) {
							candidate.setDownloadStatus(InputFile.DownloadStatus.DOWNLOADED);
						}
						candidate.setConvertStatus(InputFile.ConvertStatus.CONVERTED);
						// Each finished file adds an equal share of the stage weight. For example,
						// 4 candidates and progressFactorPercent 20 give 5 per file.
						if (progress != null) {
							// somá-lo no progresso
							progress.increment(((1.0 / candidates.size()) * progressFactorPercent), null);
						}
					} else {
						// download fracassou. registrar
						logs.addLogSystem("(download) [threadId" + getId() + "] " + candidate.getLinkSource()
								+ ": TENTATIVA de download retornou false ");
						candidate.setDownloadStatus(InputFile.DownloadStatus.NOT_DOWNLOADED);
						candidate.setConvertStatus(InputFile.ConvertStatus.NOT_CONVERTED);
						candidate.setReasonForFailure(motivoFalha);
					}
				}
			} // fim do if (candidate != null)

			// Per-file cleanup keeps the log. The call after the loop also removes the log named
			// in the fields, which is the last candidate's.
			deleteConvertFiles(false);
			// The loop ends on a stop request or when no candidate was found.
			if (candidate == null) dieNow = true;

		} // do
		while (!isDieNow());

		deleteConvertFiles(true);
	}

	/**
	 * Writes the key=value settings the external jar reads, between the [start config] and [stop
	 * config] markers.
	 */
	private void saveFileConverterConfigFile(String sourceFilename, String destFileName) throws Exception {
		String configText;

		configText = "[start config]\nlangFileName=" + config.getInterLangFileName() + "\n" +
				"sourceFilename=" + sourceFilename + "\n" +
				"destFileName=" + destFileName + "\n" +
				"logFileName=" + logFileName + "\n" +
				"progressFileName=" + progressFileName + "\n" +
				"proxyMode=" + config.getProxyMode() + "\n" +
				"proxyHost=" + config.getWShttpProxyHost() + "\n" +
				"proxyPort=" + config.getWShttpProxyPort() + "\n" +
				"proxyUser=" + config.getWShttpProxyUser() + "\n" +
				"proxyPass=" + config.getWShttpProxyPassword() + "\n" +
				"downloadHTMLOnWebView="+"false" + "\n" +
				"[stop config]\n\n";

		new FileDAO().saveToFile(configText, configFileName,
				ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF());
	}

	/**
	 * Returns true only when the destination file exists and is not empty. Every other outcome
	 * throws, using the process error output as the message when there is any.
	 */
	private boolean getFileCandidate(String fileName,
			StringBuilder httpResponseCode, StringBuilder msg,
			InputFile candidate) throws Exception {

		String destFileName = config.getWSDirToSaveFiles() + fileName;
		saveFileConverterConfigFile(candidate.getInputFileName(), destFileName);

		FileDAO fileDAO = new FileDAO();
		String processErrorStream = null;
		boolean processConcluded = false;
		Process proc = null;
		PropertyValueDAO propValDAO = new PropertyValueDAO();
		int countSleep = 0;

		String javaHome = System.getProperty("java.home") + "\\bin\\java.exe";
		if (!new FileDAO().fileExists(javaHome)) {
			throw new CmtException("Java Home not found: " + javaHome);
		}

		// Double quotes inside the config path are escaped with a backslash. The last argument
		// tells the jar whether its files are encrypted, matching ConfigC.getCripF().
		String execString = "\"" + javaHome
				+ "\"  -Dfile.encoding="+ConfigC.getCharsetToWebSearchJar()+" -jar \"" + config.getFileConverterJarPath()
				+ "\" JAR_ACCESS_KEY_PLACEHOLDER \""
				+ configFileName.replace("\"", "\\\"") + "\" \""
				+ (ConfigC.getCripF() ? "encryptedFile" : "NO-encryptedFile")
				+ "\" ";

		try {
			proc = Runtime.getRuntime().exec(execString);
			// The loop also ends when the process exits by itself; the output checks below decide
			// success either way.
			while (proc.isAlive() && !processConcluded) {
				// The counter starts over whenever the module logs a new line, so the 31st pass
				// without one throws, after 30 sleeps of 2 s, about 60 s.
				if ((++countSleep) > 30) { // mais de um minuto sem resposta
					throw new CmtException(
							"O m\u00f3dulo de download e convers\u00e3o estava demorando para responder.");
				}

				try {
					Thread.sleep(2000); // espera 2 segundos a cada tempo
				} catch (final Exception e) {
				}

				PropertyValueC propVal = null;
				try {
					// le o resultado do progresso e se o processo acabou
					if (fileDAO.fileExists(progressFileName)) {
						propVal = propValDAO.getPropertyValue(progressFileName, ConfigC.getCharsetToWebSearchJar(),
								ConfigC.getCripF(), false);
						if (propVal != null) {
							processConcluded = propVal.tryGet("processConcluded").equals("true");

							// marca como baixado antes de o processo terminar
							if (propVal.tryGet("fileDownloaded").equals("true")) {
								candidate.setDownloadStatus(InputFile.DownloadStatus.DOWNLOADED);
							}
						}
					}
				} catch (final Exception e) {
					// se nao conseguiu ler, registra o erro e continua
					logs.addError("Erro em executeExternalFileConverter: " + e.getMessage());
				}

				int logLinesBefore = lastLogLine;
				readLog();
				if (lastLogLine > logLinesBefore) countSleep = 0;
				
			}
		} catch (final Exception e) {
			throw new CmtException(e.getMessage());
		} finally {
			if (proc != null) {
				try {
					// A process still alive after a timeout is ended first, so the error stream can
					// be read to its end. Its text can become the failure message below.
					if (proc.isAlive() && !processConcluded) {
						proc.destroy();
					}
					processErrorStream = FileDAO.inputStreamToString(proc.getErrorStream());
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

	private void deleteConvertFiles(boolean deleLogFile) {
		// Files are removed only when ConfigC.getCripF() is true; otherwise they stay in the save
		// directory.
		if (!ConfigC.getCripF()) return;

		FileDAO fileDAO = new FileDAO();
		try {
			if (fileDAO.fileExists(configFileName)) {
				fileDAO.deleteFile(configFileName);
			}
		} catch (final Exception e) {
			//não faz nada. o arquivo poderá ser deletado depois
		}
		try {
			if (fileDAO.fileExists(progressFileName)) {
				fileDAO.deleteFile(progressFileName);
			}
		} catch (final Exception e) {
			//não faz nada. o arquivo poderá ser deletado depois
		}
		try {
			if (deleLogFile && fileDAO.fileExists(logFileName)) {
				fileDAO.deleteFile(logFileName);
			}
		} catch (final Exception e) {
			//não faz nada. o arquivo poderá ser deletado depois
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
	 * vai informar que a thread deve morrer. Ou seja, ela não vai continuar
	 * procurando por novos arquivos
	 * 
	 * @param dieNow
	 *            - thread deve terminar imediatamente
	 * @param reason
	 *            - razão do motivo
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
	 * Rereads the whole log on each poll and forwards only lines past lastLogLine. For example,
	 * with lastLogLine 3 and a 5-line file, lines 4 and 5 are logged. Read errors are ignored
	 * because the file may not exist yet.
	 */
	private void readLog() {
		try {
			String logText = new FileDAO().getContentFile(logFileName, ConfigC.getCharsetToWebSearchJar(),
					ConfigC.getCripF());
			Scanner sc = new Scanner(logText);
			int countLine = 0;
			while (sc.hasNextLine()) {
				countLine++;
				String line = sc.nextLine();
				if (countLine > lastLogLine) {
					logs.addLog("From FileConverter: " + line);
					lastLogLine = countLine;
				}
			}
		} catch (final Exception e) {
			// nao gera log de erro aqui. vai tentar novamente depois pra ler o
			// log
		}
	}
}
