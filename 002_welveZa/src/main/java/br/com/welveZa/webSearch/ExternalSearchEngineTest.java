/*
 * Runs one search engine configuration against a search term from the command line, printing the
 * candidate values found one per line and ending with exit status 0 on success or 1 on failure.
 * getSearchEngineConfigFromArgs turns the configuration text into a SearchEngineConfig through
 * ConfigC's static engine list, and getCandidatesFromArgsConfig feeds it with the term to
 * THSearchEngine.
 */
package br.com.welveZa.webSearch;

import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Progress;
import br.com.welveZa.common.vo.PropertyValueC;

import java.util.ArrayList;
import java.util.Map;

public class ExternalSearchEngineTest {

    /**
     *
     * @param args args[0] => search term args[1] => search engine config
     */
    public static void main(String[] args) {

        String engineConfig = "se_act_wBi=true\nse_li_wBi=https://br.bing.com/search?q=\nse_sl_wBi=<li class=\"b_algo\"\nse_ci_wBi=0\nse_cf_wBi=0\nse_hi_wBi=http\nse_hf_wBi=\"\nse_tst_wBi=4000\nse_uqm_wBi=true\nse_qtdThreads_wBi=1\nse_getMode_wBi=web_view\nse_jsgh_wBi=document.getElementById(\"b_content\").outerHTML";
        // The arguments received are replaced by a fixed term and the fixed configuration above.
        args = new String[]{"dona maria", engineConfig};

        int status = 0;

        try {
            PropertyValueC candidates = getCandidatesFromArgsConfig(args);
            
            String answer = "";
            // Values are joined with newlines in the map's iteration order, and an empty result
            // prints nothing.
            for(Map.Entry<String,String> entry : candidates.getHashMap().entrySet()){
                answer += (answer.isEmpty()?"":"\n") + entry.getValue(); 
            }
            System.out.print(answer);
            
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            status = 1;
        } finally {
            // Exit runs in finally so the status reaches the caller on either path.
            System.exit(status);
        }

    }

    private static SearchEngineConfig getSearchEngineConfigFromArgs(String[] args) throws Exception {
        String textConfig = args[1];

        PropertyValueC propVal = new PropertyValueDAO().texToPropertyValue(textConfig);
        // Replaces ConfigC's static engine list, so this affects anything else in the JVM that
        // reads it.
        ConfigC.setEnginesList(ConfigC.getConfiguredEngines(propVal));

        ArrayList<SearchEngineConfig> searchEngineConfigList = ConfigC.getEnginesListToUse();

        if (searchEngineConfigList.isEmpty()) {
            throw new Exception("error.the_settings_did_not_return_any_search_engines");
        }

        // Only the first engine in use is searched, even if the text configures several.
        SearchEngineConfig searchEngineConfig = searchEngineConfigList.get(0);

        return searchEngineConfig;
    }

    private static PropertyValueC getCandidatesFromArgsConfig(String[] args) throws CmtException, Exception {

        String term = args[0];

        SearchEngineConfig searchEngineConfig = getSearchEngineConfigFromArgs(args);

        CmtLog log = new CmtLog();

        PropertyValueC translator = new PropertyValueC();

        Progress progress = new Progress(SearchModeEnum.web);
        // The four null collaborators and the empty translator leave THSearchEngine with just the
        // configuration, log and progress.
        THSearchEngine searchMonitor = new THSearchEngine(searchEngineConfig, null, null, null,
                null, log, translator, progress);
        PropertyValueC candidates = searchMonitor.searchCandidates(term);
        
        return candidates;
    }

}
