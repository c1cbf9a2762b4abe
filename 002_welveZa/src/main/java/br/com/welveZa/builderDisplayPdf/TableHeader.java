/*
 * Page event that draws a header and footer on each page of the report by absolute positioning on
 * the direct content, outside the document margins. onOpenDocument creates one small template,
 * onEndPage places it after the Page n of text on every page, and onCloseDocument draws the final
 * page count into it. Because all pages reference the same template, every page shows the same
 * total even though it is known only at the end. The template field is the state these three
 * callbacks share, and it must exist before the first page ends.
 */
package br.com.welveZa.builderDisplayPdf;

import br.com.welveZa.common.vo.PropertyValueC;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TableHeader extends PdfPageEventHelper {

	PdfTemplate total;
	/**
	 * Image file loaded anew for each page header; if it cannot be loaded the first header cell is
	 * left empty.
	 */
	public static String headerImg = "WelveZa.png";
	private PropertyValueC translator;
	
	public TableHeader(PropertyValueC translator) {
		super();
		
		this.translator = translator;
	}
        
	/**
	 * Creates the PdfTemplate that will hold the total number of pages.
	 * @see com.itextpdf.text.pdf.PdfPageEventHelper#onOpenDocument(
	 *      com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
	 */
	public void onOpenDocument(PdfWriter writer, Document document) {
		// 30x16pt leaves room for the total drawn at offset (2,2) in onCloseDocument.
		total = writer.getDirectContent().createTemplate(30, 16);
	}
	
	/**
	 * Adds a header and a footer to every page
	 * @see com.itextpdf.text.pdf.PdfPageEventHelper#onEndPage(
	 *      com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
	 */
	public void onEndPage(PdfWriter writer, Document document) {
		Font fontFooter = FontFactory.getFont(FontFactory.HELVETICA, 8.0f, BaseColor.BLACK);
		Font fontLink = FontFactory.getFont(FontFactory.HELVETICA, 11.0f, BaseColor.BLUE);
		PdfPTable table;
		
		try {
			table = new PdfPTable(4); // Header.
			// Relative widths of the 527pt table: about 32pt for the image, 390pt for the title
			// and link, 84pt for the page label and 21pt for the total template.
			int[] widths = {3, 37, 8, 2};
			table.setWidths(widths);
			table.setTotalWidth(527);
			table.setLockedWidth(true);
			int height = 18;
			table.getDefaultCell().setFixedHeight(height);
			table.getDefaultCell().setBorder(PdfPCell.BOTTOM);

			// Any failure to build the image cell yields an empty cell, so the header still has
			// four columns.
			try{
				table.addCell(createImageCell(headerImg));
			}catch(Exception ex){
				table.addCell("");
			}
			
			String link = ("https://plagiarism-checker.example/");
			
			Chunk headerChunk = new Chunk("WelveZa\n");
			headerChunk.setAnchor(link);
			Phrase phrase = new Phrase();
			phrase.add(headerChunk);
			
			headerChunk = new Chunk("https://plagiarism-checker.example/", fontLink);
			headerChunk.setUnderline(.1f, -2f);
			headerChunk.setAnchor(link);
			phrase.add(headerChunk);
			table.addCell(phrase);
			
			// Set after the first two cells, so only the page label uses bottom-right alignment;
			// the template cell is its own PdfPCell with its own settings.
			table.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM); 
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(String.format("Page %d of", writer.getPageNumber()));
			// The same template object appears on every page; its content is written once at
			// close.
			PdfPCell cell = new PdfPCell(Image.getInstance(total));
			cell.setBorder(PdfPCell.BOTTOM); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			table.addCell(cell);
			int posX = 34;
			// Top-left corner of the header table, inside the 75pt top margin of an A4 page 842pt
			// high.
			int posY = 813;
			table.writeSelectedRows(0, -1, posX, posY, writer.getDirectContent());
	    }
	    catch(DocumentException de) {
	      throw new ExceptionConverter(de);
	    }
		
		try {
			table = new PdfPTable(2); // Footer
			int[] widths = {40, 10};
			table.setWidths(widths);
			table.setTotalWidth(527);
			table.setLockedWidth(true);
			table.getDefaultCell().setFixedHeight(18);
			table.getDefaultCell().setBorder(PdfPCell.TOP);
			table.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM); 
			table.addCell(new Phrase(translator.tryGet("report.footer.label.generated_by"), fontFooter));

			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			
			// Timestamp taken when each page ends, so pages of a long report can show different
			// times.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			table.addCell(new Phrase(dateFormat.format(new Date()), fontFooter));
			
			int posX = 34;
			// writeSelectedRows takes the top edge, so the 18pt footer row spans y=30 down to
			// y=12, below the 36pt bottom margin.
			int posY = 30;
			table.writeSelectedRows(0, -1, posX, posY, writer.getDirectContent());
		
	    }
	    catch(DocumentException de) {
	      throw new ExceptionConverter(de);
	    }
	}
	
	public static PdfPCell createImageCell(String path) throws DocumentException, IOException {
		Image img = Image.getInstance(path);
		PdfPCell cell = new PdfPCell(img, true);
		cell.setBorder(PdfPCell.BOTTOM); 
		return cell;
	}
	
	public void onCloseDocument(PdfWriter writer, Document document) {
		Font font = new Font(Font.FontFamily.HELVETICA, 17);
		// At close the writer's page number is one past the last page, so subtracting one gives
		// the total; a 4-page report draws 4 in every header.
		ColumnText.showTextAligned(total, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer.getPageNumber() - 1), font), 2, 2, 0);
	}
	
}
