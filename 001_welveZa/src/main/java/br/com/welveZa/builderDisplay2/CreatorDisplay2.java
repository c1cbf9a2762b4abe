/*
 * Builds the preview report, writing HTML into a caller's StringBuilder and a PDF in parallel, for
 * each pair of compared input files listed in a Study. create loads the optional stop words and
 * the PreProc character map, opens the PDF and writes its summary, then loops over the pairs. For
 * each pair it reads the common-chunk file and the converted text of the first file, writes the
 * headers, and calls createOne_basic for the marked body. createOne_basic relies on the preProc
 * field that create sets first, so create is the only valid entry point. Any failure logs an error
 * and throws CmtException, ending the whole run.
 */
package br.com.welveZa.builderDisplay2;

import br.com.welveZa.builderDisplayPdf.PdfReport;
import br.com.welveZa.builderDisplayPdf.WordBOPdf;
import br.com.welveZa.collusion.PreProc;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.TermFrequencyDAO;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.main.ProcessManager;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Create a HTML interface to show a simple copy and paste case
 *
 */
public class CreatorDisplay2 {
   
   /**
    * Assigned only in create before the loop, so createOne_basic must not be called before create
    * has run.
    */
   private PreProc preProc;

   // input: the text to create report; vocabulary used in a text comparison; string builder with HTML code;PDF report;accessibility marks (start and end, separated by a space);the size of the chunk considered in search
   private void createOne_basic(String text1, HashMap <String, String> commonChunks, HashMap<String, Integer> stopWords, 
                                StringBuilder htmlResults, PdfReport pdfReport, String accessibilityMarkValue, int chunkSize) 
         throws CmtExceptionIO, IOException {

      // Writes no body for null or empty text or a null chunk map; create still appends the header
      // and footer around this call.
      if (text1 == null || text1.isEmpty() || commonChunks == null){
         return;
      }
      WordBO wordBO = new WordBO();
      WordBOPdf wordBOPdf = new WordBOPdf(pdfReport);
      FileDAO fileDAO = new FileDAO();
      String accessibilityMarkIni = "";
      String accessibilityMarkFim = "";

      // The mark value is split on single spaces and used only when it yields exactly two pieces:
      // "<< >>" gives "<<" and ">>", while "<<" or "a b c" leaves both marks empty.
      if (accessibilityMarkValue != null && !accessibilityMarkValue.isEmpty()){
         String [] accessibilityMark = accessibilityMarkValue.split(" ");
         if (accessibilityMark.length == 2){
            accessibilityMarkIni = accessibilityMark[0];
            accessibilityMarkFim = accessibilityMark[1];
         }
      }
     
      ArrayList<Word> words;
      // The stop-word map from create is passed along here, and the result is the ordered word
      // list that both reports read.
      words = preProc.process(text1, stopWords);
      
      // Marking must run before both report calls, because each one reads the equal, start and end
      // flags set here.
      wordBO.identificarQuaisPalavrasDevemSerMarcadas(words, commonChunks, chunkSize);
      wordBO.report(words, htmlResults, ConfigC.getCharsetToSaveReportHtml(), accessibilityMarkIni, accessibilityMarkFim);
      wordBOPdf.report(words, accessibilityMarkIni, accessibilityMarkFim);
   }
   

