/*
 * Builds a study's HTML report, a key=value analysis info file and a plain-text general report,
 * and formats the study's links and input vocabulary for the interface. saveStudyReports runs
 * three steps. saveStudyReportsIni writes the report head with saveToFile, choosing the web or the
 * collusion generator by search mode. The CreatorDisplay2 output is then appended, and
 * saveStudyReportsFim appends the tail to the same preview file, so the three calls must run in
 * that order. Every visible label comes from the translator field by key. The menu entries and
 * table rows call a JavaScript toggle function that getReportHtmlCss embeds, which shows the
 * element whose id is "cand_" plus the candidate id.
 */
package br.com.welveZa.common.dao;

import br.com.welveZa.builderDisplay2.CreatorDisplay2;
import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.TermFrequency;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.InputFile;
import br.com.welveZa.webSearch.SearchBO;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Classe DAO para a entidade {@link Study}.
 */
public class StudyDAO {

	/**
	 * Source of all report labels, looked up with tryGet. setTranslator replaces null with an
	 * empty PropertyValueC, so later calls never need a null check.
	 */
	private PropertyValueC translator;
	
	/**
	 * Uses the given label source; a null argument leaves an empty PropertyValueC in its place.
	 */
	public StudyDAO(PropertyValueC translator){ 
		setTranslator(translator);
	}
	
	/**
	 * Os textos dos relatórios vêm do {@link Translator} carregado pelo programa.
	 */
	public StudyDAO(){
		// The anonymous subclass overrides tryGet to send every key to Translator.trans, so labels
		// come from the program's loaded translations and not from entries stored in the instance.
		this(new PropertyValueC(){
			@Override
			public String tryGet(String key){
				return Translator.trans(key);
			}
		});
	}
	
	/**
	 * Salva o relatório em html de {@code Study}: a parte inicial, a visualização de cada par e a
	 * parte final; o CreatorDisplay2 grava junto o relatório em pdf.
	 * @param study
	 * @throws CmtException
	 * @throws IOException
	 */
	public void saveStudyReports( Study study ) throws CmtException, IOException {
		// A null study is a silent no-op and touches no file.
		if( study==null ){
			return;
		}
		// The head ends with the candidate divider marker and leaves the content-candidates div
		// open; the pair visualizations below are appended after it.
		saveStudyReportsIni( study );
		StringBuilder htmlResults = new StringBuilder();
		// create fills htmlResults with the per-pair visualization markup, which is written as a
		// single append.
		new CreatorDisplay2().create( study, htmlResults );
		// Uses the same HTML charset as the head and the tail, so the three parts of the file
		// share one encoding.
		new FileDAO().appendToFile( htmlResults.toString(), study.getConfig().getPreviewFilesMain(), ConfigC.getCharsetToSaveReportHtml(), false );
		// The tail closes the div that the head left open; it must come last.
		saveStudyReportsFim( study );
	}
	
	/**
	 * Salva na pasta do estudo o arquivo de informações da análise que o histórico de relatórios lê
	 * (chave=valor). Com {@code finished} o estudo terminou: grava também a maior similaridade e o
	 * tempo total (que para o cronômetro).
	 * @param study
	 * @param finished
	 * @throws CmtExceptionIO
	 */
	public void saveStudyReportsInfo( Study study, boolean finished ) throws CmtExceptionIO {
		// Sem nome o estudo não foi preparado e não tem pasta própria.
		if( study==null || study.getConfig().getStudyName().isEmpty() ){
			// Both tests need study.getConfig() to be non-null. With an empty study name the
			// method returns without writing anything.
			return;
		}
		ConfigC config = study.getConfig();
		InputFile mainFile = study.getMainFile();
		PropertyValueC info = new PropertyValueC();
		// A missing main file is stored as an empty name, so the key is always present.
		info.put("inputFileName", mainFile==null?"":mainFile.getReportName());
		info.put("searchMode", config.getSearchMode().toString());
		info.put("searchLevel", config.getSearchLevel());
		info.put("status", study.getStatus().toString());
		info.put("WelveZa-version", config.getWelveZaVersion());
		// Fixed format marker written into every info file.
		info.put("report-version", "4");
		// The similarity and the total time are written only for a finished study, so an
		// unfinished one lacks both keys.
		if( finished ){
			info.put("greater-similarity", study.getGreaterSimilarity());
			info.put("totalTime", ""+study.getTotalTime());
		}
		// The path is studyDir and the file name joined with no separator, so getStudyDir must
		// already end with one.
		new PropertyValueDAO().savePropertyValue( info, config.getStudyDir()+config.getAnalysisFileName(), null );
	}
	public void setTranslator(PropertyValueC translator){
		this.translator = translator;
		// Keeps the field non-null for every tryGet call in the generators.
		if( this.translator == null ){
			this.translator = new PropertyValueC();
		}
	}
	
