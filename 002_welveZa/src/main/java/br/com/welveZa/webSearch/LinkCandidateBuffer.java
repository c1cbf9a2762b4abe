package br.com.welveZa.webSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LinkCandidateBuffer {

    private Map<String, LinkCandidate> links;
    private Iterator<Map.Entry<String, LinkCandidate>> it;
    private int numberOfItensConsumed;
    private final ArrayList<LinkCandidate> arrayLinks;

    public LinkCandidateBuffer() {
        links = new HashMap<>();
        it = links.entrySet().iterator();
        numberOfItensConsumed = 0;
        arrayLinks = new ArrayList<>();
    }

    /**
     *
     * Returns the next element of the map.
     * Returns null if all the elements have already been consumed. 
     * @return
     */
    public Map.Entry<String, LinkCandidate> getElement() {
        if (it.hasNext()) {
            numberOfItensConsumed++;
            return it.next();
        } else {
            return null;
        }
    }

    /**
     * Returns the map of links
     *
     * @return the map of links
     */
    public Map<String, LinkCandidate> getMapLinks() {
        return this.links;
    }

    /**
     *
     * Adds a link to the map, or counts it again if it is already there
     * @param link 
     * @param engine
     */
    public void addElement(String link, String engine) {

        // clear buffered array
        arrayLinks.clear();

        LinkCandidate lc;

        if (!this.links.containsKey(link)) {
            this.links.put(link, new LinkCandidate());
        } else {
            lc = this.links.get(link);
        }

        lc = this.links.get(link);
        lc.setLink(link);
        lc.addEngine(engine);
        lc.incFrequency();
    }

    public boolean alreadyConsumedAll() {
        return (!it.hasNext());
    }

    /**
     * Restart what element should be consumed
     */
    public void resetIterator() {
        it = links.entrySet().iterator();
    }

    /**
     * Returns the number of elements of the map consumed by "getElement"
     * @return the numberOfItensConsumed
     */
    public int getNumberOfItensConsumed() {
        return numberOfItensConsumed;
    }

    /**
     * @param termsList the links map to set
     */
    public void setLinksList(Map<String, LinkCandidate> termsList) {
        this.links = termsList;
        resetIterator();
    }

}
