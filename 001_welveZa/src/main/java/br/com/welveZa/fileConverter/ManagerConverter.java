/*
 * Converts study input files to text by handing a shared list to a pool of worker threads and
 * supervising them from the calling thread. convertInputFile wraps the study's single input file
 * in a one-element list and delegates to convertFiles, then fails if that file was not converted.
 * convertFiles first sets each file's content type, then starts up to the configured number of
 * THConverterOperator workers that claim files through one shared semaphore. It polls the files'
 * statuses until all are finished, progress stalls, or the user stops the search, and then tells
 * every worker to stop.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class ManagerConverter
{

    /**
     * Converte InputFile no study
     *
     * @throws br.com.welveZa.common.exception.CmtException
     */
    public void convertInputFile(Study study, ConfigC config) throws CmtException
    {

        study.getLog().addLogSimple(Translator.trans("converting_input_file"));
        study.getProgressTime().setCurrentProcess(Translator.trans("converting_input_file"));
        InputFile file = study.getInputFile();
        LinkedList<InputFile> files = new LinkedList<InputFile>();
        files.add(file);
        // The single file still goes through the threaded path and its progress share; afterwards
        // only the file's own converted flag decides success.
        convertFiles(study, files, config, study.getProgressTime().PERCENTAGE_TO_CONVERT_INPUT_FILE);

        // Verifica se não conseguiu converter
        if (!file.isConverted())
        {
            // For link inputs the message names the link source, otherwise the report name.
            throw new CmtException(Translator.trans("could_not_convert_the_file") + ": "
                    + ((file.getInputFileType() == InputFileEnum.LINK) ? file.getLinkSource() : file.getReportName()));
        }
    }

    /**
     * Converte os arquivos da lista usando várias threads
     *
     * @throws CmtException
     */
    public void convertFiles(Study study, LinkedList<InputFile> files, ConfigC config,
            double progressFactorPercent) throws CmtException
    {

        // Se file é null não faz nada
        if (files == null || files.isEmpty())
        {
            // A null or empty list returns without logging or starting any thread.
            return;
        }
        study.getLog().addLog(Translator.trans("converting_files"));

        // Semáforo para a lista de files
        Semaphore semFiles = new Semaphore(1);

        int numberOfFiles = files.size();
        Iterator< InputFile> it = files.iterator();
        while (it.hasNext())
        {
            InputFile inputFile = it.next();
            String filename = inputFile.getFileNameToConvert(study.getConfig().getWSDirToSaveFiles());
            try
            {
                // The content type is set before any worker starts because each worker passes it
                // to the converter; a file whose type cannot be identified is only logged and
                // stays in the list.
                inputFile.setContentType(FileContent.identifyContentType(filename));
            }
            catch (Exception e)
            {
                // Um arquivo não conseguiu identificar o tipo mas não para o processo por causa disto
                study.getLog().addError("Não foi possível identificar o tipo do arquivo " + inputFile.getInputFileName() + ": " + e.getMessage());
            }
        }

        study.getLog().addLog(Translator.trans("number_of_files_to_convert") + ": " + numberOfFiles);

        int qtdOfThreads = config.getWSnumberOfThreadsConverter();

        // The pool never exceeds the file count: 3 files with 8 configured threads start 3
        // workers.
        qtdOfThreads = (numberOfFiles < qtdOfThreads) ? numberOfFiles : qtdOfThreads;

        // Array de threads
        THConverterOperator[] converterOperator = new THConverterOperator[qtdOfThreads];
        for (int i = 0; i < qtdOfThreads; i++)
        {
            // Every worker gets the same list and the same semaphore, and that shared semaphore is
            // what keeps two workers from claiming one file.
            converterOperator[i] = new THConverterOperator(files, semFiles, study.getLog(), study.getProgressTime(),
                    config, progressFactorPercent);
            converterOperator[i].start();
        }

        // Espera flegar todos os arquivos
        Integer qtdFilesProcessed = 0;
        Integer qtdFilesProcessedPrevius = 0;
        int processoTravado = 0;
        int sleepTime = 2000; // em milisegundos
        int qtdMaxProcessoTravado = 150; // esperará até 150 * 2 segundos sem progresso para ver se não travou
        int qtdFilesToProcess = files.size();
        boolean isToWait;
        do
        {
            // Espera um tempo para flagar os arquivos
            try
            {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException ex)
            {
            }

            // Vê quantos foram convertidos
            try
            {
                qtdFilesProcessedPrevius = qtdFilesProcessed;
                qtdFilesProcessed = 0;
                // Both CONVERTED and NOT_CONVERTED count as processed, so a failed file ends the
                // wait just like a converted one, while files waiting or being tried do not.
                Iterator it1 = files.iterator();
                while (it1.hasNext())
                {
                    InputFile inputFileAux = (InputFile) it1.next();
                    if ((inputFileAux.getConvertStatus() == InputFile.ConvertStatus.CONVERTED)
                            || (inputFileAux.getConvertStatus() == InputFile.ConvertStatus.NOT_CONVERTED))
                    {
                        qtdFilesProcessed++;
                    }
                }
            }
            catch (Exception e)
            {
            }
            // A poll with no rise in the processed count adds to the stall counter and any rise
            // resets it; 150 stalled polls of 2000 ms, about 300 seconds without a finished file,
            // end the wait even with files left.
            if (qtdFilesProcessed <= qtdFilesProcessedPrevius)
            {
                processoTravado++;
            }
            else
            {
                processoTravado = 0;
            }

            // Decide se deve parar de esperar
            isToWait = (qtdFilesProcessed < qtdFilesToProcess);
            isToWait = isToWait && (processoTravado < qtdMaxProcessoTravado);
        }
        while (isToWait && !study.getStopSearchNow());

        // Sinaliza para todos threads morrerem
        for (int i = 0; i < qtdOfThreads; i++)
        {
            // The flag plus the interrupt reaches workers blocked in the semaphore or in their
            // pause; this method does not wait for the workers to end.
            converterOperator[i].setDieNow(true);
            converterOperator[i].interrupt();
        }

        // Se foi usuario que parou
        if (study.getStopSearchNow())
        {
            // A user stop is reported as an exception only after all workers were signalled to
            // stop.
            throw new CmtException(Translator.trans("search_canceled_by_user"));
        }
    }

}
