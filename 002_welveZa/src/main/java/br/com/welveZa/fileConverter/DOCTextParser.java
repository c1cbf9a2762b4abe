/*
 * Extracts the text of a legacy binary Word document with Apache POI's HWPF reader. Any
 * IOException while opening it becomes CmtExceptionIO with a message key.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

public class DOCTextParser extends TextParser {
  
  @Override
  public String getText(String fileName) throws CmtExceptionIO {
    String text = "";
    File docFile = new File(fileName);
    WordExtractor wordExtract = null;
    
    try (FileInputStream finStream = new FileInputStream(docFile.getAbsolutePath())) {
      HWPFDocument doc = new HWPFDocument(finStream);
      wordExtract = new WordExtractor(doc);
      finStream.close();
    } catch (IOException e) {
      throw new CmtExceptionIO("msg.could_not_read_the_file");
    }
    
    // Paragraph strings are joined in order, with nothing added between them.
    String[] dataArray = wordExtract.getParagraphText();
    for (String paragraph : dataArray) {
      text += paragraph;
    }
    
    return text;
  }
  

}
