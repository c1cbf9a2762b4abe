package br.com.welveZa.webSearch;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.common.vo.CSChunk;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TermBufferTest {

	@Test
	void aTermGivenBackByOneEngineGoesToAnEngineWhoseNameIsPartOfItsName() {
		CSChunk chunk = new CSChunk("carve deep valleys through ancient", 1);
		TermBuffer terms = new TermBuffer(new ArrayList<CSChunk>(List.of(chunk)));
		terms.getElement("local2");
		// As THSearchEngine gives back a term the engine found nothing for.
		terms.giveBackTheTermToSearchAgain(chunk, true);
		chunk.addEnginesTried("local2");

		assertNull(terms.getElement("local2"));
		assertSame(chunk, terms.getElement("local"));
	}

	@Test
	void aTermThatStandsTwiceInTheTextIsConsumedOnce() {
		// The same three words twice in a document give two chunks with one value.
		TermBuffer terms = new TermBuffer(new ArrayList<CSChunk>(List.of(
				new CSChunk("carve deep valleys", 1), new CSChunk("carve deep valleys", 2))));
		// As THSearchEngine consumes a term once its search is done.
		terms.markTermAsAlreadyProcessed(terms.getElement("local"));

		assertNull(terms.getElement("local"));
		assertTrue(terms.alreadyConsumedAll());
	}
}
