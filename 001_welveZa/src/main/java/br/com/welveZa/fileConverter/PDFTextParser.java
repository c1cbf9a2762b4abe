/*
 * Extracts the plain text of a PDF file for the converter. PDFBox loads the file, its text
 * stripper reads every page, and the document is closed whenever it was loaded. A read failure
 * becomes a CmtExceptionIO that carries a message key.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

/**
 * Parse the content of PDF files through PDFBox's text stripper.
 */
public class PDFTextParser extends TextParser {

    @Override
    public String getText(String fileName) throws CmtExceptionIO {

        // doc starts as null so the finally block can tell whether loading succeeded; when loading
        // fails there is nothing to close.
        PDDocument doc = null;
        try {
            doc = PDDocument.load(new File(fileName));
            return new PDFTextStripper().getText(doc);
        } catch (IOException ex) {
            throw new CmtExceptionIO("msg.could_not_read_the_file");
        } finally {
            // An IOException while closing is swallowed, so the text already returned, or the
            // exception already thrown, is kept.
            try {
                if (doc != null) {
                    doc.close();
                }
            } catch (IOException ex) {
            }
        }
    }

}
