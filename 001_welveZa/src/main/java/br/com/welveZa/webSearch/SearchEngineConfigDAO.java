package br.com.welveZa.webSearch;

import br.com.welveZa.common.exception.CmtExceptionIO;

import java.util.ArrayList;

public class SearchEngineConfigDAO {

	/**
	 * Records are joined by a tab and fields by a single space, so an engine name containing
	 * either breaks the nine-field parse.
	 */
	protected static final String lineSeparator = "\t";
	protected static final String separator = " ";

	/**
	 * Gera uma string contendo o resultado das searchEngineConfigs. Se o
	 * searchEngineConfigs for null, o método retorna null. A string resultado no
	 * formato: {engine_name} s {numberOfSuccess} e {numberOfError} n
	 * {numberOfNoResult} \t {engine_name} s {numberOfSuccess} e {numberOfError} n
	 * {numberOfNoResult}...
	 */
	public static String searchEngineConfigToText(ArrayList<SearchEngineConfig> searchEngineConfigs) {
		if (searchEngineConfigs == null)
			return null;

		String text = "";
		for (SearchEngineConfig searchEngineConfig : searchEngineConfigs) {
			// E.g. two engines give "g s 3 e 1 n 0" and "b s 0 e 0 n 2" joined by a tab.
			text += (text.isEmpty() ? "" : lineSeparator) + searchEngineConfig.getName() + separator + "s" + separator
					+ searchEngineConfig.getNumberOfSuccess() + separator + "e" + separator
					+ searchEngineConfig.getNumberOfError() + separator + "n" + separator
					+ searchEngineConfig.getNumberOfNoResult();
		}
		return text;
	}

	/**
	 * Lê o conteúdo da string text, no formato {engine_name} s {numberOfSuccess} e
	 * {numberOfError} n {numberOfNoResult} ste {sleepTimeExtra}, linhas separadas
	 * por \t. Para cada engine de enginesList com o mesmo nome, define o
	 * sleepTimeExtra e reporta os erros lidos.
	 */
	public static void incSearchEngineConfigsReportFromText(String text, ArrayList<SearchEngineConfig> enginesList)
			throws CmtExceptionIO {
		if (text == null || enginesList == null)
			return;

		// An empty text yields one empty line, which fails the nine-field check and throws.
		String[] lines = text.split(lineSeparator);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String[] pieces = line.split(separator);

			if (pieces.length != 9 || pieces[1].equals("s") == false || pieces[3].equals("e") == false
					|| pieces[5].equals("n") == false || pieces[7].equals("ste") == false)
				throw new CmtExceptionIO("Linha inconsistente em incSearchEngineConfigsReportFromText: " + line);

			String engineName = pieces[0];
			int numberOfError = 0;
			int sleepTimeExtra = 0;

			try {
				// The s and n values are parsed only to validate them. Their values are not used.
				Integer.parseInt(pieces[2]);
			} catch (Exception e) {
				throw new CmtExceptionIO(
						"Não foi possível ler numberOfSuccess em incSearchEngineConfigsReportFromText, valor de 's'. "
								+ line);
			}

			try {
				numberOfError = Integer.parseInt(pieces[4]);
			} catch (Exception e) {
				throw new CmtExceptionIO(
						"Não foi possível ler numberOfError em incSearchEngineConfigsReportFromText, valor de 'e'. "
								+ line);
			}

			try {
				Integer.parseInt(pieces[6]);
			} catch (Exception e) {
				throw new CmtExceptionIO(
						"Não foi possível ler numberOfNoResult em incSearchEngineConfigsReportFromText, valor de 'n'. "
								+ line);
			}

			try {
				sleepTimeExtra = Integer.parseInt(pieces[8]);
			} catch (Exception e) {
				throw new CmtExceptionIO(
						"Não foi possível ler sleepTimeExtra em incSearchEngineConfigsReportFromText, valor de 'ste'. "
								+ line);
			}

			// Only the first engine with a matching name is updated. Names not in enginesList are
			// skipped.
			for (SearchEngineConfig searchEngineConfig : enginesList) {
				if (searchEngineConfig.getName().equals(engineName) == false)
					continue;

				// The extra is set first, then raised once per error. E.g. ste 2 with e 2 gives 2,
				// then 4, then 8. Any error also leaves the engine unavailable.
				searchEngineConfig.setSleepTimeExtra(sleepTimeExtra);

				// Cada erro é reportado, o que também aumenta o sleepTimeExtra.
				for (int ii = 1; ii <= numberOfError; ii++)
					searchEngineConfig.reportSearchEngineError();

				break;
			}

		}
	}
}
