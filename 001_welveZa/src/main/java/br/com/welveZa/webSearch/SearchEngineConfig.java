/*
 * Holds the settings of one search engine, read and written through getters and setters, along
 * with run counters and a wait that adapts to outcomes. The report methods update the success,
 * error and no-result counts under the object's lock and move sleepTimeExtra: errors and unquoted
 * no-result searches raise it (0 to 1, then doubling) up to a 30-second cap, and successes halve
 * it. getThreadSleepTimeWithRandom turns the base sleep plus that extra into a clamped, jittered
 * wait in milliseconds. constructLink puts a search term into the $(q) slot of searchLink, and
 * instances compare and sort by name.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.vo.ConfigC;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class SearchEngineConfig implements Cloneable, Comparable<SearchEngineConfig> {
	/**
	 * getEngineGetMode: default mode. DEFAULT VALUE
	 */
	public static final String GET_MODE_DEFAULT = "default";
	/**
	 * getEngineGetMode: get http page with WebView (JavaFx).
	 */
	public static final String GET_MODE_WEB_VIEW = "web_view";
	/**
	 * engineAppToUse: qual programa usar
	 */
	public static final String APP_TO_USE_CS = "CopySider";
	/**
	 * engineAppToUse: qual programa usar
	 */
	public static final String APP_TO_USE_CS_WEB_SEARCH = "WebSearch.jar";
	private final String name;
	private boolean active;
	private int qtdThreadsForEngine;
	private int corteIni;
	private int corteFim;
	private int threadSleepTime;
	/**
	 * Upper bound in milliseconds for the combined wait before jitter; divided by 1000 it also
	 * caps sleepTimeExtra at 30.
	 */
	private final int threadSleepTimeMax = 1000 * 30;// 30 seconds
	/**
	 * Extra wait in seconds: raised by incrementSleepTimeExtra, lowered by
	 * decrementSleepTimeExtra, and kept at zero or above by setSleepTimeExtra.
	 */
	private int sleepTimeExtra; // in seconds
	private String searchLink;
	private String standardLink;
	private String httpIni;
	private String httpFim;
	private String engineGetMode;
	private String appToUse;
	private String javaScriptToGetHtml;
	private boolean useQuotationMark;
	private boolean toUseUrlEncode;

	private boolean acceptSearchWithoutResult;
	private int numberOfError;
	private int numberOfSuccess;
	private int numberOfNoResult;
	/**
	 * Cleared by reportSearchEngineError and set again only by the constructor and
	 * reportSearchEngineSuccess; a no-result report leaves it unchanged.
	 */
	private boolean isAvailable;

	/**
	 * search engine: snippet_ini_pattern
	 */
	private String snippetIniPattern;
	/**
	 * search engine: snippet_fim_pattern
	 */
	private String snippetFimPattern;
	/**
	 * search engine: snippet_remove_pattern
	 */
	private String snippetTextRemovePattern;
	/**
	 * search engine: snippetBoldTextIni
	 */
	private String snippetBoldTextIni;
	/**
	 * search engine: snippetBoldTextFim
	 */
	private String snippetBoldTextFim;

	/**
	 * Counters and the extra wait start at zero and the engine starts available; every other
	 * setting keeps its Java default until its setter is called.
	 */
	public SearchEngineConfig(String name) {
		this.name = name;
		resetNumberOfLog();
		sleepTimeExtra = 0;
		isAvailable = true;
	}

	public void resetNumberOfLog() {
		numberOfError = 0;
		numberOfSuccess = 0;
		numberOfNoResult = 0;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getQtdThreadsForEngine() {
		return qtdThreadsForEngine;
	}

	public void setQtdThreadsForEngine(int qtdThreadsForEngine) {
		this.qtdThreadsForEngine = qtdThreadsForEngine;
	}

	public int getCorteIni() {
		return corteIni;
	}

	public void setCorteIni(int corteIni) {
		this.corteIni = corteIni;
	}

	public int getCorteFim() {
		return corteFim;
	}

	public void setCorteFim(int corteFim) {
		this.corteFim = corteFim;
	}

	public int getThreadSleepTime() {
		return threadSleepTime;
	}

	/**
	 * Adds sleepTimeExtra seconds to threadSleepTime and clamps the sum between threadSleepTime
	 * and 30000 ms. It then adds 0 to 1999 ms of random jitter when the result is positive.
	 * Example: base 3000 and extra 4 give 7000, then 7000 to 8999; base 40000 and extra 0 clamp to
	 * 30000; base 0 and extra 0 return exactly 0.
	 */
	public int getThreadSleepTimeWithRandom() {
		int threadSleepTimeAux = threadSleepTime;

		threadSleepTimeAux += (sleepTimeExtra * 1000);

		// Restores the base whenever adding the extra left the sum below it, so the result is
		// never shorter than threadSleepTime unless the cap is lower.
		if (threadSleepTimeAux < threadSleepTime) {
			threadSleepTimeAux = threadSleepTime;
		} else if (threadSleepTimeAux > threadSleepTimeMax) {
			threadSleepTimeAux = threadSleepTimeMax;
		}

		if (threadSleepTimeAux > 0) {
			Random r = new Random();
			threadSleepTimeAux += r.nextInt(1000 * 2);
		}

		return threadSleepTimeAux;
	}

	public void setThreadSleepTime(int threadSleepTime) {
		this.threadSleepTime = threadSleepTime;
	}

	public String getSearchLink() {
		return searchLink;
	}

	public void setSearchLink(String searchLink) {
		this.searchLink = searchLink;
	}

	public String getStandardLink() {
		return standardLink;
	}

	public void setStandardLink(String standartLink) {
		this.standardLink = standartLink;
	}

	public String getHttpIni() {
		return httpIni;
	}

	public void setHttpIni(String httpIni) {
		this.httpIni = httpIni;
	}

	public String getHttpFim() {
		return httpFim;
	}

	public void setHttpFim(String httpFim) {
		this.httpFim = httpFim;
	}

	public String getEngineGetMode() {
		return engineGetMode == null ? GET_MODE_DEFAULT : engineGetMode;
	}

	/**
	 * Only GET_MODE_WEB_VIEW is stored as given; any other string becomes GET_MODE_DEFAULT. A null
	 * argument throws NullPointerException, as any switch on a null String does.
	 */
	public void setEngineGetMode(String engineGetMode) {
		switch (engineGetMode) {
		case GET_MODE_WEB_VIEW:
			this.engineGetMode = engineGetMode;
			break;
		default:
			this.engineGetMode = GET_MODE_DEFAULT;
			break;
		}
	}

	public String getAppToUse() {
		return appToUse == null ? APP_TO_USE_CS : appToUse;
	}

	/**
	 * Only APP_TO_USE_CS_WEB_SEARCH is kept; other values map to APP_TO_USE_CS, and null throws
	 * NullPointerException from the switch.
	 */
	public void setAppToUse(String appToUse) {
		switch (appToUse) {
		case APP_TO_USE_CS_WEB_SEARCH:
			this.appToUse = appToUse;
			break;
		default:
			this.appToUse = APP_TO_USE_CS;
			break;
		}
	}

	public String getJavaScriptToGetHtml() {
		return javaScriptToGetHtml;
	}

	public void setJavaScriptToGetHtml(String javaScriptToGetHtml) {
		this.javaScriptToGetHtml = javaScriptToGetHtml;
	}

	public boolean isToUseQuotationMark() {
		return useQuotationMark;
	}

	public void setUseQuotationMark(boolean useQuotationMark) {
		this.useQuotationMark = useQuotationMark;
	}

	public boolean isToUseUrlEncode() {
		return toUseUrlEncode;
	}

	public void setToUseUrlEncode(boolean toUseUrlEncode) {
		this.toUseUrlEncode = toUseUrlEncode;
	}

	public boolean acceptSearchWithoutResult() {
		return acceptSearchWithoutResult;
	}

	public void setAcceptSearchWithoutResult(boolean acceptSearchWithoutResult) {
		this.acceptSearchWithoutResult = acceptSearchWithoutResult;
	}

	/**
	 * Locking on this keeps the counter, the wait and the availability flag consistent when
	 * several threads report for the same engine.
	 */
	public void reportSearchEngineError() {
		synchronized (this) {
			numberOfError++;
			incrementSleepTimeExtra();

			// Após um erro, o search engine fica indisponível.
			isAvailable = false;
		}
	}

	public int getNumberOfSuccess() {
		return numberOfSuccess;
	}

	public int getNumberOfError() {
		return numberOfError;
	}

	public int getNumberOfNoResult() {
		return numberOfNoResult;
	}

	/**
	 * Moves the extra from 0 to 1, then doubles it while it is below 30 and caps it at 30, giving
	 * 0, 1, 2, 4, 8, 16, 30. A value already at or above 30, which setSleepTimeExtra allows, ends
	 * at 30.
	 */
	public void incrementSleepTimeExtra() {
		final int threadSleepTimeMaxAux = threadSleepTimeMax / 1000;

		if (sleepTimeExtra < 1)
			sleepTimeExtra = 1;
		else if (sleepTimeExtra < threadSleepTimeMaxAux)
			sleepTimeExtra *= 2;

		if (sleepTimeExtra > threadSleepTimeMaxAux)
			sleepTimeExtra = threadSleepTimeMaxAux;
	}

	/**
	 * Halves the extra with integer division and drops values below 2 to zero, so from the cap it
	 * falls through 30, 15, 7, 3, 1, 0.
	 */
	public void decrementSleepTimeExtra() {
		if (sleepTimeExtra < 2)
			sleepTimeExtra = 0;
		else
			sleepTimeExtra /= 2;
	}

	/**
	 * A success is counted, lowers the extra wait by one step and makes the engine available again
	 * after an error.
	 */
	void reportSearchEngineSuccess() {
		synchronized (this) {
			numberOfSuccess++;
			decrementSleepTimeExtra();
			isAvailable = true;
		}
	}

	/**
	 * A no-result search never changes availability, and it raises the wait only for engines that
	 * do not quote terms.
	 */
	void reportSearchEngineNoResult() {
		synchronized (this) {
			numberOfNoResult++;

			// Com aspas duplas no termo, não se incrementa o tempo extra
			if (!this.useQuotationMark) {
				incrementSleepTimeExtra();
			}
		}
	}

	/**
	 * Builds a one-line summary of the three counters. With name g, counts 3, 1, 0, summedUp true
	 * and quotes on, it yields "g":{"s":"3", "e":"1", "n":"0"}; with quotes off, g:{s:3, e:1,
	 * n:0}.
	 */
	String getEngineReport(boolean summedUp, boolean useQuotesInValues) {
		String sep = useQuotesInValues ? "\"" : "";
		return sep + name + sep + ":" + "{" + sep + (summedUp ? "s" : "success") + sep + ":" + sep + numberOfSuccess
				+ sep + ", " + sep + (summedUp ? "e" : "error") + sep + ":" + sep + numberOfError + sep + ", " + sep
				+ (summedUp ? "n" : "noResult") + sep + ":" + sep + numberOfNoResult + sep + "}";
	}

	/**
	 * Text before snippet
	 */
	public String getSnippetIniPattern() {
		return snippetIniPattern;
	}

	/**
	 * Text before snippet
	 */
	public void setSnippetIniPattern(String snippetIniPattern) {
		this.snippetIniPattern = snippetIniPattern;
	}

	/**
	 * Get text after snippet
	 */
	public String getSnippetFimPattern() {
		return snippetFimPattern;
	}

	/**
	 * Get text after snippet
	 */
	public void setSnippetFimPattern(String snippetFimPattern) {
		this.snippetFimPattern = snippetFimPattern;
	}

	/**
	 * Regex pattern of text to remove
	 */
	public String getSnippetTextRemovePattern() {
		return snippetTextRemovePattern;
	}

	/**
	 * Regex pattern of text to remove
	 */
	public void setSnippetTextRemovePattern(String snippetTextRemovePattern) {
		// A null pattern is stored as an empty string, so after this setter has run the getter
		// does not return null.
		if (snippetTextRemovePattern == null)
			snippetTextRemovePattern = "";
		this.snippetTextRemovePattern = snippetTextRemovePattern;
	}

	/**
	 * Text before bold text
	 */
	public String getSnippetBoldTextIni() {
		return snippetBoldTextIni;
	}

	/**
	 * Text before bold text
	 */
	public void setSnippetBoldTextIni(String snippetBoldTextIni) {
		this.snippetBoldTextIni = snippetBoldTextIni;
	}

	/**
	 * Get text after bold text
	 */
	public String getSnippetBoldTextFim() {
		return snippetBoldTextFim;
	}

	/**
	 * Get text after bold text
	 */
	public void setSnippetBoldTextFim(String snippetBoldTextFim) {
		this.snippetBoldTextFim = snippetBoldTextFim;
	}

	/**
	 * Negative values are stored as zero. No upper bound is applied here, but the next
	 * incrementSleepTimeExtra brings anything above 30 back to 30.
	 */
	void setSleepTimeExtra(int sleepTimeExtra) {
		if (sleepTimeExtra < 0)
			sleepTimeExtra = 0;
		this.sleepTimeExtra = sleepTimeExtra;
	}

	public int getSleepTimeExtra() {
		return sleepTimeExtra;
	}

	/**
	 * Ordering uses only the name, case-sensitively through String.compareTo, so two configs with
	 * the same name compare as equal.
	 */
	@Override
	public int compareTo(SearchEngineConfig searchEngineConfig) {
		return name.compareTo(searchEngineConfig.name);
	}

	/**
	 * Object.clone copies each field as is, so a clone starts with the same counters, wait and
	 * availability and shares the same String references.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A trailing " *" marks active engines.
	 */
	@Override
	public String toString() {
		return name + (active ? " *" : "");
	}

	/**
	 * Throws CmtException unless searchLink contains $(q). The term is then URL-encoded with the
	 * configured charset or, with encoding off, has spaces turned into plus signs. When quoting is
	 * on, it is wrapped in double quotes after that step, and the result is substituted into the
	 * link.
	 */
	public String constructLink(String term) throws CmtException {
		if (searchLink.contains("$(q)") == false)
			throw new CmtException("Tag para inserção do chunk não encontrada no link do engine: " + searchLink);

		if (toUseUrlEncode) {
			try {
				term = URLEncoder.encode(term, ConfigC.getCharsetToSearchEngineHtml());
			} catch (UnsupportedEncodingException e) {
				throw new CmtException("Não foi possível codificar a url (URLEncode): " + e.getMessage());
			}
		} else
			term = term.replace(" ", "+");

		// Adiciona aspas duplas no termo ao ser pesquisado.
		if (useQuotationMark) {
			// Example with encoding off and quotes on: a "b" c becomes a+"b"+c, then a+'b'+c, then
			// "a+'b'+c". With encoding on, double quotes are already encoded, so this replacement
			// finds none.
			term = term.replace("\"", "'");
			term = "\"" + term + "\"";
		}

		String link = searchLink;
		// String.replace substitutes every occurrence of $(q), not just the first.
		link = link.replace("$(q)", term);
		return link;
	}

}
