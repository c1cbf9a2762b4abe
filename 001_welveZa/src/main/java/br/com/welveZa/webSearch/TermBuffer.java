/*
 * Tracks search terms in three maps keyed by term value: waiting, being searched, and consumed.
 * getElement moves a term to searching for an engine that has not tried it. Giving a term back
 * returns it to waiting, and marking it moves it to consumed. Completion compares the consumed
 * count with the distinct count taken at construction.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.vo.CSChunk;

import java.util.ArrayList;
import java.util.HashMap;

public class TermBuffer {
  private final HashMap<String, CSChunk> chunksToConsume;
  private final HashMap<String, CSChunk> chunksSearching;
  private final HashMap<String, CSChunk> chunksConsumed;
  private final int numberOfChunks;

  /**
   * Terms with equal values share one map entry, and numberOfChunks counts the distinct values.
   */
  public TermBuffer(ArrayList<CSChunk> chunks) {
    this.chunksToConsume = listToHashMap(chunks);
    this.numberOfChunks = this.chunksToConsume.size();
    this.chunksSearching = new HashMap<>();
    this.chunksConsumed  = new HashMap<>();
  }

  public CSChunk getElement(String engineName) {
    if (this.chunksToConsume.isEmpty()) {
      return null;
    }

    for (CSChunk cSChunk : this.chunksToConsume.values()) {
      // Wrapping both sides in ", " matches whole engine names only, so ab is not found in "abc,
      // x". The first eligible term is returned in HashMap order; null means every waiting term
      // was already tried by this engine.
      if (! (", " + cSChunk.getEnginesTried() + ", ").contains(", " + engineName + ", ")) {
        this.chunksToConsume.remove(cSChunk.getValue());
        this.chunksSearching.put(cSChunk.getValue(), cSChunk);
        return cSChunk;
      }
    }
    
    return null;
  }

  public void giveBackTheTermToSearchAgain(CSChunk chunk, boolean incNumberOfSearchAttempts) {
    if (chunk == null) return;

    if (incNumberOfSearchAttempts) {
      chunk.incNumberOfSearchAttempts();
    }
    this.chunksToConsume.put(chunk.getValue(), chunk);
    this.chunksSearching.remove(chunk.getValue());
  }

  public void markTermAsAlreadyProcessed(CSChunk chunk) {
    if (chunk == null) return;

    this.chunksConsumed.put(chunk.getValue(), chunk);
    this.chunksSearching.remove(chunk.getValue());
  }

  public boolean alreadyConsumedAll() {
    // Done once consumed entries reach the distinct count taken at construction.
    return this.chunksConsumed.size() >= this.numberOfChunks;
  }

  public int getNumberOfTermsConsumed() {
    return this.chunksConsumed.size();
  }

  private HashMap<String, CSChunk> listToHashMap(ArrayList<CSChunk> chunks) {
    HashMap<String, CSChunk> chunksAux = new HashMap<>();
    for (CSChunk chunk : chunks) chunksAux.put(chunk.getValue(), chunk);
    return chunksAux;
  }

  int size() {
    return this.numberOfChunks;
  }
}
