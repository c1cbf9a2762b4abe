/*
 * Renders URL candidates as tab-separated text and saves it through FileDAO with the configured
 * charset, passing the cifrar flag along. The header has URL and frequency columns, followed by
 * six columns per engine in enginesList order. Each row fills an engine's columns from its
 * SearchResultInfo text, or leaves them blank when that engine has no entry.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.vo.ConfigC;

import java.util.ArrayList;

public class UrlCandidateDAO {

    private static final String separator = "\t";

    public static void urlCandidateToFile(ArrayList<UrlCandidate> urlCandidates, String filename, ArrayList<SearchEngineConfig> enginesList, boolean cifrar) throws Exception {
	new FileDAO().saveToFile(urlCandidateToText(urlCandidates, enginesList),
		filename,
		ConfigC.getCharsetToWebSearchJar(),
		cifrar);
    }

    /**
     * Returns null for a null candidate list. enginesList is iterated directly, so it must not be
     * null.
     */
    public static String urlCandidateToText(ArrayList<UrlCandidate> urlCandidates, ArrayList<SearchEngineConfig> enginesList) {
	if (urlCandidates == null) {
	    return null;
	}
	StringBuilder enginesSearchInfoHeader = new StringBuilder();
	for (SearchEngineConfig searchEngineConfig : enginesList) {
	    String n = searchEngineConfig.getName();
	    enginesSearchInfoHeader.append("engineName(").append(n).append(")\t").
		    append("frequency(").append(n).append(")\t").
		    append("linksInSearch(").append(n).append(")\t").
		    append("wordsInBold(").append(n).append(")\t").
		    append("sizeBetweenWordsInBold(").append(n).append(")\t")
		    .append("space/bold(").append(n).append(")\t");

	}

	// With one engine named g, the header reads <URL>, Frequência, then engineName(g) through
	// space/bold(g), and ends with a trailing tab before the line separator.
	StringBuilder text = new StringBuilder("<URL>");
	text.append("\t").append("Frequência").append("\t").append(enginesSearchInfoHeader.toString()).append(System.lineSeparator());
	for (UrlCandidate urlCandidate : urlCandidates) {
	    StringBuilder enginesSearchInfoContent = new StringBuilder();
	    for (SearchEngineConfig searchEngineConfig : enginesList) {
		if (urlCandidate.getSearchResultInfos().containsKey(searchEngineConfig.getName())) {
		    // One tab follows the engine's info text, ending its block as the header's last engine
		    // column does.
		    enginesSearchInfoContent.append(urlCandidate.getSearchResultInfos().get(searchEngineConfig.getName()).toString()).append("\t");
		} else {
		    // Six tabs leave that engine's six columns empty so the columns of later engines stay
		    // aligned.
		    enginesSearchInfoContent.append("\t\t\t\t\t\t");

		}
	    }
	    text.append(urlCandidate.getUrl()).append("\t").
		    append(urlCandidate.getFrequency()).append("\t").
		    append(enginesSearchInfoContent.toString()).
		    append(System.lineSeparator());
	}
	return text.toString();
    }

}
