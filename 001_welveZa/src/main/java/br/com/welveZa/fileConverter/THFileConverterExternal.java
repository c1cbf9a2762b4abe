package br.com.welveZa.fileConverter;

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
 * Pega os InputFiles de uma lista e vai converte um por um.
 *
 */
public class THFileConverterExternal extends THConverterOperator
{

    /**
     * These fields shadow those in THConverterOperator. This class reads only its own copies.
     */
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

    public THFileConverterExternal(LinkedList<InputFile> candidates, Semaphore semCandidates, CmtLog logs, Progress progress, ConfigC config,
            double progressFactorPercent)
    {
        super(candidates, semCandidates, logs, progress, config, progressFactorPercent);
        this.candidates = candidates;
        this.semCandidates = semCandidates;
        this.config = config;
        this.logs = logs;
        this.progress = progress;
        // The two-argument setter sets this class's flag and reason. The parent constructor has
        // already cleared the parent's own flag.
        setDieNow(false, "");
        this.progressFactorPercent = progressFactorPercent;
    }

    /**
     * Método que faz o trabalho - Run
     */
    @Override
    public void run()
    {

        InputFile candidate = null;

        do
        {
            boolean isOk = false;
            candidate = null;

            // motivo falha
            String motivoFalha = "";
            // Faz a tentativa e garante executar sem falhas
            StringBuilder httpResponseCode = new StringBuilder();
            StringBuilder redirectMsg = new StringBuilder();
            try
            {
                // Adquire o mutex para saber qual é o proximo arquivo a converter
                semCandidates.acquireUninterruptibly();
                // Claimed under semCandidates, so each candidate goes to one thread only.
                candidate = getNextCandidateNotConverted();
            }
            catch (Exception e)
            {
                logs.addLogSystem("(convert) " + Translator.trans("could_not_adiquirir_the_semaphore") + ": " + e.getMessage());
            }
            semCandidates.release();

            // Faz a conversão "file"
            if (candidate != null)
            {

                // Define o nome dos arquivos para comunicar com FileConverter
                configFileName = config.getWSDirToSaveFiles() + candidate.getFileCodename() + "-fileConverter.config";
                // The three exchange files are named by the candidate's codename in the work
                // directory, so threads converting different files do not share them.
                progressFileName = config.getWSDirToSaveFiles() + candidate.getFileCodename() + "-fileConverter.progress";
                logFileName = config.getWSDirToSaveFiles() + candidate.getFileCodename() + "-fileConverter.log";
                // Reset so readLog forwards the new log from its first line.
                lastLogLine = 0;

                try
                {
                    isOk = executeFileConvert(httpResponseCode, redirectMsg, candidate);
                }
                catch (Exception e)
                {
                    isOk = false;
                    motivoFalha = e.getMessage();
                    logs.addWarning("(converter) " + Translator.trans("could_not_convert_the_file") + ": "
                            + candidate.getReportName() + " - " + motivoFalha);
                }

                // A stop request overrides the result. The file is marked NOT_CONVERTED with
                // reasonToDie even if the conversion succeeded.
                if (isDieNow())
                {
                    candidate.setConvertStatus(InputFile.ConvertStatus.NOT_CONVERTED);
                    candidate.setReasonForFailure(reasonToDie);
                    logs.addLogSystem("(convert) " + candidate.getLinkSource() + ": isDieNow é true então alguem pediu para encerrar agora ");
                }
                else if (isOk)
                {
                    candidate.setConvertStatus(InputFile.ConvertStatus.CONVERTED);
                    logs.addLog(Translator.trans("converted_file") + ": '" + candidate.getReportName() + " "
                            + Translator.trans("to") + " " + candidate.getFileNameConverted(""));
                    // Aviso que já terminou de converter mais um arquivo
                    if (progress != null)
                    {
                        // Unlike the parent, only successful conversions advance progress here.
                        progress.increment((1.0 / candidates.size()) * progressFactorPercent, null);
                    }
                }
                else
                {
                    logs.addLogSystem("(convert) " + candidate.getLinkSource() + ": TENTATIVA de conversão retornou false ");
                    candidate.setConvertStatus(InputFile.ConvertStatus.NOT_CONVERTED);
                    candidate.setReasonForFailure(motivoFalha);
                }
            }

            // Deleta arquivos temporários se arquivos confidenciais
            deleteConverterFiles(false);

            // Decide se fim
            if (candidate == null)
            {
                dieNow = true;
            }
        }
        while (!isDieNow());

        // Deleta arquivo de log temporários se arquivos confidenciais
        deleteConverterFiles(true);

    }

