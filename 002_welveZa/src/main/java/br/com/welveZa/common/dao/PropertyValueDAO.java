package br.com.welveZa.common.dao;

import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.PropertyValueC;

import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes plain-text property files made of key/value lines. A line counts as a comment
 * only when, after trimming, it starts with the comment symbol.
 */
public class PropertyValueDAO {
	
	
	private String separator;
	private String commentSymbol;
	
	public PropertyValueDAO(){
		this.setSeparator("=");
		this.setComment("//");
	}
	
	public String getComment(){
		return this.commentSymbol;
	}
	
	
	/**
	 * Null or empty falls back to "//". An empty symbol would make indexOf return 0 on every line,
	 * so every line would be read as a comment.
	 */
	public void setComment(String commentSymbol){
		if(commentSymbol == null || commentSymbol.isEmpty())
			this.commentSymbol = "//";
		else
			this.commentSymbol = commentSymbol;
	}
	
	public String getSeparator(){
		return separator;
	}
	
	/**
	 * Null or empty falls back to " = ", since splitting on an empty pattern would cut every line
	 * between its characters.
	 */
	public void setSeparator(String separator){
		if(separator == null ||separator.isEmpty())
			this.separator = " = ";
		else
			this.separator = separator;
	}
	
	
	/**
	 * get property from a text file
	 * 
	 * @param fileName - file name
	 * @return properties read from the file, or null if the file name is null or empty
	 * @throws CmtExceptionIO 
	 */
	public PropertyValueC getPropertyValue(String fileName) throws CmtExceptionIO {

		if(fileName == null || fileName.isEmpty())
			return null;
		
		return getPropertyValue(fileName, null);
	}

	public PropertyValueC getPropertyValue(String fileName, String charset) throws CmtExceptionIO {
		return getPropertyValue(fileName, charset, false);
	}

	public PropertyValueC getPropertyValue(String fileName, String charset, boolean decrypt ) throws CmtExceptionIO {
		return getPropertyValue(fileName, charset, decrypt, false );
	}

	public PropertyValueC getPropertyValue(String fileName, String charset, boolean decrypt, boolean replaceLineBreak) throws CmtExceptionIO {

		if (fileName == null || fileName.isEmpty())
			return null;

		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, charset, decrypt);
		
