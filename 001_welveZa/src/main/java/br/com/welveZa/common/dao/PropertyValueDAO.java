package br.com.welveZa.common.dao;

import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.util.CryptoCS;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;

import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Parses "key separator value" lines into PropertyValueC, skipping comment lines and lines without
 * a separator.
 */
public class PropertyValueDAO {
	private String separator;
	private String commentSymbol;
	
	/**
	 * The defaults are "=" as separator and "//" as the comment prefix.
	 */
	public PropertyValueDAO() {
		setSeparator("=");
		setComment("//");
	}
	
	public String getComment() {
		return commentSymbol;
	}
	
	/**
	 * Configura o caracter de comentário
	 * 
	 * @param commentSymbol O caracter que será o indicador de comentário
	 * para o arquivo
	 */
	public void setComment(String commentSymbol) {
		if(commentSymbol == null || commentSymbol.isEmpty())
			this.commentSymbol = "//";
		else
			this.commentSymbol = commentSymbol;
	}
	
	/**
	 * Configura o caracter separador
	 * 
	 * @param separator
	 */
	public void setSeparator(String separator) {
		// A null or empty value falls back to " = " with spaces, not the plain "=" set by the
		// constructor.
		if(separator == null || separator.isEmpty())
			this.separator = " = ";
		else
			this.separator = separator;
	}
	
	/**
	 * Converte o conteúdo de um arquivo para {@link PropertyValueC}
	 * onde o caractere de separação é "=". 
	 * 
	 * @param fileName O Nome do arquivo (caminho completo)
	 * @return Um objeto {@link PropertyValueC} montado a partir do conteúdo do arquivo
	 * @throws CmtExceptionIO Qualquer exceção ocorrida
	 */
	public PropertyValueC getPropertyValue(String fileName) throws CmtExceptionIO {
		return getPropertyValue(fileName, false);
	}
	
	/**
	 * Converte o conteúdo de um arquivo para {@link PropertyValueC}
	 * onde o caractere de separação é "=" 
	 * 
	 * @param fileName O Nome do arquivo (caminho completo)
	 * @param decipher Deve ou não descriptografar o texto no ato da leitura
	 * @return Um objeto {@link PropertyValueC} montado a partir do conteúdo do arquivo
	 * @throws CmtExceptionIO Qualquer exceção ocorrida
	 */
	public PropertyValueC getPropertyValue(String fileName, boolean decipher) throws CmtExceptionIO {
		// Uses the configured charset and leaves "\\n" sequences untouched.
		return getPropertyValue(fileName, ConfigC.getCharset(), decipher, false);
	}

	/**
	 * Converte o conteúdo de um arquivo para {@link PropertyValueC}
	 * 
	 * @param fileName O Nome do arquivo (caminho completo)
	 * @param charsetFile O charset desejado para o arquivo
	 * @return Um objeto {@link PropertyValueC} montado a partir do conteúdo do arquivo
	 * @throws CmtExceptionIO Qualquer exceção ocorrida
	 */
	public PropertyValueC getPropertyValue(String fileName, String charsetFile, boolean decipher, boolean replaceEntersCharotersByLBIfExists) throws CmtExceptionIO {
		if(fileName==null || fileName.isEmpty())
			return null;

		// A missing file throws CmtExceptionIO from FileDAO. Decryption, when asked for, happens
		// before parsing.
		String text = (new FileDAO()).getContentFile(fileName, charsetFile, decipher);
		return texToPropertyValue(text, replaceEntersCharotersByLBIfExists);
	}

	/**
	 * <b>Ponto obsoleto!!!</b><br>
	 * Converte o conteúdo de um arquivo para {@link PropertyValueC}
	 * 
	 * @param fileName O Nome do arquivo (caminho completo)
	 * @return Um objeto {@link PropertyValueC} montado a partir do conteúdo do arquivo
	 * @throws Exception Qualquer exceção ocorrida
	 */
	public PropertyValueC getPropertyValue_withOldEncrypt(String fileName) throws Exception {
		if(fileName==null || fileName.isEmpty())
			return null;

		String text = (new FileDAO()).getContentFile(fileName, ConfigC.getCharset());
		// The file is read as plain text, and then the whole content is decrypted with CryptoCS
		// before parsing.
		return texToPropertyValue(CryptoCS.decrypt(text), false);
	}
	
	/**
	 * Transforma um texto em um map de propriedades
	 * 
	 * @param text O texto contendo o conteúdo do arquivo
	 * @return Um objeto {@link PropertyValueC}
	 */
	public PropertyValueC texToPropertyValue(String text) {
		return texToPropertyValue(text, false);
	}