	/**
	 * Salva a parte inicial do relatório em html de {@code Study} (web ou collusion), seguida do 
	 * marcador de divisão dos candidatos. Usuário e senha do proxy são apagados da configuração antes.
	 *  
	 * @param study
	 * @throws CmtExceptionIO
	 */
	public void saveStudyReportsIni( Study study ) throws CmtExceptionIO {
		// A null study is a no-op, like saveStudyReports.
		if( study==null ){
			return;
		}
		
		ConfigC config = study.getConfig();
		
		FileDAO fileDAO = new FileDAO();
		String htmlResults;
		// Only the web mode uses the web generator; every other mode, including collusionOneXAll,
		// goes to the collusion generator.
		if( config.getSearchMode()==SearchModeEnum.web )
			htmlResults = generateReportInHtmlWebSearch( study );
		else
			htmlResults = generateReportInHtmlCollusion( study );
		// The proxy credentials are blanked on the study's config after the HTML is built. The
		// HTML never contains them, so this affects later uses of that config.
		ConfigC propValue = study.getConfig();
		propValue.setWShttpProxyUser("");//ocultar senha
		propValue.setWShttpProxyPassword("");//ocultar senha
		try{
			// The marker lets the head be told apart from the appended per-pair parts. Any failure
			// is rethrown as CmtExceptionIO carrying only the message.
			fileDAO.saveToFile( 
					htmlResults
					+ "\n<!-- DIVISOR_DIV_CANDIDATE -->\n"
					, config.getPreviewFilesMain(), ConfigC.getCharsetToSaveReportHtml() );
			
		} catch (Exception e){
			// se houve exceção em algum dos salvamentos, então levantará uma exceção
			// de IO para interromper o processo
			throw new CmtExceptionIO( e.getMessage() );
		}
	}
	
	/**
	 * Salva a parte final do relatório em html de {@code Study}: fecha a div e apensa o script e o css.
	 *  
	 * @param study
	 * @throws CmtExceptionIO
	 */
	public void saveStudyReportsFim( Study study ) throws CmtExceptionIO {
		// A null study is a no-op.
		if( study==null ){
			return;
		}
		
		try{
			FileDAO fileDAO = new FileDAO();
			// "\n</div>" closes the content-candidates div opened by the generator, then the
			// script and css text from the config follow; failures become CmtExceptionIO.
			fileDAO.appendToFile( 
					"\n</div>"
					+ study.getConfig().getPreviewFiles_scriptAndCss()
					, study.getConfig().getPreviewFilesMain(), ConfigC.getCharsetToSaveReportHtml(), false ); //é independe de ser web ou collusion.
			
		} catch (Exception e){
			// se houve exceção em algum dos salvamentos, então levantará uma exceção
			// de IO para interromper o processo
			throw new CmtExceptionIO( e.getMessage() );
		}
	}
	
	/**
	 * Salva os relatórios GERAL de {@code Study}: documento: de tabelas, links nos documentos e 
	 * configuração do {@code study}.  
	 * @param study
	 * @throws CmtExceptionIO
	 */
	public void saveStudyReportsGeneral( Study study ) throws CmtExceptionIO {	
		// Unlike the other save methods, a null study is an error here, not a no-op.
		if( study==null ){
			throw new CmtExceptionIO("O objeto study é nulo.");
		}
		//o {@code study} tem TODOS os relatórios gerados em memória.
		String textReport = "";
		// Links only exist for the web mode and are added last, after the logs.
		String links = "";
		ConfigC config = study.getConfig();
	
		FileDAO fileDAO = new FileDAO();
		if( config.getSearchMode()==SearchModeEnum.web ){
			links = "\n\n[links]\n"+study.getLinks();
			// Writes the input codename as a one-entry section in the form codename=codename.
			if( study.getInputFile()!=null )
				textReport += "\n\n[inputFileCodename]\n"+study.getInputFile().getFileCodename()+"="
							+study.getInputFile().getFileCodename();
		}
		// Section order in the file: the optional inputFileCodename, the general reports, config,
		// logs, then links.
		textReport += "\n\n" + study.getReportsGeneral();
		config.setWShttpProxyUser("");//ocultar senha
		config.setWShttpProxyPassword("");//ocultar senha
		// The config dump is taken after the credentials are blanked, so they appear empty in it.
		textReport += "\n\n[config]\n"+config.toString();
		textReport += "\n\n[logs]\n"+study.getLog().toString();
		textReport += links;
		
		try{
			// Uses the plain charset, not the HTML one; whether the file is encrypted follows
			// ConfigC.getENCRYPT_FILES().
			fileDAO.saveToFile( textReport, config.getReportFileName(), ConfigC.getCharset(), ConfigC.getENCRYPT_FILES() );
			
		} catch (Exception e){
			// se houve exceção em algum dos salvamentos, então levantará uma exceção
			// de IO para interromper o processo
			throw new CmtExceptionIO( e.getMessage() );
		}
		
	}

