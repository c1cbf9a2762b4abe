package br.com.welveZa.webSearch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks each distinct term with a consumed flag. This class has no locking of its own, so callers
 * guard it with a semaphore. Terms are handed out in HashMap order, not list order.
 */
public class TermBuffer {

    private HashMap<String, Boolean> chunks;
    private int numberOfTermsConsumed;

    /**
     * Construtor.
     *
     * @param terms termos que serão monitorados
     */
    public TermBuffer(List<String> terms) {
        this.chunks = this.listToHashMap(terms);
        this.numberOfTermsConsumed = 0;
    }

    /**
     * Retorna um termo que ainda não foi consumido e marca este termo como
     * consumido. Caso todos os termos já tenham sido consumidos, retorna nulo.
     *
     * @return termo ainda não consumido, ou nulo
     */
    public String getElement() {
        String chunk;
        Boolean alreadyConsumed;
        for (Map.Entry<String, Boolean> entry : this.chunks.entrySet()) {
            chunk = entry.getKey();
            alreadyConsumed = entry.getValue();

            if (alreadyConsumed == false) {
                // Replacing the value of an existing key is not a structural change, and the
                // method returns right away, so the iteration stays valid.
                this.chunks.put(chunk, true);
                this.numberOfTermsConsumed++;
                return chunk;
            }
        }
        return null;
    }

    /**
     * Acrescenta de volta um elemento que já tinha sido consumido para ser
     * consumido novamente. Daremos outra chance para um mecanismo de busca que
     * falhou.
     *
     * @param chunk termo que será devolvido
     */
    public void giveBackTheTermToSearchAgain(String chunk) {
        // Only a term that is currently marked as consumed is returned to the buffer.
        if (!Boolean.TRUE.equals(this.chunks.get(chunk))) {
            return;
        }
        this.chunks.put(chunk, false);
        this.numberOfTermsConsumed--;
    }

    /**
     * Retorna um booleano indicando se todos os termos já foram consumidos ou
     * não.
     *
     * @return true se todos os termos já foram consumidos
     */
    public boolean alreadyConsumedAll() {
        if (this.numberOfTermsConsumed >= this.chunks.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retorna a quantidade de Termos que já foram consumidos.
     * @return quantidade de termos consumidos
     */
    public int getNumberOfTermsConsumed() {
        return this.numberOfTermsConsumed;
    }

    private HashMap<String, Boolean> listToHashMap(List<String> terms) {
        HashMap<String, Boolean> termsAux = new HashMap<String, Boolean>();

        // Duplicate terms collapse into one entry, so size() counts distinct terms.
        for (String term : terms) {
            termsAux.put(term, false);
        }

        return termsAux;
    }

    /**
     * Return the amount of terms to be processed.
     *
     * @return number of terms
     */
    int size() {
        return this.chunks.size();
    }
}
