package br.com.welveZa.builderDisplay2;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;

import java.text.DecimalFormat;

/**
 * Contains information needed to generate the preview: the information is used to compare text and vocabulary
 * 
 */
public class ReportCreateInfo implements Comparable<ReportCreateInfo>{
   /**
    * The two files of one compared pair. File 1 is the text that gets rendered in the preview.
    */
   private InputFile inputFile1, inputFile2;

   /**
    * Read by TermFrequencyDAO in CreatorDisplay2 to get the chunks shared by this pair.
    */
   private String equalsChunksFilePath; //file path containing the vocabulary used in a text comparation
   private double similarity; //used for sorting preview to show
   /**
    * Number of shared chunks. It is shown in the header and is the second sort key.
    */
   private int commonChunks;

   public ReportCreateInfo(InputFile inputFile1, InputFile inputFile2) {
      this.inputFile1 = inputFile1;
      this.inputFile2 = inputFile2;
      // Both values stay 0 until set, and a pair at 0 sorts last on these keys.
      this.similarity = 0;
      this.commonChunks = 0;
   }

   public InputFile getInputFile1() {
      return inputFile1;
   }

   public InputFile getInputFile2() {
      return inputFile2;
   }

   public void setSimilarity(double similarity) {
      this.similarity = similarity;
   }

   public double getSimilarity(){
      return this.similarity;
   }

   public String getSimilarityFormated(){
      // Two decimals, for example 12.3456 gives "12.35". The decimal separator follows the default
      // locale, so "12,35" is possible.
      return new DecimalFormat("0.00").format(getSimilarity());
   }

   public void setCommonChunks(int commonChunks){ 
      this.commonChunks = commonChunks;
   }

   public int getCommonChunks() {
      return commonChunks;
   }

   public String getEqualsChunksFilePath() {
      return equalsChunksFilePath;
   }

   public void setEqualsChunksFilePath(String equalsChunksFilePath) {
      this.equalsChunksFilePath = equalsChunksFilePath;
   }

   
   /**
    * Creates a FOOTER information summary for each report
    * @return the HTML closing the report block
    */
   public String getFooterInformation() {
      String footerInformation;
      // Closes the div opened by getHeaderInformation and leaves a marker comment after each
      // pair's block.
      footerInformation="</div>\n<!-- DIVISOR_DIV_CANDIDATE -->\n";
      return footerInformation;
      
   }
   

   /**
    * Creates a HEADER information summary for each report
    * @param searchMode the search mode, which selects the file labels
    * @return the HTML opening the report block
    */
   public String getHeaderInformation(SearchModeEnum searchMode) {
      String headerInformation;
      
      String msg_about_the_text = Translator.trans("msg_preview_about_the_text");
      String [] varsValues = new String[2];
      // Names are escaped before the bold tags are added, so the tags stay markup.
      varsValues[0] = "<b>" + escapeHtml(inputFile1.getReportName()) + "</b>";
      varsValues[1] = "<b>" + escapeHtml(inputFile2.getReportName()) + "</b>";
      msg_about_the_text = Translator.changeVarsValue(msg_about_the_text, varsValues);


      // The id joins both codenames, for example "cand_a-b". The codenames are inserted without
      // escaping.
      headerInformation="\n<div class='divisor divisor-texto' id=\"cand_" + 
                        inputFile1.getFileCodename() + "-" + inputFile2.getFileCodename() + 
                        "\"><br>" + Translator.trans(searchMode == SearchModeEnum.web ? "inputFile": "preview.file1") + ": ";

      // Only LINK inputs get a real target; every other type links to "#".
      headerInformation+="<a href='" + (inputFile1.getInputFileType() == InputFileEnum.LINK ? escapeHtml(inputFile1.getLinkSource()) : "#") + "' target='_blank'>" + escapeHtml(inputFile1.getReportName()) + "</a>";
      headerInformation+=" (" + inputFile1.getChunksIn() + " " + Translator.trans("terms") + ")<br>";

      headerInformation+= Translator.trans(searchMode == SearchModeEnum.web ? "fileFound": "preview.file2") + ": <a href='" + (inputFile2.getInputFileType() == InputFileEnum.LINK ? escapeHtml(inputFile2.getLinkSource()) : "#") + "' target='_blank'>" + escapeHtml(inputFile2.getReportName()) + "</a>" +
                     " (" + inputFile2.getChunksIn() + " " + Translator.trans("terms") + ")<br>";

      // Similarity is printed as a percentage with two decimals.
      headerInformation+="<br>" + Translator.trans("commonChunks") + ": " + getCommonChunks() + "<br>" + Translator.trans("similarity") + ": " + getSimilarityFormated() + "%<br>";

      headerInformation+= "<br><div class='textInfo'>" + msg_about_the_text + "<br><hr class='text-separator'></div>";
      return headerInformation;
      
   }

   /**
    * Escapes the five HTML-special characters, so results fit text and both quote styles of
    * attribute. For example, "a<b" gives "a&lt;b"; null becomes the text "null".
    */
   private static String escapeHtml(String value) {
      String text = String.valueOf(value);
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   
   /**
    * The threshold is inclusive: exactly 3.0 passes. Both files must also have been processed.
    */
   public boolean isSimilarityMoreThan3(){
      double limiar = 3.;
      boolean answer = inputFile1.isSuccessfullyProcessed() && 
                       inputFile2.isSuccessfullyProcessed() && 
                       similarity >= limiar;
      return answer;
   }
   
   
   /**
    * Order ReportCreateInfo objects:
    * 1. similarity (higher to lower)
    * 2. commonChunks (higher to lower)
    * 3. chunksIn (file1)
    * 4. chunksIn (file2)
    * 5. validated file
    * 6. filename (file1)
    * 7. filename (file2)
    * 
    * when sorting the preview
    * @param c ReportCreateInfo
    * @return answer
    */
   @Override
   public int compareTo(ReportCreateInfo c) {
      //maior para menor - primeiro ordena pela similaridade, depois pelos chunks em comum e, por fim, 
      //pelo número de chunks do primeiro arquivo, depois do segundo arquivo e, por fim, depois o número de arquivos bem processados e depois pelo nome
      int answer;
      
      // Similarities are compared exactly. Only equal values fall through to the next key.
      answer = Double.compare(c.similarity, this.similarity);
         
      if (answer == 0){
         answer = c.commonChunks - this.commonChunks;
      }
      if (answer == 0){
         answer = c.inputFile1.getChunksIn() - this.inputFile1.getChunksIn();
      }
      if (answer == 0){
         answer = c.inputFile2.getChunksIn() - this.inputFile2.getChunksIn();
      }
      if (answer == 0){
         // A pair with both files processed sorts after a pair that has not.
         answer = (this.inputFile1.isSuccessfullyProcessed() && this.inputFile2.isSuccessfullyProcessed() ? 1 : 0) - 
                  (c.inputFile1.isSuccessfullyProcessed() && c.inputFile2.isSuccessfullyProcessed() ? 1 : 0) ;
      }
      if (answer == 0){
         // Names are compared in reverse (c before this), so they sort from Z to A.
         answer = c.inputFile1.getReportName().compareTo(this.inputFile1.getReportName());
      }
      if (answer == 0){
         answer = c.inputFile2.getReportName().compareTo(this.inputFile2.getReportName());
      }
      return answer;

   }
   
   
}