	/**
	 * Transforma um texto em um map de propriedades
	 * 
	 * @param text O texto contendo o conteúdo do arquivo
	 * @param replaceEntersCharotersByLBIfExists Ira substituir os caracteres '\n' por line breaks (Enter)
	 * @return Um objeto {@link PropertyValueC}
	 */
	public PropertyValueC texToPropertyValue(String text, boolean replaceEntersCharotersByLBIfExists) {
		if(text==null)
			return null;

		// Obtendo o conteudo do Arquivo
		PropertyValueC propVal = new PropertyValueC();
		Scanner sc = new Scanner(text);
		while(sc.hasNextLine()) {
			String line = sc.nextLine();
			// split takes the separator literally, quoted as a regular expression.
			String[] pieces = line.split(Pattern.quote(separator));
			// Se a linha começar pelo símbolo de comentário, devemos ignorar
			// Deve possuir o separador
			if(line.trim().indexOf(commentSymbol) == 0 || pieces.length<=1)
				continue;
			// The value is everything after the first separator, trimmed. For "a=b=c" the key is
			// "a" and the value "b=c". "a=" is skipped because split gives only one piece.
			String part2 = line.substring(line.indexOf(separator) + separator.length()).trim();
			if(replaceEntersCharotersByLBIfExists)
				part2 = part2.replace("\\n", "\n");
			// The key is not trimmed: "name = x" with "=" stores the key "name " with its trailing
			// space. A repeated key keeps the last value.
			propVal.put(pieces[0], part2);
		}

		return propVal;
	}
	
	/**
	 * Converte o conteúdo de uma URL para {@link PropertyValueC}
	 * 
	 * @param urlName O Nome da url
	 * @return Um objeto {@link PropertyValueC} montado a partir do conteúdo do arquivo
	 * @throws CmtExceptionIO
	 * @throws CmtExceptionUrlConnection
	 */
	public PropertyValueC getPropertyValueFromUrl(String urlName) throws CmtExceptionIO, CmtExceptionUrlConnection {
		if(urlName==null || urlName.isEmpty())
			return null;

		String text = (new UrlDAO()).getUrlContent(urlName);
		return texToPropertyValue(text, false);
	}
	
	/**
	 * Retorna um map<String, String> com base nas tags e conteúdo
	 * 
	 * @param fileName Nome do arquivo
	 * @param tagIni A tag Inicial
	 * @param tagFim A tag Final
	 * @return
	 * @throws CmtExceptionIO
	 */
	public HashMap<String, String> getHashMapFromTag(String fileName, String tagIni, String tagFim) throws CmtExceptionIO {
		if(fileName==null || fileName.isEmpty() || tagIni==null || tagIni.isEmpty())
			return null;
		
		// The PropertyValueC is returned directly as the map, so the same parsing rules apply.
		PropertyValueC propVal = getPropertyFromTag(fileName, tagIni, tagFim);

		return propVal;
	}
	
	/**
	 * Com base nas tags de um arquivo, será retornado um PropertyValueC apenas com o 
	 * conteudo necessário
	 * 
	 * @param fileName Nome do arquivo (completo)
	 * @param tagIni Tag Inicial
	 * @param tagFim Tag Final
	 * @return PropertyValueC
	 * @throws CmtExceptionIO qualquer erro ao tentar obter o arquivo
	 */
	public PropertyValueC getPropertyFromTag(String fileName, String tagIni, String tagFim) throws CmtExceptionIO {
		if(fileName==null || fileName.isEmpty() || tagIni==null || tagIni.isEmpty())
			return null;
		
		// Criar objeto de classe para obtenção do conteudo de um arquivo
		FileDAO fileDAO = new FileDAO();
		
		// Carregar o conteúdo do arquivo (com o charset configurado)
		String text = fileDAO.getContentFile(fileName, ConfigC.getCharset());
		
		// Unlike getTextFromTagIniToTagFim, tags match any line that starts with them. Each line
		// in between becomes a key with value "1", so a duplicate line is stored once.
		PropertyValueC propValue = new PropertyValueC();

		// Obtendo o conteudo do Arquivo
		Scanner sc = new Scanner(text);
		// Obtendo a Tag Inicial
		Boolean sair=false;
		while(sc.hasNextLine() && !sair) {
			String line = sc.nextLine();
			int indexOf = line.indexOf(tagIni);
			if(indexOf == 0)
				sair=true;
		}
		// Obtendo as linha até a tag final
		sair=false;
		while(sc.hasNextLine() && !sair) {
			String line = sc.nextLine();
			int indexOf = line.indexOf(tagFim);
			if(indexOf == 0)
				sair=true;
			else
				propValue.put(line, "1");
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
		if( config == null || fileName == null || fileName.isEmpty())
			return;
		
		//gera a string
		String text = "";
		
		if( comment != null && !comment.isEmpty()){
			// Each comment line gets the prefix, so a multi-line comment reads back as comments:
			// "a\nb" becomes "//a\n//b".
			String aux = comment.replaceAll("\n", "\n"+commentSymbol);
			text += commentSymbol + aux+"\n";
		}
		
		text += config.toString(separator);
		
		// saveToFile cria a pasta do arquivo, se não existir.
		try {
			new FileDAO().saveToFile(text, fileName, ConfigC.getCharset());
		} catch (Exception e) {
			throw new CmtExceptionIO(e.getMessage());
		}
	}
}
