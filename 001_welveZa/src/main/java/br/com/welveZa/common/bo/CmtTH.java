/*
 * Checks the program against a list of validation URLs from the config and returns the server's
 * decrypted answer as a PropertyValueC. validate builds one encrypted "vars" POST payload, then
 * tries the links in order. It adds the same timestamp to each link, decrypts the reply and stops
 * at the first reply whose "iAccessedTheSite" equals "1". Errors and non-confirming replies are
 * collected in a log string, which appears in the exception only when no reply could be parsed at
 * all.
 */
package br.com.welveZa.common.bo;

import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.util.Crypto2;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.WelveZaCntNew;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONObject;

public class CmtTH {

	private ConfigC configBase;

	public CmtTH(ConfigC config) {
		this.configBase = config;
	}
	
	public PropertyValueC validate() throws Exception {
		PropertyValueDAO pvDAO = new PropertyValueDAO();
		boolean success = false;
		PropertyValueC pv = null;

		ArrayList<String> validationLinks = configBase.getCsValidationLinks();
		Iterator<String> linksIterator = validationLinks.iterator();
		
		String logValidate = "";
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String now  = dateFormat.format(new Date()); 
		
		// The payload is built once, so every link receives the same encrypted variables.
		HashMap<String, String> vars = getVariablesToValidationScript(configBase);

		int count = 0;
		// With an empty link list the loop never runs, pv stays null and the null-return exception
		// is thrown.
		while(  !success && linksIterator.hasNext() ) {
			count++;
			
			String checkUrl = linksIterator.next();
			checkUrl += "&now="+now;

			try {
				String text = new UrlDAO().getUrlContent(checkUrl, vars);
				text = Crypto2.decrypt(text);

				pv = pvDAO.texToPropertyValue(text);

				// pv keeps the last parsed reply even when it did not confirm, so if a later link
				// fails, the "site not available" exception is thrown rather than the null one.
				if( pv.tryGet("iAccessedTheSite").equals("1") ) {
					success = true;
				}
				else {
					logValidate += "LINK: "+count+" - answer: \n"+text+"\n\n";
				}
			} 
			catch(Exception ex) {
				logValidate += "Validation link "+count+" - error: "+ex.getMessage()+"; ";
			}
		}

		if( pv == null ) {
			throw new CmtException("The return from validation is null. ("+logValidate+")");
		}
		else if( ! success ) {
			throw new CmtException(Translator.trans("msg.programSiteNotAvailable"));
		}

		return pv;
	}

	/**
	 * Insere no vars as variáveis a serem protegidas.
	 */
	private HashMap<String, String> getVariablesToValidationScript(ConfigC configTemp) throws Exception {

		// License, version, language and user code are encrypted together as one JSON string and
		// sent under the single POST key "vars".
		HashMap<String,String> postVars = new HashMap<String,String>();
		JSONObject vars = new JSONObject();

		vars.put("CODVALIDACCESS", "VALIDATION_ACCESS_CODE");

		vars.put("lic", ""+configTemp.getLicenseKey());
		vars.put("vs", ""+configTemp.getWelveZaVersion());
		vars.put("lan", ""+configTemp.getLanguage());
		vars.put("cuc", ""+WelveZaCntNew.getCsUserCode());


		String json = Crypto2.encrypt(vars.toJSONString());
		postVars.put("vars",json);
		return postVars;
	}


}
