package br.com.welveZa.webSearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinksBuffer {

    private List<String> terms;
    private Iterator<String> it;
    private int numberOfTermsConsumed;

    public LinksBuffer(List<String> terms) {

        if (terms != null) {
            this.terms = terms;
        } else {
            this.terms = new ArrayList<>();
        }

        it = this.terms.iterator();
        numberOfTermsConsumed = 0;
    }

    /**
     *
     * Returns the next element in the list.
     * Returns null if all the elements have already been consumed. 
     * @return
     */
    public String getElement() {
        if (it.hasNext()) {
            numberOfTermsConsumed++;
            return it.next();
        } else {
            return null;
        }
    }

    /**
     * Returns the list of terms
     *
     * @return the terms list
     */
    public List<String> getTermsList() {
        return this.terms;
    }

    /**
     *
     *It adds an element to the end of the list
     * @param element 
     */
    public void addElement(String element) {
        terms.add(element);
    }

    public boolean alreadyConsumedAll() {
        return (!it.hasNext());
    }

    /**
     * Restart what element should be consumed
     */
    public void resetIterator() {
        it = terms.iterator();
    }

    /**
     * Returns the number of elements of the list consumed by "getElement"
     * @return the numberOfTermsConsumed
     */
    public int getNumberOfTermsConsumed() {
        return numberOfTermsConsumed;
    }

    /**
     * @param termsList the terms list to set
     */
    public void setTermsList(List<String> termsList) {
        this.terms = termsList;
        resetIterator();
    }
}
