/*
 * Checks the program against a list of validation links and acts on the server's answer. validate
 * first queries the links in order until one answers with iAccessedTheSite equal to 1. It then
 * shows the server's message, if any, and offers to start an update when the answer marks the
 * version as blocked. The configuration and translator given to the constructor supply the links
 * and the dialog texts.
 */
package br.com.welveZa.common.bo;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.util.DialogCmt;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.gui.v15.cnt.WelveZaCntNew;
import br.com.welveZa.update.CheckForUpdateTH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javafx.stage.Stage;

public class CmtTH{

	private ConfigC configBase = null;
	private PropertyValueC translator = null;

	public CmtTH(ConfigC config, PropertyValueC translator){
		configBase = config;
		this.translator = translator;
	}

	public PropertyValueC validate(Stage stage) throws CmtException {
		PropertyValueC propVal = getValuesInSite();
		propVal = checkValidateValues(propVal, stage);

		return propVal;
	}

	private PropertyValueC getValuesInSite() throws CmtException {
		PropertyValueDAO pvDAO = new PropertyValueDAO();
		FileDAO fd = new FileDAO();
		String text;
		// Marcador de que a aplicação foi homologada sucesso
		boolean success = false;
		WelveZaCntNew cnt = new WelveZaCntNew(null, null, translator);
		PropertyValueC pv = new PropertyValueC();
		//links de validação que está sendo usado
		ArrayList<String> validationLinks = configBase.getCsValidationLinks(); // ficam links de validacao
		Iterator<String> linksIterator = validationLinks.iterator();
		String checkUrl;
		String logValidate = "";
		int count = 0;

		HashMap<String, String> vars;

		// Stops at the first accepted answer; rejected answers and request errors are appended to
		// logValidate with the link's position, and the next link is tried.
		while(!success && linksIterator.hasNext()){
			count++;
			// A new map per link keeps the request variables of one link out of the next.
			vars = new HashMap<String, String>();
			checkUrl = cnt.cntBaseLink(linksIterator.next(), configBase, null, vars, false);//monta o link base para validar o sistema
			try {
				// Lê conteúdo do link e atribui à variável
				text = fd.getUrlContent(checkUrl, vars);
				// Transforma mensagem enviada do servidor em propriedades de acordo com o separador
				pv = pvDAO.texToPropertyValue(text);
				if(pv.tryGet("iAccessedTheSite").equals("1")){
					success = true;
				} else {
					logValidate += "LINK: " + count + " - answer: \n" + text + "\n\n";
				}
			} catch (Exception ex) {
				logValidate += "LINK: " + count + " - error: \n" + ex.getMessage() + "\n\n";
			}
		}
		// Also reached when the list of links is empty; the message is a translation key.
		if (!success) {
			throw new CmtException("msg.programSiteNotAvailable");
		}

		return pv;
	}

	private PropertyValueC checkValidateValues(PropertyValueC propVal, Stage stage) throws CmtException{
		String msg = propVal.get("msg");
		String blockedVersion = propVal.tryGet("blockedVersion");

		if (msg != null) {
			DialogCmt.showInformationDialog(stage, translator.tryGet("msg.information"), translator.tryGet(msg));
		}

		if (blockedVersion.equals("true")) {
			DialogCmt.DialogResponse response = DialogCmt.showConfirmDialogYesNoCancel(stage, translator.tryGet("Alert"), translator.tryGet("msg.versionNotAvailable"));
			// Only YES starts the update check; NO or cancel shows a warning instead, and in both
			// cases the same answer is returned to the caller.
			if (response == DialogCmt.DialogResponse.YES) {
				try {
					new CheckForUpdateTH(false, configBase, translator, stage).start(stage);
				} catch (Exception ex) {
					throw new CmtException(ex.getMessage());
				}
			} else {
				DialogCmt.showWarningDialog(stage, translator.tryGet("Alert"), translator.tryGet("msg.operation_canceled"));
			}
		}

		return propVal;
	}
}
