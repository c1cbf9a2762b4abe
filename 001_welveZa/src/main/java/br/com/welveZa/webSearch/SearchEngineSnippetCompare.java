package br.com.welveZa.webSearch;

import java.util.Comparator;

/**
 * Sorts ascending on each key for one engine. A candidate without that engine's result counts as
 * all zeros, so it sorts ahead of candidates with positive values.
 */
class SearchEngineSnippetCompare implements Comparator<UrlCandidate> {

	private final String engineName;

	public SearchEngineSnippetCompare(String engineName) {
		this.engineName = engineName;
	}

	/*
	 * Compara pelo resultado do engine: número de links na busca, número de
	 * palavras em negrito, distância entre as palavras em negrito e frequência,
	 * nesta ordem. Sem resultado do engine, o valor considerado é 0.
	 */
	@Override
	public int compare(UrlCandidate u1, UrlCandidate u2) {
		int answer = 0;
		SearchResultInfo searchResultInfo1 = u1.getSearchResultInfos().get(engineName);
		SearchResultInfo searchResultInfo2 = u2.getSearchResultInfos().get(engineName);

		// Menor número de links na busca primeiro.
		answer = (searchResultInfo1 == null ? 0 : searchResultInfo1.getNumberOfLinksInSearch())
				- (searchResultInfo2 == null ? 0 : searchResultInfo2.getNumberOfLinksInSearch());

		// Desempate pelo número de palavras em negrito.
		if (answer == 0)
			answer = (searchResultInfo1 == null ? 0 : searchResultInfo1.getNumberOfWordsInBold())
					- (searchResultInfo2 == null ? 0 : searchResultInfo2.getNumberOfWordsInBold());

		// Desempate pela distância entre as palavras em negrito.
		if (answer == 0)
			answer = (searchResultInfo1 == null ? 0 : searchResultInfo1.getSizeBetweenWordsInBold())
					- (searchResultInfo2 == null ? 0 : searchResultInfo2.getSizeBetweenWordsInBold());

		// Desempate pela frequência.
		if (answer == 0)
			answer = (searchResultInfo1 == null ? 0 : searchResultInfo1.getFrequency())
					- (searchResultInfo2 == null ? 0 : searchResultInfo2.getFrequency());

		// Zero only when all four keys tie. A stable sort then keeps the earlier order.
		return answer;
	}

}
