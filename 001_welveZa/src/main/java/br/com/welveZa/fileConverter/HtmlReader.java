package br.com.welveZa.fileConverter;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtExceptionIO;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Parser callback that builds plain text. Paragraphs become line breaks, ol items are numbered, ul
 * items are bulleted, and each open list level adds 4 spaces of indent.
 */
public class HtmlReader extends HTMLEditorKit.ParserCallback {

    /**
     * counter is used only by "ol" entries to number their li items.
     */
    private static class IndexType {

        public String type;
        public int counter;

        public IndexType(String type) {
            this.type = type;
            counter = 0;
        }
    }

    private StringBuffer stringBuffer;
    private Stack<IndexType> indentStack;
    private HTML.Tag currentTag;
    /**
     * Lowercase names of tags whose text is dropped in handleText.
     */
    private HashMap<String, String> tagSemTexto;

    public HtmlReader() {
        stringBuffer = new StringBuffer();
        indentStack = new Stack<>();

        // tags que não podem ter texto
        tagSemTexto = new HashMap<>();
        tagSemTexto.put("html", "html");
        tagSemTexto.put("head", "head");
        tagSemTexto.put("style", "style");
        tagSemTexto.put("title", "title");
        tagSemTexto.put("script", "script");
        tagSemTexto.put("noscript", "noscript");
    }

    /**
     * Parses with a fresh HtmlReader, so this instance's buffer is not used. A null or empty path
     * returns null.
     */
    public String getText(String sourceFile) throws CmtExceptionIO {
        if (sourceFile == null || sourceFile.isEmpty()) {
            return null;
        }

        FileDAO fileDAO = new FileDAO();
        boolean isToreadInUtf8 = false;

        // primeiro tentar ler com ISO-8859-1
        String text = fileDAO.getContentFile(sourceFile, "ISO-8859-1");

        // se o html declarar charset utf-8, lê o arquivo novamente como utf-8
        text = text.replaceAll("CHARSET", "charset");
        text = text.replaceAll("UTF-8", "utf-8");
        // Only these exact spellings are detected after the all-caps replacements above. "charset
        // = utf-8" or "Charset=utf-8" keep ISO-8859-1.
        if (text.indexOf("charset=utf-8") != -1
                || text.indexOf("charset='utf-8") != -1
                || text.indexOf("charset=\"utf-8") != -1) {
            isToreadInUtf8 = true;
        }

        // The re-read replaces the text, so the case edits above only affected detection.
        if (isToreadInUtf8) {
            text = fileDAO.getContentFile(sourceFile, "UTF-8");
        }

        // retirar JS e CSS
        text = retiraJSeCSS(text);

        HtmlReader parser = new HtmlReader();
        Reader in = new StringReader(text);

        try {
            parser.parse(in);
        } catch (Exception e) {
            throw new CmtExceptionIO(e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ie) {
            }
        }

        return parser.getText();
    }

    /*
     * retira todos os "head", "script",  "style" e "noscript" de um html.
     */
    private static String retiraJSeCSS(String html) {
        if (html == null || html.isEmpty()) {
            return html;
        }

        // iniciar tudo em lowercase, pois não vamos guardar nenhum texto relativo a estas tags
        html = html.replaceAll("<HEAD", "<head");
        html = html.replaceAll("</HEAD", "</head");
        html = html.replaceAll("<SCRIPT", "<script");
        html = html.replaceAll("/SCRIPT>", "/script>");
        html = html.replaceAll("<STYLE", "<style");
        html = html.replaceAll("/STYLE>", "/style>");
        html = html.replaceAll("<NOSCRIPT", "<noscript");
        html = html.replaceAll("/NOSCRIPT>", "/noscript>");

        // removeTags matches case-sensitively, which is why the lowercase and all-caps forms were
        // unified first. Mixed case such as "<Script" is not removed here.
        html = removeTags(html, "<head", "/head>");
        html = removeTags(html, "<script", "/script>");
        html = removeTags(html, "<style", "/style>");
        html = removeTags(html, "<noscript", "/noscript>");

        return html;
    }

    // remove a tag do html
    private static String removeTags(String html, String tagStart, String tagEnd) {
        // get the first open tag
        int beginIndex = html.indexOf(tagStart);
        int endIndex;
        // An opening tag with no closing tag is kept and the search moves past it. Example:
        // "a<script>x</script>b" → "ab". Nested same-name tags end at the first close.
        while (beginIndex != -1) {
            endIndex = html.indexOf(tagEnd, beginIndex + 1);
            if (endIndex != -1) {
                html = html.substring(0, beginIndex) + html.substring(endIndex + tagEnd.length());
                // a following tag may now start at the same position
                beginIndex = html.indexOf(tagStart, beginIndex);
            } else {
                // check if there are more tags of the same style
                beginIndex = html.indexOf(tagStart, beginIndex + 1);
            }
        }

        return html;
    }