    /**
     * Salva arquivos de parâmetros para passar para o FileConverter
     *
     * @param sourceFilename
     * @param destFileName
     * @throws Exception
     */
    private void saveFileConverterConfigFile(String sourceFilename, String destFileName) throws Exception
    {
        // Key=value lines between start and stop markers. The file is written with the getCripF
        // setting, and the same setting goes on the command line so the converter reads it the
        // same way.
        String configText = "[start config]\n"
                + "langFileName=" + config.getInterLangFileName() + "\n"
                + "sourceFilename=" + sourceFilename + "\n"
                + "destFileName=" + destFileName + "\n"
                + "logFileName=" + logFileName + "\n"
                + "progressFileName=" + progressFileName + "\n"
                + "[stop config]\n\n";

        FileDAO fileDAO = new FileDAO();
        fileDAO.saveToFile(configText, configFileName, ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF());
    }

    /**
     * Converte o documento executando o projeto FileConverter
     *
     * @param httpResponseCode
     * @param msg
     * @param candidate
     * @return true se o arquivo convertido foi gerado e não está vazio
     * @throws Exception
     */
    private boolean executeFileConvert(StringBuilder httpResponseCode, StringBuilder msg, InputFile candidate) throws Exception
    {
        // Prepara o arquivo de parâmetros
        String destFileName = candidate.getFileNameConverted(config.getWSDirToSaveFiles());
        saveFileConverterConfigFile(candidate.getFileNameToConvert(config.getWSDirToSaveFiles()), destFileName);

        // Lanca o programa
        FileDAO fileDAO = new FileDAO();
        String processErrorStream = null;
        boolean processConcluded = false;
        Process proc = null;
        PropertyValueDAO propValDAO = new PropertyValueDAO();
        int countSleep = 0;

        // Testa se existe uma jre ou jdk para rodar o FileConverter
        String javaHome = System.getProperty("java.home") + "\\bin\\java.exe";
        if (!new FileDAO().fileExists(javaHome))
        {
            throw new CmtException("Java Home not found: " + javaHome);
        }

        // Define o comando de execução
        String execString = "\"" + javaHome + "\" "
                + " -Dfile.encoding=" + ConfigC.getCharsetToWebSearchJar()
                + " -jar \"" + config.getFileConverterJarPath() + "\" "
                + "CONVERTER_KEY_PLACEHOLDER"
                + " \"" + configFileName.replace("\"", "\\\"") + "\""
                + " \"" + (ConfigC.getCripF() ? "encryptedFile" : "NO-encryptedFile") + "\""
                + " ";
        try
        {
            // Lanca programa
            proc = Runtime.getRuntime().exec(execString);

            // Espera terminar a conversão
            while (proc.isAlive() && !processConcluded)
            {
                // Verifica se não esta travado
                if (++countSleep > 30)
                {
                    throw new CmtException("O módulo de conversão estava demorando para responder.");
                }

                // Espera 2 segundos 
                try
                {
                    Thread.sleep(2000);
                }
                catch (Exception e)
                {
                }

                // Verifica no arquivo de progresso se a conversão foi concluída
                PropertyValueC propVal = null;
                try
                {
                    if (fileDAO.fileExists(progressFileName))
                    {
                        propVal = propValDAO.getPropertyValue(progressFileName, ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF(), false);
                        if (propVal != null)
                        {
                            // The wait ends early once the progress file reports
                            // processConcluded=true, even if the process is still alive.
                            processConcluded = (propVal.tryGet("processConcluded").equals("true"));
                        }
                    }
                }
                catch (Exception e)
                {
                    logs.addError("Erro em executeExternalFileConverter: " + e.getMessage());
                }

                // Lê o log
                readLog();

            }
        }
        catch (Exception e)
        {
            throw new CmtException(e.getMessage());
        }
        finally
        {
            if (proc != null)
            {
                try
                {
                    // The error stream is read after the wait. A process still alive after a
                    // timeout is ended first so the read can finish. Its text becomes the failure
                    // message below.
                    if (proc.isAlive() && !processConcluded)
                    {
                        proc.destroyForcibly();
                    }
                    processErrorStream = FileDAO.inputStreamToString(proc.getErrorStream());
                    processErrorStream = processErrorStream.replace(System.lineSeparator(), " - ");
                }
                catch (Exception e)
                {
                }
                try
                {
                    proc.destroy();
                }
                catch (Exception e)
                {
                }
            }
        }

        // Verifica se concluiu a conversão
        if (!fileDAO.fileExists(destFileName))
        {
            if (processErrorStream != null && !processErrorStream.isEmpty())
            {
                throw new CmtException(processErrorStream);
            }
            else
            {
                throw new CmtExceptionIO("ArquivoNaoEncotrado");
            }
        }
        else if (fileDAO.getFileSize(destFileName) <= 0)
        {
            if (processErrorStream != null && !processErrorStream.isEmpty())
            {
                throw new CmtException(processErrorStream);
            }
            else
            {
                throw new CmtExceptionIO("ArquivoFinalVazio");
            }
        }
        return true;
    }

