/*
 * Accumulates search result info for one URL, keyed by engine name, and merges repeat hits from
 * the same engine into its existing entry. The total frequency is the sum of the per-engine
 * frequencies. merge folds another candidate for the same URL into this one.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.exception.CmtException;

import java.util.HashMap;

public class UrlCandidate {
	protected static final String enginesSeparator = ", ";

	private final String url;
	private HashMap<String, SearchResultInfo> searchResultInfos = new HashMap<String, SearchResultInfo>();//engineName, searchResultInfo
	
	public UrlCandidate(String url) {
		this.url = url;
	}
	
	void incFrequency(SearchResultInfo searchResultInfo) throws CmtException {
		// The first hit for an engine stores the given object itself, and later hits merge into
		// that stored object.
		if (this.searchResultInfos.get(searchResultInfo.getEngineName()) == null)
			this.searchResultInfos.put(searchResultInfo.getEngineName(), searchResultInfo);
		else
			this.searchResultInfos.get(searchResultInfo.getEngineName()).merge(searchResultInfo);
	}

	public String getUrl() {
		return url;
	}
	
	public int getFrequency() {
		int frequency = 0;
		for(SearchResultInfo searchResultInfo: this.searchResultInfos.values()){
			frequency += searchResultInfo.getFrequency();
		}
		return frequency;
	}
	
	/**
	 * Returns the live field, so changes made by callers affect this candidate.
	 */
	public HashMap<String, SearchResultInfo> getSearchResultInfos() {
		return searchResultInfos;
	}

	void merge(UrlCandidate urlCandidate) throws CmtException {
		// A mismatched URL throws before anything is merged, leaving this candidate unchanged.
		if (!urlCandidate.url.equals(url))
			throw new CmtException("Erro em UrlCandidate.merge. url é diferente: " + urlCandidate.url + " - " + this.url);
		for(SearchResultInfo searchResultInfo: urlCandidate.getSearchResultInfos().values())	{
			this.incFrequency(searchResultInfo);
		}
	}

	@Override
	public String toString() {
		return url + " " + getFrequency();
	}
	
}
