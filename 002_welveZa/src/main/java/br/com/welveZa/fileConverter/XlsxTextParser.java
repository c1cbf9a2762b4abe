package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import org.apache.poi.xssf.extractor.XSSFEventBasedExcelExtractor;

/**
 * Reads .xlsx workbooks through POI's event-based extractor.
 */
public class XlsxTextParser extends TextParser {
  
  @Override
  public String getText(String fileName) throws CmtExceptionIO {
    XSSFEventBasedExcelExtractor ext;
    
    if (fileName == null || fileName.isEmpty()){
      return null;
    }
    
    try{
      ext = new XSSFEventBasedExcelExtractor(fileName);
    }catch(Exception e){
      throw new CmtExceptionIO(e.getMessage());
    }

    // Runtime exceptions from getText are not wrapped here, and convertToText catches them.
    try{
      return ext.getText();
    }finally{
      // revert, not close: closing a package opened from a path writes it back to the file
      ext.getPackage().revert();
    }
  }
  
}
