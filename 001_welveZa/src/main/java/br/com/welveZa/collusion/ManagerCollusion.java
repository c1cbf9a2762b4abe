/*
 * Drives an external collusion executable and reads its results back into a Study. Extraction and
 * comparison both build a "fileN = name" list and pass it to configAndProcess, which writes the
 * collusion config file and runs the executable found at CSCollusionPath. Afterwards the log.log
 * in the log directory is read, and any non-empty text there is treated as a failure. Comparison
 * then opens one key-value report per file pair, checks that the pair's codenames match, and
 * copies chunk counts and similarity into the input files, the pair's ReportCreateInfo and the
 * study maps. Reports, logs and config files are deleted after use when ConfigC.getCripF() returns
 * true.
 */
package br.com.welveZa.collusion;

import br.com.welveZa.builderDisplay2.ReportCreateInfo;
import br.com.welveZa.common.bo.RunExe;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.enums.CollusionModeEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;

import java.util.LinkedList;

public class ManagerCollusion {
    /**
     * Receives messages through addLog or addError just before many of the exceptions below are
     * thrown.
     */
    private final CmtLog log;
    
    public ManagerCollusion(CmtLog log) {
        this.log = log;
    }
    
    /**
     * Runs the executable in extraction mode on the study's single input file. It works on a clone
     * of the study config, with the gram size switched to the WS value. A non-empty log.log is
     * thrown as CmtExceptionIO carrying the log text.
     */
    public void extractChunks(Study study) throws CmtException {
        if(study == null)
            throw new CmtException("Analysis cannot be null in ManagerCollusion extractChunks");
        InputFile file = study.getInputFile();
        ConfigC configCollusion = study.getConfig().clone();
        configCollusion.setGramsSize(configCollusion.getGramsSizeWS());
        configCollusion.setCollusionMode(CollusionModeEnum.EXTRACAO.toString());
        // Uses the converted file name under the WS save directory; the leading newline puts the
        // entry on its own line of the config file.
        String filesDesc = "\nfile1 = "+file.getFileNameConverted(study.getConfig().getWSDirToSaveFiles());
        configAndProcess(configCollusion, filesDesc);
        String logMsg = getLog(configCollusion.getSaveLogIn()+"/log.log", configCollusion);
        if(logMsg != null && !logMsg.isEmpty())
            throw new CmtExceptionIO (logMsg);
    }
    
    
    
    public void extractVidaLouca(Study study) throws CmtException {
        //Não implementado
    }
    
    
    /**
     * Only sets the mode string; which file pairs are read back is decided in compareInCollusion
     * by the config's SearchModeEnum, not by this mode.
     */
    public void compareFilesOneVersusAll(Study study) throws CmtException {
        compareInCollusion(study, CollusionModeEnum.UMCONTRATODOS.toString());
    }
    
    public void compareFilesAllVersusAll(Study study) throws CmtException {
        compareInCollusion(study, CollusionModeEnum.TODOSCONTRATODOS.toString());
    }
    
