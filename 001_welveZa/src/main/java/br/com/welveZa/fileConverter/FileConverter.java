/*
 * Converts a file to plain text by choosing a TextParser subclass from the given content type and
 * having it write the text to the destination file. It reports success by whether that file exists
 * afterwards.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.Translator;

/**
 * Convert files to text
 */
public class FileConverter {

    /**
     * Null arguments throw before any parser is created; a null type gets the "could not identify"
     * message because FileContent returns null for unknown files.
     */
    public boolean convertFileToTxt(String sourceFileName, String destFileName, FileContent.ContentType filecontentType) throws Exception {
        if (sourceFileName == null) {
            throw new CmtException("sourceFileName cannot be null in FileConverter.convertFileToTxt()");
        }
        if (destFileName == null) {
            throw new CmtException("destFileName cannot be null in FileConverter.convertFileToTxt()");
        }
        if (filecontentType == null) {
            throw new CmtExceptionIO("Could not identify the file type.");
        }

        TextParser parser;
        switch (filecontentType) {
            case TXT:
                parser = new TextTextParser();
                break;
            case PDF:
                parser = new PDFTextParser();
                break;
            case DOC:
                parser = new DOCTextParser();
                break;
            case DOCX:
                parser = new DocxTextParser();
                break;
            case RTF:
                parser = new RtfTextParser();
                break;
            case HTML:
                parser = new HtmlTextParser();
                break;
            case PPT:
                parser = new PptTextParser();
                break;
            case PPTX:
                parser = new PptxTextParser();
                break;
            case XLS:
                parser = new XlsTextParser();
                break;
            case XLSX:
                parser = new XlsxTextParser();
                break;
            default:
                // Not reached for the ten current constants; it applies only to a constant that
                // has no case above.
                throw new CmtExceptionIO(Translator.trans("extension_not_supported"));
        }

        // Any exception from the parser propagates unchanged to the caller.
        parser.convertToText(sourceFileName, destFileName);

        // check if the destination file was created
        return new FileDAO().fileExists(destFileName);
    }

}