   /**
    * Fills htmlResults and writes the PDF at the configured path; pairs are processed in list
    * order, so sorting must happen before this call.
    */
   public void create(Study study, StringBuilder htmlResults) 
         throws CmtException, IOException {

      ArrayList <ReportCreateInfo> listReportCreateInfo = study.getReportInfos();
      if (listReportCreateInfo == null){
         return;
      }
      ReportCreateInfo reportCreateInfo;
      HashMap <String, String> commonChunks = null;
      FileDAO fileDao = new FileDAO();
      String fileText1 = null;

      String fileName, msg;

      PropertyValueDAO pvDAO = new PropertyValueDAO();
      msg = Translator.trans("number_of_preview_files");
      
      study.getLog().addLog(msg + ": " + listReportCreateInfo.size());

      // load stopwords
      HashMap <String, Integer> stopWords = new HashMap <> ();
      // When removal is off, stopWords stays an empty map rather than null.
      if (study.getConfig().getRemoveStopWords()){
         try{
            stopWords = (HashMap) pvDAO.getHashMapFromTag(study.getConfig().getLanguageFileName(), "[start stopWords]", "[stop stopWords]");      
         }catch(CmtExceptionIO ex){
            msg="ERRO in CreatorDisplay (Could not load the Stopwords): " + ex.getMessage();
            study.getLog().addWarning(msg);
            throw new CmtException(msg);
         }
      }
      
      // A new PreProc is created on each call and its character map is loaded before the loop, so
      // every pair uses the same configured language file.
      preProc = new PreProc();
      preProc.carregaMapaDeCaracteresValidos(study.getConfig().getLanguageFileName());
      
      // create the PDF report
      String pdfFilename = study.getConfig().getReportPdfFilePath();
      PdfReport pdfReport = new PdfReport(pdfFilename);
      //if there is an error creating the header, the whole process is terminated as it is not possible to write in the PDF 
      try{
            // The summary is written before any pair, so a failure here aborts the run before any
            // body is written.
            pdfReport.addReportResume(ProcessManager.getUserEmail(), study);
      }catch(DocumentException ex){
            msg="ERRO em CreatorDisplay: " + ex.getMessage();
            study.getLog().addWarning(msg);
            throw new CmtException(msg);
      }
      
      for (Iterator<ReportCreateInfo> iterator = listReportCreateInfo.iterator(); iterator.hasNext();) {
         reportCreateInfo = iterator.next();
         boolean isOk = true;
         // A pair is skipped when either file failed processing, and it also skips the progress
         // increment and cancellation check below.
         if (!reportCreateInfo.getInputFile1().isSuccessfullyProcessed() ||
             !reportCreateInfo.getInputFile2().isSuccessfullyProcessed()){
            continue;
         }
         
         // Only the first file's converted text is shown; the second file contributes only through
         // the common-chunk file.
         fileName = reportCreateInfo.getInputFile1().getFileNameConverted(study.getConfig().getWSDirToSaveFiles());
         msg = "";
         // A missing chunk file or converted file aborts the whole report rather than skipping the
         // pair.
         if (!fileDao.isFile(reportCreateInfo.getEqualsChunksFilePath())){
            msg = "ERRO: report - vocabulary file not found: " + reportCreateInfo.getEqualsChunksFilePath();
            study.getLog().addError(msg);
            throw new CmtException(msg);
         }
         if (!fileDao.isFile(fileName)){
            msg = "ERRO: report - the converted file was not found: " + fileName;
            study.getLog().addError(msg);
            throw new CmtException(msg);
         }
         try{
            // The keys of this map are matched against lowercased, space-joined chunks in WordBO.
            commonChunks = new TermFrequencyDAO().getTermFrequency(reportCreateInfo.getEqualsChunksFilePath()).getHashMap();
            fileText1 = fileDao.getContentFile(fileName, ConfigC.getCharset());
         }catch(Exception e){
            isOk = false;
            msg="Error trying to create the report to a file: " + e.getMessage();
            study.getLog().addError(msg);
            throw new CmtException(msg);
         }
         if (isOk){
            try{
               // Order matters: PDF header, HTML header, marked body, HTML footer, then end
               // paragraph and new page, so each pair starts on its own PDF page.
               pdfReport.addFileHeader(reportCreateInfo);
               htmlResults.append(reportCreateInfo.getHeaderInformation(study.getConfig().getSearchMode()));
               createOne_basic(fileText1, commonChunks, stopWords, htmlResults, pdfReport, 
                               study.getConfig().getAccessibilityMark(), study.getConfig().getGramsSize());
               htmlResults.append(reportCreateInfo.getFooterInformation());
               pdfReport.endParagraph();
               pdfReport.newPage();
            }catch(Exception ex){
               msg = "Could not save report from file: " + fileName + " - " + ex.getMessage();
               study.getLog().addError(msg);
               isOk=false;
               throw new CmtException(msg);
            }
         }
         
         // In collusion mode the log names both files; otherwise it names only the second one.
         if (isOk){
            //logs the generated report
            //the name of the first file appears only in the collusion search
            study.getLog().addLog("(preview) " + Translator.trans("html_display_generated") + ": "+ 
               (study.getConfig().getSearchMode().equals(SearchModeEnum.collusion) ? 
                  reportCreateInfo.getInputFile1().getReportName() + " - " : "") +
                  reportCreateInfo.getInputFile2().getReportName());
         }else{
            if (!msg.isEmpty()){
               study.getLog().addWarning("(preview) " + msg);
            }
            msg = Translator.trans("was_not_possible_to_process_the_file");
            study.getLog().addWarning("(preview) " + msg + ": " + study.getConfig().getReportHtmlFilePath());
         }
         // progress bar
         study.getProgressTime().increment(1.0/(listReportCreateInfo.size()) * study.getProgressTime().PERCENTAGE_TO_CREATOR_DISPLAY, null);
         
         // Cancellation is checked only after a pair has been written and ends the run with an
         // exception.
         if (study.getStopSearchNow()){
            throw new CmtException(Translator.trans("search_canceled_by_user"));
         }
      }
      try{
         // Closing after the loop finishes the PDF file; a failure here is logged and rethrown.
         pdfReport.close();
      }catch(Exception ex){
         study.getLog().addWarning("ERRO em CreatorDisplay - pdfReport.close(): " + ex.getMessage());
         throw new CmtException("ERRO em CreatorDisplay - pdfReport.close(): " + ex.getMessage());
      }
   }
   
}