    /**
     * Unlike extraction, this writes the mode into the study's own ConfigC rather than a clone, so
     * the change persists after the call.
     */
    private void compareInCollusion(Study study, String collusionMode) throws CmtException {
        if(study == null)
            throw new CmtException("Analysis cannot be null in ManagerCollusion compareInCollusion");
        LinkedList<InputFile> files = study.getFilesConverted();
        ConfigC configCollusion = study.getConfig();
        configCollusion.setCollusionMode(collusionMode);
        // In web search the study's input file is put first, so it becomes file1 and index 0 of
        // every pairing; the finally block takes it off again whether or not a later step throws.
        if(configCollusion.getSearchMode() == SearchModeEnum.web && study.getInputFile() != null)
            files.addFirst(study.getInputFile());
        try {
        //Se a comparação for de arquivo a arquivo no conluio cada arquivo será comparado com somente o primeiro
        if(configCollusion.getSearchMode() == SearchModeEnum.collusionOneXAll) {
            // Reorders the study's files so the main file comes first, then re-reads the list,
            // because in this mode the pairing loop only pairs index 0 with the others.
            study.putTheMainFileInTheFirstPosition();
            files = study.getFilesConverted();
        }
        // At least two files are needed to form one pair; otherwise the translated message is
        // logged and thrown.
        if(files.size() < 2) {
            String msg = Translator.trans("collusion.no_files_to_compare.msg");
            log.addLog(msg);
            throw new CmtException(msg);
        }
        //Pego todos os nomes dos arquivos que vão participar do conluio
        int i = 0;
        String filesDesc = "";
        //Crio uma string única com todos os arquivos
        for (br.com.welveZa.gui.v15.InputFile file : files) {
            // Entries are numbered from 1 in list order, e.g. three files give "\nfile1 = a\nfile2
            // = b\nfile3 = c", the same order the pairing loop below uses to build report paths.
            filesDesc += "\nfile"+(i+1)+" = "+file.getFileNameConverted(study.getConfig().getWSDirToSaveFiles());
            i++;
        }
        configAndProcess(configCollusion, filesDesc);
        String logMsg = getLog(configCollusion.getSaveLogIn()+"/log.log", configCollusion);
        if(logMsg != null && !logMsg.isEmpty()) {
            log.addLog("collusion_file_log_is_not_null: "+logMsg);
            throw new CmtExceptionIO(logMsg);
        }
        // Outside SearchModeEnum.collusion only index 0 is paired, so four files read reports
        // (0,1), (0,2) and (0,3). In collusion mode index1 runs up to size-2, so all six pairs i<j
        // are read.
        int sizeForIndex1 = 1;
        //Se a análise for de todos contra todos este index1 será executado todas as vezes
        if(configCollusion.getSearchMode() == SearchModeEnum.collusion)
            sizeForIndex1 = files.size()- 1;
        //Lê os arquivos resultados e atribui os valores dos objetos
        for(int index1=0; index1 < sizeForIndex1; index1++) {
            InputFile inputFile1 = files.get(index1);
            for(int index2=index1+1; index2 < files.size(); index2++) {
                InputFile inputFile2 = files.get(index2);
                //Caminho do arquivo do resultado
                String reportPath = configCollusion.getDirReports ()+"/"+inputFile1.getFileCodename()+".txt."+inputFile2.getFileCodename()+".txt";
                //Lê o arquivo de resultado do conluio
                PropertyValueC report = getReport(reportPath);
                // Report values carry a suffix, and the name is cut at the last dot, so a file1
                // value of "abc.txt" yields the codename "abc".
                String file1Codename = report.get("file1").substring(0, report.get("file1").lastIndexOf("."));
                String file2Codename = report.get("file2").substring(0, report.get("file2").lastIndexOf("."));
                //verifica se foi mesmo o file1 que foi passado para o conluio
                if(file1Codename != null && file1Codename.equals(inputFile1.getFileCodename())) {
                    if(file2Codename != null && file2Codename.equals(inputFile2.getFileCodename())) {
                        //preenche os atributos necessários
                        if (configCollusion.getSearchMode() == SearchModeEnum.web) {
                            // In web mode the first file of the pair is the study's input file,
                            // taken directly instead of through getFileByFileCodename.
                            inputFile1 = study.getInputFile();
                        }
                        else {
                            inputFile1 = study.getFileByFileCodename(file1Codename);
                        }
                        inputFile2 = study.getFileByFileCodename(file2Codename);
                        // A codename with no matching study file stops the whole comparison rather
                        // than skipping that pair.
                        if(inputFile1 == null) {
                            String msg = "Collusion: inputFile1 not found when reading collusion result: "+file1Codename;
                            log.addError(msg);
                            throw new CmtExceptionIO(msg);
                        }
                        if(inputFile2 == null) {
                            String msg = "Collusion: inputFile2 not found when reading collusion result: "+file2Codename;
                            log.addError(msg);
                            throw new CmtExceptionIO(msg);
                        }
                        int chunksInDoc1;
                        try {
                            // Each numeric field must parse; a missing key or non-numeric text is
                            // logged with its raw value and rethrown as CmtExceptionIO.
                            chunksInDoc1 = Integer.parseInt(report.get("chunksInDoc1"));
                        }
                        catch (Exception e) {
                            String msg = "Collusion: Erro ao tentar converter chunksInDoc1 para Integer: "+report.get("chunksInDoc1");
                            log.addError(msg);
                            throw new CmtExceptionIO(msg);
                        }
                        int chunksInDoc2;
                        try {
                            chunksInDoc2 = Integer.parseInt(report.get("chunksInDoc2"));
                        }
                        catch (Exception e) {
                            String msg = "Collusion: Erro ao tentar converter chunksInDoc2 para Integer: "+report.get("chunksInDoc2");
                            log.addError(msg);
                            throw new CmtExceptionIO(msg);
                        }
                        int commonChunks;
                        try {
                            commonChunks = Integer.parseInt(report.get("commonChunks"));
                        }
                        catch (Exception e) {
                            String msg = "Collusion: Erro ao tentar converter commonChunks para Integer: "+report.get("commonChunks");
                            log.addError(msg);
                            throw new CmtExceptionIO(msg);
                        }
                        double similarity;
                        try {
                            // The report holds a fraction, which is scaled here to a percentage:
                            // "0.25" becomes 25.0.
                            similarity = Double.parseDouble(report.get("similarity"))*100;
                        }
                        catch (Exception e) {
                            String msg = "Collusion: Erro ao tentar converter similarity para Double: "+report.get("similarity");
                            log.addError(msg);
                            throw new CmtExceptionIO(msg);
                        }
                        // Chunk counts are set on the file objects themselves, so when a file
                        // appears in several pairs, the last report read decides its value.
                        inputFile1.setChunksIn(chunksInDoc1);
                        inputFile2.setChunksIn(chunksInDoc2);
                        // The ReportCreateInfo for this pair must already exist in the study; it
                        // is looked up by the two codenames in the same order as the report.
                        ReportCreateInfo reportCreateInfo = study.getReportInfo(inputFile1.getFileCodename(), inputFile2.getFileCodename());
                        if(reportCreateInfo == null) {
                            String msg = "Collusion: ReportInfo not found to include data: "+inputFile1.getFileCodename()+", "+inputFile2.getFileCodename();
                            log.addError(msg);
                            throw new CmtExceptionIO(msg);
                        }
                        reportCreateInfo.setSimilarity(similarity);
                        reportCreateInfo.setCommonChunks(commonChunks);
                        // The study maps get the raw report strings, so similarity there stays a
                        // fraction ("0.25"), while ReportCreateInfo holds the percentage (25.0).
                        study.putCommonChunks(inputFile1.getFileCodename(), inputFile2.getFileCodename(), report.get("commonChunks"));
                        study.putSimilarity(inputFile1.getFileCodename(), inputFile2.getFileCodename(), report.get("similarity"));
                    }
                    else {
                        // A report whose names do not match the expected pair is rejected, because
                        // its numbers would otherwise be stored against the wrong files.
                        String msg = "Collusion: ao ler o resultado, file2Codename ("+file2Codename+") é diferente de inputFile2.getFileCodename(): "+inputFile2.getFileCodename();
                        log.addError(msg);
                        throw new CmtExceptionIO(msg);
                    }
                }
                else {
                    String msg = "Collusion: ao ler o resultado, file1Codename ("+file1Codename+") é diferente de inputFile1.getFileCodename(): "+inputFile1.getFileCodename();
                    log.addError(msg);
                    throw new CmtExceptionIO(msg);
                }
            }
        }
        }
        finally {
        //Se na web e tem arquivo inicial, o retiro da lista
        if(configCollusion.getSearchMode() == SearchModeEnum.web && study.getInputFile() != null)
            files.removeFirst();
        }
    }
    
