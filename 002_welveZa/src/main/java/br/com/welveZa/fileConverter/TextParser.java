/*
 * Serves as the base for format-specific parsers. Subclasses override getText, and convertToText
 * checks the extracted text and writes it to the target file in the given charset.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUnexpectedStop;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParser {
  
  /**
   * The base returns null, which convertToText reports as an unreadable file because removing NUL
   * characters fails on null.
   */
  public String getText(String fileName) throws CmtExceptionIO {
    return null;
  }
  
  public void convertToText (String sourceFileName, String destinyFileName, String charset) 
      throws CmtExceptionIO, CmtExceptionUnexpectedStop{
    
    if (sourceFileName == null || sourceFileName.isEmpty()
        || destinyFileName == null || destinyFileName.isEmpty()){
      // A null or empty source or target path writes nothing and raises nothing.
      return;
    }
    
    String text = null;
    String lettersAndNumbers = "\\w";
    
    try {
      text = getText(sourceFileName);
      text = text.replace("\0", "");
    }catch(Exception e){
      throw new CmtExceptionUnexpectedStop("msg.could_not_read_the_file");
    }
    
    if (text == null || text.isEmpty()){
      throw new CmtExceptionUnexpectedStop("msg.the_file_is_empty");
    }else{
      
      //Verify if contains only symbols
      Pattern p = Pattern.compile(lettersAndNumbers);
      Matcher m = p.matcher(text);
      // \w matches an ASCII letter, digit or underscore; text such as "-- !! ??" has none and is
      // rejected.
      if (!m.find()){
        throw new CmtExceptionUnexpectedStop("msg.the_file_contains_only_symbols");
      }
      
      FileDAO fileDAO = new FileDAO();
      try {
        fileDAO.saveToFile(text, destinyFileName, charset);
      } catch (Exception e) {
        throw new CmtExceptionIO(e.getMessage());
      }
    }
    
  }
  
}
