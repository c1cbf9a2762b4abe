/*
 * Records one use of the program by loading a tracking URL in a WebEngine from a background
 * thread. run builds the link on this thread and hands only the page load to Platform.runLater.
 * getLinkToRegisterUse gathers config, study results, system and user data into a JSON object,
 * encrypts it and appends it to the base use link, with the version also in clear. Errors in
 * either stage are shown in an error dialog over the main stage.
 */
package br.com.welveZa.common.bo;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.util.Crypto2;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.util.NetInfo;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.fileConverter.FileContent;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.WelveZaCntNew;
import br.com.welveZa.main.ProcessManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import org.json.simple.JSONObject;

public class Statistic extends Thread {

    private Study study;
    private final WebEngine webEngineAnalytics;

    public Statistic(WebEngine webEngineAnalytics, Study study) {
        this.webEngineAnalytics = webEngineAnalytics;
        this.study = study;
    }

    @Override
    public void run() {
        try {
            String csUseLink = getLinkToRegisterUse(study);

            // WebEngine must be used on the JavaFX application thread, so the load is queued
            // there; the error dialog inside also runs on that thread.
            Platform.runLater(new Runnable() {	// chamado em GUI
                @Override
                public void run() {
                    try {
                        webEngineAnalytics.load(csUseLink);
                    } catch (Exception e) {
                        MyAlert.showErrorDialog(CSGuiMain.stageMain, Translator.trans("Error2 on Statistic"), e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiMain.stageMain, Translator.trans("Error on Statistic"), e.getMessage());
        }
    }

    /**
     * Monta o link que registra quando um usuário usa este programa.
     * Obs.: As variáveis são criptografadas.
     */
    public String getLinkToRegisterUse(Study study) throws Exception {

        // Without a study or an input file name there is nothing to report, so null is returned
        // before any other data is read.
        if (study == null || study.getInputFileView().getInputFileName() == null) {
            return null;
        }

        NetInfo netInfo = new NetInfo();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String vs = study.getConfig().getWelveZaVersion();
        // With no input file loaded, contentType stays null and "iFExt" is sent as an empty
        // string.
        FileContent.ContentType contentType = study.getInputFile() == null ? null : study.getInputFile().getContentType();

        JSONObject vars = new JSONObject();

        vars.put("CODVALIDACCESS", "VALIDATION_ACCESS_CODE");
        // The "" + value concatenation turns a null value into the text "null" rather than leaving
        // the key out.
        vars.put("lic", "" + study.getConfig().getLicenseKey());
        vars.put("vs", "" + vs);
        vars.put("lan", "" + study.getConfig().getLanguage());
        vars.put("sLv", "" + study.getConfig().getSearchLevel());
        vars.put("sMd", "" + study.getConfig().getSearchMode());
        vars.put("chu", "" + study.getAmountOfSearchedTerms());
        vars.put("iFExt", "" + (contentType == null ? "" : contentType));
        vars.put("so", "" + netInfo.getUserSO());
        vars.put("gs", "" + study.getGreaterSimilarity());
        vars.put("sT", "" + FunctionsUseful.secondsToTimeFormat(study.getTotalTime()));

        vars.put("jVs", "" + netInfo.getJavaVersion());
        vars.put("cuc", "" + WelveZaCntNew.getCsUserCode());
        vars.put("cuclt", "" + study.getConfig().getCsUserCodeSaved());
        vars.put("email", "" + ProcessManager.getUserEmail());
        vars.put("engAva", "" + study.getConfig().getEnginesNotAvailable()); // Mecanismos de busca não disponível

        vars.put("now", "" + now); // Data e hora desta operação.

        // The file size is optional: if reading it fails, "iFSz" is simply left out of the
        // payload.
        try {
            vars.put("iFSz", "" + new FileDAO().getFileSize(study.getInputFileView().getInputFileName()));
        } catch (Exception e) {
            // O tamanho do arquivo é opcional; segue sem ele.
        }

        // Parameters are appended directly after the base link with no "?" or "&" added in front
        // of "vs". The version travels both in clear and inside the encrypted payload.
        String link = ConfigC.getCSUseLink() + "vs=" + vs + "&vars=" + Crypto2.encrypt(vars.toJSONString());

        return link;
    }
}
