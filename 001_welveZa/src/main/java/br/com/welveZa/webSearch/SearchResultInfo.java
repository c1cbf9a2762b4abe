/*
 * Records how one search engine's results matched a URL: the link count in the search, the number
 * of bold words and the size between them, a frequency starting at 1, and the ratio of size to
 * bold words. merge folds another result for the same engine into this one, summing the
 * frequencies and keeping the smaller or richer value of each measure. toString prints all six
 * values separated by tabs.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.exception.CmtException;

import java.text.DecimalFormat;

public class SearchResultInfo {

	/**
	 * The one-argument constructor uses this value for both the link count and the bold size, so
	 * comparators that put smaller values first rank such a result last.
	 */
	protected static final int sizeBetweenWordsInBold_onCreate = 999999;
	protected static final int sizeBetweenWordsInBold_onError = 999998;
	protected static final int sizeBetweenWordsInBold_onNoBold = 999997;
	private String engineName;
	/**
	 * number of urlCandidates with same url as this
	 */
	private int frequency = 0;
	private double spaceDividedByBold;
	/**
	 * size between the words in bold
	 */
	private int sizeBetweenWordsInBold;
	/**
	 * number of words in bold
	 */
	private int numberOfWordsInBold;
	/**
	 * number of links in the search
	 */
	private int numberOfLinksInSearch;

	public SearchResultInfo(String engineName, int numberOfLinksInSearch, int numberOfWordsInBold,
			int sizeBetweenWordsInBold) {
		this.engineName = engineName;
		this.numberOfLinksInSearch = numberOfLinksInSearch;
		this.numberOfWordsInBold = numberOfWordsInBold;
		this.sizeBetweenWordsInBold = sizeBetweenWordsInBold;
		this.frequency = 1;

		// The ratio keeps the onCreate value when no word is bold; otherwise a size of 12 over 4
		// bold words gives 3.0.
		spaceDividedByBold = sizeBetweenWordsInBold_onCreate;
		if (this.numberOfWordsInBold > 0)
			spaceDividedByBold = (double) this.sizeBetweenWordsInBold / (double) this.numberOfWordsInBold;
	}

	public SearchResultInfo(String engineName) {
		this(engineName, sizeBetweenWordsInBold_onCreate, 0, sizeBetweenWordsInBold_onCreate);
	}

	public String getEngineName() {
		return engineName;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getSizeBetweenWordsInBold() {
		return sizeBetweenWordsInBold;
	}

	public double getSpaceDividedByBold() {
		return spaceDividedByBold;
	}

	public int getNumberOfWordsInBold() {
		return numberOfWordsInBold;
	}

	public int getNumberOfLinksInSearch() {
		return numberOfLinksInSearch;
	}

	/**
	 * Throws CmtException before changing anything when the engine names differ.
	 */
	void merge(SearchResultInfo searchResultInfo) throws CmtException {

		if (searchResultInfo.engineName.equals(engineName) == false)
			throw new CmtException("Erro em SearchResultInfo.merge. engineName é diferente: "
					+ searchResultInfo.engineName + " - " + engineName);

		frequency += searchResultInfo.frequency;

		// números de links fica com o menor
		if (searchResultInfo.numberOfLinksInSearch < this.numberOfLinksInSearch)
			this.numberOfLinksInSearch = searchResultInfo.numberOfLinksInSearch;

		// Os campos abaixo ficam com o resultado que tem mais palavras em negrito
		if (searchResultInfo.numberOfWordsInBold > this.numberOfWordsInBold) {
			// The count and size move together from whichever result has more bold words, and ties
			// keep this one. The ratio below keeps its own minimum, so merging (2 bold, size 10,
			// ratio 5) with (3 bold, size 30, ratio 10) leaves 3, 30 and ratio 5.
			this.numberOfWordsInBold = searchResultInfo.numberOfWordsInBold;
			this.sizeBetweenWordsInBold = searchResultInfo.sizeBetweenWordsInBold;
		}

		// spaceDividedByBold fica com o menor resultado
		if (searchResultInfo.spaceDividedByBold < this.spaceDividedByBold)
			this.spaceDividedByBold = searchResultInfo.spaceDividedByBold;
	}

	@Override
	public String toString() {
		// The pattern "#.###" prints up to three decimals, so 3.0 appears as 3 and 3.14159 as
		// 3.142.
		return engineName + "\t" + frequency + "\t" + numberOfLinksInSearch + "\t" + numberOfWordsInBold + "\t"
				+ sizeBetweenWordsInBold + "\t" + new DecimalFormat("#.###").format(spaceDividedByBold);
	}
}
