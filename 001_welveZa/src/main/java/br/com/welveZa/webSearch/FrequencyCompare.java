/*
 * Orders UrlCandidate objects by descending frequency, using the difference of their counts.
 */
package br.com.welveZa.webSearch;

import java.util.Comparator;

class FrequencyCompare implements Comparator<UrlCandidate> {

	@Override
	public int compare(UrlCandidate u1, UrlCandidate u2) {
		return u2.getFrequency() - u1.getFrequency();
	}

}
