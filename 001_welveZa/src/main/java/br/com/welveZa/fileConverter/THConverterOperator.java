/*
 * Worker thread that repeatedly claims the next unclaimed file from a list shared with other
 * workers, converts it to text with FileConverter, and records the outcome on the file. Claiming
 * happens while holding a semaphore shared by all workers and marks the file TRYING_TO_CONVERT, so
 * no other worker picks it. The loop ends when no file is left to claim or when another thread
 * sets the stop flag, which is checked after each pass.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class THConverterOperator extends Thread
{

    private LinkedList<InputFile> files;
    private Semaphore semFiles;
    private ConfigC config;
    private CmtLog log;
    private Progress progress;
    /**
     * Volatile so a stop set by the supervising thread is seen by this loop without other locking.
     */
    private volatile boolean dieNow;
    private double progressFactorPercent;

    public THConverterOperator(LinkedList<InputFile> files, Semaphore semFiles, CmtLog log, Progress progress, ConfigC config,
            double progressFactorPercent)
    {
        this.files = files;
        this.semFiles = semFiles;
        this.config = config;
        this.log = log;
        this.progress = progress;
        setDieNow(false);
        this.progressFactorPercent = progressFactorPercent;
    }

    @Override
    public void run()
    {
        FileConverter fileConverter = new FileConverter();

        InputFile file = null;
        int threadsSleepingTime = config.getThreadsSleepingTime_converter();
        do
        {
            boolean isOk = false;
            file = null;
            try
            {
                // Adquire o mutex para saber qual é o proximo arquivo a converter
                semFiles.acquire();
                try
                {
                    // Holding the semaphore makes the status check and the change to
                    // TRYING_TO_CONVERT one step for all workers sharing it.
                    file = getNextCandidateNotConverted();
                }
                finally
                {
                    // Released in finally so a failure while scanning cannot leave other workers
                    // blocked in acquire.
                    semFiles.release();
                }
            }
            catch (Exception e)
            {
            }

            // Faz a conversão "file"
            if (file != null)
            {

                try
                {
                    String sourceFileName = file.getFileNameToConvert(config.getWSDirToSaveFiles());
                    String destFileName = file.getFileNameConverted(config.getWSDirToSaveFiles());
                    // A thrown exception leaves isOk false, so the file is still marked
                    // NOT_CONVERTED after the warning.
                    isOk = fileConverter.convertFileToTxt(sourceFileName, destFileName, file.getContentType());
                }
                catch (Exception e)
                {
                    log.addWarning("(converter) " + Translator.trans("could_not_convert_the_file") + ": "
                            + file.getReportName() + " - " + e.getMessage());
                }
                if (isOk)
                {
                    file.setConvertStatus(InputFile.ConvertStatus.CONVERTED);
                    log.addLog(Translator.trans("converted_file") + ": '" + file.getReportName() + " "
                            + Translator.trans("to") + " " + file.getFileNameConverted(""));
                }
                else
                {
                    file.setConvertStatus(InputFile.ConvertStatus.NOT_CONVERTED);
                }

                // Aviso que já terminou de converter mais um arquivo
                if (progress != null)
                {
                    // Each finished file, converted or not, adds an equal share of the factor:
                    // with 4 files and a factor of 20, each adds 5.
                    progress.increment((1.0 / files.size()) * progressFactorPercent, null);
                }

                // Espera um tempo se foi determinado
                if (threadsSleepingTime > 0)
                {
                    try
                    {
                        sleep(threadsSleepingTime);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            // No file claimed means nothing is left in TO_CONVERT, or the semaphore wait was
            // interrupted, so the worker stops.
            if (file == null)
            {
                setDieNow(true);
            }
        }
        while (!isDieNow());
    }

    public boolean isDieNow()
    {
        return dieNow;
    }

    public void setDieNow(boolean dieNow)
    {
        this.dieNow = dieNow;
    }

    /**
     * Devolve o próximo arquivo para converter
     *
     * @return
     */
    private InputFile getNextCandidateNotConverted()
    {
        InputFile file = null;
        Iterator< InputFile> it = files.iterator();
        while (it.hasNext())
        {
            file = it.next();
            // Only TO_CONVERT files qualify; the first is marked at once, and other files reset
            // the variable so null is returned when none qualifies.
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

}
