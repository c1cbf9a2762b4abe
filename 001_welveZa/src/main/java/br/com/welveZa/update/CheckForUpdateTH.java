/*
 * Runs an update check on its own thread. It reads a property map from the configured update URL
 * and looks up this installation's key to get an installer URL. It asks the user before
 * downloading that installer into the updates folder. After a second confirmation it launches the
 * installer with directory, language, relaunch and silent arguments, then exits the application.
 * Failures end in one information dialog, and the static isRunning flag plus GUI refreshes bracket
 * the whole run.
 */
package br.com.welveZa.update;

import br.com.welveZa.common.bo.RunExe;
import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.dao.PropertyValueDAO;
import br.com.welveZa.common.dao.UrlDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionUnexpectedStop;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.CSGuiMain;
import br.com.welveZa.gui.v15.WelveZaCntNew;

import javafx.scene.control.ButtonBar;
import javafx.stage.Stage;

/**
 * THREAD: Check if a new version to download is available.
 * 
 */
public class CheckForUpdateTH extends Thread {
	
	private volatile boolean dieNow;
	private ConfigC configBase;
	/**
	 * When true, a failed update lookup shows nothing and no status text is set; download and
	 * install failures still reach the dialog.
	 */
	private boolean silent;
	private Stage stage;
	
	private static boolean isRunning;
	public static boolean isRunning() {
		return isRunning;
	}
	
	public CheckForUpdateTH(final boolean silent, final ConfigC configBase, final Stage stage){
		this.configBase = configBase;
		this.silent = silent;
		this.stage = stage;
		setDieNow(false);
	}

	public boolean isDieNow() {
		return dieNow;
	}
	
	public void setDieNow(final boolean dieNow) {
		this.dieNow = dieNow;
	}
	
	@Override
	public void run(){
		// Set before execute and cleared after it, with a GUI refresh each time; exceptions from
		// execute are caught, so the flag is reset either way.
		isRunning = true;
		CSGuiMain.updateControls();
		try {
			execute();
		}catch(final Exception e){
		}
		isRunning =false;
		CSGuiMain.updateControls();
	}

	private void execute(){
		String msg = null;
		String updateFileUrl = "";
		
		final FileDAO fd = new FileDAO();
		
		/*
		 * vai procurar por nova versao de update se disponvel 
		 */
		boolean isOk = true;
		// A lookup failure skips the download; its message is kept only when the check is not
		// silent.
		try {
			updateFileUrl = fileUpdate();
		}catch(final Exception e){
			if(!silent){
				msg = e.getMessage();
			}
			isOk = false;
		}
		
		if(isOk){
			try {
				/*
				 * FAZ O DOWNLOAD DA NOVA VERSAO TEMPORARIAMENTE 
				 */
				//SO BAIXA SE O USUARIO QUER
				final String fileName = ConfigC.get_PATH_UPDATES() + 
						updateFileUrl.substring(updateFileUrl.lastIndexOf("/") + 1);
				// The local path is the updates folder plus the text after the last slash, so a
				// URL ending in /setup.exe gives setup.exe; declining here returns before any
				// status text is set.
				if (!wantToDownloadTheFile()) {
					return;
				}
				if (!silent) {
					CSGuiMain.setStatusMessage(
						Translator.trans("checkFoUpdate.exec.statusMessage"));
				}

				// A failure creating the folder or downloading becomes a single message key, which
				// the outer catch stores in msg.
				try {
					fd.createDir(ConfigC.get_PATH_UPDATES());
					new UrlDAO().copyUrlContentToFile(updateFileUrl, fileName, null, null);
				} catch (final Exception e) {
					throw new CmtExceptionUrlConnection("msg.unable_to_download_the_update_file");
				}

				
				if (fileName != null) {
					executeUpdate(fileName);
				}

			} catch (final Exception e) {
				msg = e.getMessage();
			}
		}
		
		// msg is passed through Translator.trans because the exceptions thrown here carry message
		// keys.
		if (msg != null ) {
			MyAlert.showInformationDialog(
					this.stage
					, "WelveZa - "+Translator.trans("alert")
					, Translator.trans(msg));
		}
		
		if (!silent) {
			CSGuiMain.setStatusMessage("");
		}
		
	}//end execute

	
	
	/*
	 * Confirms whether the user wants to download the file for updating.
	 */
	private boolean wantToDownloadTheFile() {
		// True only when the user picks the OK button; any other result counts as a refusal.
		final ButtonBar.ButtonData response = MyAlert.showConfirmDialogOkCancel(
				this.stage
				, "WelveZa - "+Translator.trans("title.confirm")
				, Translator.trans("msg.there_is_an_update_available"));
		return response == ButtonBar.ButtonData.OK_DONE;
	}
	
	/*
	 * Run the new version installation file
	 */
	private void executeUpdate (String fileName) throws CmtException 
	{
		// Second confirmation: declining keeps the downloaded installer and leaves the application
		// running.
		final ButtonBar.ButtonData response = MyAlert.showConfirmDialogOkCancel(
				this.stage
				, "WelveZa - "+Translator.trans("title.confirm")
				, Translator.trans("msg.checkforupdate_restart"));
		if (response != ButtonBar.ButtonData.OK_DONE) return;
		
		String[] execArgs = new String[] {
				"\""+fileName+"\""
				,"\"/DIR="+this.configBase.getProgramDir()+"\""
				,"\"/LANG="+this.configBase.getLanguage()+"\""
				,"\"/LaunchApp=1\""
				,"\"/SILENT\""
			};
		
		try {
			// The application exits with code 0 only when launching the installer did not throw.
			RunExe.exec(execArgs, false);
		} catch (final Exception ex) {
			throw new CmtException("checkFoUpdate.exec.exception");
		}

        WelveZaCntNew.exitApp(0,false);
        
	}

	/*
	 * Consult the updates' server whether there has a new version to be download...
	 */
	private String fileUpdate () throws CmtExceptionUnexpectedStop	{
		
		final PropertyValueDAO pvDAO = new PropertyValueDAO();
		PropertyValueC pv;
		
		try {
			// A failure fetching the map and a null map both produce the unable-to-check key.
			pv = pvDAO.getPropertyValueFromUrl(ConfigC.getLINK_VERSION_UPDATE_MAP());
		} catch (final CmtException ex) {
			throw new CmtExceptionUnexpectedStop("msg.unable_to_check_the_updates");
		}
		if (pv == null) throw new CmtExceptionUnexpectedStop("msg.unable_to_check_the_updates");	// no link to the update map
		String fileName = pv.get(this.configBase.getVersionUpdateMapKey());
		// A missing or empty value, or the value updated, for this installation's key means no
		// update is available; any other value is taken as the installer URL.
		if (fileName == null  ||  fileName.isEmpty()  ||  fileName.equals("updated")){
			throw new CmtExceptionUnexpectedStop("msg.there_is_no_update_available");
		}
		return fileName;
	}	
	
}//end classe