    /**
     * Deleta os 3 arquivos utilizados para se comunicar com FileConverter
     *
     * @param deleLogFile
     */
    private void deleteConverterFiles(boolean deleLogFile)
    {
        // Exchange files are deleted only when getCripF is true. Otherwise they stay on disk.
        if (!ConfigC.getCripF())
        {
            return;
        }

        FileDAO fileDAO = new FileDAO();

        // Apaga arquivo de configuração
        try
        {
            if (fileDAO.fileExists(configFileName))
            {
                fileDAO.deleteFile(configFileName);
            }
        }
        catch (Exception e)
        {
        }

        // Apaga arquivo de progresso
        try
        {
            if (fileDAO.fileExists(progressFileName))
            {
                fileDAO.deleteFile(progressFileName);
            }
        }
        catch (Exception e)
        {
        }

        // Apaga arquivo de log
        try
        {
            if (deleLogFile && fileDAO.fileExists(logFileName))
            {
                fileDAO.deleteFile(logFileName);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Only setDieNow(boolean, String) changes this. The inherited one-argument setter sets the
     * parent's field, which this class does not read.
     */
    @Override
    public boolean isDieNow()
    {
        return dieNow;
    }

    public void setDieNow(boolean dieNow, String reason)
    {
        this.dieNow = dieNow;
        this.reasonToDie = reason;
    }

    /**
     * Devolve o próximo arquivo para converter
     *
     * @return
     */
    private InputFile getNextCandidateNotConverted()
    {
        InputFile file = null;
        Iterator< InputFile> it = candidates.iterator();
        while (it.hasNext())
        {
            file = it.next();
            if (file.getConvertStatus() == InputFile.ConvertStatus.TO_CONVERT)
            {
                file.setConvertStatus(InputFile.ConvertStatus.TRYING_TO_CONVERT);
                break;
            }
            else
            {
                file = null;
            }
        }
        return file;
    }

    /**
     * Read the logFileName content and adds the new lines to the log
     *
     */
    private void readLog()
    {
        // Rereads the whole log each poll and forwards only lines after lastLogLine. For example,
        // 5 lines seen before and 8 now forwards lines 6 to 8. Read errors, such as the log not
        // existing yet, are ignored until the next poll.
        try
        {
            String logText = new FileDAO().getContentFile(logFileName, ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF());

            Scanner sc = new Scanner(logText);
            int countLine = 0;

            while (sc.hasNextLine())
            {
                countLine++;
                String line = sc.nextLine();
                // Se é a proxima linha
                if (countLine > lastLogLine)
                {
                    // adds the line to the log
                    logs.addLog("From FileConverter: " + line);
                    lastLogLine = countLine;
                }
            }
        }
        catch (Exception e)
        {
        }

    }

}
