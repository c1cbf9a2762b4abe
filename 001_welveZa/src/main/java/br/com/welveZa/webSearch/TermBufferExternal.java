/*
 * Hands out chunks in random order and tracks each one through three maps keyed by chunk value:
 * waiting, being searched, and consumed. getElement moves a chunk from waiting to searching. The
 * caller then either returns it with giveBackTheTermToSearchAgain or finishes it with
 * markTermAsAlreadyProcessed. Progress is measured against the count of chunks given to the
 * constructor.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.vo.CSChunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class TermBufferExternal {

	private final HashMap<String, CSChunk> chunksToConsume;
	private final HashMap<String, CSChunk> chunksSearching;
	private final HashMap<String, CSChunk> chunksConsumed;
	private final int numberOfChunks;

	public TermBufferExternal(ArrayList<CSChunk> chunks) {
		this.numberOfChunks = chunks.size();
		this.chunksToConsume = listToHashMap(chunks);
		this.chunksSearching = new HashMap<String, CSChunk>();
		this.chunksConsumed = new HashMap<String, CSChunk>();		
	}
	
	public CSChunk getElement() {
		if (chunksToConsume.isEmpty())
			return null;

		// A random index over the key array gives each waiting key an equal chance; with three
		// keys, nextInt(3) yields 0, 1 or 2.
		Object[] values = chunksToConsume.keySet().toArray();// pega o array de chaves
		String randomTerm = (String) values[new Random().nextInt(values.length)];// pega uma chave randomica
		CSChunk cSChunk = chunksToConsume.remove(randomTerm);
		chunksSearching.put(randomTerm, cSChunk);
		return cSChunk;
	}
	
	public void giveBackTheTermToSearchAgain(CSChunk chunk, boolean incNumberOfSearchAttempts) {
		if (chunk == null)
			return;

		if (incNumberOfSearchAttempts)
			chunk.incNumberOfSearchAttempts();

		// The put comes before the remove, so a chunk that was never taken through getElement
		// still ends up waiting.
		chunksToConsume.put(chunk.getValue(), chunk);
		chunksSearching.remove(chunk.getValue());
	}
	
	public void markTermAsAlreadyProcessed(CSChunk chunk) {
		if (chunk == null)
			return;
		
		// Because the map is keyed by value, marking the same chunk twice counts only once.
		chunksConsumed.put(chunk.getValue(), chunk);
		chunksSearching.remove(chunk.getValue());
	}
	
	public boolean alreadyConsumedAll() {
		return chunksConsumed.size() >= numberOfChunks; // mais termos podem já estarem em consumo (chunksSearching)
	}

	public int getNumberOfTermsConsumed() {
		return chunksConsumed.size();
	}

	private HashMap<String, CSChunk> listToHashMap( ArrayList<CSChunk> chunks ) {
		HashMap<String, CSChunk> chunksAux = new HashMap<String, CSChunk>();
		// A later chunk with an equal value replaces an earlier one, while numberOfChunks still
		// counts every list entry.
		for ( CSChunk chunk : chunks )
			chunksAux.put( chunk.getValue(), chunk );
		return chunksAux;
	}

	int size() {
		return numberOfChunks;
	}

}