	/**
	 * Gera o relatório em html da busca web.
	 * @param study
	 */
	private String generateReportInHtmlWebSearch( Study study ){
		// Builds the head for a web search, comparing the single input file with each candidate
		// found. It returns the menu, the candidate table and, when there are no files, the input
		// text, leaving content-candidates open.
		SearchBO searchBO = new SearchBO();
		// The input file must be set; its codename is the fixed first side of every similarity
		// lookup.
		String inputFileCodename = study.getInputFile().getFileCodename();
		PropertyValueC pv_similarity = new PropertyValueC();
		String results = "";
		String resultTable = "";
		// limiar is compared with sim, which is a percentage (100 times the similarity). A
		// similarity of "0.035" gives 3.5, which reaches 3 and gets the sim_1 class that the css
		// colours red. Failed candidates keep sim at 0.
		double limiar = 3;
		// At most two decimals with none padded: 3.456 prints as "3.46" and 50.0 as "50".
		DecimalFormat df = new DecimalFormat("#.##");
		// Counts only successful candidates; it drives the alternating "even" row class.
		int line = 0;
		int maxSizeLink = 20;
		String inputFileNotFountText = "";
		
		for( String fileCodename: study.getFileCodenames() ){
			// Similarity values are strings, parsed with Double.parseDouble later, keyed by
			// candidate codename for sorting.
			pv_similarity.put( fileCodename, study.getSimilarity(inputFileCodename, fileCodename) );
		}
		//ordena o named vector
		LinkedList<String> filesCodename = searchBO.sort( pv_similarity );
		//menu ini
		results += "<li role='presentation' id='li-cand-listAll' class='select-cand'><a href='#' onclick='return toggle(\"listAll\");'>"
			+ translator.tryGet("report.candicate.list.label") + " </a></li>";
		// Always "listAll", so on page load toggle shows the candidate table div.
		String selectFirstCand = "listAll";
		//menu fim
		
		for( String fileCodename: filesCodename ){			
			String tpFalha = "";
			boolean candFinalizadoComSucesso = true;//flag indicando se a análise mudou o estado o arquivo com sucesso 
			String msgFailureTitle = "";
			String msgFailure = "";
			double sim = 0;
			int httpResponseCode=0;
			
			InputFile fileAux = study.getFileByFileCodename( fileCodename );
			
			// A candidate that was not downloaded is marked failed and the conversion test is
			// skipped. Conversion is only checked for downloaded files.
			if( fileAux != null && !fileAux.isDownloaded() ){
				candFinalizadoComSucesso = false;
				try{
					// A null or non-numeric response code makes parseInt throw and leaves the code
					// at 0.
					httpResponseCode = 
							Integer.parseInt( fileAux.getHttpResponseCode()==null?"":fileAux.getHttpResponseCode() ); 
				} catch(Exception e){
					//deixa zero 
				}
				// The message and the tooltip title start equal. The title can gain the escaped
				// failure reason, and the message can be replaced below by a code-specific text.
				msgFailure = msgFailureTitle = translator.tryGet("report.candicate.failure.download")+" "+httpResponseCode;
				if( fileAux.getReasonForFailure() != null && !fileAux.getReasonForFailure().isEmpty() )
					msgFailureTitle += ": "+escapeHtml(fileAux.getReasonForFailure()); //acrescenta razão adicional de falha
				tpFalha = "download-failed";
				
				// Tests run from the top down: 600 or more, 500 or more, exactly 404, then any
				// other 400 or more. For example 503 uses the 5__ key and 403 the 4__ key. Codes
				// below 400, including 0, keep the generic download text.
				if( httpResponseCode >= 600 )
					msgFailure = translator.tryGet("report.candicate.failureHttpResponse6__") + " "+httpResponseCode;
				else if( httpResponseCode >= 500 )
					msgFailure = translator.tryGet("report.candicate.failureHttpResponse5__") + " "+httpResponseCode;
				else if( httpResponseCode == 404 )
					msgFailure = translator.tryGet("report.candicate.failureHttpResponse404") + " "+httpResponseCode;
				else if( httpResponseCode >= 400 )
					msgFailure = translator.tryGet("report.candicate.failureHttpResponse4__") + " "+httpResponseCode;
				
			} else if( fileAux != null && !fileAux.isConverted() ){ //não teve sucesso de conversão
				// The file was downloaded but not converted; its message gains the escaped reason
				// when one exists.
				candFinalizadoComSucesso = false;
				msgFailure = translator.tryGet("report.candicate.failure.conversion");
				if( fileAux.getReasonForFailure() != null && !fileAux.getReasonForFailure().isEmpty() )
					msgFailure += ": "+escapeHtml(fileAux.getReasonForFailure()); //acrescenta razão adicional de falha
				tpFalha = "conversion-failed";
			} 
			
			//link
			String link = fileAux==null||fileAux.getLinkSource() == null ?"":fileAux.getLinkSource();
			String pieceOfLink = link;
			//remove http
			if( pieceOfLink.indexOf("https://")==0 )
				pieceOfLink = pieceOfLink.substring(8);
			else if( pieceOfLink.indexOf("http://")==0 )
				pieceOfLink = pieceOfLink.substring(7);
			//remove www
			if( pieceOfLink.indexOf("www.")==0 )
				pieceOfLink = pieceOfLink.substring(4);
			//mantem em tamanho administrável
			if( pieceOfLink.length()>maxSizeLink )
				pieceOfLink = pieceOfLink.substring(0, maxSizeLink )+"...";
			
			//menu 
			if( candFinalizadoComSucesso ){
				try{
					// A similarity that does not parse shows as 0%.
					sim = 100*Double.parseDouble(study.getSimilarity(inputFileCodename, fileCodename));
				} catch(Exception e){
					sim = 0;
				}

				// Menu entries exist only for successful candidates. The li id li-cand-<codename>
				// is what toggle marks active, and toggle(codename) looks for an element with id
				// cand_<codename>.
				results += "\n<li role=\'presentation\' id='li-cand-"+fileCodename+"' class=\'select-cand\'><a href=\'#\' "
						+"onclick='return toggle(\""+fileCodename+"\");'>"
						+escapeHtml(pieceOfLink)+" ["+ df.format(sim) +"%]</a>"
						+"</li>";
				
				line++;
			}
			
			// Every candidate gets a row. Failed ones show "-" in the data cells and a failure
			// link whose title holds the longer reason. line is not advanced for failed rows, so a
			// failed row shares the stripe of the row before it.
			resultTable += 
					"<tr class='"+
						(sim>=limiar?"sim_1":"")//colore a duplicata. 
						+(line%2!=0?" even":"")//cor de fundo da linha
						+"'>\n<td><a href=\'"
					+escapeHtml(link)
					+"\' title='"+escapeHtml(link)+"' target='_blank'>"
					+escapeHtml(pieceOfLink)
					+"</a></td>\n<td>"//mostra o texto do candidato 
					+(candFinalizadoComSucesso?("<a href=\'#\' "
							+"onclick='return toggle(\""+fileCodename+"\");'>"
							+translator.tryGet("visualize")
							+"</a>"):"-")
					+"</td>\n<td>"
					+(candFinalizadoComSucesso?study.getFileByFileCodename(fileCodename).getChunksIn():"-")
					+"</td>\n<td>"
					+(candFinalizadoComSucesso?study.getCommonChunks(inputFileCodename, fileCodename):"-")
					+"</td>\n<td>"
					+(candFinalizadoComSucesso?df.format(sim):"-")
					+"</td>\n<td>"
					+(!msgFailure.isEmpty()?"<a title='"+msgFailureTitle+"' href='#'>"+msgFailure+"</a>":"")
					+"</td>\n</tr>";
			
		}
		
		// Rows are wrapped only when at least one exists. The wrapper id cand_listAll is the one
		// the css shows by default and toggle("listAll") selects. The input file is linked only
		// when it is of LINK type; otherwise the href is "#" and the report name is shown.
		if( !resultTable.isEmpty() )
			resultTable = 
				"<div class='divisor divisor-texto' id=\"cand_listAll\"><span><hr class='text-separator'><br>"
				+translator.tryGet("inputFile")
				+": <a target='_blank' href='"
				+(study.getInputFile().getInputFileType()==InputFileEnum.LINK?escapeHtml(study.getInputFile().getLinkSource()):"#")
				+"'>"
				+escapeHtml(study.getInputFile().getInputFileType()==InputFileEnum.LINK?study.getInputFile().getLinkSource():study.getInputFile().getReportName())
				+"</a> ("+study.getInputFile().getChunksIn()+" "+translator.tryGet("terms")+")</span>"
				+"<table cellspacing=\'0\' id='table-indice-report'><thead>"
				+"<tr class='table-ui-widget-header'><th>"+translator.tryGet("fileFound")+"</th><th width='10%'></th>"
					+"<th width='10%'>"+translator.tryGet("totalTerms")+"</th>"
					+"<th width='10%'>"+translator.tryGet("commonChunks")+"</th>"
					+"<th width='10%'>"+translator.tryGet("similarity")+" (%)</th><th width='13%'></th></tr>"
				+"</thead><tbody>"
				+resultTable
				+"</tbody></table>"
				+"</div>";
		// With no candidate files, the converted input text is shown under a "no similar file"
		// notice. If it can't be read, a translated placeholder wrapped in ### is shown instead.
		if( study.getFiles().size()==0 ){
			//obtem o texto para exibir o texto do arquivo inicial não encontrou entradas.
			String fileNameAux = study.getInputFile().getFileNameConverted(study.getConfig().getWSDirToSaveFiles());  	
			try{
				inputFileNotFountText = escapeHtml( new FileDAO().getContentFile( fileNameAux, ConfigC.getCharset() ) );
			} catch( CmtExceptionIO ex){
				inputFileNotFountText = "###" +translator.tryGet("report.msg.unableToRetrieveTheInputFileContent")+ "###";
			}
			inputFileNotFountText = "\n<hr class=\"text-separator\"><div id='noSimilarFileWasFound'><b>"
						+translator.tryGet("report.label.noSimilarFileWasFound")+ "</b></div>" 
					+ "\n<hr class=\"text-separator\"><div id='noSimilar-inputFileContent'>"
					+ inputFileNotFountText 
					+ "</div>\n<hr class=\"text-separator\">";
		}
		// Assembly order: the charset meta, css and script, the onload call, the menu column, then
		// the content column. The content column is left unclosed for the appended visualizations
		// and the tail.
		results = 
				"<meta http-equiv='Content-Type' content='text/html; charset="+ConfigC.getCharsetToSaveReportHtml()+"'>"
				+ getReportHtmlCss()
				+"<script>window.onload = function() {toggle(\""+selectFirstCand+"\");};</script>\n\n"
				+ "<div id='divisor-list' class='col-xs-6 col-sm-6 col-md-4 col-lg-3'>\n"
					+ "<ul class='nav nav-pills nav-stacked'>\n"
					+ results + "\n"
					+ "</ul>\n</div>\n\n"
				+"<div id='content-candidates' class='col-xs-6 col-sm-6 col-md-8 col-lg-9' >\n"
				+ resultTable
				+ inputFileNotFountText;
		
		return results;
	}
		
