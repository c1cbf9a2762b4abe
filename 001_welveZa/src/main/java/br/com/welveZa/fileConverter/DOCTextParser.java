package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * Parse the content of DOC files.
 */
public class DOCTextParser extends TextParser {

    /**
     * Paragraphs are joined with no separator added. An IOException becomes CmtExceptionIO
     * carrying a message key.
     */
    @Override
    public String getText(String fileName) throws CmtExceptionIO {

        StringBuilder text = new StringBuilder();
        File docFile = new File(fileName);
        WordExtractor wordExtract = null;
        try {
            FileInputStream finStream;
            finStream = new FileInputStream(docFile.getAbsolutePath());
            try {
                HWPFDocument doc = new HWPFDocument(finStream);
                wordExtract = new WordExtractor(doc);
            } finally {
                // The stream is closed once the document is built or fails to build; the
                // paragraph text is read afterwards from the extractor.
                finStream.close();
            }
        } catch (IOException ex) {
            throw new CmtExceptionIO("msg.could_not_read_the_file");
        }

        String[] dataArray = wordExtract.getParagraphText();
        for (String dataArray1 : dataArray) {
            text.append(dataArray1);
        }

        return text.toString();
    }

}
