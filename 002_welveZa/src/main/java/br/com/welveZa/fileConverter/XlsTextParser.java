/*
 * Extracts the text of a legacy binary Excel workbook with Apache POI, opening it as a POIFS
 * container for ExcelExtractor; a null or empty name returns null.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class XlsTextParser extends TextParser {
  
  @Override
  public String getText(String xlsFileName) throws CmtExceptionIO {
    
    if (xlsFileName == null || xlsFileName.isEmpty()){
      return null;
    }
    
    String text = "";
    
    try {
      POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(xlsFileName));
      ExcelExtractor extractor = new ExcelExtractor(fs);
      text = extractor.getText();
    } catch (IOException e) {
      throw new CmtExceptionIO("msg.could_not_read_the_file");
    }
    return text;
  }
  
}
