package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.gui.v15.InputFile;

import java.io.File;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Classe que recebe o arquivos de entrada e converte toda a lista de arquivos para
 * txt.
 */
public class FileConverter {
  
  /**
   * Never null, because the constructor substitutes defaults for null arguments.
   */
  private final CmtLog log;
  private PropertyValueC translator;
  
  public FileConverter (CmtLog log, PropertyValueC translator){
    if (log == null){
      log = new CmtLog();
    }
    if (translator == null){
      translator = new PropertyValueC();
    }
    this.log = log;
    this.translator = translator;
  }
  
  /**
   * Converte todos os arquivos da lista e coloca-os no diretório de conversão, já como .txt.
   * @param files Lista de arquivos de entrada.
   * @param config Configurações do programa, entre elas o diretório dos arquivos
   * É de role do objeto config fornecer o diretório.
   * @return Uma lista vazia, ou null se files ou config for null.
   */
  public LinkedList<PropertyValueC> convertFilesToTxt (LinkedList<InputFile> files, ConfigC config) throws CmtExceptionIO {
    
    if (files == null || config == null){
      return null;
    }
    
    LinkedList<PropertyValueC> filesAux = new LinkedList<PropertyValueC>();
    
    // Each file is converted on its own. A failure is logged as a warning and the loop moves on to
    // the next file.
    for (InputFile file : files) {
      
      try {
        convertFileToTxt(file, config);
      }catch(Exception e){
        // The exception message is used as the translation key.
        this.log.addWarning(this.translator.tryGet(e.getMessage()));
      }
      
    }
    
    // As documented, the returned list is always empty. Results exist only as the .txt files
    // written to disk.
    return filesAux;
  }
  
