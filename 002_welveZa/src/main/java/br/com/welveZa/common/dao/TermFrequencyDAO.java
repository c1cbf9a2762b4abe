package br.com.welveZa.common.dao;

import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.TermFrequency;

import java.util.LinkedList;
import java.util.Scanner;

/**
 * Reads term frequency files in which each term line follows its frequency line. Writing goes
 * through PropertyValueDAO.
 */
public class TermFrequencyDAO {
	
	
	private String separator;
	private String commentSymbol;
	
	public TermFrequencyDAO(){
		this.setSeparator("=");
		this.setComment("//");
	}
	
	public String getComment(){
		return this.commentSymbol;
	}
	
	
	/**
	 * Null or empty falls back to " = ", not to "//".
	 */
	public void setComment(String commentSymbol){
		if(commentSymbol == null || commentSymbol.isEmpty())
			this.commentSymbol = " = ";
		else
			this.commentSymbol = commentSymbol;
	}
	
	public String getSeparator(){
		return separator;
	}
	
	public void setSeparator(String separator){
		if(separator == null ||separator.isEmpty())
			this.separator = " = ";
		else
			this.separator = separator;
	}
	
	
	
	/**
	 * carrega a lista de vocabulario (lista de termos e frequencia em que se encontram) a partir de um arquivo
	 * 
	 * @param fileName
	 * @param qtdChunksToWebSearch - maximo de termos a carregar (sem limite se <= 0)
	 * @return retorna term frequency; se nada for encontrado, o vocabulario fica vazio
	 * @throws CmtExceptionIO 
	 */
	public TermFrequency getTermFrequency(String fileName, int qtdChunksToWebSearch) throws CmtExceptionIO {
		if(fileName == null || fileName.isEmpty())
			return null;
		
		TermFrequency termFreq = null;
		int cont = 0;
		
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null);
		PropertyValueC voc = new PropertyValueC();  
		
		Scanner sc = new Scanner(text);
		
		
		int contLine = 2;
		String freq = null;
		
		// A limit of zero or less means no limit, and only stored pairs count toward it.
		while(sc.hasNextLine() && (qtdChunksToWebSearch <= 0 || cont < qtdChunksToWebSearch)){
			String line = sc.nextLine();
			if( line.trim().indexOf(commentSymbol) != 0 ){
				
				// Comment lines leave the parity unchanged. The first, third and later odd
				// non-comment lines are frequencies, and each following line is a term, so
				// "3\nhouse" stores house -> "3".
				contLine = (contLine == 1 ? 2 : 1);
				
				if(contLine == 1){
					freq = line;
				}else{ 
					String key = line;
					try {
						// A frequency that is not an integer drops only its term, and pairing
						// carries on with the next line. The stored value is the original text,
						// and the term is not trimmed.
						Integer.parseInt(freq);
						voc.put(key, freq);
						cont++;
					} catch (Exception e) {
						//a palavra esta sem a frequencia correta.
					}
				}
				
			}//if comment
			
		}//while scanner
		
		termFreq = new TermFrequency(voc);
		
		return termFreq;
	}
	
	
	/**
	 * carrega a lista de vocabulario (lista de termos e frequencia em que se encontram) a partir de um arquivo
	 * 
	 * @param fileName
	 * @return retorna term frequency; se nada for encontrado, o vocabulario fica vazio
	 * @throws CmtExceptionIO 
	 */
	public TermFrequency getTermFrequency(String fileName) throws CmtExceptionIO {
		if(fileName == null || fileName.isEmpty())
			return null;
		
		
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null);
		PropertyValueC voc = new PropertyValueC();  
		
		Scanner sc = new Scanner(text);
		
		
		int contLine = 2;
		String freq = null;
		
		while(sc.hasNextLine() ){
			String line = sc.nextLine();
			if( line.trim().indexOf(commentSymbol) != 0 ){
				
				contLine = (contLine == 1 ? 2 : 1);
				
				if(contLine == 1){
					freq = line;
				}else{ 
					String key = line;
					try {
						Integer.parseInt(freq);
						voc.put(key, freq);
					} catch (Exception e) {
						//a palavra esta sem a frequencia correta.
					}
				}
				
			}//if comment
			
		}//while scanner
		
		return new TermFrequency(voc);
	}
	
	
	
	public void saveTermFrequency( TermFrequency termFrequency, String fileName, String comment) throws CmtException{
		
		
		if(termFrequency == null || fileName == null  || fileName.isEmpty()) 
			return;
		
		PropertyValueC pv = termFrequency.getPropertyValue();
		
		PropertyValueDAO pvDAO = new PropertyValueDAO();
		// The file is written with PropertyValueDAO's default separator and comment symbol, not
		// with this instance's settings.
		pvDAO.savePropertyValue(pv, fileName, comment);
		
	}
	
	
	
	public LinkedList<TermFrequency> getTermFrequencyList(String fileName) throws CmtExceptionIO {
		if(fileName == null || fileName.isEmpty())
			return null;
		
		LinkedList<TermFrequency> listTermFreq = new LinkedList<TermFrequency>();

		
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null);

		Scanner sc = new Scanner(text);
		
		int contLine = 2;
		String freq = null;
		
		while(sc.hasNextLine() ){
			String line = sc.nextLine();
			if( line.trim().indexOf(commentSymbol) != 0 ){
				
				contLine = (contLine == 1 ? 2 : 1);
				
				if(contLine == 1){
					freq = line;
				}else{ 
					String key = line;
					try {
						Integer.parseInt(freq);
						// Each pair becomes its own one-entry TermFrequency in file order, so a
						// repeated term stays as separate items.
						PropertyValueC voc = new PropertyValueC(null);
						voc.put(key, freq);
						listTermFreq.add( new TermFrequency(voc) );
					} catch (Exception e) {
						//a palavra esta sem a frequencia correta.
					}
				}
				
			}//if comment
			
		}//while scanner
	
		return listTermFreq;
	}
	
	
	
}
