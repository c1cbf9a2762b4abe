/*
 * Builds the final similarity report for a study, writing one HTML file and one shared PDF. create
 * loads the stop words and the alphabet from the language file once. It then opens a single
 * PdfReport and, for each successfully processed entry, loads that entry's vocabulary and
 * converted text and passes them to createOne_basic. createOne_basic writes the HTML file and
 * appends the same words to the open PDF. Any failure raises CmtException and stops the remaining
 * entries, and the PDF is closed in a finally block.
 */
package br.com.welveZa.builderDisplay2;

import br.com.welveZa.builderDisplayPdf.PdfReport;
import br.com.welveZa.builderDisplayPdf.WordBOPdf;
import br.com.welveZa.collusion.PreProc;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.TermFrequencyDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.TermFrequency;
import br.com.welveZa.main.ProcessManager;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Esta classe é responsável por criar o relatorio final a ser apresentado ao usuário
 * (em HTML e em PDF).
 */
public class CreatorDisplay2 {
    /**
     * Looks up localized messages through tryGet for log lines, and is handed to PdfReport for the
     * text inside the PDF.
     */
    private PropertyValueC translator;

    public CreatorDisplay2(PropertyValueC translator) {
        this.translator  = translator;
    }

    /**
     * Grava no arquivo filename o relatório HTML e acrescenta o mesmo conteúdo ao relatório PDF.
     * 
     * filename é o caminho completo para um arquivo
     */
    private void createOne_basic(String text1, TermFrequency termsFreq, 
                 String headerInformation, String footerInformation, 
                 String stringCaracteresValidos, HashMap<String,Integer> stopWords, 
                 String filename, PdfReport pdfReport, String accessibilityMarkValue) throws CmtExceptionIO, IOException {
        // Null or empty text, or a missing vocabulary, returns with nothing written. The caller
        // has already added the file header to the PDF, and it still ends the paragraph and adds a
        // page.
        if (text1 == null || text1.isEmpty() || termsFreq == null) {
            return;
        }
        WordBO wordBO = new WordBO();
        WordBOPdf wordBOPdf = new WordBOPdf(pdfReport);
        FileDAO fdDAO = new FileDAO();
        String accessibilityMarkIni = "";
        String accessibilityMarkFim = "";
        // The mark must be exactly two tokens separated by one space. For example, "[[ ]]" gives
        // start "[[" and end "]]", while "a b c" or "x" leaves both empty, so no marks are
        // written.
        if(accessibilityMarkValue != null && !accessibilityMarkValue.isEmpty()){
            String[] accessibilityMark = accessibilityMarkValue.split(" ");
            if(accessibilityMark.length == 2){
                accessibilityMarkIni = accessibilityMark[0];
                accessibilityMarkFim = accessibilityMark[1];
            }
        }

        // Percorre todos os chunks, deixa eles no HashMap equalsChunks
        HashMap<String, EqualChunkInfo> equalsChunks = new HashMap();
        // Entries are numbered from 1 in index order, so three entries get 1, 2 and 3. A key that
        // appears twice keeps the later, higher number, because put replaces the earlier value.
        int cont = 1;
        for (int i = 0; i < termsFreq.size(); i++) {
            EqualChunkInfo equalChunkInfo = new EqualChunkInfo();
            equalChunkInfo.setSeq(cont++);
            equalsChunks.put(termsFreq.index(i).getKey(), equalChunkInfo);
        }

        // Each of these two lines adds a leading space, e.g. "a<b>" becomes "  a&lt;b&gt;". The
        // escaping runs before PreProc, so the words sent to both the HTML and the PDF writer
        // carry the entities.
        text1 = " " + text1.replace("<", "&lt;");
        text1 = " " + text1.replace(">", "&gt;");

        // Pega o texto original e vê quais são seus chunks pré-processados
        ArrayList<String> words = PreProc.process(text1, stopWords, stringCaracteresValidos);
        //gera o relatório que irá para o HTML
        //Utiliza os chunk dos arquivos, para gerar o arquivo em HTML
        fdDAO.appendToFile(headerInformation, filename, ConfigC.getCharsetToSaveReportHtml(), false);
        // wordBO.report writes the body straight into filename between the header and footer
        // appends, so these three calls must stay in this order. The PDF then receives the same
        // words and chunk map, so both outputs number the chunks alike.
        wordBO.report(words, equalsChunks, 1, 2, filename, ConfigC.getCharsetToSaveReportHtml(),accessibilityMarkIni, accessibilityMarkFim);
        fdDAO.appendToFile(footerInformation, filename, ConfigC.getCharsetToSaveReportHtml(), false);
        
        wordBOPdf.report(words, equalsChunks,accessibilityMarkIni, accessibilityMarkFim);
    }

