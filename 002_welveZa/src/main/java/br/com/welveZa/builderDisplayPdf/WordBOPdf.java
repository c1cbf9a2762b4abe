/*
 * Writes a text's words into the pending paragraph of a PdfReport, colouring red each word that
 * belongs to a three-word sequence found in a shared map of equal chunks. A first pass marks
 * matching words and counts matches on the map's entries; a second pass emits each word with its
 * surrounding pieces, wrapping each run of matches in the given start and end marks. Nothing is
 * flushed, so the caller must end the paragraph.
 */
package br.com.welveZa.builderDisplayPdf;

import br.com.welveZa.builderDisplay2.EqualChunkInfo;
import br.com.welveZa.builderDisplay2.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class WordBOPdf 
{
	private PdfReport pdfReport;

	public WordBOPdf(PdfReport pdfReport) {
		super();
		this.pdfReport = pdfReport;
	}
	
	public void report(ArrayList<Word> words,  HashMap<String, EqualChunkInfo> mapaDeChunksIguais, String accessibilityMarkIni, String accessibilityMarkFim) throws IOException 
	{
		//Tagea as palavras para deixá-las em vermelhos posteriormennte.
		{
			//Identifica as palavras
			for (int indice = 0; indice < words.size() - 2; indice++)
			{
				// Window of three words joined by single spaces and lowercased, so map keys must
				// use the same form; with fewer than three words the loop does not run.
				String chunk = words.get(indice).getWord() + " " + words.get(indice + 1).getWord() + " " + words.get(indice + 2).getWord();
				chunk = chunk.toLowerCase();
				
				if(mapaDeChunksIguais.containsKey(chunk))
				{
					EqualChunkInfo equalChunkInfo = mapaDeChunksIguais.get(chunk); 
					int chunkSeq = equalChunkInfo.getSeq();
					words.get(indice).setEqualWord(true);
					words.get(indice + 1).setEqualWord(true);
					words.get(indice + 2).setEqualWord(true);
					words.get(indice).setFirstEqualChunks("c_" + chunkSeq);
					words.get(indice).setEqualChunks(((words.get(indice).getEqualChunks().isEmpty()? "": words.get(indice).getEqualChunks() + ' ') + "c_" + chunkSeq));
					words.get(indice + 1).setEqualChunks(((words.get(indice + 1).getEqualChunks().isEmpty()? "": words.get(indice + 1).getEqualChunks() + ' ') + "c_" + chunkSeq));
					words.get(indice + 2).setEqualChunks(((words.get(indice + 2).getEqualChunks().isEmpty()? "": words.get(indice + 2).getEqualChunks() + ' ') + "c_" + chunkSeq));
					
					// Counts matches on the shared map entry, so the caller sees how often each
					// chunk occurred in this text.
					equalChunkInfo.setQtdEquals(equalChunkInfo.getQtdEquals() + 1);
					
					// Overlapping windows overwrite these flags: matches at words 0 and 1 leave
					// start flags on words 0 and 1 and the end flag only on word 3.
					words.get(indice).setInitTag(true);
					words.get(indice + 1).setInitTag(false);
					words.get(indice + 2).setInitTag(false);
					words.get(indice).setEndsTag(false);
					words.get(indice + 1).setEndsTag(false);
					words.get(indice + 2).setEndsTag(true);
				}
			}
		}
				
		{
			boolean tagIniciada = false;
			
			for(int indice = 0; indice < words.size(); indice++)
			{
				Word word = words.get(indice);
				
				
				String html = "";
				
				pdfReport.addChunk(word.getPieceBefore());
				
				// tagIniciada blocks a second start mark, so the overlapping case above gets one
				// start mark before word 0 and one end mark after word 3.
				if(word.isEqualWord() && word.initTag() && tagIniciada == false)
				{
					tagIniciada = true;
					html += accessibilityMarkIni;
				}
				
				html += word.getWord();
				
				if(word.isEqualWord() && word.endsTag() && tagIniciada == true)
				{
					html += accessibilityMarkFim;
					tagIniciada = false;
				}
				
				if(word.isEqualWord())
				{
					pdfReport.addChunkColored(html);
				}else{
					pdfReport.addChunk(html);
				}
				
				pdfReport.addChunk(word.getPieceAfter());
			}
		}
	}
}
