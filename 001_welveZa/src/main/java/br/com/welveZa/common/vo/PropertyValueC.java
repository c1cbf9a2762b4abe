package br.com.welveZa.common.vo;

import java.util.HashMap;
import java.util.Map;

public class PropertyValueC extends HashMap<String, String> {

	public String tryGet(String key) {
		String value = get(key);
		return value != null ? value : key;
	}

	public PropertyValueC getPropVal_comChaveQueComecaCom(String keyIni) {
		PropertyValueC pv = new PropertyValueC();

        for (Map.Entry<String, String> entry : this.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(keyIni)) {
            	pv.put(key, entry.getValue());
            }            
        }
        return pv;
	}
}
