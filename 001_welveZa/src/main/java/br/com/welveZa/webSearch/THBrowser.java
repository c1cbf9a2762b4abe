package br.com.welveZa.webSearch;

import br.com.welveZa.builderDisplay2.Word;
import br.com.welveZa.collusion.PreProc;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Translator;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

//threaded browser
public class THBrowser extends Thread {

	/**
	 * Results of run(), read through success(), getCandidates() and getExceptionMessage() after
	 * the monitor is notified; success stays null until run() has finished.
	 */
	private final SearchEngineConfig searchEngineConfig;
	private final String term;
	private final LoadHtmlWebEngine loadHtmlWebEngine;
	private ArrayList<UrlCandidate> candidates;
	private Boolean success = null;
	private String exceptionMessage = null;
	private final THSearchEngine searchMonitor;
	private final CmtLog log;
	private final PreProc preProc;
	
	public THBrowser(
		String term, //o termo da busca
		SearchEngineConfig searchEngineConfig,
		LoadHtmlWebEngine loadHtmlWebEngine,
		THSearchEngine searchMonitor,
		CmtLog log,
		PreProc preProc
	) {
		super();
		this.term = term;
		this.searchEngineConfig = searchEngineConfig;
		this.loadHtmlWebEngine = loadHtmlWebEngine;
		this.searchMonitor = searchMonitor;
		this.log = log;
		this.preProc = preProc;
		candidates = new ArrayList<>();
	}
	
	@Override
	public void run() {
		// Any exception ends the search with success false and its message kept, so the monitor is
		// woken on failure as well as on success.
		try {
			// A null or empty term gives null candidates and still counts as a success.
			candidates = searchCandidatesGeneric(term);
			success = true;
		} catch (Exception e) {
			success = false;
			exceptionMessage = e.getMessage();
		}
		
		//notify the monitor
		synchronized (searchMonitor) {
			// Object.notify must be called while holding the monitor's lock, or it throws
			// IllegalMonitorStateException.
			searchMonitor.notify();
		}
	}

	/**
	 * Returns null for a null or empty term without building a link or making a request.
	 */
	private ArrayList<UrlCandidate> searchCandidatesGeneric(String term) throws CmtExceptionIO, CmtExceptionUrlConnection, CmtException {
		ArrayList<UrlCandidate> candidates = null;
		if (term==null || term.isEmpty()) {
			return null;
		}
		
		String link = searchEngineConfig.constructLink(term);
		
		if (!isValidLink(link)) {
			throw new CmtException("A URL para busca é inválida: "+link);
		}

		String text = getHtmlContent(link);
		candidates = getCandidatesFromHtmlContent(text, term);

		return candidates;
	}
	
