/*
 * Extracts the text of a .pptx presentation with Apache POI's XSLF extractor, and returns null for
 * a null or empty name.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.xslf.extractor.XSLFPowerPointExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;

public class PptxTextParser extends TextParser {
  
  @Override
  public String getText(String fileName) throws CmtExceptionIO {
    
    if (fileName == null || fileName.isEmpty()){
      return null;
    }
    
    String text = "";
    FileDAO fileDAO = new FileDAO();
   
    // A missing file is reported with its own message before any parsing is tried.
    if (!fileDAO.fileExists(fileName)){
      throw new CmtExceptionIO("The file does not exist.");
    }
    
    try {
      File f = new File(fileName);
      text = new XSLFPowerPointExtractor(new XMLSlideShow(new FileInputStream(f))).getText();
    } catch (Exception e) {
      throw new CmtExceptionIO("Could not read the file. \nErro: "+e.getMessage());
    }
    return text;
  }
  
}
