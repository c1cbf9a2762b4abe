/*
 * Extracts the plain text of an RTF file. Swing's RTFEditorKit reads it into an empty styled
 * document, and the document's whole text comes back without formatting. Any failure, parse errors
 * included, becomes a CmtExceptionIO with a message key.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Parse the content of RTF files through the RTF kit of javax.swing.
 */
public class RtfTextParser extends TextParser {

    @Override
    public String getText(String fileName) throws CmtExceptionIO {

        DefaultStyledDocument doc = new DefaultStyledDocument();
        // try-with-resources closes the stream whether reading succeeds or throws.
        try (InputStream in = new FileInputStream(fileName)) {
            new RTFEditorKit().read(in, doc, 0);
            // Offset 0 and the full length take every character the kit inserted.
            return doc.getText(0, doc.getLength());
        } catch (Exception ex) {
            throw new CmtExceptionIO("msg.could_not_read_the_file");
        }
    }

}
