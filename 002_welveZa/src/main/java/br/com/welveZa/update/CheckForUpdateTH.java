/*
 * Checks a remote version map for an installer matching this build and, after the user confirms
 * twice, downloads and runs it before exiting the program. start drives the flow: fileUpdate
 * fetches the map and picks the file address, wantToDownloadTheFile asks before downloading, and
 * executeUpdate asks before launching and then ends the JVM. Failures travel as exceptions whose
 * message is a translation key, and start shows it in one dialog at the end. In silent mode a
 * missing update or failed lookup shows nothing, but a declined prompt or failed download still
 * shows a dialog.
 */
package br.com.welveZa.update;

import br.com.welveZa.common.bo.RunExe;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUnexpectedStop;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.util.DialogCmt;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.gui.v15.CSGuiMain;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

public class CheckForUpdateTH extends Application {

    /**
     * Volatile so another thread can flag it; the constructor sets it false.
     */
    private volatile boolean dieNow;
    private ConfigC configBase;
    private PropertyValueC translator;
    private boolean silent;
    private Stage stage;

    public CheckForUpdateTH(boolean silent, ConfigC configBase, PropertyValueC translator,Stage stage) {
        this.configBase = configBase;
        this.translator = translator;
        this.silent = silent;
        this.stage = stage;

        setDieNow(false);
    }

    /**
     * @return the dieNow
     */
    public boolean isDieNow() {
        return dieNow;
    }

    /**
     * @param dieNow the dieNow to set
     */
    public void setDieNow(boolean dieNow) {
        this.dieNow = dieNow;
    }

    /**
     * The failure dialog at the end uses the stage passed in here, while both confirmation prompts
     * use the stage given to the constructor.
     */
    @Override
    public void start(Stage stage) throws Exception {

        String msg = null;

        String updateFileUrl = null;

        FileDAO fd = new FileDAO();

        boolean isOk = true;

        try {
            updateFileUrl = fileUpdate();
        } catch (Exception e) {
            if (!silent) {
                msg = e.getMessage();
            }
            isOk = false;
        }

        if (isOk) {
            try {
                // Keeps only the text after the last slash, so an address ending in
                // "/files/setup.exe" saves to PATH_UPDATES + "setup.exe"; an address with no slash
                // has lastIndexOf -1, so the whole string is used.
                String fileName = ConfigC.PATH_UPDATES + updateFileUrl.substring(updateFileUrl.lastIndexOf("/") + 1);

                if (!wantToDownloadTheFile()) {
                    // Declining takes the outer catch, so the "not completed" key is shown even in
                    // silent mode.
                    throw new CmtExceptionUrlConnection("msg.the_update_was_not_completed");
                }

                if (!silent) {
                    CSGuiMain.setStatusMessage(translator.get("checkFoUpdate.exec.statusMessage"));
                }

                try {
                    fd.createDir(ConfigC.PATH_UPDATES);

                    // Proxy mode, host, port, user and password all come from the configuration.
                    fd.copyUrlContentToFile(updateFileUrl, fileName,
                            configBase.getProxyMode(), configBase.getWShttpProxyHost(),
                            configBase.getWShttpProxyPort(), configBase.getWShttpProxyUser(), configBase.getWShttpProxyPassword());

                } catch (Exception e) {
                    // Any download failure becomes this one fixed key and the original cause is
                    // dropped.
                    throw new CmtExceptionUrlConnection("msg.unable_to_download_the_update_file");
                }

                if (fileName != null) {
                    executeUpdate(fileName);
                }

            } catch (Exception e) {
                msg = e.getMessage();
            }
        }

        if (msg != null) {
            // msg holds a key, so it is translated just before display.
            DialogCmt.showInformationDialog(stage, "WelveZa - " + translator.tryGet("alert"), translator.tryGet(msg));
        }

        if (!silent) {
            // Clears the status text set before the download.
            CSGuiMain.setStatusMessage("");
        }
    }

    private boolean wantToDownloadTheFile() {
        DialogCmt.DialogResponse response = DialogCmt.showConfirmDialogYesNoCancel(stage,
                "WelveZa - " + translator.tryGet("title.confirm"),
                translator.tryGet("msg.there_is_an_update_available"));
        return response == DialogCmt.DialogResponse.YES;
    }

    private void executeUpdate(String fileName) throws CmtException {

        DialogCmt.DialogResponse response = DialogCmt.showConfirmDialogYesNoCancel(stage,
                "WelveZa - " + translator.tryGet("title.confirm"),
                translator.tryGet("msg.checkforupdate_restart"));
        
        // Only YES proceeds; NO, CANCEL or closing the dialog abort with the "not completed" key.
        if (response != DialogCmt.DialogResponse.YES) {
            throw new CmtExceptionUrlConnection("msg.the_update_was_not_completed");
        }

        // Each argument is wrapped in double quotes so the file path and the program directory
        // survive spaces.
        String[] execArgs = new String[]{
            "\"" + fileName + "\"",
            "\"/DIR=" + configBase.getProgramDir() + "\"",
            "\"/LANG=" + configBase.getLanguage() + "\"",
            "\"/LaunchApp=1\"",
            "\"/SILENT\""
        };

        try {
            RunExe.exec(execArgs, false);
        } catch (Exception ex) {
            throw new CmtException("checkFoUpdate.exec.exception");
        }

        // The process ends here once the installer is started, so nothing after this call in start
        // runs.
        stage.close();
        Platform.exit();
        System.exit(0);
    }

    private String fileUpdate() throws CmtExceptionUnexpectedStop {

        PropertyValueDAO pvDAO = new PropertyValueDAO();
        // Sets ';' as the comment marker used while parsing the remote map.
        pvDAO.setComment(";");
        PropertyValueC pv;

        try {
            pv = pvDAO.getPropertyValueFromUrl(ConfigC.getLINK_VERSION_UPDATE_MAP());
        } catch (CmtException ex) {
            throw new CmtExceptionUnexpectedStop("msg.unable_to_check_the_updates");
        }

        // The map is looked up by this build's own key, so each version can point at its own
        // installer.
        String fileName = pv.get(configBase.getVersionUpdateMapKey());

        // A missing, empty or "updated" entry all mean there is nothing to install.
        if (fileName == null || fileName.isEmpty() || fileName.equals("updated")) {
            throw new CmtExceptionUnexpectedStop("msg.there_is_no_update_available");
        }

        return fileName;
    }
}
