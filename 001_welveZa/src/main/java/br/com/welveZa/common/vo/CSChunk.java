/*
 * Holds a text value and its frequency, plus search bookkeeping: the attempt count, the engines
 * tried, the chosen engine and the candidate URLs. Sorting a list of these puts the highest
 * frequency first.
 */
package br.com.welveZa.common.vo;

public class CSChunk  implements Comparable<CSChunk>{
	private final String value;
	private final int frequency;

	private String sequence;
	private String enginesTried;
	private String engine;
	private int numberOfSearchAttempts;
	private String urlCandidates;
	
	public CSChunk(String value, int frequency) {
		this.value = value;
		this.frequency = frequency;
		
		this.numberOfSearchAttempts = 0;
		this.enginesTried = "";
		this.sequence = "";
		this.urlCandidates = "";
	}

	public String getValue() {
		return value;
	}

	public int getFrequency() {
		return frequency;
	}
	
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getSequence() {
		return sequence;
	}

	public int getNumberOfSearchAttempts() {
		return numberOfSearchAttempts;
	}

	public void incNumberOfSearchAttempts() {
		numberOfSearchAttempts++;
	}

	public String getEnginesTried() {
		return enginesTried;
	}

	public void addEnginesTried(String engineTried) {
		// Joins entries with ", ": adding "a" and then "b" yields "a, b".
		enginesTried = enginesTried + (enginesTried.isEmpty() ? "" : ", ") + engineTried;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}


	public String getEngine() {
		return engine;
	}

	public String getUrlCandidates() {
		return urlCandidates;
	}

	public void addUrlCandidate(String url) {
		// Each candidate goes on a new tab-indented line, so after the first add the text starts
		// with a newline.
		urlCandidates = urlCandidates + "\n\t" + url;
	}

	@Override
	public int compareTo(CSChunk c) {
		// Descending by frequency: with this at 5 and c at 3 the result is 3 - 5 = -2, so the
		// chunk with frequency 5 sorts first.
		return c.frequency - this.frequency;
	}

	@Override
	public String toString() {
		return value + " - " + this.sequence;
	}
}
