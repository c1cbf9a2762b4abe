/*
 * Reads a text file in its detected encoding for TextParser's conversion. When detection throws
 * IOException, the encoding from ConfigC.getEncoding() set just before it is used instead.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.util.Util;
import br.com.welveZa.common.vo.ConfigC;

import java.io.File;
import java.io.IOException;

public class TextTextParser extends TextParser
{

    @Override
    public String getText(String fileName) throws CmtExceptionIO
    {
        String charset = ConfigC.getEncoding();
        File in = new File(fileName);
        try
        {
            // Detecta o charset
            charset = Util.detectEncoding(in);
        }
        catch (IOException ex)
        {
            //Não faz nada
        }
        
        // Pega o texto original
        return new FileDAO().getContentFile(fileName, charset);
    }
}
