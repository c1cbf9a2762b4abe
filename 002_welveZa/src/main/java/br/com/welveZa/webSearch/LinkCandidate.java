package br.com.welveZa.webSearch;

public class LinkCandidate {

    private String link = "";
    private String engine = "";
    private int frequency = 0;

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the engine
     */
    public String getEngine() {
        return engine;
    }

    /**
     * @param engine the engine to add
     */
    public void addEngine(String engine) {
        this.engine += (this.engine.isEmpty() ? "" : "; ") + engine;
    }

    /**
     * @return the frequency
     */
    public int getFrequency() {
        return frequency;
    }

    public void incFrequency() {
        frequency++;
    }

}
