/*
 * Builds a PDF report in memory with iText and saves it through FileDAO once Crypto2 has processed
 * the bytes. Text is not written straight to the document: addChunk, addChunkColored and the
 * private add overloads append chunks to a current Paragraph, and only endParagraph hands that
 * paragraph to the Document. addFileHeader marks each file pair with a local destination named
 * from both file codenames, and the summary table from addReportResume links its cells to those
 * names. The constructor opens the document, the add and endParagraph calls fill it, and close
 * must come last. The TableHeader page event draws the header and footer of every page.
 */
package br.com.welveZa.builderDisplayPdf;

import br.com.welveZa.builderDisplay2.ReportCreateInfo;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.util.Crypto2;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;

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
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Holds one open Document for its whole life, so an instance produces exactly one report and
 * cannot be reused after close.
 */
public class PdfReport
{
	/**
	 * Target name handed to FileDAO.saveToFile in close.
	 */
	private String filename;
	private Document document;
	private PdfWriter writer;
	private final Font fontDefault;
	private final Font fontColored;
	private final Font fontRed;
	private final Font fontFileHeader;
	private final Font fontFileHeaderBold;
	/**
	 * Buffer for the text being built; it collects chunks until endParagraph adds it to the
	 * document and replaces it with an empty one.
	 */
	private Paragraph paragraph;
	private TableHeader event;
	/**
	 * Receives the raw PDF bytes from the writer; they are read only in close, after
	 * document.close has finished the file.
	 */
	private ByteArrayOutputStream outputStream;
	
