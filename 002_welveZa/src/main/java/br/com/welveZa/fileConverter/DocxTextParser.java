/*
 * Extracts all text of a .docx document with Apache POI's XWPF extractor, and returns null for a
 * null or empty name without reading anything.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class DocxTextParser extends TextParser {
  
  @Override
  public String getText(String docxFileName) throws CmtExceptionIO {
    
    if (docxFileName == null || docxFileName.isEmpty()){
      return null;
    }
    String text = "";
    InputStream arquivoCarregado = null;
    try {
      arquivoCarregado = new FileInputStream(new File(docxFileName));
      XWPFDocument word = new XWPFDocument(arquivoCarregado);
      XWPFWordExtractor extractor = new XWPFWordExtractor(word);
      text = extractor.getText();
    } catch (FileNotFoundException e) {
      throw new CmtExceptionIO(e.getMessage());
    } catch (IOException e) {
      throw new CmtExceptionIO(e.getMessage());
    } finally {
      // This runs on success and failure alike; the stream stays null when opening the file
      // failed, so there is nothing to close.
      if (arquivoCarregado != null) {
        try {
          arquivoCarregado.close();
        } catch (IOException e) {
          // nothing more to release
        }
      }
    }
    return text;
  }
  
}