    /**
     * Obtém o texto do arquivo de log e deleta o mesmo caso esteja configurado para isso
     * @param fileName caminho do arquivo deste log
     * @param config Configuração do conluio
     * @return Conteúdo do arquivo
     * @throws CmtExceptionIO Lançado caso haja um problema ao ler o arquivo
     */
    private String getLog(String fileName, ConfigC config) throws CmtExceptionIO {
        // Returns null both for an empty path and for a missing log file, and callers treat both
        // like an empty log, that is, as success.
        if(fileName == null || fileName.isEmpty())
            return null;
        String text = null;
        FileDAO fd = new FileDAO();
        if(fd.fileExists(fileName)) {
            text = fd.getContentFile(fileName, ConfigC.getCharset());
            // The log is removed only after its text has been read, and only when getCripF returns
            // true.
            if(ConfigC.getCripF())
                fd.deleteFile(fileName);
        }
        return text;
    }
    
    /**
     * Obtém o relatório do conluio e retorna o mesmo
     * @param reportFilePath Relatório do Conluio
     * @return Informações da análise em formato de Chave Valor
     * @throws CmtException caso não exista o arquivo do relatório
     */
    private PropertyValueC getReport(String reportFilePath) throws CmtException {
        PropertyValueDAO propValueDAO = new PropertyValueDAO();
        FileDAO fd = new FileDAO();
        // Report lines are split on ": ", so the line "similarity: 0.25" gives the key
        // "similarity" and the value "0.25".
        propValueDAO.setSeparator(": ");
        if(!fd.fileExists(reportFilePath))
            throw new CmtExceptionIO("Collusion: result file not found: "+reportFilePath);
        PropertyValueC tf = propValueDAO.getPropertyValue(reportFilePath);
        if(ConfigC.getCripF())
            fd.deleteFile(reportFilePath);
        return tf;
    }
    