	public PdfReport(String filename) throws IOException
	{
		paragraph = new Paragraph();
		this.filename = filename;
		// The margins in points are left 36, right 36, top 75 and bottom 36. On a 842-point A4
		// page the body therefore starts at y 767, below the header table that TableHeader draws
		// from y 813.
		document = new Document(PageSize.A4, 36, 36, 75, 36);
		
		try
		{
			outputStream = new ByteArrayOutputStream();
			writer = PdfWriter.getInstance(document, outputStream);
			// The page event is registered before document.open so that TableHeader.onOpenDocument
			// runs and creates the page-total template that its onEndPage uses on every page.
			event = new TableHeader();
			writer.setPageEvent(event);
			document.open();
		}
		catch(Exception ex)
		{
			// Only the message of the original failure is kept; the cause is not attached to the
			// IOException.
			throw new IOException(ex.getMessage());
		}
	
		// The fonts are all 11-point Helvetica. fontColored and fontRed are both red,
		// fontFileHeader is the black bold one, and fontFileHeaderBold is blue but regular weight.
		fontDefault = FontFactory.getFont(FontFactory.HELVETICA, 11, BaseColor.BLACK);
		fontColored = FontFactory.getFont(FontFactory.HELVETICA, 11, BaseColor.RED);
		fontRed = FontFactory.getFont(FontFactory.HELVETICA, 11, BaseColor.RED);
		fontFileHeader = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD);
		fontFileHeaderBold = FontFactory.getFont(FontFactory.HELVETICA, 11, BaseColor.BLUE);
	}
	
	/**
	 * Appends black text to the current paragraph; nothing appears in the PDF until endParagraph
	 * or close runs.
	 */
	public void addChunk(String text) throws IOException
	{
		add(text, fontDefault);
	}
	
	public void addChunkColored(String text) throws IOException
	{
		add(text, fontColored);
	}
	
	/**
	 * Wraps the chunk in the given font and converts any failure from the paragraph into an
	 * IOException.
	 */
	private void add(String text, Font font) throws IOException
	{
		Chunk chunk = new Chunk(text, font);
		
		try 
		{
			paragraph.add(chunk);
		}
		catch (Exception ex)
		{
			throw new IOException(ex.getMessage());
		}
	}
	
	private void add(Chunk chunk) throws IOException
	{
		try 
		{
			paragraph.add(chunk);
		}
		catch (Exception ex)
		{
			throw new IOException(ex.getMessage());
		}
	}

	
	/**
	 * Skips empty paragraphs, so repeated calls add no blank elements, and always leaves a fresh
	 * paragraph behind for the next add.
	 */
	public void endParagraph() throws DocumentException
	{
		if(paragraph.size() > 0)
		{
			document.add(paragraph);
		}
		
		paragraph = new Paragraph();
	}
	
	public void newPage() throws DocumentException
	{
		document.newPage();
	}
	
	/**
	 * The order matters: pending text is flushed first, and document.close must come before
	 * toByteArray because iText completes the PDF, including the page totals that
	 * TableHeader.onCloseDocument fills in, only at close. The processed bytes are copied into a
	 * new stream for FileDAO.
	 */
	public void close() throws Exception
	{
		endParagraph();
		document.close();
		byte[] dataEncrypted = Crypto2.encrypt(outputStream.toByteArray());
		ByteArrayOutputStream encryptedBytes = new ByteArrayOutputStream();
		encryptedBytes.write(dataEncrypted);
		new FileDAO().saveToFile(encryptedBytes, filename);
		outputStream.close();
	}
	
	/**
	 * Any pending text is flushed first so the header starts in its own paragraph. For file
	 * codenames "a" and "b" the separator chunk carries destination "a-b", the same name the
	 * summary table targets with setLocalGoto.
	 */
	public void addFileHeader(ReportCreateInfo reportCreateInfo) throws IOException, DocumentException
	{
		endParagraph();
		
		Chunk chunk = new Chunk("\n=================================================================================\n", fontFileHeader );
		chunk.setLocalDestination(reportCreateInfo.getInputFile1().getFileCodename() + "-" + reportCreateInfo.getInputFile2().getFileCodename());
		add(chunk);
		add(Translator.trans("preview.file1") + ": ", fontFileHeader);
		
		Chunk chunkFile1 = new Chunk(reportCreateInfo.getInputFile1().getReportName() + " (" + reportCreateInfo.getInputFile1().getChunksIn() + " " + Translator.trans("terms") + ")\n", fontFileHeaderBold);
		
		// Only inputs of type LINK get a clickable name. Spaces in the link source become %20, so
		// "a b" turns into "a%20b".
		if(reportCreateInfo.getInputFile1().getInputFileType() == InputFileEnum.LINK)
		{
			chunkFile1.setAnchor(reportCreateInfo.getInputFile1().getLinkSource().replace(" ",  "%20"));
		}

		add(chunkFile1);		
		add(Translator.trans("preview.file2"), fontFileHeader);
		add(": ", fontFileHeader);
		
		Chunk chunkFile2 = new Chunk(reportCreateInfo.getInputFile2().getReportName() + " (" + reportCreateInfo.getInputFile2().getChunksIn() + " " + Translator.trans("terms") + ")\n", fontFileHeaderBold);
		
		if(reportCreateInfo.getInputFile2().getInputFileType() == InputFileEnum.LINK)
		{
			chunkFile2.setAnchor(reportCreateInfo.getInputFile2().getLinkSource().replace(" ", "%20"));
		}

		add(chunkFile2);	
		add(Translator.trans("commonChunks") + ": ", fontFileHeader);
		add(reportCreateInfo.getCommonChunks() + "\n", fontFileHeaderBold);
		add(Translator.trans("similarity") + ": ", fontFileHeader);
		add(reportCreateInfo.getSimilarityFormated() + "%\n", fontFileHeaderBold);		
		add(Translator.trans("msg_preview_about_the_text_part1") + " ", fontFileHeader);
		// The same chunkFile1 and chunkFile2 objects are added again inside the sentence, carrying
		// their trailing newline and any anchor with them.
		add(chunkFile1);
		add(" " + Translator.trans("msg_preview_about_the_text_part2") + " ", fontFileHeader);
		add(chunkFile2);
		add("\n=================================================================================\n", fontFileHeader);
		endParagraph();
	}
	
	/**
	 * Writes the introduction with its links, then a page break, then the version, generator email
	 * and search mode, each as its own paragraph. It ends with the summary table and another page
	 * break.
	 */
	public void addReportResume(String email, Study study) throws DocumentException, IOException
	{
		add("\n" + Translator.trans("report.pdf.title"), fontFileHeader);
		add("\n" + Translator.trans("report.pdf.more_details") + " ", fontDefault);
		Chunk chunk = new Chunk(Translator.trans("https://report-site.example"), fontFileHeaderBold);
		chunk.setUnderline(0.1f, -2f);
		chunk.setAnchor("https://report-site.example");
		add(chunk);
		add("\n\n" + Translator.trans("report.pdf.instructions"), fontFileHeader);
		add("\n" + Translator.trans("report.pdf.explanation") + "\n", fontDefault);
		
		chunk = new Chunk(Translator.trans("report.pdf.explanation.read_too1"), fontFileHeaderBold);
		chunk.setUnderline(0.1f, -2f);
		chunk.setAnchor("https://report-site.example/main/pt-br/analyzing-the-results");
		add(chunk);
		chunk = new Chunk("\n" + Translator.trans("report.pdf.explanation.read_too2"), fontFileHeaderBold);
		chunk.setUnderline(0.1f, -2f);
		chunk.setAnchor("https://report-site.example/main/pt-br/qual-o-percentual-aceitavel-para-ser-considerado-plagio");
		add(chunk);
		endParagraph();
		newPage();
		add(Translator.trans("label.welveza_version") + ": ", fontDefault);	
		add(ConfigC.getVersion(), fontDefault);
		endParagraph();
		add(Translator.trans("report.label.generated_by") + " ", fontDefault);
		add(email, fontFileHeaderBold);
		endParagraph();
		add(Translator.trans("listOfReports.column.searchMode") + ": ", fontDefault);
		
		// Turns the enum into text; only web mode adds the level, giving "web / " followed by the
		// search level.
		String searchModeAndLevel = study.getConfig().getSearchMode() + "";
		
		if(study.getConfig().getSearchMode() == SearchModeEnum.web)
		{
			searchModeAndLevel += " / " + study.getConfig().getSearchLevel();
		}
		
		add(searchModeAndLevel, fontDefault);
		endParagraph();
		// The relative widths 30:10:10 spread over a locked 527 points give the columns 316.2,
		// 105.4 and 105.4 points.
		PdfPTable table = new PdfPTable(3);
		 
        int[] widths = {30, 10, 10};
        table.setWidths(widths);
        table.setTotalWidth(527);
        table.setLockedWidth(true);
        // The default cell applies only to cells added as Phrases. Explicit PdfPCells copy its
        // bottom-only border by hand.
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
		
		table.addCell(new Phrase(Translator.trans("preview.files"), fontFileHeader));
		PdfPCell cell = new PdfPCell(new Phrase(new Chunk(Translator.trans("commonChunks"), fontFileHeader)));
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBorder(table.getDefaultCell().getBorder());
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(new Chunk(Translator.trans("similarity"), fontFileHeader)));
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBorder(table.getDefaultCell().getBorder());
		table.addCell(cell);
		
		for(ReportCreateInfo reportCreateInfo : study.getReportInfos())
		{
			// A pair is left out of the table if either of its files was not processed
			// successfully.
			if(!reportCreateInfo.getInputFile1().isSuccessfullyProcessed() || !reportCreateInfo.getInputFile2().isSuccessfullyProcessed())
			{
				continue;
			}
			
			// Every text in the row is red when isSimilarityMoreThan3 is true and blue otherwise.
			// Every chunk jumps to the "codename1-codename2" destination created by addFileHeader.
			chunk = new Chunk(reportCreateInfo.getInputFile1().getReportName(), reportCreateInfo.isSimilarityMoreThan3() ? fontRed : fontFileHeaderBold);
			chunk.setLocalGoto(reportCreateInfo.getInputFile1().getFileCodename() + "-" + reportCreateInfo.getInputFile2().getFileCodename());
			Phrase phrase = new Phrase(chunk);
			chunk = new Chunk(reportCreateInfo.getInputFile2().getReportName(), reportCreateInfo.isSimilarityMoreThan3() ? fontRed : fontFileHeaderBold);
			chunk.setLocalGoto(reportCreateInfo.getInputFile1().getFileCodename() + "-" + reportCreateInfo.getInputFile2().getFileCodename());
			// The first cell reads "name1 X", then a line break, then "name2".
			phrase.add(new Chunk(" X\n", fontDefault));
			phrase.add(chunk);
			table.addCell(phrase);
			chunk = new Chunk("" + reportCreateInfo.getCommonChunks(), reportCreateInfo.isSimilarityMoreThan3() ? fontRed : fontFileHeaderBold);
			chunk.setLocalGoto(reportCreateInfo.getInputFile1().getFileCodename() + "-" + reportCreateInfo.getInputFile2().getFileCodename());
			cell = new PdfPCell(new Phrase(chunk));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(table.getDefaultCell().getBorder());
			table.addCell(cell);
			chunk = new Chunk(reportCreateInfo.getSimilarityFormated(), reportCreateInfo.isSimilarityMoreThan3() ? fontRed : fontFileHeaderBold);
			chunk.setLocalGoto(reportCreateInfo.getInputFile1().getFileCodename() + "-" + reportCreateInfo.getInputFile2().getFileCodename());
			cell = new PdfPCell(new Phrase(chunk));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(table.getDefaultCell().getBorder());
			table.addCell(cell);
		}

		// The issue sections are appended to the same table after all pair rows.
		addFilesWithIssues(table, study.getFilesNotDownload(), Translator.trans("Arquivos com problema de download"));
		addFilesWithIssues(table, study.getFilesDownloadAndNotConverted(), Translator.trans("Arquivos com problema de conversão"));
		// The spacer and the table go straight to the document, bypassing the paragraph buffer,
		// which is empty after the endParagraph above.
		document.add(new Paragraph("\n\n"));
		document.add(table);
        document.newPage();
	}
	
	/**
	 * Adds nothing when the list is null or empty. Otherwise it adds a full-width title row
	 * (colspan 3) and, for each file, its red name in the first column and its failure message
	 * across the other two. The title cell keeps the PdfPCell default border rather than the
	 * table's bottom-only default.
	 */
	private void addFilesWithIssues(PdfPTable table, LinkedList<InputFile> filesWithIssues, String issueTitle)
	{
		if(filesWithIssues != null && !filesWithIssues.isEmpty())
		{
			Chunk chunk = new Chunk(issueTitle, fontFileHeader);
			PdfPCell cell = new PdfPCell(new Phrase(chunk));
			cell.setColspan(3);
			table.addCell(cell);
			
			for(InputFile file : filesWithIssues)
			{
				chunk = new Chunk(file.getReportName(), fontRed);

				if(file.getInputFileType() == InputFileEnum.LINK)
				{
					chunk.setAnchor(file.getLinkSource().replace(" ",  "%20"));
				}
				
				table.addCell(new Phrase(chunk));
				chunk = new Chunk(file.getMsgFailure(), fontRed);				
				cell = new PdfPCell(new Phrase(chunk));
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(table.getDefaultCell().getBorder());
				cell.setColspan(2);
				table.addCell(cell);
			}			
		}
	}
}