		return texToPropertyValue(text, replaceLineBreak);
	}
		

	public PropertyValueC texToPropertyValue(String text){
		return texToPropertyValue(text, false);
	}

	
	public PropertyValueC texToPropertyValue(String text, boolean replaceLineBreak){
		
		if(text == null)
			return null;
		
		PropertyValueC propVal = new PropertyValueC();
		Scanner sc = new Scanner(text);
		
		while(sc.hasNextLine()){
			String line = sc.nextLine();
			// split quotes the separator so it is read as plain text, like indexOf below. Both
			// must find it at the same place for the key and the value to line
			// up.
			String[] pieces = line.split(Pattern.quote(separator)); //separador
			
			// split drops trailing empty strings, so "key=" yields one piece and is skipped. "=v"
			// is kept, with an empty key.
			if(line.trim().indexOf(commentSymbol) != 0 && pieces.length > 1){
				// The value is everything after the first separator, trimmed; "a = b=c" gives the
				// untrimmed key "a " and the value "b=c".
				String part2 = line.substring( line.indexOf(separator) +  separator.length()).trim();
				if(replaceLineBreak)
					part2 = part2.replace("\\n", "\n");
				propVal.put(pieces[0], part2);
			}
		}
				
		return propVal;
	}

	
	/**
	 * get property from a text file in a web page
	 * @param urlName - url of the file
	 * @return properties read from the url, or null if the url is null or empty
	 * @throws CmtExceptionIO 
	 * @throws CmtExceptionUrlConnection 
	 */
	public PropertyValueC getPropertyValueFromUrl(String urlName) throws CmtExceptionIO, CmtExceptionUrlConnection {
		
		if(urlName == null || urlName.isEmpty())
			return null;
		
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getUrlContent(urlName);
		return this.texToPropertyValue(text);
	}
	
	/**
	 * get property from a text file
	 * 
	 * @param fileName - file name
	 * @param qtdProvValue - maximum number of properties to read
	 * @return properties read from the file, or null if the file name is null or empty
	 * @throws CmtExceptionIO 
	 */
	public PropertyValueC getPropertyValue(String fileName, int qtdProvValue) throws CmtExceptionIO {
		if(fileName == null || fileName.isEmpty())
			return null;
		

		int cont = 0;
		
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null);
		PropertyValueC config = new PropertyValueC();  
		
		Scanner sc = new Scanner(text);
		
		// Only accepted entries count toward the limit, and a limit of zero or less returns an
		// empty result.
		while(sc.hasNextLine() && cont < qtdProvValue){
			String line = sc.nextLine();
			String[] pieces = line.split(Pattern.quote(separator)); //separador
			
			if(line.trim().indexOf(commentSymbol) != 0 && pieces.length > 1){
				config.put(pieces[0], line.substring( line.indexOf(separator) +  separator.length() ).trim());
				cont++;
			}
			
		}
		
		return config;
	}
	
	
	
	/**
	 * get properties inside declared label in the configuration file
	 * 
	 * @param fileName - vocabulario
	 * @param tagIni - chave inicial
	 * @param tagFim - chave final
	 * 
	 * @return lines between the tags as keys, or null if the file name or start tag is null or empty
	 * @throws CmtExceptionIO 
	 */
	public PropertyValueC getPropertyFromTag(String fileName, String tagIni, String tagFim) throws CmtExceptionIO {
		
		
		if(fileName == null || fileName.isEmpty() || tagIni == null || tagIni.isEmpty() )
			return null;
		
		
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null);
		
		PropertyValueC propValue = new PropertyValueC();
		
		Scanner sc = new Scanner(text);

		Boolean sair = false;

		// If no line starts with tagIni, this loop consumes all input and the result is empty.
		while(sc.hasNextLine() && !sair){

			String line = sc.nextLine();
			if( line.indexOf(tagIni) == 0 ){
				sair = true;//achou chave inicial
			}
		}
		
		//inicio das chaves
		
		sair = false;
		while(sc.hasNextLine() && !sair){
			String line = sc.nextLine();
			if( line.indexOf(tagFim) == 0 ){//chave final
				sair = true;
			}else{
				// Every line before the one starting with tagFim becomes a key with value "1",
				// blank and comment lines included.
				propValue.put(line, "1");
			}
		}
		
		return propValue;
		
	}
	
		
		
	public PropertyValueC getPropertyValueFromTag(String fileName, String tagIni, String tagFim) throws CmtExceptionIO {
		return getPropertyValueFromTag(fileName, tagIni, tagFim, false);
	}

		
	public PropertyValueC getPropertyValueFromTag(String fileName, String tagIni, String tagFim, boolean decifrar) throws CmtExceptionIO {
		
		
		if(fileName == null || fileName.isEmpty() || tagIni == null || tagIni.isEmpty() )
			return null;
		
		
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null, decifrar);
		
		return textoToPropertyValue(text, tagIni, tagFim);
	}
	
	
	
	/**
	 * Each call opens a new Scanner, so the search for tagIni always starts at the top of the
	 * text.
	 */
	private PropertyValueC textoToPropertyValue(String text, String tagIni, String tagFim) {
	
		PropertyValueC propValue = new PropertyValueC();
		
		Scanner sc = new Scanner(text);

		Boolean sair = false;

		while(sc.hasNextLine() && !sair){

			String line = sc.nextLine();
			
			if( line.indexOf(tagIni) == 0 )
				sair = true;//achou chave inicial
		}
		
		
		sair = false;
		while(sc.hasNextLine() && !sair){
			
			String line = sc.nextLine();
			if( line.indexOf(tagFim) == 0 )//chave final
				sair = true;
			else{
				
				// Same key and value rules as texToPropertyValue, without line-break replacement.
				String[] pieces = line.split(Pattern.quote(separator)); //separador
				if(line.trim().indexOf(commentSymbol) != 0 && pieces.length > 1)
					propValue.put(pieces[0], line.substring( line.indexOf(separator) + separator.length()).trim() );

			}
		}
		
		return propValue;
	}
	
	
	/**
	 * save properties in a file
	 * @param config
	 * @param fileName
	 * @param comment
	 * @throws CmtExceptionIO 
	 */
	public void savePropertyValue(PropertyValueC config, String fileName, String comment) throws CmtExceptionIO {
		savePropertyValue(config, fileName, comment, false );
	}

	
	/**
	 * save properties in a file
	 * @param config
	 * @param fileName
	 * @param comment
	 * @param encrypt
	 * @throws CmtExceptionIO 
	 */
	public void savePropertyValue(PropertyValueC config, String fileName, String comment, boolean encrypt) throws CmtExceptionIO {
	
		if( config == null || fileName == null || fileName.isEmpty())
			return;
		
		//gera a string
		String text = "";
		FileDAO fd = new FileDAO();
		
		if( comment != null && !comment.isEmpty()){
			// Each comment line gets the prefix, so a multi-line comment reads back as comments:
			// "a\nb" becomes "//a\n//b".
			String aux = comment.replaceAll("\n", "\n"+commentSymbol);
			text += commentSymbol + aux+"\n";
		}
		
		text += config.toString(separator);
		
		fileName = fd.replaceBarsInPath(fileName);
		
		// After path conversion the folder is everything before the last backslash; a bare file
		// name has none, and no folder to create.
		String folder = fileName.substring(0,Math.max(0, fileName.lastIndexOf("\\")));
		
		if( ! folder.isEmpty() && ! fd.fileExists(folder) )
			fd.createDir(folder);
		
		
		try {
			fd.saveToFile(text, fileName, encrypt);
		} catch (Exception e) {
			throw new CmtExceptionIO(e.getMessage());
		}
		
	}
	
	

	
	/**
	 * get properties from file
	 * 
	 * @param fileName - properties fileName
	 * @return return the all the property values organized by section
	 * @throws CmtExceptionIO 
	 */
	public HashMap<String, PropertyValueC> getPropertyValueBySection(String fileName ) throws CmtExceptionIO {

		if(fileName == null || fileName.isEmpty())
			return null;
		
		 HashMap<String, PropertyValueC> reports = new HashMap<String, PropertyValueC>();
	
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null);
		

		// Section names are letters and digits only, so "[my-sec]" is not a section.
		String regexSection = "\\[([a-zA-Z0-9]+)\\]";
		Pattern p = Pattern.compile(regexSection);
		Matcher m = p.matcher(text);

		while(m.find()){

			// The name keeps its brackets, so the section starts only at a line beginning with it.
			// The next line starting with "[" ends it: "[db]\nhost=x\n[web]" gives db -> {host=x}
			// and web -> {}.
			String sectionName = text.substring(m.start(), m.end());

			// extrai valores da secao
			PropertyValueC sectionValues = textoToPropertyValue(text, sectionName, "[");

			// A repeated section name reads the first occurrence again and replaces the map entry
			// stored under that name.
			reports.put( sectionName.substring(1, sectionName.length()-1), sectionValues );

		}
	
		return reports;
	}
	
	
	/**
	 * @param fileName - file name
	 * @param startLimit - start limit
	 * @param stopLimit - stop limit
	 * @return value between limits
	 * @throws CmtExceptionIO 
	 */
	public String getValueBetweenLimits(String fileName, String startLimit, String stopLimit) throws CmtExceptionIO{
		
		if (fileName == null || fileName.isEmpty() || startLimit == null || startLimit.isEmpty() || stopLimit== null || stopLimit.isEmpty() )
			return null;
	
		FileDAO fileDAO = new FileDAO();
		String text = fileDAO.getContentFile(fileName, null);
		
		if(text.isEmpty())
			return null;
		
		
		int posIn = text.indexOf(startLimit);
		if(posIn < 0)
			return null;
		// The stopLimit search begins just after startLimit; "x<a>v</a>" with "<a>" and "</a>"
		// gives "v".
		int posFim = text.indexOf(stopLimit, posIn + startLimit.length());
		if(posFim < 0)
			return null;
		text = text.substring(posIn + startLimit.length(), posFim);

		return text;
	}
	
}
