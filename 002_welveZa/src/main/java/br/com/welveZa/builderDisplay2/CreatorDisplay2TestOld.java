/*
 * Builds similarity reports as HTML files plus one shared PDF, and holds builders for a two-text
 * HTML page. create loads the stop words and the alphabet once, opens one PdfReport, and for each
 * processed entry loads its vocabulary and converted text. It then calls createOne_basic, which
 * writes the HTML file and appends to the PDF. A missing stop-word list only produces a warning,
 * while a missing alphabet still aborts. createOne, getStyle and getScript produce the markup, CSS
 * and jQuery script for a side-by-side page whose chunks link between two texts.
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
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreatorDisplay2TestOld {
    /**
     * Supplies localized log messages through tryGet and is passed to PdfReport.
     */
    private PropertyValueC translator;

    public CreatorDisplay2TestOld(PropertyValueC translator) {
        this.translator  = translator;
    }
    
    /**
     * Marks both texts against one chunk map: text1 as sides (1,2) and text2 as (2,1). It builds a
     * chunk-relations list and a combined page, then prints unmatched chunks to standard output.
     * It returns only header, marked text1 and footer. text2 needs no null check here but must be
     * non-null, since replace is called on it directly.
     */
    private String createOne(String text1, String text2, TermFrequency termsFreq, String headerInformation, String footerInformation, String stringCaracteresValidos, HashMap<String, Integer> stopWords) {

        if (text1 == null || text1.isEmpty() || termsFreq == null) {
            return null;
        }

        String textHtml1;
        String textHtml2;
        String htmlOne;
        String chunks_relations;
        WordBO wordBO = new WordBO();

        // Percorre todos os chunks, deixa eles no HashMap equalsChunks
        HashMap<String, EqualChunkInfo> equalsChunks = new HashMap();
        // Vocabulary entries get sequence numbers 1, 2, 3 and so on in index order. A duplicate
        // key keeps the later, higher number.
        int cont = 1;
        for (int i = 0; i < termsFreq.size(); i++) {
            EqualChunkInfo equalChunkInfo = new EqualChunkInfo();
            equalChunkInfo.setSeq(cont++);
            equalsChunks.put(termsFreq.index(i).getKey(), equalChunkInfo);
        }

        // Every assignment prepends one space, so each text gains two leading spaces. Escaping
        // happens before PreProc, so the words carry &lt; and &gt; entities.
        text1 = " " + text1.replace("<", "&lt;");
        text1 = " " + text1.replace(">", "&gt;");
        text2 = " " + text2.replace("<", "&lt;");
        text2 = " " + text2.replace(">", "&gt;");

        // Pega o texto original e vê quais são seus chunks pré-processados
        ArrayList<String> words = PreProc.process(text1, stopWords, stringCaracteresValidos);
        //gera o relatório que irá para o HTML
        //Utiliza os chunk dos arquivos, para gerar o arquivo em HTML
        textHtml1 = wordBO.report_OLD(words, equalsChunks, 1, 2);

        // The same equalsChunks map is used for both passes and then by htmlChunksReport and
        // pegarNaoEncontrados, so whatever report_OLD records in it from either text is visible to
        // them.
        words = PreProc.process(text2, stopWords, stringCaracteresValidos);
        textHtml2 = wordBO.report_OLD(words, equalsChunks, 2, 1);

        chunks_relations = wordBO.htmlChunksReport(equalsChunks);
        htmlOne = wordBO.oneReport(textHtml1, textHtml2, chunks_relations);

        System.out.println("*** CHUNKS IGUAIS NÃO ENCONTRADOS*******\n" + wordBO.pegarNaoEncontrados(equalsChunks) + "\n**********");

        htmlOne = headerInformation + textHtml1 + footerInformation;
        return htmlOne;
    }
    
    /**
     * Chunks in class cs_c are shown in red, and in_focus (set by the script) adds a yellow
     * background. The two text panes at 41% and the chunk column at 18% float side by side (41 +
     * 41 + 18 = 100% of the width). Each pane scrolls on its own at 80% height.
     */
    private String getStyle(){
        return "\n" +
                "<style>\n" +
                "\t.cs_c{color:#f00;}\n" +
                "\t.cs_c a{color:#f00;}\n" +
                "\t.cs_c a:hover{color:#f00;}\n" +
                "\t.in_focus{background:#ffeb3b;}\n" +
                "\t.text-content-1{background:#eee; overflow-y: auto; height:80%;}\n" +
                "\t.text-content-2{background:#eee; overflow-y: auto; height:80%;}\n" +
                "\t.common-chunks-content{background:#eee; overflow-y: auto; height:80%;}\n" +
                "\t.div-text-content{width: 41%;float: left; padding-right:5px; padding-left: 5px;position: relative;-webkit-box-sizing: border-box;}\n" +
                "\t.div-chunks-content{width: 18%;float: left; padding-right:5px; padding-left: 5px;position: relative;-webkit-box-sizing: border-box;}\n" +
                "\t.div-ini-info{padding-right:5px; padding-left: 5px;}\n" +
                "\ta.title, a.title:visited{color:#2196f3}\n" +
                "</style>\n";
    }
    
    /**
     * Loads jQuery and wires up the page. Clicking a.cs_c clears in_focus from every .cs_c and
     * highlights the element its cs_f selector names. Clicking a.cs_l drops the first character of
     * cs_f, for example "#c12" becomes "c12", and focuses c12_1 and c12_2. Scrolling the chunk
     * column moves both text panes by the same delta, tracked in oldYScrollAll: going from 100 to
     * 130 moves each pane by 30.
     */
    private String getScript(){
        return "\n" +
                "<script src=\"http://static.example/lib/js/jquery-1.10.2.js\"></script>\n" +
                "\n" +
                "<script>\n" +
                "\t$('a.cs_c').click(function(){\n" +
                "\t\t$('.cs_c').removeClass('in_focus');\n" +
                "\t\tvar idOtherText = $(this).attr(\"cs_f\");\n" +
                "\t\t$(idOtherText).addClass('in_focus');\n" +
                "\t});\n" +
                "\t$('a.cs_l').click(function(){\n" +
                "\t\tvar idOtherText = $(this).attr(\"cs_f\");\n"+
                "\t\tidOtherText = idOtherText.substring(1,idOtherText.lenght);\n"+
                "\t\t$('#'+idOtherText+'_1').focus();\n" +
                "\t\t$('#'+idOtherText+'_2').focus();\n" +
                "\t});\n" +
                "\t\n" +
                "</script>\n" +
                "<!-- script scrollbar rolar os dois textos -->\n" +
                "<script>\n" +
                "var oldYScrollAll = 0;\n" +
                "$('.common-chunks-content').scroll(function() {\n" +
                "\tvar currY = $(this).scrollTop();\n" +
                "\tvar postHeight = $(this).height();\n" +
                "\tvar scrollHeight = $('#content1').height();\n" +
                "\t\t// Current percentual position\n" +
                "\tvar scrollPercent = (currY / (scrollHeight - postHeight)) * 100;\n" +
                "\t\n" +
                "\t$('.text-content-1').scrollTop( $('.text-content-1').scrollTop()+(currY-oldYScrollAll) );\n" +
                "\t$('.text-content-2').scrollTop( $('.text-content-2').scrollTop()+(currY-oldYScrollAll) );\n" +
                "\t\n" +
                "\toldYScrollAll = currY;\n" +
                "});\n" +
                "</script>\n" +
                "<!-- FIM script scrollbar rolar os dois textos -->\n";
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
        // Null or empty text, or no vocabulary, returns with nothing written. The PDF header the
        // caller already added stays in the document.
        if (text1 == null || text1.isEmpty() || termsFreq == null) {
            return;
        }
        WordBO wordBO = new WordBO();
        WordBOPdf wordBOPdf = new WordBOPdf(pdfReport);
        FileDAO fdDAO = new FileDAO();
        String accessibilityMarkIni = "";
        String accessibilityMarkFim = "";
        // Only a value of exactly two tokens separated by a single space sets the start and end
        // marks. For example, "[[ ]]" gives "[[" and "]]"; any other shape leaves both empty.
        if(accessibilityMarkValue != null && !accessibilityMarkValue.isEmpty()){
            String[] accessibilityMark = accessibilityMarkValue.split(" ");
            if(accessibilityMark.length == 2){
                accessibilityMarkIni = accessibilityMark[0];
                accessibilityMarkFim = accessibilityMark[1];
            }
        }

        // Percorre todos os chunks, deixa eles no HashMap equalsChunks
        HashMap<String, EqualChunkInfo> equalsChunks = new HashMap();
        int cont = 1;
        for (int i = 0; i < termsFreq.size(); i++) {
            EqualChunkInfo equalChunkInfo = new EqualChunkInfo();
            equalChunkInfo.setSeq(cont++);
            equalsChunks.put(termsFreq.index(i).getKey(), equalChunkInfo);
        }

        text1 = " " + text1.replace("<", "&lt;");
        text1 = " " + text1.replace(">", "&gt;");

        // Pega o texto original e vê quais são seus chunks pré-processados
        ArrayList<String> words = PreProc.process(text1, stopWords, stringCaracteresValidos);
        //gera o relatório que irá para o HTML
        //Utiliza os chunk dos arquivos, para gerar o arquivo em HTML
        fdDAO.appendToFile(headerInformation, filename, ConfigC.getCharsetToSaveReportHtml(), false);
        // The body is written into filename between the header and footer appends, so the order
        // matters. The PDF then receives the same words and map, so chunk numbers match across
        // both outputs.
        wordBO.report(words, equalsChunks, 1, 2, filename, ConfigC.getCharsetToSaveReportHtml(),accessibilityMarkIni, accessibilityMarkFim);
        fdDAO.appendToFile(footerInformation, filename, ConfigC.getCharsetToSaveReportHtml(), false);
        
        wordBOPdf.report(words, equalsChunks,accessibilityMarkIni, accessibilityMarkFim);
    }

    /**
     * Faz o relatório das similaridades de CADA arquivo e entre os outros arquivos.
     */
    public void create(Study study, LinkedList<ReportCreateInfo> listReportCreateInfo) throws CmtException, IOException {
        // A null list returns quietly. An empty list reaches getFirst below and throws
        // NoSuchElementException.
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
        // If reading the stop words fails, only a warning is logged and the run continues with an
        // empty map, so PreProc removes no stop words.
        if (study.getConfig().getRemoveStopWords()) {
            try {
                pvAux = pvDAO.getPropertyFromTag(study.getConfig().getLanguageFileName(), "[start stopWords]", "[stop stopWords]");
            } catch (CmtExceptionIO ex) {
                study.getLog().addWarning("Não foi possível carregar as stopWords");
            }
        }

        //LIDO AS STOPWORDS. SOLICITADO A CLASSE ADEQUADA
        HashMap<String, Integer> stopWords = new HashMap();
        for (int i = 0; i < pvAux.size(); i++) {
            stopWords.put(pvAux.index(i).getKey(), 1);
        }

        // Any failure here is only logged. stringCaracteresValidos then stays null, and the check
        // below throws CmtException.
        try {
            pvAux = pvDAO.getPropertyFromTag(study.getConfig().getLanguageFileName(), "[start alphabet]", "[stop alphabet]");
            stringCaracteresValidos = pvAux.index(0).getKey();
        } catch (Exception ex) {
            msg = "Não foi possível carregar o alphabet";
            study.getLog().addWarning(msg+": "+ex.getMessage());
        }

        // GARANTE QUE NÃO SERÁ NULO
        if (stringCaracteresValidos == null || stringCaracteresValidos.isEmpty()) {
            msg = "ERRO: O alfabeto não foi encontrado. Seu valor é nulo";
            study.getLog().addWarning(msg);
            throw new CmtException(msg);
        }
        
        
        // The PDF path is taken from the first entry alone, whether or not that entry was
        // processed.
        String pdfFilename = listReportCreateInfo.getFirst().getDisplayFilePathPdf();
        PdfReport pdfReport = new PdfReport(pdfFilename, translator);
        try {
        try {
            // A DocumentException from the resume section is rethrown as CmtException carrying
            // only its message, with no study log line. The finally block still closes the PDF.
            pdfReport.addReportResume(ProcessManager.getUserEmail(), listReportCreateInfo);
        } catch (DocumentException ex) {
            throw new CmtException(ex.getMessage());
        }

        for (ReportCreateInfo reportCreateInfo : listReportCreateInfo) {
            // Skipped entries add no progress, so the total falls short of the full share when any
            // entry is skipped.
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
                    // The file header, body, paragraph end and page break must run in this order,
                    // so each file starts on its own page under its header.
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

            // Each processed entry adds an equal share. For example, with 5 entries each adds 0.2
            // times PERCENTAGE_TO_CREATOR_DISPLAY.
            study.getProgressTime().increment((1.0 / (double) listReportCreateInfo.size()) * study.getProgressTime().PERCENTAGE_TO_CREATOR_DISPLAY,null);
            // Cancellation is checked only between files, after the current file's HTML and PDF
            // parts are complete.
            if (study.getStopSearchNow()) {
                throw new CmtException(this.translator.tryGet("search_canceled_by_user"));
            }
        }
        } finally {
        try {
            // A failure on close goes to java.util.logging at SEVERE, not to the study log. It is
            // caught, so an exception already in flight still propagates.
            pdfReport.close();
        } catch (DocumentException ex) {
            Logger.getLogger(WordBOPdf.class.getName()).log(Level.SEVERE, null, ex);
        }
        }
    }
}
