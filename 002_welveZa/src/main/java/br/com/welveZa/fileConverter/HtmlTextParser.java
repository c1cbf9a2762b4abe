/*
 * Extracts text from an HTML-like file by handing its path to HtmlReader; a null or empty path
 * yields null without reading.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;

public class HtmlTextParser extends TextParser {
  
  @Override
  public String getText(String sourceFile) throws CmtExceptionIO {
    if (sourceFile == null || sourceFile.isEmpty()){
      return null;
    }
    HtmlReader reader = new HtmlReader();
    String text = reader.getText(sourceFile);
    return text;
  }
  
}
