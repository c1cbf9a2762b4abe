package br.com.welveZa.collusion;

import br.com.welveZa.common.bo.RunExe;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.InputFile;

import java.io.File;
import java.util.LinkedList;

/**
 * Runs the external collusion module through a config file and reads back its log and report files
 * into the Study.
 */
public class ManagerCollusion {

	private final CmtLog log;
	private final PropertyValueC translator;


	/**
	 * Null arguments are replaced with defaults, so log and translator are never null afterwards.
	 */
	public ManagerCollusion(CmtLog log, PropertyValueC translator){
		if (log != null) {
			this.log = log;
		} else {
			this.log = new CmtLog();
		}
		if (translator != null) {
			this.translator = translator;
		} else {
			this.translator = new PropertyValueC();
		}
	}

	public boolean extractChunks(Study study) throws CmtException {
		if (study == null) {
			return false;
		}

		log.addLog(translator.tryGet("extracting_chunks"));

		InputFile file = study.getInputFile();

		//clona e insere configurações específicas no objeto de configuração
		ConfigC configCollusion = study.getConfig().clone();
		if (configCollusion.getGramsSizeWS() != null) {
			configCollusion.setGramsSize(configCollusion.getGramsSizeWS());
		}
		configCollusion.setCollusionMode("1");

		//constrói a lista de arquivos para enviar ao módculo de conluio
		String filesDesc = "\nfile1 = " + file.getFileDir() + file.getFileName();

		//cria o arquivo com informações necessária para a comunicação com o conluio
		//e invoca a execução do módulo, esse arquivo é apagado ao fim da execução, exceto quando em modo debg
		configAndProcess(configCollusion, filesDesc);

		//recuperando input para verificar se ocorreu erro e jogando esse texto na descrição do log
		String logMsg = getLog(configCollusion.getSaveLogIn() + "/log.log", configCollusion);
		// Any text in the module's log file is treated as a failure and becomes the exception
		// message.
		if (logMsg != null && !logMsg.isEmpty()) {
			throw new CmtExceptionIO(logMsg);
		}

		return true;
	}

	public boolean compareFilesOneVersusAll(Study study) throws CmtException {
		if (study == null) {
			return false;
		}

		log.addLog(translator.tryGet("processing_collusion"));

		return compareInCollusion(study, "2");
	}

	public boolean compareFilesAllVersusAll(Study study) throws CmtException {
		if (study == null) {
			return false;
		}

		log.addLog(translator.tryGet("processing_collusion"));

		return compareInCollusion(study, "3");
	}

	/**
	 * Unlike extractChunks, this writes the collusion mode into the study's own config object.
	 */
	private boolean compareInCollusion(Study study, String collusionMode) throws CmtException {
		if (study == null) {
			return false;
		}

		LinkedList<InputFile> files = study.getFilesConverted();

		ConfigC configCollusion = study.getConfig();

		configCollusion.setCollusionMode(collusionMode);

		if (configCollusion.getSearchMode() == SearchModeEnum.web && study.getInputFile() != null) {
			// The input file is prepended to the study's own list, which is why it is removed
			// again after the reports are read.
			files.addFirst(study.getInputFile());
		} else if (configCollusion.getSearchMode() == SearchModeEnum.collusionOneXAll) {
			study.putTheMainFileInTheFirstPosition();
			// The list is fetched again after the main file has been moved to the front.
			files = study.getFilesConverted();
		}

		LinkedList<PropertyValueC> reports;
		try {
		if (files.isEmpty()) {
			String msg = "A lista de arquivo para o conluio está vazia.";
			log.addLog(msg);
			throw new CmtException(msg);
		}
		if (files.size() < 2) {
			String msg = "Quantidade mínima para a comparação em conluio não atingida (2). Quantidade atual: " + files.size();
			log.addLog(msg);
			throw new CmtException(msg);
		}

		int i = 0;
		String filesDesc = "";
		//constrói a lista de arquivos para enviar ao módculo de conluio
		for (InputFile file : files) {
			// Numbering starts at file1, e.g. "\nfile1 = dirA.txt\nfile2 = dirB.txt".
			filesDesc += "\nfile" + (i + 1) + " = " + file.getFileDir() + file.getFileName();
			i++;
		}

		//cria o arquivo com informações necessária para a comunicação com o conluio
		//e invoca a execução do módulo, esse arquivo é apagado ao fim da execução, exceto quando em modo debg
		configAndProcess(configCollusion, filesDesc);

		//recuperando input para verificar se ocorreu erro e jogando esse texto na descrição do log
		String logMsg = getLog(configCollusion.getSaveLogIn() + "/log.log", configCollusion);
		if (logMsg != null && !logMsg.isEmpty()) {
			log.addLog("collusion_file_log_is_not_null: " + logMsg);
			throw new CmtExceptionIO(logMsg);
		}

		reports = getReports(configCollusion);
		} finally {
		if (configCollusion.getSearchMode() == SearchModeEnum.web && study.getInputFile() != null) {
			//remove o arquivo principal do inicio da fila
			files.removeFirst();
		}
		}

		while (reports.size() > 0) {
			PropertyValueC report = reports.removeFirst();

			// The codename is the reported name up to the last dot, e.g. "abc.txt" gives "abc".
			// Each reported name must contain a dot.
			int index = report.get("file1").lastIndexOf(".");
			String file1Codename = report.get("file1").substring(0, index);
			index = report.get("file2").lastIndexOf(".");
			String file2Codename = report.get("file2").substring(0, index);

			// In web mode the first document's chunk count always goes to the input file, whatever
			// its codename.
			if (configCollusion.getSearchMode() == SearchModeEnum.web && study.getInputFile() != null)
				study.getInputFile().setChunksIn(report.get("chunksInDoc1"));
			else if(study.getFileByFileCodename(file1Codename) != null)
				study.getFileByFileCodename(file1Codename).setChunksIn(report.get("chunksInDoc1"));

			if(study.getFileByFileCodename(file2Codename) != null)
				study.getFileByFileCodename(file2Codename).setChunksIn(report.get("chunksInDoc2"));

			study.putCommonChunks(file1Codename, file2Codename, report.get("commonChunks"));
			study.putSimilarity(file1Codename, file2Codename, report.get("similarity"));
		}

		return true;
	}