	protected ArrayList<UrlCandidate> getCandidatesFromHtmlContent(String html, String chunk) throws CmtException {
		ArrayList<UrlCandidate> candidatesAux = null;
		if (html==null || html.isEmpty()) {
			throw new CmtException("O texto retornado pela busca é vazio");
		}
		
		candidatesAux = new ArrayList<>();
		
		// Sized to the results limit; the loop stops before candidatesAux reaches that size, so
		// the index written below stays in range.
		int  [] urlPositionInHtml = new int[ConfigC.getWSnumberOfResultsPerQuery()];
		
		String httpIni = this.searchEngineConfig.getHttpIni();
		String httpFim = this.searchEngineConfig.getHttpFim();
		if (httpIni==null || httpIni.isEmpty() || httpFim==null || httpFim.isEmpty()) {
			throw new CmtException(this.searchEngineConfig.getName()+" - httpIni e httpFim não foram setadas");
		}
		httpIni = httpIni.toLowerCase();
		httpFim = httpFim.toLowerCase();
		Pattern p = Pattern.compile(this.searchEngineConfig.getStandardLink().toLowerCase());
		// Matching runs on a lowercase copy, but the cuts below are taken from the original html,
		// so the returned link keeps its case.
		Matcher matcherLinks = p.matcher(html.toLowerCase());

		// Links skipped by the exclusion list do not use up a slot, so the search keeps looking
		// for more.
		while(matcherLinks.find() && candidatesAux.size()<ConfigC.getWSnumberOfResultsPerQuery()) {
			String linkCandidate = html.substring(matcherLinks.start() + this.searchEngineConfig.getCorteIni());
			
			// a partir do this.searchEngineConfig.getCorteIni(), encotrar this.searchEngineConfig.getHttpIni()
			p = Pattern.compile(httpIni);
			Matcher matcherLinkIni = p.matcher(linkCandidate.toLowerCase());
			// A single link without httpIni or httpFim aborts the whole page with an exception
			// instead of skipping that link.
			if (!matcherLinkIni.find()) {
				throw new CmtException(this.searchEngineConfig.getName()+" - "+Translator.trans("webSearch.detectLink.httpIni_not_found")+" - "+linkCandidate);
			}
			linkCandidate = linkCandidate.substring(matcherLinkIni.start());
			
			// a partir de this.searchEngineConfig.getHttpIni(), encotrar this.searchEngineConfig.getHttpFim()
			p = Pattern.compile(httpFim);
			Matcher matcherLinkFim = p.matcher(linkCandidate.toLowerCase());
			if (!matcherLinkFim.find()) {
				throw new CmtException(this.searchEngineConfig.getName()+" - "+Translator.trans("webSearch.detectLink.httpFim_not_found")+" - "+linkCandidate);
			}
			linkCandidate = linkCandidate.substring(0, matcherLinkFim.start());
			
			linkCandidate = arrangeLink(linkCandidate, this.searchEngineConfig.getName(), this.log);
			if (!isValidLink(linkCandidate)) {
				throw new CmtException(this.searchEngineConfig.getName()+" - "+Translator.trans("msg.invalidLink")+linkCandidate);
			}
			
			// Exclusion is checked after arrangeLink, so prefixes must match the decoded and
			// cleaned form.
			if (estaNaListaDeLinksAExcluir(linkCandidate)) {
				this.log.addWarning(this.searchEngineConfig.getName()+" - URL excluída por estar na lista de links a excluir: "+linkCandidate);
				continue;
			}
			
			UrlCandidate urlCandidate = new UrlCandidate(linkCandidate);
			
			//salva a posicao onde essa url foi encontrada
			urlPositionInHtml[candidatesAux.size()] = matcherLinks.start() + this.searchEngineConfig.getCorteIni() + matcherLinkIni.start() + matcherLinkFim.start();
			
			candidatesAux.add(urlCandidate);
		} //while(matcherLinks.find()) {
		
		/**
		 * aqui se percorre o trecho do html referente a cada uma das candidatas (varrendo cada posicao do array urlPositionInHtml)
		 * e compara-se com o chunk no lugar do termo consultado
		 */
		identifyUrlWeightForCandidates(candidatesAux, html, urlPositionInHtml, chunk);
		
		return candidatesAux;
	}

	protected String getHtmlContent(String link) throws CmtExceptionUrlConnection, CmtException {
		String text = null;
		
		// Only "web_view" loads the page through loadHtmlWebEngine; every other mode does a plain
		// HTTP fetch.
		switch (this.searchEngineConfig.getEngineGetMode()) {
		case "web_view":
			text = getUrlContentWebView(link);
			break;
		default:
			//retorna em formato texto
			text = getUrlContent(link);
		}

		return text;
	}

	/**
	 * Checks syntax and a known protocol through the URL constructor only; no connection is made.
	 */
	public static boolean isValidLink(String link) {
		if (link==null || link.isEmpty()) {
			return false;
		}
		
		boolean answer = false;
		try {
			new URL(link);
			answer = true;
		} catch (MalformedURLException e) {
		}
		return answer;
	}

