/*
 * Counts how often each term occurs by storing the count as a decimal string in a wrapped
 * PropertyValueC keyed by the term. add and put write counts and getFrequency reads them back as
 * an int, while the other methods pass straight through to the wrapped map.
 */
package br.com.welveZa.common.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * This class mounts term frequency, created from PropertyValueC class.
 */
public class TermFrequency {

	private PropertyValueC propertyValue;

	/**
	 * Class constructor.
	 * 
	 * @param propertyValue
	 */
	public TermFrequency(final PropertyValueC propertyValue) {
		// A null argument is replaced with an empty map, so the new instance starts with a usable
		// map.
		if (propertyValue != null) {
			this.propertyValue = propertyValue;
		} else {
			this.propertyValue = new PropertyValueC();
		}
	}

	@Override
	public TermFrequency clone() {
		TermFrequency tf = new TermFrequency(this.propertyValue.clone());
		return tf;
	}

	public PropertyValueC getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(PropertyValueC propertyValue) {
		this.propertyValue = propertyValue;
	}

	public HashMap<String, String> getHashMap() {
		return propertyValue.getHashMap();
	}

	public void put(String term, int freq) {
		// Null or empty terms and counts below 1 are ignored; otherwise any existing count is
		// overwritten, e.g. put("a", 3) after two add("a") calls leaves 3.
		if ((term == null) || term.isEmpty() || (freq < 1)) {
			return;
		}
		String value = "" + freq;
		propertyValue.put(term, value);
	}

	public void add(String term) {
		if ((term == null) || term.isEmpty()) {
			return;
		}
		String freq = propertyValue.get(term);

		// A missing or empty entry starts at 1; otherwise the stored string is parsed and
		// incremented, so "2" becomes "3".
		if ((freq == null) || freq.isEmpty()) {
			freq = "1";
			propertyValue.put(term, freq);
		} else {
			// A stored value that is not a number makes the parse throw, and the entry is left
			// unchanged.
			try {
				int freqAux = Integer.parseInt(freq);
				freqAux++;
				freq = "" + freqAux;
				propertyValue.put(term, freq);
			} catch (Exception e) {
				//EMPTY!
			}
		} // else
	}

	public void clear() {
		propertyValue.clear();
	}

	public boolean containsTerm(String term) {
		return propertyValue.containsKey(term);
	}

	public boolean containsFreq(int freq) {
		// Counts are matched by their string form, the same form that put and add store.
		return propertyValue.containsValue("" + freq);
	}

	public int getFrequency(final String term) {
		if ((term == null) || term.isEmpty()) {
			return 0;
		}

		int freqAux = 0;

		String freq = propertyValue.get(term);

		// A missing term gives a null string, and parsing it throws, so missing or non-numeric
		// entries yield 0.
		try {
			Integer.parseInt(freq);
			freqAux = Integer.parseInt(freq);
		} catch (Exception e) {
			//EMPTY!
		}

		return freqAux;
	}

	public boolean isEmpty() {
		return propertyValue.isEmpty();
	}

	/**
	 * Removes the term
	 * 
	 * @param term
	 * @return
	 */
	public String remove(final String term) {
		return propertyValue.remove(term);
	}

	public int size() {
		return propertyValue.size();
	}

	/**
	 * Returns the propertyValue content as a string
	 * 
	 * @param separator
	 * @return
	 */
	public String toString(final String separator) {
		return propertyValue.toString(separator);
	}

	/**
	 * Returns the terms only, separated by semicolon.
	 * 
	 * @return
	 */
	public String valuesToString() {
		String value = "";

		String separator = ";";

		// Only the keys (the terms) are joined, each followed by ";", so {a=1, b=2} gives "a;b;"
		// in HashMap iteration order, which is unspecified.
		for (Map.Entry pairs : getHashMap().entrySet()) {
			value += pairs.getKey() + separator;
		}

		return value;
	}

	/**
	 * Gets the entry at the given position.
	 * 
	 * @param index
	 * @return
	 */
	public Map.Entry<String, String> index(final int index) {
		return propertyValue.index(index);
	}

	@Override
	public String toString() {
		return propertyValue.toString(" = ");
	}

} // public class TermFrequency end
