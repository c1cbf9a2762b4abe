/*
 * Keeps a list of WebEngines and, when start runs, loads one publicity URL into each of them. The
 * URL is the configured publicity address plus a showPub parameter set to 1 or 0 from
 * ConfigC.PODE_MOSTRAR_PUBLICIDADE, with spaces replaced by %20. An engine only gets the page if
 * it was registered with addEngine before start. alreadyStarted is true only while start is
 * loading the engines.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;

import java.util.LinkedList;

import javafx.application.Application;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

public class UpdaterPublicity extends Application {
    private ConfigC configBase;
    private PropertyValueC translator;
    private LinkedList<WebEngine> webEngines;
    private boolean alreadyStarted;
    
    UpdaterPublicity(ConfigC configBase, PropertyValueC translator) {
        this.initCampos(configBase, translator);
    }

    public UpdaterPublicity() {
        this.initCampos(null, null);
    }
    
    /**
     * Null arguments are replaced with fresh defaults, so configBase and translator are never null
     * after construction; only the setters can make them null later.
     */
    private void initCampos(ConfigC configBase, PropertyValueC translator){
        webEngines = new LinkedList<>();
        this.configBase = configBase;
        this.translator = translator;
        if(this.configBase == null){
            this.configBase = new ConfigC();
        }
        if(this.translator == null){
            this.translator = new PropertyValueC();
        }
    }
    
    public void loadEnginePage(WebEngine webEngine, String linkToLoad){        
        webEngine.load(linkToLoad);
    }

    @Override
    public void start(Stage stage) {

        alreadyStarted = true;
        
        // Loading goes through a new instance that shares the same config and translator, and
        // loadEnginePage reads no state of its own.
        UpdaterPublicity up = new UpdaterPublicity(this.configBase, this.translator);
        
        // Example: a configured address "a b" with the flag true becomes "a%20b?showPub=1"; only
        // spaces are encoded.
        String link = (this.configBase.getUrlToPublicity() + "?showPub" + "=" + ( ConfigC.PODE_MOSTRAR_PUBLICIDADE ? "1" : "0")  ).replace(" ", "%20");
        for (WebEngine engine : webEngines) {
            up.loadEnginePage(engine, link);
        }

        alreadyStarted = false;
        
    }
    
    void addEngine(WebEngine engine){
        this.webEngines.add(engine);
    }

    public ConfigC getConfigBase() {
        return configBase;
    }

    public void setConfigBase(ConfigC configBase) {
        this.configBase = configBase;
    }

    public PropertyValueC getTranslator() {
        return translator;
    }

    public void setTranslator(PropertyValueC translator) {
        this.translator = translator;
    }

    public boolean isAlreadyStarted() {
        return alreadyStarted;
    }

    public void setAlreadyStarted(boolean alreadyStarted) {
        this.alreadyStarted = alreadyStarted;
    }
    
}
