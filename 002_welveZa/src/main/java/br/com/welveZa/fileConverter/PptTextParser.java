/*
 * Extracts the text of a legacy binary PowerPoint file with Apache POI, reading it as a POIFS
 * container and passing that to PowerPointExtractor; a null or empty name returns null.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hslf.extractor.PowerPointExtractor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class PptTextParser extends TextParser {
  
  @Override
  public String getText(String pptFileName) throws CmtExceptionIO {
    
    if ((pptFileName == null) || pptFileName.isEmpty()){
      return null;
    }
    String text = "";
    
    try {
      POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(pptFileName));
      PowerPointExtractor extractor = new PowerPointExtractor(fs);
      text = extractor.getText();
    } catch (IOException e) {
      throw new CmtExceptionIO("Could not read the file. \nErro: "+e.getMessage());
    }
    return text;
  }
  
}
