/*
 * Builds a comparison report as an iText PDF written straight to a file. The constructor opens the
 * document with a TableHeader page event, and text is gathered as styled chunks in one pending
 * paragraph that endParagraph moves into the document. addReportResume writes an introduction and
 * a summary table whose cells link to named destinations that addFileHeader sets at the top of
 * each pair's section; both build the name as file1CodeName-file2CodeName. Text reaches the
 * document only through endParagraph or close. close must come last because it ends the document
 * and lets the page event fill in the page total.
 */
package br.com.welveZa.builderDisplayPdf;

import br.com.welveZa.builderDisplay2.ReportCreateInfo;
import br.com.welveZa.common.vo.PropertyValueC;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class PdfReport {
	private String filename;
	private Document document;
	private PdfWriter writer;
	/**
	 * All fonts are Helvetica 11 and differ in colour or weight: black here, red for fontColored
	 * and fontRed, bold black for fontFileHeader and blue for fontFileHeaderBold.
	 */
	private Font fontDefault = FontFactory.getFont(FontFactory.HELVETICA, 11.0f, BaseColor.BLACK);
	private Font fontColored = FontFactory.getFont(FontFactory.HELVETICA, 11.0f, BaseColor.RED);
	private Font fontRed = FontFactory.getFont(FontFactory.HELVETICA, 11.0f, BaseColor.RED);
	
	private Font fontFileHeader = new Font(Font.FontFamily.HELVETICA, 11.0f, Font.BOLD);
	private Font fontFileHeaderBold = FontFactory.getFont(FontFactory.HELVETICA, 11.0f, BaseColor.BLUE);;
	/**
	 * Pending paragraph that every add call appends to; endParagraph hands it to the document and
	 * replaces it, so it only ever holds text not yet written.
	 */
	private Paragraph paragraph = new Paragraph();
	/**
	 * Page event that draws each page's header and footer; it also holds the page-total template
	 * filled in at close.
	 */
	TableHeader event;
	private PropertyValueC translator;
	
	
	public PdfReport(String filename, PropertyValueC translator) throws IOException {
		this.filename = filename;
		this.translator = translator;
		// A4 with 36pt side and bottom margins and a 75pt top margin, leaving room for the header
		// table that TableHeader draws from y=813 down near the top edge.
		this.document = new Document(PageSize.A4, 36, 36, 75, 36);
		
		try{
			// The writer and page event must be attached before open(), because onOpenDocument
			// runs at open and creates the page-count template that every header uses.
			this.writer = PdfWriter.getInstance(this.document, new FileOutputStream(this.filename));
			event = new TableHeader(this.translator);
			
			this.writer.setPageEvent(event);			
			this.document.open();
		}catch(Exception ex){
			// Any failure, including a file that cannot be created, is rethrown as IOException
			// carrying only the original message; the cause is not kept.
			throw new IOException(ex.getMessage());
		}
	}
	
	public void addChunk(String text) throws IOException{
		add(text, this.fontDefault);
	}
	
	public void addChunkColored(String text) throws IOException{
		add(text, this.fontColored);
	}
	
	/**
	 * Wraps the text in a chunk with the given font and appends it to the pending paragraph;
	 * nothing reaches the page until endParagraph or close.
	 */
	private void add(String text, Font font) throws IOException{
		Chunk chunk = new Chunk(text, font);
		
		try{
			paragraph.add(chunk);
		}catch(Exception ex){
			throw new IOException(ex.getMessage());
		}
	}
	
	private void add(Chunk chunk) throws IOException{
		try{
			paragraph.add(chunk);
		}catch(Exception ex){
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Writes the pending paragraph only when it holds at least one element, so repeated calls add
	 * no empty paragraphs, and always starts a fresh one.
	 */
	public void endParagraph() throws DocumentException{
		if(paragraph.size() > 0){
			document.add(paragraph);
		}
		
		paragraph = new Paragraph();
	}
	
	public void newPage() throws DocumentException{
		document.newPage();
	}
	
	/**
	 * Flushes pending text before closing; closing fires TableHeader.onCloseDocument, which writes
	 * the final page total shown in every header.
	 */
	public void close() throws DocumentException{
		endParagraph();
		document.close();
	}
	
	public void addFileHeader(ReportCreateInfo reportCreateInfo) throws IOException, DocumentException {
		// Flushes earlier text so this header starts in its own paragraph.
		endParagraph();
                
		Chunk chunk = new Chunk(translator.tryGet("\n=================================================================================\n"), fontFileHeader);
                // Named destination file1CodeName-file2CodeName; the summary table in
                // addReportResume builds the same name with setLocalGoto, so the two must stay in
                // step for the table links to land here.
                chunk.setLocalDestination(reportCreateInfo.getFile1CodeName() + "-" + reportCreateInfo.getFile2CodeName());
		add(chunk);
		
		add(translator.tryGet("preview.file1") + ": ", fontFileHeader);
		// For a first file a.txt with 120 chunks this prints a.txt (120, the translated word for
		// terms and a closing bracket, in blue, then a line break.
		add(reportCreateInfo.getFile1Name() + " (" + reportCreateInfo.getChunksIn1() + " " + translator.tryGet("terms") + ")\n", fontFileHeaderBold);

		add(translator.tryGet("preview.file2"), fontFileHeader);
		add(": ", fontFileHeader);
		add(reportCreateInfo.getFile2Name() + " (" + reportCreateInfo.getChunksIn2() + " " + translator.tryGet("terms") + ")\n", fontFileHeaderBold);
		
		add(translator.tryGet("commonChunks") + ": ", fontFileHeader);		
		add(reportCreateInfo.getCommonChunks() + "\n", fontFileHeaderBold);

		add(translator.tryGet("similarity") + ": ", fontFileHeader);
		add(reportCreateInfo.getSimilarity() + "%\n", fontFileHeaderBold);
		
		add(translator.tryGet("msg_preview_about_the_text_part1"), fontFileHeader);
		add(" " + reportCreateInfo.getFile1Name(), fontFileHeaderBold);
		add(". " + translator.tryGet("msg_preview_about_the_text_part2"), fontFileHeader);
		add(" " + reportCreateInfo.getFile2Name(), fontFileHeaderBold);
		add("\n=================================================================================\n", fontFileHeader);
		
		// Flush so the section body added afterwards starts in a new paragraph.
		endParagraph();
	}
	
	public void addReportResume(String email, LinkedList<ReportCreateInfo> listReportCreateInfo) throws DocumentException, IOException {
		// The introduction is appended to the pending paragraph without a flush first, so any
		// earlier unflushed chunks print before it.
		add("\n" + translator.tryGet("report.pdf.title"), fontFileHeader);
                
                add("\n" + translator.tryGet("report.pdf.more_details") + " ", fontDefault);
                Chunk chunk = new Chunk(translator.tryGet("https://welveza.com.br"), fontFileHeaderBold);
                chunk.setUnderline(0.1F, -2f);
                chunk.setAnchor("https://plagiarism-checker.example");
                add(chunk);

                add("\n\n" + translator.tryGet("report.pdf.instructions"), fontFileHeader);
                add("\n" + translator.tryGet("report.pdf.explanation") + "\n", fontDefault);
                chunk = new Chunk(translator.tryGet("report.pdf.explanation.read_too1"), fontFileHeaderBold);
                chunk.setUnderline(0.1F, -2f);
                chunk.setAnchor("https://plagiarism-checker.example/main/pt-br/analyzing-the-results");
                add(chunk);
                
                chunk = new Chunk("\n" + translator.tryGet("report.pdf.explanation.read_too2"), fontFileHeaderBold);
                chunk.setUnderline(0.1F, -2f);
                chunk.setAnchor("https://plagiarism-checker.example/main/pt-br/acceptable-percentage");
                add(chunk);
                
		endParagraph();
                
                // The sender line and summary table start on a new page after the introduction.
                newPage();
		add(translator.tryGet("report.label.generated_by") + " ", fontDefault);
		add(email, fontFileHeaderBold);
		
		endParagraph();
		
		// Widths 30:10:10 are relative: of the locked 527pt total the file column gets about 316pt
		// and each value column about 105pt.
		PdfPTable table = new PdfPTable(3); // 3 columns.
        int[] widths = {30, 10, 10};
        table.setWidths(widths);
        table.setTotalWidth(527);
        table.setLockedWidth(true);
        // Only cells added from phrases take this default bottom border; cells built as PdfPCell
        // below copy it explicitly.
        table.getDefaultCell().setBorder(PdfPCell.BOTTOM); 
		table.addCell(new Phrase(translator.tryGet("preview.files"), fontFileHeader));
        table.addCell(new Phrase(translator.tryGet("commonChunks"), fontFileHeader));
        table.addCell(new Phrase(translator.tryGet("similarity"), fontFileHeader));
		
		// Each entry fills exactly three columns, either a name cell plus two value cells or a
		// name cell plus one cell spanning two, so rows stay aligned.
		for(ReportCreateInfo reportCreateInfo : listReportCreateInfo) {
                    // Red when similarityIsMoreThan3() is true, blue otherwise; each chunk in the
                    // row links to the destination addFileHeader sets for this pair.
                    chunk = new Chunk(reportCreateInfo.getFile1Name(), reportCreateInfo.similarityIsMoreThan3()? fontRed: fontFileHeaderBold);
                    chunk.setLocalGoto(reportCreateInfo.getFile1CodeName() + "-" + reportCreateInfo.getFile2CodeName());
                
			Phrase phrase = new Phrase(chunk);
                        
                    chunk = new Chunk(reportCreateInfo.getFile2Name(), reportCreateInfo.similarityIsMoreThan3()? fontRed: fontFileHeaderBold);
                    chunk.setLocalGoto(reportCreateInfo.getFile1CodeName() + "-" + reportCreateInfo.getFile2CodeName());

			// Both names share one cell, shown as first name X on one line and the second name
			// below.
			phrase.add(new Chunk(" X\n", fontDefault));
			phrase.add(chunk);
			
                    table.addCell(phrase);
                        
                    if(reportCreateInfo.getSuccessfullyProcessed()) {
                        chunk = new Chunk(reportCreateInfo.getCommonChunks(), reportCreateInfo.similarityIsMoreThan3()? fontRed: fontFileHeaderBold);
                        chunk.setLocalGoto(reportCreateInfo.getFile1CodeName() + "-" + reportCreateInfo.getFile2CodeName());
                        PdfPCell cell = new PdfPCell(new Phrase(chunk));
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cell.setBorder(table.getDefaultCell().getBorder());
                        table.addCell(cell);
				
                        chunk = new Chunk(reportCreateInfo.getSimilarity(), reportCreateInfo.similarityIsMoreThan3()? fontRed: fontFileHeaderBold);
                        chunk.setLocalGoto(reportCreateInfo.getFile1CodeName() + "-" + reportCreateInfo.getFile2CodeName());
                        cell = new PdfPCell(new Phrase(chunk));
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cell.setBorder(table.getDefaultCell().getBorder());
                        table.addCell(cell);
                    }else{
                        // Failed pairs get one red right-aligned cell spanning both value columns
                        // with both failure messages, linked to the name # rather than to the
                        // pair's destination.
                        chunk = new Chunk(reportCreateInfo.getFile1MsgFailure() + " - " + reportCreateInfo.getFile2MsgFailure(), fontRed);
                        chunk.setLocalGoto("#");
                        PdfPCell cell = new PdfPCell(new Phrase(chunk));
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cell.setBorder(table.getDefaultCell().getBorder());
                        cell.setColspan(2);
                        table.addCell(cell);
                    }
		}
		// Blank lines separate the sender line from the table; newPage afterwards makes whatever
		// follows start on a fresh page.
		document.add(new Paragraph("\n\n"));
		document.add(table);
		document.newPage();
	}
}
