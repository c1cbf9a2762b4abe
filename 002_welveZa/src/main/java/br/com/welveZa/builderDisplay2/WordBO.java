package br.com.welveZa.builderDisplay2;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WordBO {

	/**
	 * Cria o relatorio de um texto 
	 * 
	 * -Marca as palavras que sao iguais
	 * -Cria uma tag <a ...>palavra</a>
	 * -Nome: "c_" + seq do chunk. Ex: c_232
	 * -Nos atributos uma informacao importante: cs_f='...' -> seguido de .nomedoChunk -> .c_232 ou .c_232,.c_333 ou .c_232,.c_333,.c_12
	 * @param words                array com todas as palavras no texto original (sem transformações)
	 * @param mapaDeChunksIguais   chunks iguais existentes entre o texto myText e o texto textOther
	 * @param myTextId              id do texto myText (que esta no words)
	 * @param textIdOtherText       id do texto textOther, o outro texto que tem chunks iguais ao myText
	 * @return string vazia; o conteudo marcado e impresso na saida padrao
	 */
	@SuppressWarnings("unused")
	String report_OLD( ArrayList<Word> words, HashMap<String, EqualChunkInfo> mapaDeChunksIguais, int myTextId, int textIdOtherText )
	{
	    
		int indice;
		// Same three-word scan as report, but the markup is <a class='cs_c'> printed to standard
		// output.
		for( indice = 0 ; indice < words.size() - 2 ; indice++ )// quando faltar apenas 2 palavras ou menos não é preciso procurar mais (são menores q o chunk padrao)
		{
			String chunk = words.get( indice ).getWord() + " " + words.get( indice + 1 ).getWord() + " " + words.get( indice + 2 ).getWord();
			chunk = chunk.toLowerCase();
			if( mapaDeChunksIguais.containsKey( chunk ))
			{
				EqualChunkInfo equalChunkInfo = mapaDeChunksIguais.get( chunk );
				int chunkSeq = equalChunkInfo.getSeq();
				
				words.get( indice ).setEqualWord(true);
				words.get( indice +1 ).setEqualWord(true);
				words.get( indice +2 ).setEqualWord(true);
				
				words.get( indice     ).setFirstEqualChunks("c_"+chunkSeq);
				
				// insere exemplo inicial: c_232
			    words.get( indice      ).setEqualChunks( (words.get( indice      ).getEqualChunks().isEmpty() ? ""					: words.get( indice     ).getEqualChunks() + ' ') + "c_"+chunkSeq );
			    words.get( indice + 1  ).setEqualChunks( (words.get( indice + 1  ).getEqualChunks().isEmpty() ? ""	: words.get( indice + 1 ).getEqualChunks() + ' ') + "c_"+chunkSeq );
			    words.get( indice + 2  ).setEqualChunks( (words.get( indice + 2  ).getEqualChunks().isEmpty() ? ""	: words.get( indice + 2 ).getEqualChunks() + ' ') + "c_"+chunkSeq );
                
				equalChunkInfo.setQtdEquals(equalChunkInfo.getQtdEquals()+1);//qtdEquals    
				
			}
		}
		
        String html="";
		for( indice = 0 ; indice < words.size() ; indice++ )
		{
			Word word = words.get( indice );
			System.out.print( word.getPieceBefore() 
			        + (word.isEqualWord() ? 	     "<a class='cs_c" + ( word.getEqualChunks().isEmpty() ? "" : " "+word.getEqualChunks() ) 
			                                    + "' id='"+
			                                     ( (! word.getFirstEqualChunks().isEmpty() ? word.getFirstEqualChunks()+"_"+myTextId+"' href='#" + word.getFirstEqualChunks() + '_' + textIdOtherText: "") )+"' cs_f='"
			                                        + ( word.getEqualChunks().isEmpty() ? "" : "." + word.getEqualChunks().replace( " ", ",." ))+"' >" : "" ) 
			        + word.getWord() 
			        + (word.isEqualWord() ? "</a>" : "") 
			        + word.getPieceAfter() );
					
					
		}
		
        html = html.replace( "\n", "<br>\n" );
		return html;
	}
	
    /** Relatório com escrita da impressao direto no disco.
     * @param words alteracao no array. Alterar os atributos -> this.firstEqualChunks = c_57  , this.equalChunks = c_57 etc
     * @param mapaDeChunksIguais
     * @param myTextId
     * @param textIdOtherText
     * @param filename
     * @param charsetFile
     * @param accessibilityMarkIni   marca de acessibilidade inserida logo apos a abertura da tag span
     * @param accessibilityMarkFim   marca de acessibilidade inserida logo antes do fechamento da tag span
     * @throws IOException
     */
	public void report( ArrayList<Word> words, HashMap<String, EqualChunkInfo> mapaDeChunksIguais, int myTextId, int textIdOtherText, String filename,
                 String charsetFile, 
                 String accessibilityMarkIni,
                 String accessibilityMarkFim )
           throws IOException
    {

		int indice;
		// Three-word window. Stopping at size()-3 keeps indice+2 in range. With fewer than three
		// words the loop does not run.
		for( indice = 0 ; indice < words.size() - 2 ; indice++ )// quando faltar apenas 2 palavras ou menos não é preciso procurar mais (são menores q o chunk padrao)
		{
			String chunk = words.get( indice ).getWord() + " " + words.get( indice + 1 ).getWord() + " " + words.get( indice + 2 ).getWord();
			// Map keys must be three lowercase words joined by single spaces, or no window will
			// match.
			chunk = chunk.toLowerCase();
			if( mapaDeChunksIguais.containsKey( chunk ))
			{
				EqualChunkInfo equalChunkInfo = mapaDeChunksIguais.get( chunk );
				int chunkSeq = equalChunkInfo.getSeq();
				
				words.get( indice ).setEqualWord(true);
				words.get( indice +1 ).setEqualWord(true);
				words.get( indice +2 ).setEqualWord(true);
				
				words.get( indice     ).setFirstEqualChunks("c_"+chunkSeq);
				
				// insere exemplo inicial: c_232
			    words.get( indice      ).setEqualChunks( (words.get( indice      ).getEqualChunks().isEmpty() ? ""	: words.get( indice     ).getEqualChunks() + ' ') + "c_"+chunkSeq );
			    words.get( indice + 1  ).setEqualChunks( (words.get( indice + 1  ).getEqualChunks().isEmpty() ? ""	: words.get( indice + 1 ).getEqualChunks() + ' ') + "c_"+chunkSeq );
			    words.get( indice + 2  ).setEqualChunks( (words.get( indice + 2  ).getEqualChunks().isEmpty() ? ""	: words.get( indice + 2 ).getEqualChunks() + ' ') + "c_"+chunkSeq );
                
				// Counts matches on the shared map entry. The count grows with every call that
				// uses the same map, and pegarNaoEncontrados reads it.
				equalChunkInfo.setQtdEquals(equalChunkInfo.getQtdEquals()+1);//qtdEquals 
				
				// Overlapping matches merge into one span. A chunk found at indice+1 re-sets
				// initTag on that word and clears endsTag on indice+2. So a run like i..i+3 opens
				// once at i and closes at i+3.
				words.get( indice ).setInitTag(true);
				words.get( indice +1 ).setInitTag(false);
				words.get( indice +2 ).setInitTag(false);
				
				words.get( indice ).setEndsTag(false);
				words.get( indice +1 ).setEndsTag(false);
				words.get( indice +2 ).setEndsTag(true);
				
			}
		}
		
        
        
		indice = 0;
		boolean tagIniciada = false;
		// Opened in append mode, so each call adds to whatever the file already holds.
		try( FileOutputStream fos = new FileOutputStream( filename , true);
		     BufferedWriter out = new BufferedWriter( new OutputStreamWriter( fos, charsetFile)) )
		{
		for( ; indice < words.size() ; indice++ )
		{
			Word word = words.get( indice );
			// Text is escaped before markup is added, so only the generated tags stay raw.
			String html = escapeHtml( word.getPieceBefore() );
			// tagIniciada stops spans from nesting: an initTag met while a span is open is
			// ignored. The span carries only the chunk classes of its opening word.
			if( word.isEqualWord() && word.initTag() && ! tagIniciada )
			{
				tagIniciada = true;
				html +=
				    "<span class='f1"+ (word.getEqualChunks().isEmpty() ? "" : " "+word.getEqualChunks())
                    + "' id='"+ 
                    ( (! word.getFirstEqualChunks().isEmpty() ? word.getFirstEqualChunks()+"_"+myTextId+"' href='#" + word.getFirstEqualChunks() + '_' + textIdOtherText: "") )+"' cs_f='"
                    + ( word.getEqualChunks().isEmpty() ? "" : "." + word.getEqualChunks().replace( " ", ",." )) +
                    "' >" + accessibilityMarkIni;		    
			}
				html += escapeHtml( word.getWord() );
			if( word.isEqualWord() && word.endsTag() && tagIniciada )
			{
				html += accessibilityMarkFim + "</span>";
				tagIniciada = false;
			}
			html += escapeHtml( word.getPieceAfter() );  
            // Done after escaping so the inserted <br> is not turned into &lt;br&gt;.
            html = html.replace( "\n", "<br>\n" );
			out.write(html);
		}
		}
	}

	
	
	
	
	String oneReport( String texto1, String texto2, String htmlChunks)
	{
		// texto1, texto2 and htmlChunks are inserted as given, so they must already be HTML.
		String html = "\n"+ "<div class=\"col-xs-5 col-sm-5 col-md-5 col-lg-5\">"+
						
					"\n  <a href='#'>Texto 1: Manual-Sample-Install.pdf</a>\n"+
					"\t<div class=\"text-content-1\">\n"+
					
					texto1+
					"\n"+"\t</div>\n"+
					"</div>\n"+
					
					"\n"+
					"<div class=\"col-xs-5 col-sm-5 col-md-5 col-lg-5\">\n"+
					"  <a href='#'>Texto 2: www.sample-docs.example/...Install.pdf</a>\n"+
					"\t<div class=\"text-content-2\">\n"+
					
					texto2+
					"\n"+"\t</div>\n"+
					"</div>\n"+
					
					"\n"+
					"<div class=\"col-xs-2 col-sm-2 col-md-2 col-lg-2\">\n"+
					"  <a href='#'>Termos comuns:</a>\n"+
					"\t<div class=\"common-chunks-content\">\n"+
					
					htmlChunks+
					"\n"+"\t</div>\n"+
					"</div>";
		
		return html;
	}
	

    String htmlChunksReport( HashMap<String, EqualChunkInfo> mapaDeChunksIguais )
    {
        // Listed in alphabetical order of chunk text, not by sequence number.
        List sortedKeys = new ArrayList( mapaDeChunksIguais.keySet());
                 Collections.sort(sortedKeys);
                 String htmlChunks ="";
        for (@SuppressWarnings("rawtypes")
            Iterator it = sortedKeys.iterator(); it.hasNext();)
        {
            String chunk = (String) it.next();
            EqualChunkInfo equalChunkInfo = mapaDeChunksIguais.get( chunk );
            // Each list entry carries the same .c_N selector as the spans of that chunk in both
            // texts.
            htmlChunks += "\t\t<a href='#' class='cs_c cs_l' cs_f='.c_"+equalChunkInfo.getSeq()+"'>" + escapeHtml( chunk ) + "</a><br>\n";
        }
        return htmlChunks;
    }

	String pegarNaoEncontrados( HashMap<String, EqualChunkInfo> mapaDeChunksIguais )
	{
		String answer = "";
		for( Map.Entry<String,EqualChunkInfo> entrySet : mapaDeChunksIguais.entrySet() ){
			String key = entrySet.getKey();
			EqualChunkInfo equalChunkInfo = entrySet.getValue();
			// Chunks never matched by any report call that shared this map. The order follows
			// HashMap iteration and is not fixed.
			if( equalChunkInfo.getQtdEquals() < 1 )
			    answer +=  "\n"+key;
		}
		return answer;
	}

	private static String escapeHtml( String text )
	{
		// Null passes through as null. Only &, <, >, " and ' are replaced.
		if( text == null )
			return null;
		StringBuilder sb = new StringBuilder( text.length() );
		for( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );
			switch( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
}
