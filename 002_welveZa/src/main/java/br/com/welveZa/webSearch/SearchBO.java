package br.com.welveZa.webSearch;

import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;

import java.util.Comparator;
import java.util.LinkedList;

/**
 * Regras dos resultados de um estudo usadas pelos relatórios e pelo envio ao site.
 */
public class SearchBO {

	/**
	 * Ordena as chaves pela similaridade guardada no valor (uma fração), da maior para a menor; um
	 * valor ausente ou que não é número conta como 0 e, na mesma similaridade, vale a ordem das chaves.
	 */
	public LinkedList<String> sort(PropertyValueC similarities) {
		LinkedList<String> keys = new LinkedList<String>(similarities.keySet());
		keys.sort(Comparator.comparingDouble((String key) -> -toDouble(similarities.get(key))).thenComparing(Comparator.naturalOrder()));
		return keys;
	}

	/**
	 * A maior similaridade (%) entre os pares do estudo, formatada.
	 */
	public String getGreaterSimilarity(Study study) {
		return study.getGreaterSimilarity();
	}

	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
