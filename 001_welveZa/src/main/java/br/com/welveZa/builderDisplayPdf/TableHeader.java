/*
 * Page event for the PdfReport writer that draws a header and a footer on every page.
 * onOpenDocument creates a small template that stands for the total page count. Each onEndPage
 * places that template, still empty, in the header next to "Page N of", then draws a footer with a
 * translated label and the current time. onCloseDocument writes the final page count into the
 * template, so every earlier page shows the correct total.
 */
package br.com.welveZa.builderDisplayPdf;

import br.com.welveZa.common.vo.Translator;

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
import com.itextpdf.text.Rectangle;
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

public class TableHeader extends PdfPageEventHelper
{
    /**
     * Shared by all pages; it is drawn into each header before its content exists and is filled
     * only in onCloseDocument, which therefore must run after the pages are written.
     */
    PdfTemplate total;
    
    // if the header is an image
    public static String headerImg = "WelveZa.png";
    
    public void onOpenDocument(PdfWriter writer, Document document)
    {
        total = writer.getDirectContent().createTemplate(30, 16);
    }

    public void onEndPage(PdfWriter writer, Document document)
    {
    	Font fontFooter = FontFactory.getFont(FontFactory.HELVETICA, 8, BaseColor.BLACK);
    	Font fontLink = FontFactory.getFont(FontFactory.HELVETICA, 11, BaseColor.BLUE);
    	
        try
        {
            final float fontX = 34;
            
            // The relative widths 3:37:8:2 over 527 points give columns of 31.62, 389.74, 84.32
            // and 21.08 points: logo, name and link, page label, and total.
            PdfPTable table = new PdfPTable(4);
            int[] widths = {3, 37, 8, 2};
            
            table.setWidths(widths);
            table.setTotalWidth(527);
            table.setLockedWidth(true);
            int height = 18;
            table.getDefaultCell().setFixedHeight(height);
            table.getDefaultCell().setBorder(Rectangle.BOTTOM);
            
            // If the image cannot be loaded, an empty cell takes its place so the row still has
            // four cells.
            try
            {
            	table.addCell(TableHeader.createImageCell(headerImg));
            }
            catch(Exception ex)
            {
            	table.addCell("");
            }
            
            String link = "https://report-site.example/";
            Chunk headerChunk = new Chunk("WelveZa\n");
            headerChunk.setAnchor(link);
            Phrase phrase = new Phrase();
            phrase.add(headerChunk);
            headerChunk = new Chunk("https://report-site.example/", fontLink);
            headerChunk.setUnderline(0.1f, -2f);
            headerChunk.setAnchor(link);
            phrase.add(headerChunk);
            table.addCell(phrase);
            
            // These alignments are changed after the first two cells and affect only the cells
            // added later.
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(String.format("Page %d of", writer.getPageNumber()));
            PdfPCell cell = new PdfPCell(Image.getInstance(total));
            cell.setBorder(Rectangle.BOTTOM);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            table.addCell(cell);
            
            // Rows 0 to -1 means all rows. The table's top-left corner goes at x 34, y 813 on the
            // direct content, above the 75-point top margin, so it never overlaps body text.
            table.writeSelectedRows(0, -1, fontX, 813, writer.getDirectContent());
        }
        catch (DocumentException de)
        {
            throw new ExceptionConverter(de);
        }
        
        try
        {
        	final float fontX = 34;
            PdfPTable table = new PdfPTable(2);
	        int[] widths = {40, 10};
	        table.setWidths(widths);
	        table.setTotalWidth(527);
	        table.setLockedWidth(true);
	        table.getDefaultCell().setFixedHeight(18);
	        table.getDefaultCell().setBorder(Rectangle.TOP);
	        table.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM);
	        table.addCell(new Phrase(Translator.trans("report.footer.label.generated_by"), fontFooter));
	        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
	        // The format is built on each call, and the time is taken when each page ends, so
	        // pages of one report can show different times.
	        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        table.addCell(new Phrase(dateFormat.format(new Date()), fontFooter));
	        // The footer's top edge is at y 30, inside the 36-point bottom margin.
	        table.writeSelectedRows(0, -1, fontX, 30, writer.getDirectContent());
        }
        catch (DocumentException de)
        {
            throw new ExceptionConverter(de);
        }
    }

    /**
     * The image is scaled to fit the cell (the true flag). A missing or unreadable path throws,
     * which onEndPage catches.
     */
    public static PdfPCell createImageCell(String path) throws DocumentException, IOException
    {
        Image img = Image.getInstance(path);
        PdfPCell cell = new PdfPCell(img, true);
        cell.setBorder(Rectangle.BOTTOM);
        return cell;
    }
    
    /**
     * The writer's page number is one past the last page by the time the document closes, so a
     * 5-page report writes "5". The number is drawn at offset 2,2 inside the 30×16 template.
     */
    public void onCloseDocument(PdfWriter writer, Document document)
    {
        Font font = new Font(Font.FontFamily.HELVETICA, 17);
        
        ColumnText.showTextAligned(total, Element.ALIGN_LEFT,
        						   new Phrase(String.valueOf(writer.getPageNumber() - 1), font),
                                   2, 2, 0);
    }
}