	private String arrangeLinkGeral(String strAux) {
		strAux = strAux.replaceAll("(?i)%C3%A1", "á");
		strAux = strAux.replaceAll("(?i)%C3%A9", "é");
		strAux = strAux.replaceAll("(?i)%C3%AD", "í");
		strAux = strAux.replaceAll("(?i)%C3%B3", "ó");
		strAux = strAux.replaceAll("(?i)%C3%BA", "ú");
		
		strAux = strAux.replaceAll("(?i)%C3%81", "Á");
		strAux = strAux.replaceAll("(?i)%C3%89", "É");
		strAux = strAux.replaceAll("(?i)%C3%8D", "Í");
		strAux = strAux.replaceAll("(?i)%C3%93", "Ó");
		strAux = strAux.replaceAll("(?i)%C3%9A", "Ú");
		
		strAux = strAux.replaceAll("(?i)%C3%A0", "à");
		strAux = strAux.replaceAll("(?i)%C3%A8", "è");
		strAux = strAux.replaceAll("(?i)%C3%AC", "ì");
		strAux = strAux.replaceAll("(?i)%C3%B2", "ò");
		strAux = strAux.replaceAll("(?i)%C3%B9", "ù");
		
		strAux = strAux.replaceAll("(?i)%C3%80", "À");
		strAux = strAux.replaceAll("(?i)%C3%88", "È");
		strAux = strAux.replaceAll("(?i)%C3%8C", "Ì");
		strAux = strAux.replaceAll("(?i)%C3%92", "Ò");
		strAux = strAux.replaceAll("(?i)%C3%99", "Ù");
		
		strAux = strAux.replaceAll("(?i)%C3%A3", "ã");
		strAux = strAux.replaceAll("(?i)%C3%B5", "õ");
		
		strAux = strAux.replaceAll("(?i)%C3%83", "Ã");
		strAux = strAux.replaceAll("(?i)%C3%95", "Õ");
		
		strAux = strAux.replaceAll("(?i)%C3%A2", "â");
		strAux = strAux.replaceAll("(?i)%C3%AA", "ê");
		strAux = strAux.replaceAll("(?i)%C3%AE", "î");
		strAux = strAux.replaceAll("(?i)%C3%B4", "ô");
		strAux = strAux.replaceAll("(?i)%C3%BB", "û");
		
		strAux = strAux.replaceAll("(?i)%C3%82", "Â");
		strAux = strAux.replaceAll("(?i)%C3%8A", "Ê");
		strAux = strAux.replaceAll("(?i)%C3%8E", "Î");
		strAux = strAux.replaceAll("(?i)%C3%94", "Ô");
		strAux = strAux.replaceAll("(?i)%C3%9B", "Û");
		
		strAux = strAux.replaceAll("(?i)%C3%87", "Ç");
		strAux = strAux.replaceAll("(?i)%C3%A7", "ç");
		
		strAux = strAux.replaceAll("%27", "'");
		return strAux;
	}
	
	/**
	 * Null or empty returns "", which then fails isValidLink and raises an exception in the
	 * caller.
	 */
	private static String arrangeLink(String link, String engineName, CmtLog log) throws CmtException {
		if (link==null || link.isEmpty()) {
			return "";
		}
		
		int countCode = 0;
		String linkAntesDeDecode = link;
		//if a link cod em URLEncoder.encode (urlEncoded) ela deve ter sido codificada
		try {
			countCode = 1;
			// contains is case sensitive, so only lowercase escapes trigger decoding. A decode
			// error is logged and the link goes on undecoded.
			if (link.contains("%3a") || link.contains("%2f") || link.contains("%25")) {
				link = URLDecoder.decode(link, ConfigC.getCharsetToSearchEngineHtml());
			}
		} catch (Exception e) {
			log.addError(Translator.trans("msg.error_trying_to_arrange_the_link")+" (count "+countCode+")"+" - "+link+" - "+e.getMessage());
		}
		
		link = link.replaceAll("%20", " ");
		link = link.replaceAll("&amp;", "&");
		link = link.replaceAll("&quot;", "\"");
		
		//serve para remover ultima barra
		link = removeLastBar(link);
		
		return link;
	}
	
	//serve para remover ultima barra
	private static String removeLastBar(String link) {
		try {
			while (link.substring(link.length()-1).equals("/")) {
				link = link.substring(0, link.length()-1);
			}
		} catch (Exception e) {
		}
		return link;
	}
	
	private String getUrlContent(String link) throws CmtExceptionUrlConnection {
		return new UrlDAO().getUrlContent(link);
	}

	private String getUrlContentWebView(String link) throws CmtExceptionUrlConnection, CmtException {
		return this.loadHtmlWebEngine.loadHtmlFromLink(
			link,
			this.searchEngineConfig.getJavaScriptToGetHtml(),
			this.searchEngineConfig.getThreadSleepTimeWithRandom()
		);
	}

	Boolean success() {
		return success;
	}

	ArrayList<UrlCandidate> getCandidates() {
		return candidates;
	}