    private void parse(Reader in) throws IOException {
        // Passes true so the parser ignores charset meta tags; the String is already decoded.
        ParserDelegator delegator = new ParserDelegator();
        // the third parameter is TRUE to ignore charset directive
        delegator.parse(in, this, Boolean.TRUE);
    }

    @Override
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // Text is filtered by the most recent start tag; end tags do not change it.
        currentTag = t;
        if (t.toString().equals("p")) {
            // check if the last char is already a new line
            if (stringBuffer.length() > 0
                    && !stringBuffer.substring(stringBuffer.length() - 1).equals(System.lineSeparator())) {
                newLine();
            }

            // give a new line for the paragraph
            newLine();

        } else if (t.toString().equals("ol")) {
            indentStack.push(new IndexType("ol"));
            newLine();
        } else if (t.toString().equals("ul")) {
            indentStack.push(new IndexType("ul"));
            newLine();
        } else if (t.toString().equals("li")) {
            IndexType parent = (indentStack.size() > 0) ? indentStack.peek() : null;
            if (parent != null && parent.type.equals("ol")) {
                // Numbers are padded to 4 columns, e.g. "3." + 2 spaces. From 1000 on there is no
                // padding.
                String numberString = "" + (++parent.counter) + ".";
                stringBuffer.append(numberString);
                for (int i = 0; i < (4 - numberString.length()); ++i) {
                    stringBuffer.append(" ");
                }
            } else {
                stringBuffer.append("*   ");
            }
            // The li entry indents its contents one more level. Each end tag below pops once,
            // which assumes a matching start pushed an entry.
            indentStack.push(new IndexType("li"));
        } else if (t.toString().equals("dl")) {
            newLine();
        } else if (t.toString().equals("dt")) {
            newLine();
        } else if (t.toString().equals("dd")) {
            indentStack.push(new IndexType("dd"));
            newLine();
        }
    }

    /**
     * Adds a line separator unless the buffer is empty or already ends in two of them, then
     * indents 4 spaces per stack entry.
     */
    private void newLine() {
        String doubleBreakLine = System.lineSeparator() + System.lineSeparator();
        // don't let to leave more than 2 empty lines in sequence
        if (!stringBuffer.toString().isEmpty()
                && (stringBuffer.length() < 2
                || !stringBuffer.substring(stringBuffer.length() - 2).equals(doubleBreakLine))) {
            stringBuffer.append(System.lineSeparator());
        }
        for (IndexType indentStack1 : indentStack) {
            stringBuffer.append("    ");
        }
    }

    @Override
    public void handleEndTag(HTML.Tag t, int pos) {
        if (t.toString().equals("p")) {
            newLine();
        } else if (t.toString().equals("ol")) {
            indentStack.pop();
            newLine();
        } else if (t.toString().equals("ul")) {
            indentStack.pop();
            newLine();
        } else if (t.toString().equals("li")) {
            indentStack.pop();
            newLine();
        } else if (t.toString().equals("dd")) {
            indentStack.pop();
        }
    }

    @Override
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        if (t.toString().equals("br")) {
            newLine();
        }
    }

    @Override
    public void handleText(char[] textChar, int pos) {
        String text = new String(textChar);
        String lastCharSaved = "";

        // check if is needed to insert a white space
        if (!stringBuffer.toString().isEmpty()) {
            // get the last character added to the textFinal
            lastCharSaved = stringBuffer.substring(stringBuffer.length() - 1);
        }

        /*
         * tags como style e script não precisam ter o texto, pois não serão exibidos pelo navegador
         * texto não deve ser igual a " ", com este único espaço
         */
        if (text.isEmpty() || text.equals(" ") || tagSemTexto.containsKey(currentTag.toString().toLowerCase())) {
            // Text that is empty, a single space, or inside a tagSemTexto tag is dropped.
            return;
        }

        // insert space betweet the joined texts of the html
        if (!lastCharSaved.matches("\\s") && !text.substring(0, 1).matches("[\\s,.]")) {
            // Joins pieces with a space unless the buffer ends in whitespace or the text starts
            // with whitespace, comma or period, e.g. "foo"+"bar" → "foo bar", "foo"+", x" → "foo,
            // x". An empty buffer also gets the leading space.
            stringBuffer.append(" ");
        }

        stringBuffer.append(text);
    }

    private String getText() {
        return stringBuffer.toString();
    }
}
