/*
 * Reports an install or uninstall event to a server URL and returns whether the server accepted
 * it. install and uninstall both go through sendInstallStatus, which encrypts a JSON of license,
 * user code and mode into a "vars" POST field. send posts it and decrypts the reply, then
 * checkAnswer may show the server's message and reads "answer". The class extends Application, and
 * the given Stage owns that alert; start does nothing.
 */
package br.com.welveZa.common.bo;

import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.util.Crypto2;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Translator;

import java.util.HashMap;

import javafx.application.Application;
import javafx.stage.Stage;

import org.json.simple.JSONObject;

/*
 * Envia ao servidor o estado de instalação (install ou uninstall). Usando a variável "CODVALIDACCESS" e mode.
 * */
public class Reg extends Application {

	private Stage stage;
	private boolean silent;
	
	public Reg(Stage stage) {
		this(stage, false);
	}
	
	public Reg(Stage stage, boolean silent) {
		this.stage = stage;
		this.silent = silent;
	}
	
	/**
	 * Returns true only when the reply's "answer" is exactly "true". Connection, decryption and
	 * parse failures surface as CmtException from send.
	 */
	private boolean sendInstallStatus(String installUrl, String mode, String lic, String cuc) throws Exception {
		
		HashMap<String,String> postVars = new HashMap<String,String>();
		JSONObject vars = new JSONObject();
		vars.put("CODVALIDACCESS", "VALIDATION_ACCESS_CODE");
		vars.put("lic", lic);
		vars.put("email", "");
		vars.put("cuc", cuc);
		vars.put("mode", mode); // install ou uninstall		
		
		String json = Crypto2.encrypt(vars.toJSONString());
		postVars.put("vars",json);
		
		PropertyValueC propVal = send(installUrl, postVars);
		
		return checkAnswer(propVal);
	}

	public boolean install(String installUrl, String lic, String cuc) throws Exception {
		return sendInstallStatus(installUrl, "install", lic, cuc);
	}

	public boolean uninstall(String installUrl, String lic, String cuc) throws Exception {
		return sendInstallStatus(installUrl, "uninstall", lic, cuc);
	}

	@Override
	public void start(Stage stage) throws Exception {}

	private PropertyValueC send(String installUrl, HashMap<String,String> vars) throws CmtException {
		
		PropertyValueDAO pvDAO = new PropertyValueDAO();
		boolean success = false;
		PropertyValueC pv = new PropertyValueC();

		try {
			String text = new UrlDAO().getUrlContent(installUrl, vars);
			text = Crypto2.decrypt(text);

			pv = pvDAO.texToPropertyValue(text);

			// A reply that parses but lacks "iAccessedTheSite" equal to "1" is treated the same as
			// an unreachable site.
			if( pv.tryGet("iAccessedTheSite").equals("1") ) {
				success = true;
			}

		} 
		catch(Exception ex) {
			// Only the message is kept, so callers see every low-level failure as a CmtException.
			throw new CmtException(ex.getMessage());
		}

		if( ! success ) {
			throw new CmtException(Translator.trans("msg.programSiteNotAvailable"));
		}

		return pv;
	}
	
	private boolean checkAnswer(PropertyValueC propVal) throws CmtException {

		// Mensagem de retorno
		String msg = propVal.get("msg");

		String answer = propVal.tryGet("answer");
	
		// No dialog is shown in silent mode or when the reply has no "msg". The message is passed
		// through Translator as a key, and showAndWait blocks until the dialog is closed.
		if( !silent && msg != null ) {
			MyAlert mAlertInstallMessage = new MyAlert(stage, Translator.trans("msg.information"), Translator.trans(msg));
			mAlertInstallMessage.setTypeInformation().showAndWait();
		}
		
		// Case-sensitive, so a value such as "TRUE" or "1" yields false.
		return answer.equals("true");
	}

}