    /**
     * Prepara o arquivo de configuração e chama o módulo Collusion
     * @param configCollusion configuração do arquivo de conluio
     * @param filesDesc descrição dos arquivos que participam do conluio
     * @throws CmtException
     */
    private void configAndProcess(ConfigC configCollusion, String filesDesc) throws CmtException {
        // A null config returns without running anything and without reporting an error.
        if(configCollusion == null)
            return;
        FileDAO fileDAO = new FileDAO();
        String CSCollusionPath = configCollusion.getCSCollusionPath();
        // The study dir is joined without a separator, so it must end with one for the file to be
        // written inside it.
        String configFileName = configCollusion.getStudyDir ()+"configCollusion.txt";
        if(CSCollusionPath != null && !CSCollusionPath.equals("")) {
            if(!fileDAO.fileExists(CSCollusionPath)) {
                String msg = "collusion_processing_module_not_found";
                log.addLog(msg);
                throw new CmtException(msg);
            }
            String configVars = configCollusion.getConfigCollusion ();
            // The fileN entries are appended after the config's own variables in the same file
            // that the executable reads.
            configVars += "\n"+filesDesc;
            //Coloca a string configVars em um arquivo que o exeCollusion vai usar para rodar
            try {
                fileDAO.saveToFile(configVars, configFileName, ConfigC.getCharset());
            }
            catch (Exception e) {
                log.addLog("ERRO ao tentar salvar o arquivo de configuração do conluio: "+e.getMessage());
                throw new CmtExceptionIO(e.getMessage());
            }
            //Manda executar o módulo do conluio
            execCollusionExe(CSCollusionPath, configFileName);
            // Deletion happens only after a successful run; if the run throws, the config file
            // stays on disk.
            if(ConfigC.getCripF())
                fileDAO.deleteFile(configFileName);
        }
        else {
            String msg = "The property 'CSCollusionPath' cannot be null.";
            log.addLog(msg);
            throw new CmtException(msg);
        }
    }
    
    /**
     * Executa o Collusion
     * @param execName
     * @param parameter
     * @throws CmtException
     */
    private void execCollusionExe(String execName, String parameter) throws CmtException {
        // Returns silently without running when the executable or config path is empty, and
        // callers then go on to read the log and reports.
        if(execName == null || execName.isEmpty() || parameter == null || parameter.isEmpty())
            return;
        String[] execArgs = new String[] { execName, parameter };
        try {
            RunExe.exec(execArgs, true);
        } catch (CmtException e) {
            String msg = "collusion_runtime_error: "+e.getMessage();
            log.addError(msg);
            throw new CmtException(msg);
        }
    }
}
