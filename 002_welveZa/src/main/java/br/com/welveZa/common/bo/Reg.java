package br.com.welveZa.common.bo;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.util.DialogCmt;
import br.com.welveZa.common.vo.PropertyValueC;

import java.util.HashMap;

import javafx.application.Application;
import javafx.stage.Stage;

public class Reg extends Application {

	private PropertyValueC translator;
	private Stage stage;
	private boolean silent = false;

	public Reg(PropertyValueC translator, Stage stage){
		this(translator, stage, false);
	}

	public Reg(PropertyValueC translator, Stage stage, boolean silent){
		this.translator = translator;
		this.stage = stage;
		this.silent = silent;
	}

	/**
	 * The mode string tells the server whether this is an install or an uninstall.
	 */
	private boolean sendInstallStatus(String installUrl, String mode, String lic, String cuc) throws CmtException {
		PropertyValueC propVal;
		HashMap<String, String> vars;
		vars = new HashMap<String, String>();
		vars.put("CODVALIDACCESS", "YOUR_ACCESS_CODE");
		vars.put("lic", lic);
		vars.put("email", "");
		vars.put("cuc", cuc);
		vars.put("mode", mode);
		propVal = send(installUrl, vars);
		return checkAnswer(propVal);
	}

	public boolean install(String installUrl, String lic, String cuc) throws CmtException {
		return sendInstallStatus(installUrl, "install", lic, cuc);
	}

	public boolean uninstall(String installUrl, String lic, String cuc) throws CmtException {
		return sendInstallStatus(installUrl, "uninstall", lic, cuc);
	}

	/**
	 * Left empty; this class is used through install and uninstall.
	 */
	public void start(Stage stage) throws Exception {
	}

	/**
	 * Only connection failures are turned into msg.programSiteNotAvailable; other exceptions from
	 * the DAOs propagate unchanged.
	 */
	private PropertyValueC send(String installUrl, HashMap<String, String> vars) throws CmtException {
		PropertyValueDAO pvDAO = new PropertyValueDAO();
		FileDAO fd = new FileDAO();
		String text;
		// Marcador de que a aplicação foi homologada sucesso
		boolean success = false;
		PropertyValueC pv = new PropertyValueC();

		try{
			// Lê conteúdo do link e atribui à variável
			text = fd.getUrlContent(installUrl, vars);

			// Transforma mensagem enviada do servidor em propriedades de acordo com o separador
			pv = pvDAO.texToPropertyValue(text);
			// Any answer without iAccessedTheSite = 1 is treated the same as no connection.
			if(pv.tryGet("iAccessedTheSite").equals("1")){ // Se conseguiu acessar o site então recupera mensagens enviadas da aplicação e interpreta a informação
				success = true;
			}
		}catch(CmtExceptionUrlConnection ex){
			//verificador negativo
		}

		if(!success){ // Se não conseguiu validar então exibe falha no sistema
			throw new CmtException("msg.programSiteNotAvailable");
		}

		return pv;
	}

	private boolean checkAnswer(PropertyValueC propVal) throws CmtException{
		String msg = propVal.get("msg");
		String answer = propVal.tryGet("answer");

		// silent suppresses only the dialog; the answer is still evaluated.
		if (!silent && msg != null) {
			DialogCmt.showInformationDialog(stage, translator.tryGet("msg.information"), translator.tryGet(msg));
		}

		// Only the exact value "true" counts as success.
		return answer.equals("true");
	}

}