	/**
	 * Gera o relatório em html da comparação entre arquivos (collusion).
	 * @param study
	 */
	private String generateReportInHtmlCollusion( Study study ){
		
		SearchBO searchBO = new SearchBO();
		PropertyValueC pv_similarity = new PropertyValueC();
		String results = "";
		String resultTable = "";
		double limiar = 3;
		DecimalFormat df = new DecimalFormat("#.##");
		int line = 0;
		int maxSizeLink = 20;
		String inputFileNotFountText = "";
		
		// Codenames of all files in the study; pairs are built from their list positions.
		LinkedList<String> fileCodenames = study.getFileCodenames(); 
		if( study.getConfig().getSearchMode() == SearchModeEnum.collusion ){
			// collusion mode takes each unordered pair once (i<j). For example the files A, B and
			// C give A-B, A-C and B-C.
			for( int i=0; i<fileCodenames.size()-1; i++ ){
				String fileCodename1 = fileCodenames.get(i);
				for( int j=i+1; j<fileCodenames.size(); j++ ){
					String fileCodename2 = fileCodenames.get(j);
					pv_similarity.put( fileCodename1+"-"+fileCodename2, study.getSimilarity(fileCodename1, fileCodename2) );
				}
			}
		} else if( study.getConfig().getSearchMode() == SearchModeEnum.collusionOneXAll ){
			// collusionOneXAll pairs only the main file with each other file, skipping itself. In
			// any other mode no pairs are built, and only the "list all" menu entry remains.
			InputFile inputThatIsMainFile = study.getFileThatIsMainFileFromFiles();//registra o arquivo que será usado inicialmente
			String fileCodename1 = inputThatIsMainFile.getFileCodename();
			for( String fileCodename: fileCodenames ){
				String fileCodename2 = fileCodename;
				if( !fileCodename2.equals(fileCodename1) )
					pv_similarity.put( fileCodename1+"-"+fileCodename2, study.getSimilarity(fileCodename1, fileCodename2) );
			}
		}
		
		//ordena o named vector
		LinkedList<String> filesCodename = searchBO.sort( pv_similarity );
		//menu ini
		results += "<li role='presentation' id='li-cand-listAll' class='select-cand'><a href='#' onclick='return toggle(\"listAll\");'>"
			+ translator.tryGet("report.candicate.list.label") + " </a></li>";
		String selectFirstCand = "listAll";
		//menu fim
		
		for( String fileCodename_: filesCodename ){
			// The key is split back on '-', so codenames must not contain '-' or the two tokens
			// will not match the files. Only the first two tokens are used.
			StringTokenizer sk = new StringTokenizer( fileCodename_, "-");
			String fileCodename1 = sk.nextToken();
			String fileCodename2 = sk.nextToken();
			String msgFailure1,msgFailure2, tpFalha1, tpFalha2;
			tpFalha1=tpFalha2=msgFailure1=msgFailure2="";
			boolean candFinalizadoComSucesso = true;//flag indicando se a análise mudou o estado o arquivo com sucesso 
			double sim = 0;
			InputFile file1Aux = study.getFileByFileCodename( fileCodename1 );
			InputFile file2Aux = study.getFileByFileCodename( fileCodename2 );
			// Only conversion is checked here, for each side separately. Either failure marks the
			// whole pair as failed.
			if( file1Aux != null && !file1Aux.isConverted() ){
				candFinalizadoComSucesso = false;
				msgFailure1 = translator.tryGet("report.candicate.failure.conversion");
				if( file1Aux.getReasonForFailure() != null && !file1Aux.getReasonForFailure().isEmpty() )
					msgFailure1 += ": "+escapeHtml(file1Aux.getReasonForFailure()); //acrescenta razão adicional de falha
				tpFalha1 = "conversion-failed";
			} 
			if( file2Aux != null && !file2Aux.isConverted() ){
				candFinalizadoComSucesso = false;
				msgFailure2 = translator.tryGet("report.candicate.failure.conversion");
				if( file2Aux.getReasonForFailure() != null && !file2Aux.getReasonForFailure().isEmpty() )
					msgFailure2 += ": "+escapeHtml(file2Aux.getReasonForFailure()); //acrescenta razão adicional de falha
				tpFalha2 = "conversion-failed";
			}

			// Both files must be found. A FILE shows its report name; any other type shows its
			// link source.
			String fileName1 = file1Aux.getInputFileType()==InputFileEnum.FILE?file1Aux.getReportName():file1Aux.getLinkSource();
			String fileName2 = file2Aux.getInputFileType()==InputFileEnum.FILE?file2Aux.getReportName():file2Aux.getLinkSource();
			
			//string para o menu
			String pieceOfLink = (fileName1.length()<=maxSizeLink?fileName1:fileName1.substring(0,maxSizeLink)+".")
					+" X "
					+(fileName2.length()<=maxSizeLink?fileName2:fileName2.substring(0,maxSizeLink)+".");
			
			
			//menu 
			if( candFinalizadoComSucesso ){
				try{
					sim = 100*Double.parseDouble(study.getSimilarity(fileCodename1, fileCodename2));
				} catch(Exception e){
					sim = 0;
				}
				
				// The ids add the pair key, li-cand-<a>-<b>, which toggle uses to find
				// cand_<a>-<b> and to mark the menu item.
				results += "\n<li role=\'presentation\' "
						+ "id='li-cand-"+fileCodename1+"-"+fileCodename2+"' class=\'select-cand\'>"
						+ "<a href=\'#\' "
							+"onclick='return toggle(\""+fileCodename1+"-"+fileCodename2+"\");'>"
							+ escapeHtml(pieceOfLink) + " [" + df.format(sim) + "%]"
							+ "</a>"
						+ "</li>";
						
				line++;
			}
			
			//tabela com a listagem dos candidatos
			resultTable 
				+= "<tr class='"
					//colore a duplicata. 
					+(sim>=limiar?"sim_1":"")
					//cor de fundo da linha
					+(line%2!=0?" even":"")
					+"'>\n"
					+"<td title='"+escapeHtml(fileName1) +"'>" 
					+ (file1Aux.getInputFileType()==InputFileEnum.LINK?("<a href=\'" + escapeHtml(file1Aux.getLinkSource())
							+ "\' target='_blank'>"):"") 
					+ escapeHtml(fileName1.length()<=maxSizeLink?fileName1:fileName1.substring(0,maxSizeLink)+".")
					+(file1Aux.getInputFileType()==InputFileEnum.LINK?"</a>":"")
					+"</td>\n<td>"//fileCodename
					+ (candFinalizadoComSucesso?
						study.getFileByFileCodename(fileCodename1).getChunksIn()
						:(!msgFailure1.isEmpty()?"<a href='#'>"+msgFailure1+"</a>":""))
					+"</td>\n<td title='"+escapeHtml(fileName2)+"'>" 
					+ (file2Aux.getInputFileType()==InputFileEnum.LINK?("<a href=\'"+escapeHtml(file2Aux.getLinkSource())+"\' target='_blank'>"):"") 
					+ escapeHtml(fileName2.length()<=maxSizeLink?fileName2:fileName2.substring(0,maxSizeLink)+".")
					+(file2Aux.getInputFileType()==InputFileEnum.LINK?"</a>":"")
					+"</td>\n<td>" //fileCodename
					+(candFinalizadoComSucesso?
						study.getFileByFileCodename(fileCodename2).getChunksIn()
						:(!msgFailure2.isEmpty()?"<a href='#'>"+msgFailure2+"</a>":""))
					+"</td>\n<td>"
					+(candFinalizadoComSucesso?study.getCommonChunks(fileCodename1, fileCodename2):"-")
					+"</td>\n<td>"
					+(candFinalizadoComSucesso?df.format(sim):"-")
					+"</td>\n<td>"
					+(	//links para visualization2files
						candFinalizadoComSucesso?"<a href='#' onclick='return toggle(\""+fileCodename1+"-"+fileCodename2+"\");'>"+translator.tryGet("visualize")+"</a>":"-"
					)
					+"</td>\n</tr>";
			
		}
		// The header lists file 1, its terms, file 2, its terms, common chunks, similarity and the
		// link column, matching the row cells in order.
		if( !resultTable.isEmpty() )
			resultTable = 
				"<div class='divisor divisor-texto' id=\"cand_listAll\">"
					+ "<table cellspacing=\'0\' id='table-indice-report'><thead>"
					+ "<tr class='table-ui-widget-header'><th>"+translator.tryGet("preview.file1")+"</th>"
								+ "<th width='10%'>"+translator.tryGet("totalTerms")+"</th>"
						+"<th>"+translator.tryGet("preview.file2")+"</th>"
							+"<th width='10%'>"+translator.tryGet("totalTerms")+"</th>"
						+"<th width='10%'>"+translator.tryGet("commonChunks")+"</th>"
						+"<th width='10%'>"+translator.tryGet("similarity")+" (%)</th><th width='13%'></th></tr>"
					+"</thead><tbody>"
					+resultTable
					+"</tbody>"
					+"</table>"
				+"</div>";
		
		// Same layout as the web report. inputFileNotFountText stays empty in this mode, and the
		// content column is again left open.
		results = 
				"<meta http-equiv='Content-Type' content='text/html; charset="
						+ConfigC.getCharsetToSaveReportHtml()+"'>"
				+ getReportHtmlCss()
				+"<script>window.onload = function() {toggle(\""+selectFirstCand+"\");};</script>\n\n"
				
				+ "<div id='divisor-list' class='col-xs-6 col-sm-6 col-md-4 col-lg-3'>\n"
					+ "<ul class='nav nav-pills nav-stacked'>\n"
					+ results + "\n"
					+ "</ul>\n</div>\n\n"
				
				+"<div id='content-candidates' class='col-xs-6 col-sm-6 col-md-8 col-lg-9' >\n"
					+resultTable
					+inputFileNotFountText;
		
		return results;
	}
	
