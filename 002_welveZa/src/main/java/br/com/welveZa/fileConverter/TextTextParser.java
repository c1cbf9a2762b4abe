/*
 * Reads a plain text file in the encoding that Util.detectEncoding reports for it; if that
 * detection throws IOException, the charset passed on to FileDAO stays null.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.util.Util;

import java.io.File;
import java.io.IOException;

public class TextTextParser extends TextParser {
  
  @Override
  public String getText (String fileName) throws CmtExceptionIO{
    String charset = null;
    File in = new File(fileName);
    
    try {
      charset = Util.detectEncoding(in);
    } catch (IOException e) {}
    
    return new FileDAO().getContentFile(fileName, charset);
  }
  
}
