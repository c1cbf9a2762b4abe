/*
 * Extends a String-to-String HashMap with lookup helpers. tryGet falls back to the key itself,
 * index walks the entries to a position, and a prefix filter copies matching entries into a new
 * map.
 */
package br.com.welveZa.common.vo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyValueC extends HashMap<String, String> {

	public PropertyValueC() {
	}

	public PropertyValueC(HashMap<String, String> hashMap) {
		if (hashMap != null)
			putAll(hashMap);
	}

	@Override
	public PropertyValueC clone() {
		// Returns a new map holding the same entries; the key and value strings are shared.
		return new PropertyValueC(this);
	}

	public HashMap<String, String> getHashMap() {
		return this;
	}

	public String toString(String separator) {
		if (separator == null)
			separator = "";

		String value = "";
		for (Map.Entry pairs : entrySet()) {
			// Each pair becomes key, separator, value and a newline: with separator "=" the entry
			// a→1 gives "a=1\n".
			value += pairs.getKey() + separator + pairs.getValue() + "\n";
		}

		return value;
	}

	public Map.Entry<String, String> index(int index) {
		// Valid positions are 0 to size-1; others give null. Position follows HashMap iteration order,
		// which can change after puts or removes, and each call walks from the start.
		if (index < 0 || index > size() - 1)
			return null;

		Iterator it = entrySet().iterator();

		for (int i = 0; i < index; ++i)
			it.next();

		Map.Entry pairs = (Map.Entry) it.next();
		return pairs;
	}

	public String tryGet(String key) {
		String value = get(key);
		// A missing key, or one mapped to null, returns the key itself.
		return value != null ? value : key;
	}

	public PropertyValueC getPropVal_comChaveQueComecaCom(String keyIni) {
		PropertyValueC pv = new PropertyValueC();

        for (Map.Entry<String, String> entry : this.entrySet()) {
            String key = entry.getKey();
            // The prefix match is case-sensitive, and an empty keyIni copies every entry.
            if (key.startsWith(keyIni)) {
            	pv.put(key, entry.getValue());
            }            
        }
        return pv;
	}
}
