/*
 * Keeps a single process-wide translation table in a static field. changeTranslator loads it, and
 * trans looks text up in it, returning the text unchanged while no table is loaded.
 * changeVarsValue fills "%S" placeholders from left to right.
 */
package br.com.welveZa.common.vo;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;

public class Translator {
	
	private static PropertyValueC translator;
	
	public static void changeTranslator(String filename) throws Exception {
		PropertyValueDAO pvDAO = new PropertyValueDAO();

		// verifica se o arquivo existe antes de tentar ler
		if (!new FileDAO().isFile(filename)) {
			throw new Exception("O arquivo de tradução não existe: " + filename);
		}
		// tenta ler e capturar o erro, se houver

		try {
			// If loading throws, the previously loaded table is kept; a null result clears it, so
			// trans falls back to the untranslated text.
			translator = pvDAO.getPropertyValue(filename, ConfigC.getCharset(), false, true);
		} catch (Exception e) {
			throw new Exception("Erro ao carregar o arquivo de tradução: " + e.getMessage());
		}

		if (translator == null) {
			throw new Exception("Nenhum dado foi retornado ao carregar o arquivo de tradução");
		}
	}
	
	public static String trans(String text) {
		if(translator != null) {
			return translator.tryGet(text);
		} else {
			return text;
		}
	}
	
	public static String changeVarsValue(String text, String[] varsValues) {
		if (text != null && varsValues != null) {
			for (String varValue : varsValues) {
				// Escapes backslashes and dollar signs so replaceFirst inserts them literally. "%S
				// of %S" with ["3","5"] gives "3 of 5"; surplus values are ignored and surplus
				// placeholders remain.
				varValue = varValue.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$");
				text = text.replaceFirst("%S",  varValue);
			}
			
			return text;	
		} else {
			return text;
		}
		
	}

}
