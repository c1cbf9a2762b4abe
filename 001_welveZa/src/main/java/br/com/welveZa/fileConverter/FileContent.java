/*
 * Decides which of ten document formats a file holds, first from its extension and, when that
 * gives nothing, by reading its text lines. The extension check maps several server-page and
 * HTML-like extensions onto HTML. The content check reads line by line for a PDF signature, an
 * HTML doctype, or HTML tags seen in an expected order, so content alone can only give PDF or
 * HTML. Null means unknown, and identifyContentType wraps any failure in CmtExceptionIO.
 */
package br.com.welveZa.fileConverter;

import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.ConfigC;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to identify the content of a file.
 */
public class FileContent {

    /**
     * FileConverter picks one parser for each of these ten constants.
     */
    public static enum ContentType {
        TXT, PDF, DOC, DOCX, RTF, HTML, PPT, PPTX, XLS, XLSX
    }

    /**
     * Identify the type of a file.
     *
     * @param fileLocation Location of the file to be identified.
     * @return A ContentType representing the type.
     * @throws br.com.welveZa.common.exception.CmtExceptionIO
     */
    public static ContentType identifyContentType(String fileLocation) throws CmtExceptionIO {
        try {
            ContentType contentType = identifyContentTypeByExtension(fileLocation);

            // se não souber o tipo, verifica pelo conteúdo do arquivo (leitura)
            if (contentType == null) {
                // Reached only when the extension gives null; opening or reading the file may
                // throw, which is wrapped below.
                contentType = identifyContentTypeByFileContent(fileLocation);
            }

            return contentType;
        } catch (Exception e) {
            // Wraps every exception, including CmtExceptionIO, into a new CmtExceptionIO with the
            // original message appended.
            throw new CmtExceptionIO("Erro ao tentar identificar o tipo do conteúdo do arquivo: " + e.getMessage());
        }
    }

    /**
     * Identify the type of a file by the extension.
     *
     * @param fileLocation Location of the file to be identified.
     * @return A ContentType representing the type.
     * @throws br.com.welveZa.common.exception.CmtExceptionIO
     */
    public static ContentType identifyContentTypeByExtension(String fileLocation) throws CmtExceptionIO {
        if (fileLocation == null || fileLocation.isEmpty()) {
            return null;
        }

        // Stays null for any extension the switch does not list.
        ContentType contentType = null;

        /*
         * Extensions for HTML files
         */
        HashMap<String, String> extensionsHtml = new HashMap<>();
        extensionsHtml.put("html", "true");
        extensionsHtml.put("htm", "true");
        extensionsHtml.put("ht", "true");
        extensionsHtml.put("asp", "true");
        extensionsHtml.put("aspx", "true");
        extensionsHtml.put("php", "true");
        extensionsHtml.put("jsp", "true");
        extensionsHtml.put("jhtm", "true");
        extensionsHtml.put("j", "true");
        extensionsHtml.put("shtml", "true");

        // With no dot, lastIndexOf gives -1 and the whole path becomes the extension, so "README"
        // yields null; "Page.PHP" yields "php", which maps to HTML.
        int index = fileLocation.lastIndexOf(".");
        String extension = fileLocation.substring(index + 1).toLowerCase();
        // analisa tipos de extensão equivalentes
        if (extensionsHtml.get(extension) != null) {
            extension = "html";
        }

        // Extensions with no case leave contentType null, which sends identifyContentType on to
        // the content check.
        switch (extension) {
            case "txt":
                contentType = ContentType.TXT;
                break;
            case "pdf":
                contentType = ContentType.PDF;
                break;
            case "doc":
                contentType = ContentType.DOC;
                break;
            case "docx":
                contentType = ContentType.DOCX;
                break;
            case "rtf":
                contentType = ContentType.RTF;
                break;
            case "html":
                contentType = ContentType.HTML;
                break;
            case "ppt":
                contentType = ContentType.PPT;
                break;
            case "pptx":
                contentType = ContentType.PPTX;
                break;
            case "xls":
                contentType = ContentType.XLS;
                break;
            case "xlsx":
                contentType = ContentType.XLSX;
                break;
        }

        return contentType;
    }

    /**
     * Identify the HTML type of a file by the content.
     *
     * @param fileLocation Location of the file to be identified.
     * @return A ContentType representing the type.
     * @throws java.lang.Exception
     */
    private static ContentType identifyContentTypeByFileContent(String fileLocation) throws Exception {
        ContentType contentType = null;

        FileInputStream stream = new FileInputStream(fileLocation);
        // The charset comes from ConfigC; the PDF check below compares the raw line before any
        // lowercasing.
        InputStreamReader streamReader = new InputStreamReader(stream, ConfigC.getEncoding());
        BufferedReader reader = new BufferedReader(streamReader);

        String line;
        int countLine = 0;
        boolean lineHasTag;
        // Holds the first line number on which each tag was seen, where 0 means not seen yet.
        HashMap<String, Integer> tagsPosition = new HashMap<>();
        tagsPosition.put("<html", 0);
        tagsPosition.put("<head", 0);
        tagsPosition.put("<body", 0);
        tagsPosition.put("</html", 0);
        tagsPosition.put("</body", 0);
        tagsPosition.put("<meta", 0);
        tagsPosition.put("<table", 0);
        tagsPosition.put("<td", 0);

        while ((line = reader.readLine()) != null) {
            lineHasTag = false;
            countLine++;
            // The PDF signature counts only on the first line and is matched case-sensitively.
            if (countLine == 1 && line.startsWith("%PDF-")) {
                contentType = ContentType.PDF;
                break;
            }

            line = line.toLowerCase();
            // Also first line only, after lowercasing, so "<!DOCTYPE HTML" matches.
            if (countLine == 1 && line.startsWith("<!doctype html")) {
                contentType = ContentType.HTML;
                break;
            }

            for (Map.Entry<String, Integer> entry : tagsPosition.entrySet()) {
                String tag = entry.getKey();
                Integer position = entry.getValue();
                // Each tag is recorded only once, at its first occurrence, by a plain substring
                // match anywhere in the line.
                if (position == 0 && line.contains(tag)) {
                    lineHasTag = true;
                    tagsPosition.put(tag, countLine);
                }
            }

            // The order test runs only when this line recorded a new tag.
            if (lineHasTag) {
                if (isHtmlFileByTags(tagsPosition)) {
                    contentType = ContentType.HTML;
                    break;
                }
            }

        }

        try {
            reader.close();
            streamReader.close();
            stream.close();
        } catch (IOException ex) {
        }

        return contentType;
    }

    private static boolean isHtmlFileByTags(HashMap<String, Integer> tagsPosition) {
        if (tagsPosition.get("<html") > 0 && tagsPosition.get("<html") <= tagsPosition.get("<head")
                || tagsPosition.get("<head") > 0 && tagsPosition.get("<head") <= tagsPosition.get("<body")
                || tagsPosition.get("</body") > 0 && tagsPosition.get("</body") <= tagsPosition.get("</html")
                || tagsPosition.get("<meta") > 0 && tagsPosition.get("<meta") <= tagsPosition.get("</html")
                || tagsPosition.get("<table") > 0 && tagsPosition.get("<table") <= tagsPosition.get("<td")) {
            return true;
        }

        return false;
    }

}
