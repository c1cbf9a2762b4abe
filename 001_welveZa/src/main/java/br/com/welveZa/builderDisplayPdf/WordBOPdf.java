/*
 * Writes a list of words into the current paragraph of a PdfReport. Matching words are shown in
 * red, and each run of matches is wrapped in the given start and end marks.
 */
package br.com.welveZa.builderDisplayPdf;

import br.com.welveZa.builderDisplay2.Word;

import java.io.IOException;
import java.util.ArrayList;

public class WordBOPdf {
	private PdfReport pdfReport;

	public WordBOPdf(PdfReport pdfReport) {
		this.pdfReport = pdfReport;
	}

	/**
	 * For each word it writes pieceBefore, the word, then pieceAfter. Nothing is flushed here, so
	 * the caller must call endParagraph or close.
	 */
	public void report(ArrayList<Word> words, String accessibilityMarkIni, String accessibilityMarkFim) throws IOException {
		
		// For matches A (starts tag), B, C (ends tag) the output is markIni+A, B, C+markFim. The
		// flag stops a second start mark and an end mark with no start.
		boolean tagIniciada = false;

		// marca as palavras comuns que começam e terminam a tag
		for (int indice = 0; indice < words.size(); indice++) {
			Word word = words.get(indice);

			StringBuilder html = new StringBuilder();
			this.pdfReport.addChunk(word.getPieceBefore());

			if(word.isEqualWord() && word.initTag() && !tagIniciada)
			{
				tagIniciada = true;
				html.append(accessibilityMarkIni);
			}

			html.append(word.getWord());
			
			if(word.isEqualWord() && word.endsTag() && tagIniciada)
			{
				html.append(accessibilityMarkFim);
				tagIniciada = false;
			}

			if(word.isEqualWord())
			{
				this.pdfReport.addChunkColored(html.toString());
			}
			else
			{
				this.pdfReport.addChunk(html.toString());
			}

			this.pdfReport.addChunk(word.getPieceAfter());
		}
	}
}
