/*
 * Highlights repeated text in a word list. identificarQuaisPalavrasDevemSerMarcadas flags each
 * word covered by a window of chunkSize consecutive words whose lowercased, space-joined text is a
 * key of the common-chunk map. It also flags where a marked run starts and ends. report then walks
 * the same list and wraps each run in a span. Marking must therefore happen before reporting.
 */
package br.com.welveZa.builderDisplay2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class WordBO {
    
   public void report(ArrayList <Word> words, StringBuilder htmlResults, String charsetFile, String accessibilityMarkIni, String accessibilityMarkFim) 
           throws IOException {
      int indice;
      Word word;
      // Tracks whether a span is open, so a start flag inside an open run is ignored and only an
      // end flag closes it.
      boolean tagIniciada;
      
      indice=0;
      tagIniciada=false;
      
      while (indice < words.size()) {
         word = words.get(indice);

         // Angle brackets of the text are escaped here, after tokenizing, so they are no words and the PDF keeps them.
         StringBuilder html = new StringBuilder(word.getPieceBefore().replace("<", "&lt;").replace(">", "&gt;"));
        
         // opens the span at the first word of a sequence of equal words and closes it at the last one
         if (word.isEqualWord() && word.initTag() && !tagIniciada){
            tagIniciada = true;
            html.append("<span class='f1'>").append(accessibilityMarkIni);
         }
         html.append(word.getWord());
         if (word.isEqualWord() && word.endsTag() && tagIniciada){
            html.append(accessibilityMarkFim).append("</span>");
            tagIniciada = false;
         }
         html.append(word.getPieceAfter().replace("<", "&lt;").replace(">", "&gt;"));
         // Every newline in the piece becomes a line break, including newlines inside the
         // separators.
         htmlResults.append(html.toString().replace("\n", "<br>\n"));
         indice++;
      }
   }
        
   
   protected void identificarQuaisPalavrasDevemSerMarcadas(ArrayList <Word> words, HashMap <String, String> commonChunks, int chunkSize){
      // There are size - chunkSize + 1 windows; with 5 words and chunkSize 3 they start at 0, 1
      // and 2. With fewer words than chunkSize, nothing is marked.
      for (int indice=0; indice<words.size() - (chunkSize-1); indice++){
         String chunk = ""; 
         for (int i = 0; i < chunkSize; i++) {
            chunk += (chunk.isEmpty() ? "" : " ") + words.get(indice + i).getWord();
         }
         // The chunk is lowercased, so map keys must be lowercase to match.
         chunk = chunk.toLowerCase();
         if (commonChunks.containsKey(chunk)) {
            for (int i = 0; i < chunkSize; i++) {
               words.get(indice + i).setEqualWord(true);
            }
            if (chunkSize == 1){
               words.get(indice).setInitTag(true);
               words.get(indice).setEndsTag(true);
            }else{
               // Overlapping matches merge: a match at 0 flags words 0 and 2 as start and end,
               // then a match at 1 clears word 2's end and flags word 3. report opens at 0,
               // ignores word 1's start, and closes at 3.
               words.get(indice).setInitTag(true);
               words.get(indice).setEndsTag(false);
               
               for (int i = indice+1; i < indice + chunkSize - 1; i++) {
                  words.get(i).setInitTag(false);
                  words.get(i).setEndsTag(false);
               }
               
               words.get(indice + chunkSize - 1).setInitTag(false);
               words.get(indice + chunkSize - 1).setEndsTag(true);
            }
         }
      }
   }

}