    /**
     * Faz o relatório das similaridades de CADA arquivo e entre os outros arquivos.
     */
    public void create(Study study, LinkedList<ReportCreateInfo> listReportCreateInfo) throws CmtException, IOException {
        // A null list returns without a log line or a PDF. An empty list passes this check and
        // fails at getFirst below with NoSuchElementException.
        if (listReportCreateInfo == null) {
            return;
        }
        study.getLog().addLog("saving_preview_in_create");
        TermFrequency termsFreq = null;
        TermFrequencyDAO termFreqDAO = new TermFrequencyDAO();
        FileDAO fileDao = new FileDAO();
        String fileText1 = null;
        PropertyValueDAO pvDAO = new PropertyValueDAO();
        String stringCaracteresValidos = null;

        String msg = translator.tryGet("number_of_preview_files");

        study.getLog().addLog(msg + ": " + listReportCreateInfo.size());

        PropertyValueC pvAux = new PropertyValueC();
        // Stop words are read only when enabled; otherwise pvAux stays empty and the map below has
        // no entries. A read failure is logged as a warning and aborts the whole report.
        if (study.getConfig().getRemoveStopWords()) {
            try {
                pvAux = pvDAO.getPropertyFromTag(study.getConfig().getLanguageFileName(), "[start stopWords]", "[stop stopWords]");
            } catch (CmtExceptionIO ex) {
                msg = "ERRO em CreatorDisplay (Não foi possível carregar as stopWords): " + ex.getMessage();
                study.getLog().addWarning(msg);
                throw new CmtException(msg);
            }
        }

        //LIDO AS STOPWORDS. SOLICITADO A CLASSE ADEQUADA
        HashMap<String, Integer> stopWords = new HashMap();
        for (int i = 0; i < pvAux.size(); i++) {
            stopWords.put(pvAux.index(i).getKey(), 1);
        }

        try {
            pvAux = pvDAO.getPropertyFromTag(study.getConfig().getLanguageFileName(), "[start alphabet]", "[stop alphabet]");
            // The first key of the alphabet section is taken as the whole string of valid
            // characters. Any exception while reading it becomes a CmtException.
            stringCaracteresValidos = pvAux.index(0).getKey();
        } catch (Exception ex) {
            msg = "ERRO em CreatorDisplay (Não foi possível carregar o alphabet): "+ex.getMessage();
            study.getLog().addWarning(msg);
            throw new CmtException(msg);
        }

        // GARANTE QUE NÃO SERÁ NULO
        if (stringCaracteresValidos == null || stringCaracteresValidos.isEmpty()) {
            msg = "ERRO em CreatorDisplay: O alfabeto não foi encontrado. Seu valor é nulo";
            study.getLog().addWarning(msg);
            throw new CmtException(msg);
        }
        
        
        // One PDF collects every file, and its path comes from the first entry only, even when
        // that entry was not processed. The resume section covering the whole list is written
        // before any file content.
        String pdfFilename = listReportCreateInfo.getFirst().getDisplayFilePathPdf();
        PdfReport pdfReport = new PdfReport(pdfFilename, translator);
        // This outer try pairs with the finally below, so the PDF is closed after success, after
        // any CmtException, and after a user cancel.
        try {
        try {
            pdfReport.addReportResume(ProcessManager.getUserEmail(), listReportCreateInfo);
        } catch (DocumentException ex) {
            msg = "ERRO em CreatorDisplay: "+ex.getMessage();
            study.getLog().addWarning(msg);
            throw new CmtException(msg);
        }

        for (ReportCreateInfo reportCreateInfo : listReportCreateInfo) {
            // Entries that were not processed are skipped with no log line and no progress step,
            // so total progress stays below the full share when some are skipped.
            if (!reportCreateInfo.getSuccessfullyProcessed()) {
                continue;
            }
            msg = "";
            boolean isOk = true;
            String displayFileName = reportCreateInfo.getDisplayFilePath();

            // Verifica se o vocabulário e o arquivo convertido existem
            if (!fileDao.isFile(reportCreateInfo.getEqualsChunksFilePath())) {
                msg = "ERRO: report - o arquivo do vocabulário não foi encontrado: " + reportCreateInfo.getEqualsChunksFilePath();
                study.getLog().addError(msg);
                throw new CmtException(msg);
            }

            if (!fileDao.isFile(reportCreateInfo.getFile1Path())) {
                msg = "ERRO: report - o arquivo convertido não foi encontrado: " + reportCreateInfo.getFile1Path();
                study.getLog().addError(msg);
                throw new CmtException(msg);
            }

            try {
                termsFreq = termFreqDAO.getTermFrequency(reportCreateInfo.getEqualsChunksFilePath());
                fileText1 = fileDao.getContentFile(reportCreateInfo.getFile1Path(), null);
            } catch (Exception e2) {
                isOk = false;
                msg = "ERRO: ao tentar criar o relatório para um arquivo: " + e2.getMessage();
                study.getLog().addError(msg);
                throw new CmtException(msg);
            }

            if (isOk) {
                study.getLog().addLog("saving_preview_before_createOne: "+ reportCreateInfo.getFile1Path());
                try {
                    // Header, body, paragraph end and new page must run in this order. This keeps
                    // each file's text under its own header and starts the next file on a fresh
                    // page.
                    pdfReport.addFileHeader(reportCreateInfo);
                    //Escreve o resultado de CADA arquivo em html
                    createOne_basic(fileText1, termsFreq, reportCreateInfo.getHeaderInformation(), reportCreateInfo.getFooterInformation(), stringCaracteresValidos, stopWords, displayFileName, pdfReport, study.getConfig().getAccessibilityMark());
                    pdfReport.endParagraph();
                    pdfReport.newPage();
                } catch (Exception ex) {
                    msg = "Não foi possível salvar o relatório do arquivo: " + reportCreateInfo.getFile1Path() + " - " + ex.getMessage();
                    study.getLog().addError(msg);
                    isOk = false;
                    throw new CmtException(msg);
                }
            }

            if (isOk) {
                msg = this.translator.tryGet("html_display_generated");
                study.getLog().addLog("(preview) "+msg+": " + displayFileName);
            } else {
                if(!msg.isEmpty()){
                    study.getLog().addWarning("(preview) "+msg);
                }
                msg = this.translator.tryGet("was_not_possible_to_process_the_file");
                study.getLog().addWarning("(preview) "+msg+": " + displayFileName);
            }

            // Each processed entry adds an equal share. With 4 entries, each adds 0.25 times
            // PERCENTAGE_TO_CREATOR_DISPLAY.
            study.getProgressTime().increment((1.0 / (double) listReportCreateInfo.size()) * study.getProgressTime().PERCENTAGE_TO_CREATOR_DISPLAY,null);
            // Cancellation is checked only after a whole file has been written, so the current
            // file always finishes first.
            if (study.getStopSearchNow()) {
                throw new CmtException(this.translator.tryGet("search_canceled_by_user"));
            }
        }
        } finally {
            try {
                // A failure on close is only logged as a warning, so any exception already leaving
                // the try still propagates unchanged.
                pdfReport.close();
            } catch (DocumentException ex) {
                study.getLog().addWarning("ERRO em CreatorDisplay - pdfReport.close(): " + ex.getMessage());
            }
        }
    }
}