	/**
	 * Recupera o vocabulário do arquivo de entrada para ser passado para a interface.
	 * @param study
	 * @return
	 * @throws CmtException
	 */
	public LinkedList<TermFrequency> getInputFileVocabulary( Study study ) throws CmtException{
		// A null study gives null. The path is the vocabularies dir joined directly with the input
		// file's vocabulary file name, and reading is left to TermFrequencyDAO.
		if( study==null )
			return null;
		String vocFileName = study.getConfig().getDirVocabularies()
				+study.getInputFile().getVocabularyFileName();
		LinkedList<TermFrequency> listVoc = null;
		TermFrequencyDAO termFrequencyDAO = new TermFrequencyDAO();
		listVoc = termFrequencyDAO.getTermFrequencyList( vocFileName ); 
		return listVoc;
	}
	
	/**
	 * Recupera os links para a interface.
	 * @param study
	 * @return
	 */
	public String getReportLinksToInterface( Study study ){
		// A null study gives null; a null or empty links text gives "".
		if( study==null )
			return null;
		String linksStr = study.getLinks();
		if( linksStr != null && !linksStr.isEmpty() ){
			StringTokenizer lines = new StringTokenizer(linksStr, "\n");
			String line;
			String separator = " "+translator.tryGet("text.occurrences_of_the_link")+" ";
			String answer = "";
			try{
				// The null test never ends the loop. It ends when the exception is caught below,
				// and that catch also ends it on any other error, returning the lines built so
				// far.
				while( (line=lines.nextToken()) != null ){
					int freq,index = line.lastIndexOf("=");
					String aux = line.substring(index+1);
					try{
						// A frequency that does not parse counts as 0.
						freq = Integer.parseInt(aux);
					} catch(Exception e){
						freq=0;
					}
					// Keeps only links seen at least the configured minimum number of times, each
					// written as "<freq> <label> <link>".
					if( freq >= study.getConfig().getMinimumFrequencyOfTheLinkToBeACandidate() )
						answer += freq+separator+line.substring(0, index)+"\n";
				}
			} catch(Exception e){
				// nextToken lança exceção ao terminar as linhas
			}
			return answer;
		} else
			return "";
	}
		
