/*
 * Turns a source file into a plain text file: getText supplies the content and is overridden by
 * subclasses, since here it returns null. convertToText drops NUL characters, rejects text that is
 * empty or has no word character, and writes the rest to the destination in the charset from
 * ConfigC.getCharset().
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.ConfigC;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParser
{

    public String getText(String fileName) throws CmtExceptionIO
    {
        return null;
    }

    public void convertToText(String sourceFileName, String destinyFileName) throws CmtExceptionIO
    {

        if ((sourceFileName == null) || (sourceFileName.isEmpty()) ||
                (destinyFileName == null) || (destinyFileName.isEmpty()))
        {
            // Missing or empty names return quietly, with no exception and no file written.
            return;
        }

        String text = null;
        String lettersAndNumbers = "\\w";

        // Pega o texto original
        try
        {
            text = getText(sourceFileName);
            // Any failure here, including a null result from getText, is rethrown as
            // CmtExceptionIO.
            text = text.replace("\0", ""); //retira os caracteres nulos
        }
        catch (Exception e)
        {
            throw new CmtExceptionIO("msg.could_not_read_the_file" + e.getMessage());
        }
        if ((text == null) || (text.isEmpty()))
        {
            throw new CmtExceptionIO("msg.the_file_is_empty");
        }


        // Valida Conteúdo
        Pattern p = Pattern.compile(lettersAndNumbers);
        Matcher m = p.matcher(text);
        // One match of a letter, digit or underscore is enough: "--a--" passes while "--**--" is
        // rejected.
        if (!m.find())
        {
            throw new CmtExceptionIO("msg.the_file_contains_only_symbols");
        }

        // Salva o texto para o arquivo destino no charset do sistema
        FileDAO fileDAO = new FileDAO();
        try
        {
            fileDAO.saveToFile(text, destinyFileName, ConfigC.getCharset());
        }
        catch (Exception e)
        {
            throw new CmtExceptionIO(e.getMessage());
        }

    }

}