	String getExceptionMessage() {
		return exceptionMessage;
	}
	
	/**
	 * coloca a frequencia da url candidata atual
	 * Há 3 tipos que podem ser detectados: 1) um termo , 2) o chunk inteiro e 3) nenhum
	 */
	private SearchResultInfo identifyUrlWeight(String htmlToIdentifyTheWeight, String chunk, int numberOfLinksInSearch) throws CmtException {
		// Whole chunk found gives 0 words between and chunk length + 1 bold words, one more than
		// any partial match can reach.
		String trechoIniPattern = this.searchEngineConfig.getSnippetIniPattern();
		String trechoFinalPattern = this.searchEngineConfig.getSnippetFimPattern();
		String trechoParaSubstituirPattern = this.searchEngineConfig.getSnippetTextRemovePattern();
		
		String snippetBoldTextIni = this.searchEngineConfig.getSnippetBoldTextIni();
		String snippetBoldTextFim = this.searchEngineConfig.getSnippetBoldTextFim();
		
		//remove tudo o que estiver antes do trecho
		int index = htmlToIdentifyTheWeight.indexOf(trechoIniPattern);
		if (index<0) {
			throw new CmtException("Início do bloco de texto não encotrado.");
		}
		//remove a posicao anterior a encontrada
		htmlToIdentifyTheWeight = htmlToIdentifyTheWeight.substring(index+1);
		//remove tudo a frente do primeiro > encontrar
		index = htmlToIdentifyTheWeight.indexOf(">");
		// If no ">" follows, indexOf is -1 and substring(0) keeps the text unchanged.
		htmlToIdentifyTheWeight = htmlToIdentifyTheWeight.substring(index+1);
		//substitui o trecho se o pattern não for vazio
		if (trechoParaSubstituirPattern!=null && !trechoParaSubstituirPattern.isEmpty()) {
			// The pattern is a regular expression, and only its first match is removed.
			htmlToIdentifyTheWeight = htmlToIdentifyTheWeight.replaceFirst(trechoParaSubstituirPattern, "");
		}
		//remore a frente do trecho final
		index = htmlToIdentifyTheWeight.indexOf(trechoFinalPattern);
		if (index<0) {
			throw new CmtException("Final do bloco de texto não encotrado.");
		}
		htmlToIdentifyTheWeight = htmlToIdentifyTheWeight.substring(0, index);
		
		//converte os codigos html duas vezes, para tratar entidades que ficam codificadas apos a primeira conversao
		try {
			// Decoding twice turns "&amp;aacute;" into "&aacute;" and then into "á". On error the
			// text is kept as it was.
			htmlToIdentifyTheWeight = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(htmlToIdentifyTheWeight));
		} catch (Exception e) {
			this.log.addError(this.searchEngineConfig.getName()+" - Erro ao usar unescapeHtml4: "+e.getMessage());
		}
		
		//remove o conteudo das tags
		htmlToIdentifyTheWeight = htmlToIdentifyTheWeight.replaceAll("\\<.*?\\>", "");

		//words from chunks
		String [] chunkWords = chunk.split(" ");
		// Counts each chunk word, e.g. "a b a" gives a=2, b=1. Consecutive spaces produce an
		// empty-string key.
		HashMap<String, Integer> mapWords = new HashMap<>();
		for (String word : chunkWords) {
			mapWords.put(word, (mapWords.containsKey(word) ? mapWords.get(word) : 0) +1);
		}

		int numberOfWordsInBold;
		int wordsBetweenBold;
		//1) coloca as palavras em um ArrayList<Word> para saber a ordem das palavras no texto APOS coloca no string htmlToIdentifyTheWeight APOS NORMALIZAR as palavras
		htmlToIdentifyTheWeight = htmlToIdentifyTheWeight.toLowerCase();
		// The text is lowercased and normalized by preProc before comparison; the chunk is
		// compared as given, so it has to be in the same form.
		ArrayList<Word> textWords = this.preProc.process(htmlToIdentifyTheWeight, new HashMap<String, Integer>());
		//como foram normalizadas, atualiza o texto
		htmlToIdentifyTheWeight = this.preProc.getOnlyText(textWords);
		
