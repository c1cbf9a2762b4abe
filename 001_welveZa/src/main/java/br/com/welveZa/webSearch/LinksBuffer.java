package br.com.welveZa.webSearch;

import br.com.welveZa.common.exception.CmtException;

import java.util.HashMap;
import java.util.Map;

/**
 * Guarda as urls candidatas em um HashMap, indexadas pela url. Urls repetidas
 * são mescladas.
 *
 */
public class LinksBuffer {

	private final Map<String, UrlCandidate> links = new HashMap<String, UrlCandidate>();

	public Map<String, UrlCandidate> getTermsList() {
		return links;
	}

	/**
	 * Keyed by url. The first candidate for a url is stored, and later candidates with the same
	 * url are merged into it.
	 */
	public void add(UrlCandidate urlCandidate) throws CmtException {
		if (links.get(urlCandidate.getUrl()) == null) {
			links.put(urlCandidate.getUrl(), urlCandidate);
		} else {
			links.get(urlCandidate.getUrl()).merge(urlCandidate);
		}
	}
}