  /**
   * Converte um arquivo para o formato .txt executando o FileConverter.jar externo.
   * @param file - Arquivo a ser convertido.
   * @param config - Configurações, entre elas o Diretório dos arquivos.
   * @return true se o arquivo convertido existe.
   */
  public boolean convertFileToTxt_NEW (InputFile file, ConfigC config) throws Exception{
    
    if (file == null || config == null){
      return false;
    }
    
    boolean ans = false;
    String docsDir = config.getWSDirToConvertFiles();
    FileDAO fDAO = new FileDAO();
    String sourceFileName = file.getSourceFileName();
    String newFileName = file.getFileCodename() + ".txt";
    String oldFileName = file.getFileDir() + sourceFileName;
    // The external converter, the jar named in the settings run by this JRE's java, gets the source
    // path and the target path as its two arguments.
    String[] execArgs = new String[] { System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-jar", config.getFileConverterJarPath(), oldFileName, docsDir + newFileName };
    
    try {
      Process proc = Runtime.getRuntime().exec(execArgs);
      // Blocks until the child process exits, and its output is read only afterwards.
      proc.waitFor();
      String returnMsg = FileDAO.inputStreamToString(proc.getInputStream());
      // Success is signalled only by the child printing "0" on standard output. Anything else,
      // including no output, becomes an error carrying the text of both streams.
      if (returnMsg.isEmpty() || !returnMsg.trim().equals("0")){
        String erroMsg = FileDAO.inputStreamToString(proc.getErrorStream());
        throw new Exception(translator.tryGet("could_not_convert_the_file") + ": "
            + file.getSourceFileName() + " (ERROR: " + returnMsg + " - " + erroMsg + ")");
      }
    }catch(Exception e){
      // Every failure, including the one built above, is logged as an error and rethrown as
      // CmtException.
      String msg = e.getMessage();
      this.log.addError(msg);
      throw new CmtException(msg);
    }
    
    // True only if the target .txt now exists in the conversion directory.
    return fDAO.fileExists(docsDir + newFileName);
  }
  
  /**
   * Converte um arquivo para o formato .txt.
   * Esse novo arquivo é renomeado para seu correspondente codigo e mofificado o diretório.
   * @param file - Arquivo a ser convertido.
   * @param config - Configurações, entre elas o Diretório dos arquivos.
   * @return true se o arquivo convertido existe.
   * @throws CmtExceptionIO - Extensão não suportada ou erro de IO ao ler o arquivo.
   */
  public boolean convertFileToTxt (InputFile file, ConfigC config) throws Exception{
    
    if (file == null || config == null){
      return false;
    }
    
    // The target is the codename plus ".txt", e.g. codename "a1" gives "a1.txt" in the conversion
    // directory.
    String newFileName = file.getFileCodename() + ".txt";
    String oldFileName = file.getFileDir() + file.getSourceFileName();
    String extension = detectTheFileExtension(oldFileName);
    // A null path gives a null extension. It becomes "" so that it reaches the unsupported branch.
    if (extension == null){
      extension = "";
    }
    TextParser parser;
    
    // Only these ten canonical names are dispatched. detectTheFileExtension has already folded
    // HTML-like extensions into "html" and sniffed PDF or HTML content.
    if (extension.equals("txt")){
      parser = new TextTextParser();
    }else if (extension.equals("pdf")){
      parser = new PDFTextParser();
    }else if (extension.equals("doc")){
      parser = new DOCTextParser();
    }else if (extension.equals("docx")){
      parser = new DocxTextParser();
    }else if (extension.equals("rtf")){
      parser = new RtfTextParser();
    }else if (extension.equals("html")){
      parser = new HtmlTextParser();
    }else if (extension.equals("ppt")){
      parser = new PptTextParser();
    }else if (extension.equals("pptx")){
      parser = new PptxTextParser();
    }else if (extension.equals("xls")){
      parser = new XlsTextParser();
    }else if (extension.equals("xlsx")){
      parser = new XlsxTextParser();
    }else {
      // Any other extension is rejected with a translated message naming the source file.
      String msg = translator.tryGet("could_not_convert_the_file");
      msg += ": " + file.getSourceFileName()+". ";
      msg += translator.tryGet("extension_not_supported");
      throw new CmtExceptionIO(msg);
    }
    
    // The parser writes the .txt itself. The return value only checks that it exists afterwards.
    parser.convertToText(oldFileName, config.getWSDirToConvertFiles() + newFileName, ConfigC.getCharset());
    return new FileDAO().fileExists(config.getWSDirToConvertFiles() + newFileName);
  }
  
  /**
   * Returns the lower-cased text after the last dot, with HTML-like extensions mapped to "html".
   * When that is not in SUPPORTED_EXTENSIONS, the content is inspected for PDF or HTML.
   */
  private String detectTheFileExtension(String sourceFileName) throws CmtExceptionIO{
    
    if (sourceFileName == null || sourceFileName.isEmpty()){
      return null;
    }
    
    PropertyValueC extensionsSupported = new PropertyValueC();
    PropertyValueC extensionsHtml      = new PropertyValueC();
    FileDAO fileDAO = new FileDAO();
    // Splits on commas and spaces, e.g. "TXT, pdf" gives "txt" and "pdf".
    StringTokenizer stkExtensions = new StringTokenizer(ConfigC.SUPPORTED_EXTENSIONS.toLowerCase(),", ");
    String aux;
    
    try {
      // nextToken throws NoSuchElementException when tokens run out instead of returning null.
      // That exception ends the loop, hence the empty catch.
      while ((aux = stkExtensions.nextToken()) != null){
        extensionsSupported.put(aux, "true");
      }
    }catch (Exception e){}// It is supposed to do nothing
    
    extensionsHtml.put("html", "true");
    extensionsHtml.put("htm", "true");
    extensionsHtml.put("ht", "true");
    extensionsHtml.put("asp", "true");
    extensionsHtml.put("aspx", "true");
    extensionsHtml.put("php", "true");
    extensionsHtml.put("jsp", "true");
    extensionsHtml.put("jhtm", "true");
    extensionsHtml.put("j", "true");
    extensionsHtml.put("shtml", "true");
    
    // With no dot, lastIndexOf gives -1 and substring(0) yields the whole path, which then goes
    // through content sniffing.
    int index = sourceFileName.lastIndexOf(".");
    String extension = sourceFileName.substring(index+1).toLowerCase();
    
    // Mapped before the support check, so these aliases are tested as "html".
    if (extensionsHtml.get(extension) != null){
      extension = "html";
    }
    
    // Content is inspected only for a non-empty, unsupported extension. A name ending in a dot
    // keeps "" and the caller rejects it.
    if (!extension.isEmpty() && extensionsSupported.get(extension) == null){
      String text = fileDAO.getContentFile(sourceFileName, null, 100000);
      // A leading "%PDF-" marker identifies a PDF whatever the name says.
      if (text.startsWith("%PDF-")){
        extension = "pdf";
      }else{
        text = text.toLowerCase();
        // Any one rule marks the content as HTML. Matching runs on lower-cased text, so tag case
        // does not matter.
        if (     (text.indexOf("<html") != -1) && (text.indexOf("<head") != -1) && (text.indexOf("<html") <  text.indexOf("<head"))
              || (text.indexOf("<head") != -1) && (text.indexOf("<body") != -1) && (text.indexOf("<head") <  text.indexOf("<body"))
              || (text.indexOf("</html") != -1) && (text.indexOf("</body") != -1) && (text.indexOf("</html") <  text.indexOf("</body"))
              || (text.indexOf("</html") != -1) && (text.indexOf("<meta") != -1) && (text.indexOf("</html") <  text.indexOf("<meta"))
              || (text.indexOf("<table") != -1) && (text.indexOf("<tr") != -1) && (text.indexOf("<td") != -1)
        ){
          extension = "html";
        }
      }
    }
    
    // If no rule matched, the unsupported extension is returned as is and the caller rejects it.
    return extension;
    
  }
  
}
