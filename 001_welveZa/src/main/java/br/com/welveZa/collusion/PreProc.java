/*
 * Splits text into Word objects using a per-language alphabet of valid characters and drops stop
 * words. carregaMapaDeCaracteresValidos must load the alphabet first: the map starts empty, and
 * with no valid characters process finds no words. Characters outside the alphabet, and any
 * skipped stop words, are kept as the piece before the next word. getOnlyText joins just the word
 * texts back together with spaces.
 */
package br.com.welveZa.collusion;

import br.com.welveZa.builderDisplay2.Word;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.exception.CmtException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreProc {

    /**
     * Keys are single-character strings from the alphabet; only containsKey is ever checked, so
     * the values play no role.
     */
    private HashMap validChars;

    /**
     * Construtor default
     *
     */
    public PreProc() {
        this.validChars = new HashMap();
    }

    /**
     * Leitura e separação em palavras do texto 'texto' passado como parâmetro.<br>
     * Os caracteres não definidos no Alfabeto que precedem uma palavra são guardados como o pedaço anterior dela.
     * 
     * @param texto - texto a ser separado
     * @param stopWords - palavras que devem ser ignoradas
     * @return objeto do tipo <code>ArrayList</code> com as palavras geradas, sendo cada palavra
     * um objeto do tipo Word, ou seja, todas as palavras desnecessarias ja foram retiradas
     */
    public ArrayList<Word> process (String texto, HashMap<String, Integer> stopWords) {
        ArrayList<Word> words = new ArrayList<Word>();
        String variavelAuxiliar = "", variavelAuxiliarMinuscula = "", pedacoAntes = "", caractere = "", caractereMinusculo = "";
        int index = 0;
        // The appended space ends the last word when space is outside the alphabet, so that word
        // needs no special case after the loop.
        texto += " ";
        while (true) { // Laço infinito
            // Text that was read but not turned into a word moves into the piece before the next
            // word; this covers a skipped stop word and the character that ended it. Trace with
            // stop word "the" and text "the cat": the first pass reads "the" and drops it, and the
            // second adds "the " here and emits "cat" with that piece.
            pedacoAntes += variavelAuxiliar + caractere;
            variavelAuxiliar = "";
            caractere = ""+texto.charAt (index++);
            caractereMinusculo = caractere.toLowerCase ();
            // Characters are tested in lower case, so "A" counts when "a" is in the alphabet, but
            // an upper-case alphabet entry never matches.
            while (validChars.containsKey (caractereMinusculo) && index < texto.length ()) {
                variavelAuxiliar += caractere;
                caractere = ""+texto.charAt (index++);
                caractereMinusculo = caractere.toLowerCase ();
            }
            variavelAuxiliarMinuscula = variavelAuxiliar.toLowerCase ();

            if (validChars.containsKey (caractereMinusculo) && stopWords.containsKey(variavelAuxiliarMinuscula)) {
                continue;
            }
            else {
                // A word is kept only when it is non-empty and its lower-case form is not a stop
                // word, so stopWords needs lower-case keys and must not be null.
                if (!variavelAuxiliar.isEmpty() && !stopWords.containsKey(variavelAuxiliarMinuscula) && validChars.containsKey(variavelAuxiliarMinuscula.substring(0, 1))) {
                    Word word = new Word();
                    word.setPieceBefore(pedacoAntes);
                    word.setWord(variavelAuxiliar);
                    // Following characters are never attached here; they become the next word's
                    // piece before instead.
                    word.setPieceAfter("");
                    word.setEqualWord (false);
                    words.add(word);
                    pedacoAntes = "";
                    variavelAuxiliar = "";
                }
            }
            if (index >= texto.length ()) {
                break;
            }
        }
        return  words;
    }

    public void carregaMapaDeCaracteresValidos (String languageFileName) throws CmtException {
        // The map is replaced before loading, so a failed load leaves it empty rather than holding
        // the previous alphabet.
        validChars = new HashMap();
        String stringCaracteresValidos = null;
        try {
            HashMap<String, String> pvAux = new PropertyValueDAO().getHashMapFromTag(languageFileName, "[start alphabet]", "[stop alphabet]");
            // The alphabet is the key of the first entry between the two tags. An empty section
            // makes next() throw, which is reported as CmtException, and with several entries
            // HashMap order decides which one is used.
            stringCaracteresValidos = pvAux.entrySet().iterator().next().getKey();
        }
        catch (Exception ex) {
            throw new CmtException("ERRO in CreatorDisplay (Could not load alphabet): "+ex.getMessage());
        }
        if (stringCaracteresValidos == null || stringCaracteresValidos.isEmpty()) {
            throw new CmtException ("ERRO in CreatorDisplay: The alphabet was not found. Its value is null");
        }
        else {
            // split("") yields one string per character, e.g. "abc" gives the keys "a", "b" and
            // "c".
            String[] caracteres = stringCaracteresValidos.split("");
            for (String caractere : caracteres) {
                validChars.put(caractere, 1);
            }
        }
    }

    /**
     * Returns null for null, an empty string for an empty list, and otherwise the word texts
     * joined by single spaces, with the pieces before and after dropped.
     */
    public String getOnlyText(ArrayList<Word> textWords) {
        if (textWords == null)
            return null;
        String text = "";
        for (Word word : textWords) {
            text += (text.isEmpty()?"":" ")+word.getWord();
        }
        return text;
    }

}
