/*
 * Prints to standard error the charset guessed for the bytes of four sample URL strings. main
 * builds each byte array and hands it to guessEncoding, which runs a juniversalchardet
 * UniversalDetector over the bytes and falls back to UTF-8 when no guess is made.
 */
package br.com.welveZa.teste;

import org.mozilla.universalchardet.UniversalDetector;

public class Teste2 {
	
	 public static void main(String[] args) {
		 
		 byte bytes[];
		 
		 
		 // getBytes() without a charset encodes with the platform default, so the bytes tested,
		 // and possibly the guess, change with the JVM's default encoding.
		 bytes = "http://www.trabalhosfeitos.com/topicos/automa\u00c3\u0192\u00c2\u00a7\u00c3\u0192\u00c2\u00a3o-residencial-internet-das-coisas/0".getBytes();
		 
		 System.err.println("charset: "+guessEncoding(bytes));
		 
		 bytes = "https://universobh.files.wordpress.com/2014/02/curso-de-processo-penal-fernando-capez.pdf".getBytes();
		 
		 System.err.println("charset: "+guessEncoding(bytes));
		 
		 bytes = "http://www.trabalhosfeitos.com/ensaios/Invers\u00E3o-De-Dados-Geof\u00EDsicos-e-Interpreta\u00E7\u00E3o/45551944.html".getBytes();
		 
		 System.err.println("charset: "+guessEncoding(bytes));
		 
		 bytes = "http://www.trabalhosfeitos.com/ensaios/Invers\u00c3\u0192\u00c2\u00a3o-De-Dados-Geof\u00c3\u0192\u00c2\u00adsicos-e-Interpreta\u00c3\u0192\u00c2\u00a7\u00c3\u0192\u00c2\u00a3o/45551944.html".getBytes();
		 
		 System.err.println("charset: "+guessEncoding(bytes));
		 
		 
		 
	 }
	 
	 public static String guessEncoding(byte[] bytes) {
        String DEFAULT_ENCODING = "UTF-8";
        UniversalDetector detector = new UniversalDetector(null);
        // The whole array goes in one handleData call, and dataEnd must follow so the detector
        // settles on a result before getDetectedCharset, which returns null when it has none.
        detector.handleData(bytes, 0, bytes.length);
        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        detector.reset();
        if (encoding == null) {
        	encoding = DEFAULT_ENCODING;
        }
        return encoding;
    }

}
