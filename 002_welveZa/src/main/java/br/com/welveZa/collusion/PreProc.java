/*
 * Splits text into words made of allowed characters, drops stop words, and returns the rest as
 * Word objects in text order. Each kept Word carries in its piece-before all text since the
 * previous kept word, including delimiters and skipped stop words, so joining piece-before and
 * word over the list rebuilds the text up to the last kept word.
 */
package br.com.welveZa.collusion;

import br.com.welveZa.builderDisplay2.Word;

import java.util.ArrayList;
import java.util.HashMap;

public class PreProc {

    public static ArrayList process(String texto, HashMap<String, Integer> stopWords, String stringCaracteresValidos) {

        HashMap caracteresValidos = carregaMapaDeCaracteresValidos(stringCaracteresValidos);

        ArrayList words = new ArrayList();
        String variavelAuxiliar = "";
        String variavelAuxiliarMinuscula = "";
        String pedacoAntes = "";
        String caractere = "";
        String caractereMinusculo = "";
        int index = 0;

        //Formato do texto.
        texto = texto + " ";

        while (true) {
            pedacoAntes += variavelAuxiliar + caractere;
            variavelAuxiliar = "";
            caractere = "" + texto.charAt(index++);
            caractereMinusculo = caractere.toLowerCase();

            // Characters are looked up in lowercase, so the allowed set needs only lowercase
            // letters, while the token keeps its original case.
            while( caracteresValidos.containsKey(caractereMinusculo)  && index < texto.length()){
                variavelAuxiliar += caractere;
                caractere = "" + texto.charAt(index++);
                caractereMinusculo = caractere.toLowerCase();
            }

            variavelAuxiliarMinuscula = variavelAuxiliar.toLowerCase();
            if( caracteresValidos.containsKey(caractereMinusculo)  && stopWords.containsKey(variavelAuxiliarMinuscula)  ){
                continue;
            }
            // For "a cat" with stop word "a", "a" is rejected here, then "cat" is kept with
            // piece-before "a " because the rejected token and its delimiter were added to
            // pedacoAntes.
            if( !variavelAuxiliar.isEmpty() && !stopWords.containsKey(variavelAuxiliarMinuscula)  && caracteresValidos.containsKey(variavelAuxiliarMinuscula.substring(0, 1))){
                Word word = new Word();

                word.setPieceBefore(pedacoAntes);
                word.setWord(variavelAuxiliar);
                word.setPieceAfter("");
                word.setEqualWord(false);
                word.setEqualChunks("");

                words.add(word);
                pedacoAntes = "";
                variavelAuxiliar = "";
            }

            if (index >= texto.length()) {
                return words;
            }
        }
    }

    private static HashMap carregaMapaDeCaracteresValidos(String stringCaracteresValidos) {
        HashMap validChars = new HashMap<>();
        String[] caracteres = stringCaracteresValidos.split("");
        for (String caractere : caracteres) {
            validChars.put(caractere, 1);
        }

        return validChars;
    }
}