	/**
	 * Codifica texto simples para inclusão em html (conteúdo e atributos).
	 * @param text
	 * @return
	 */
	private static String escapeHtml( String text ){
		// Null stays null. Only the five characters & < > " ' are replaced, so the result fits in
		// both element text and quoted attributes. For example a<b & 'c' becomes a&lt;b &amp;
		// &#39;c&#39;.
		if( text==null )
			return null;
		StringBuilder sb = new StringBuilder( text.length() );
		for( int i=0; i<text.length(); i++ ){
			char c = text.charAt(i);
			switch( c ){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns the report style plus the toggle script. The css hides every .divisor-texto except
	 * #cand_listAll and colours sim_1 rows red. toggle hides every .divisor element, shows
	 * cand_<id> if it exists, and moves the "active" class to li-cand-<id> using a $ function that
	 * the page must provide. Returning false keeps the href='#' click from navigating.
	 */
	private String getReportHtmlCss(){
		
		String css = 
				"<style type=\"text/css\">"
				+" body, table { font-size: 14px } "

				+"/* Table Style - This is what you want ------------------------------------------------------------------ */ "
				+"table a:link, table a:visited { "  
				+"\tcolor: #2D4FD6; "  
				+"\ttext-decoration:none; "  
				+"} "  
				+"table a:active, table a:hover { "  
				+"\tcolor: #bd5a35; "  
				+"\ttext-decoration:underline; "  
				+"} "  

				+" /* para descatar os candidatos similares*/ "  
				+" table tr.sim_1, table tr.sim_1 a { color: #C74444; } "  

				+"   table { "  
				+"\tfont-family:Arial, Helvetica, sans-serif; "  
				+"\tcolor:#333; "  
				+"\t/* font-size:12px; "  
				+"\ttext-shadow: 1px 1px 0px #fff;  */ "  
				+"\tbackground:#eaebec; " 
				+"\tborder:#ccc 1px solid;     /* " 
				+"\t-moz-border-radius:3px; "  
				+"\t-webkit-border-radius:3px; "  
				+"\tborder-radius:3px;  " 
				+"\t-moz-box-shadow: 0 1px 2px #d1d1d1; "  
				+"\t-webkit-box-shadow: 0 1px 2px #d1d1d1; "  
				+"\tbox-shadow: 0 1px 2px #d1d1d1;         */     "           
				+"width: 100%; "  
				+"} " 
				+"table th { "  
				+"\tpadding:5px 5px 5px 5px; "  
				+"\tborder-top:1px solid #fafafa; "  
				+"\tborder-bottom:1px solid #e0e0e0;  "
				+"\tbackground: #ededed; "  
				+"\tbackground: -webkit-gradient(linear, left top, left bottom, from(#ededed), to(#ebebeb)); "  
				+"\tbackground: -moz-linear-gradient(top,  #ededed,  #ebebeb); "  
				+"} "  
				+"table th:first-child{ "  
				+"\ttext-align: left; "  
				+"\tpadding-left:20px; "  
				+"} "  
				+"table tr:first-child th:first-child{ "  
				+"\t-moz-border-radius-topleft:3px; "  
				+"\t-webkit-border-top-left-radius:3px; "  
				+"\tborder-top-left-radius:3px; "  
				+"} "  
				+"table tr:first-child th:last-child{ "  
				+"\t-moz-border-radius-topright:3px; "  
				+"\t-webkit-border-top-right-radius:3px; "  
				+"\tborder-top-right-radius:3px; "  
				+"} "  
				+"table tr{ "  
				+"\ttext-align: center; "  
				+"\tpadding-left:20px; "  
				+"} "  

				+"table tr td:first-child{ "  
				+"\ttext-align: left; "
				+"\tpadding-left:20px; "
				+"\tborder-left: 0; "  
				+"} "  
				+"table tr td { "  
				+"\tpadding:5px 5px 5px 5px; "  
				+"\t/* border-top: 1px solid #ffffff; " 
				+"\tborder-bottom:1px solid #e0e0e0; " 
				+"\tborder-left: 1px solid #e0e0e0;     */  "
				+"\tbackground: #fafafa; "  
				+"\tbackground: -webkit-gradient(linear, left top, left bottom, from(#fbfbfb), to(#fafafa)); "  
				+"\tbackground: -moz-linear-gradient(top,  #fbfbfb,  #fafafa); "  
				+"} "  
				+"table tr.even td{ "  
				+"\tbackground: #f6f6f6; "  
				+"\tbackground: -webkit-gradient(linear, left top, left bottom, from(#f5f5f5), to(#f3f3f3)); "  
				+"\tbackground: -moz-linear-gradient(top,  #f8f8f8,  #f6f6f6); "  
				+"} "  
				+"table tr:last-child td{ " 
				+" border-bottom:0; "           
				+"} "  
				+"table tr:last-child td:first-child{ "  
				+"\t-moz-border-radius-bottomleft:3px; "  
				+"\t-webkit-border-bottom-left-radius:3px; "  
				+"\tborder-bottom-left-radius:3px; "  
				+"} "  
				+"table tr:last-child td:last-child{ "  
				+"\t-moz-border-radius-bottomright:3px; "  
				+"\t-webkit-border-bottom-right-radius:3px; "  
				+"\tborder-bottom-right-radius:3px; "  
				+"} "  
				+"table tr:hover td{ "  
				+"\tbackground: #f2f2f2; "  
				+"\tbackground: -webkit-gradient(linear, left top, left bottom, from(#E4EDFF), to(#E4EDFF)); "  
				+"\tbackground: -moz-linear-gradient(top,  #f2f2f2,  #f0f0f0); "  
				+"} "                                                                           
				+" "  
				+".common_chunk{color:#f00;text-decoration: none;}"
				+".divisor-texto{display: none;}"
				+" #cand_listAll{display: block;}" //para mostrar o vocabulário comum dos candidatos similares
				+" span.f1 { "
				+"  color:#ff0000; "
				+"} "
				+"</style>"
				//mostra apenas a div do candidato selecionado e marca o item do menu como ativo
				+"<script>"
				+"function toggle( idCandidate ){" 
				+" \tvar candidateToShow = 'cand_'+idCandidate;"
				+"\tvar divs = document.getElementsByClassName('divisor');"
				+"\tfor (i = 0; i < divs.length; i++)"
				+"\t{"
				+"\t\tdivs[i].style.display = 'none';"
				+"\t}"
				+"\tif( candidateToShow && document.getElementById(candidateToShow) ){"
				+"\t\tdocument.getElementById(candidateToShow).style.display = 'block';"
				+"\t\t"
				+"\t}"
				+"\t\tif( $('.select-cand') ){"
				+"\t  $('.select-cand').removeClass('active');"
				+"\t}"
				+"\tif( $('#li-cand-'+idCandidate) ){"
				+"\t  $('#li-cand-'+idCandidate).addClass('active');"
				+"\t}"
				+"\t"
				+"\treturn false;"
				+"\t}"
				+"</script>";
		
		return css;
	}

}