		// 3 tipos: 1) um termo, 2) o chunk inteiro e 3) nenhum
		if (htmlToIdentifyTheWeight.contains(chunk)) {
			wordsBetweenBold = 0;
			numberOfWordsInBold = chunkWords.length+1;
		} else {
			/*
			numberOfWordsInBold é o numero de palavras do chunk que encontrou no texto
			
			wordsBetweenBold é a soma das palavras nao relacionadas entre as palavras do chunk encontradas
			
			wordsBetweenBoldAux é o acumulado de palavras desde a ultima palavra do chunk encontrada
			*/
			numberOfWordsInBold = 0;
			wordsBetweenBold = 0;
			int wordsBetweenBoldAux = 0;
	        //percorre o vetor de palavras ate encontrar todos os termos que estao em mapWords
			for(Word textWord : textWords) {
	        	// Example: chunk "a b c", text "a x y b z c" gives 3 bold words and 2+1=3 words
	        	// between. Gaps before the first match are not counted.
	        	if (mapWords.containsKey(textWord.getWord())) {
	        		if (numberOfWordsInBold>0) {
		        		//soma a distancia desde a palavra anterior do chunk
						wordsBetweenBold += wordsBetweenBoldAux;
	        		}
	       			wordsBetweenBoldAux = 0;
	        		numberOfWordsInBold++;

	        		// Repeated words are used one at a time, so an occurrence beyond the chunk's
	        		// count is counted as an unrelated word.
	        		if (mapWords.get(textWord.getWord())!=1) {
	        			//o termo tem mais de um no mapa (mas nao tem 0), diminui a quantidade
	        			mapWords.put(textWord.getWord(), mapWords.get(textWord.getWord())-1);
	        		} else {
	        			//o termo so tem uma, ta OK, remove
	            		mapWords.remove(textWord.getWord());
	            		if (mapWords.isEmpty()) {
	            			//se achou tudo do mapa, quebra o looping
	            			break;
	            		}
	            	}
	        	} else {
	        		wordsBetweenBoldAux++;
	        	}
			}
			
			//se tem menos de 2 palavras, coloca um numero alto para cancelar o efeito
			if (numberOfWordsInBold<2) {
				// With fewer than 2 matches a distance means nothing, so a large value keeps it
				// from favouring this result.
				wordsBetweenBold = 999997;
			}
		}
		SearchResultInfo searchResultInfo = new SearchResultInfo(
			this.searchEngineConfig.getName(),
			numberOfLinksInSearch, 
			numberOfWordsInBold, 
			wordsBetweenBold
		);
		return searchResultInfo;
	}

	/*
	 * coloca a frequencia de todas as urls candidatas e carrega o respectivo SearchResultInfo nelas
	 */
	private void identifyUrlWeightForCandidates(
		ArrayList<UrlCandidate> candidatesAux, 
		String html, 
		int [] urlPositionInHtml,
		String chunk
	) throws CmtException {
		if (candidatesAux==null || urlPositionInHtml==null || html==null || html.isEmpty()) {
			return;
		}
		
		// Each snippet runs from the candidate's position to the next one's; the last runs to the
		// end. Any failure, such as missing markers, gives a SearchResultInfo with only the engine
		// name, and the frequency is still incremented.
		for (int i=0 ; i<candidatesAux.size(); i++) {
			SearchResultInfo searchResultInfo = null;
			UrlCandidate urlCandidate = candidatesAux.get(i);
			try {
				if (i<candidatesAux.size()-1) {
					searchResultInfo = identifyUrlWeight(html.substring(urlPositionInHtml[i], urlPositionInHtml[i+1]), chunk, candidatesAux.size());
				} else {
					searchResultInfo = identifyUrlWeight(html.substring(urlPositionInHtml[i]), chunk, candidatesAux.size());
				}
			} catch (Exception e) {
				searchResultInfo = new SearchResultInfo(
					this.searchEngineConfig.getName()
				);
			}
			
			urlCandidate.incFrequency(searchResultInfo);
		}
	}

	/**
	 * Prefix match, case sensitive, against the arranged link.
	 */
	private boolean estaNaListaDeLinksAExcluir(String linkCandidate) {
		ArrayList<String> links = new ArrayList<>();
		links.add("https://duckduckgo.com/y.js?ad_provider=");
		
		for (String link : links) {
			if (linkCandidate.startsWith(link)) {
				return true;
			}
		}
		return false;
	}
	
}