	/**
	 * Returns null when the log file does not exist. The file is deleted after reading unless
	 * running in dev mode.
	 */
	private String getLog(String fileName, ConfigC config) throws CmtExceptionIO {
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}

		String text = null;
		FileDAO fd = new FileDAO();

		if (fd.fileExists(fileName)) {
			text = fd.getContentFile(fileName, null);

			//se estiver em ambiente de desenvolvimento não deleta o arquivo.
			if (!CSGuiMain.isDev()) {
				fd.deleteFile(fileName);
			}
		}

		return text;
	}

	/**
	 * Every file in the reports directory must have a dot in its name. Each ".txt" file is parsed
	 * as "name: value" lines and then deleted unless in dev mode.
	 */
	private LinkedList<PropertyValueC> getReports(ConfigC config) throws CmtException {
		PropertyValueDAO propValueDAO = new PropertyValueDAO();
		String directory = config.getDirReports();
		FileDAO fd = new FileDAO();

		//através das proriedades de nome c value retorna uma lista com os arquivos indicados abaixo.
		propValueDAO.setSeparator(": ");
		String extension = ".txt";
		int i;
		File diretorio = new File(directory);
		File[] fList; fList = diretorio.listFiles();

		LinkedList<PropertyValueC> reports = new LinkedList<>();

		for(i = 0; i < fList.length; i++){
			String reportFileName = fList[i].getName();
			if(reportFileName.substring(reportFileName.lastIndexOf(".")).equals(extension)) {
				PropertyValueC tf = propValueDAO.getPropertyValue(directory + "/" + reportFileName);
				if (tf != null) {
					reports.add(tf);
				}
				if (!CSGuiMain.isDev()) {
					fd.deleteFile(directory + "/" + reportFileName);
				}
			}
		}

		return reports;
	}

	/**
	 * @param filesDesc -> lista de arquivos que será comparada
	 */
	private void configAndProcess(ConfigC configCollusion, String filesDesc) throws CmtException{
		if (configCollusion == null) {
			return;
		}

		FileDAO fileDAO = new FileDAO();
		String CSCollusionPath = configCollusion.getCSCollusionPath();
		// getStudyDir() must end with a separator, because the file name is appended directly.
		String configFileName = configCollusion.getStudyDir() + "configCollusion.txt";

		if(CSCollusionPath == null || CSCollusionPath.equals("")){
			String msg = "The property 'CSCollusionPath' cannot be null.";
			log.addLog(msg);
			throw new CmtException(msg);
		}

		if (!fileDAO.fileExists(CSCollusionPath)) {
			String msg = "collusion_processing_module_not_found";
			log.addLog(msg);
			throw new CmtException(msg);
		}

		String configVars = configCollusion.getConfigCollusion();

		configVars = configVars + "\n" + filesDesc;

		try {
			// Written in ConfigC's charset, so the module must read it in that same charset.
			fileDAO.saveToFile(configVars, configFileName, ConfigC.getCharset());
		} catch (Exception e) {
			log.addLog("ERRO ao tentar salvar o arquivo de configuração do conluio: " + e.getMessage());
			throw new CmtExceptionIO(e.getMessage());
		}

		// Blocks until the module exits, so the log and report files exist before they are read.
		execCollusionExe(CSCollusionPath, configFileName);

		//se estiver em ambiente de desenvolvimento não deleta o arquivo.
		if (!CSGuiMain.isDev()) {
			fileDAO.deleteFile(configFileName);
		}
	}

	/**
	 * Does nothing if any argument is empty. The config file path is passed as the only argument.
	 */
	private void execCollusionExe(String execName, String parameter) throws CmtException {
		if (execName == null || execName.isEmpty() || parameter == null || parameter.isEmpty()) {
			return;
		}

		String[] execArgs = {execName, parameter};

		try {
			RunExe.exec(execArgs, true);
		} catch (CmtException e) {
			String msg = "collusion_runtime_error: " + e.getMessage();
			log.addError(msg);
			throw new CmtException(msg);
		}
	}
}
