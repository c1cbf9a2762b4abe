/*
 * Static helpers that show JavaFX message boxes (warning, information, error and confirmation)
 * after replacing a null stage with a new Stage and null texts with "". Each message is first
 * re-wrapped by splitText. The *Application variants hand the work to the FX thread: the warning
 * and information ones return at once, while the confirm one blocks the caller until the user
 * answers.
 */
package br.com.welveZa.common.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.stage.Stage;

import jfx.messagebox.MessageBox;

public class DialogCmt {
	
	/**
	 * 
	 */
	public static void showWarningDialog(Stage stage, String title, String msg) {
		
		stage = (stage == null) ? new Stage() : stage ;
		msg = ( msg == null) ? "" : msg;
		title = ( title == null) ? "" : title;
		
		// Breaks long lines near 40 characters before display; see splitText for the rule.
		msg = splitText(msg);

		MessageBox.show(stage, msg, title, 33619968); // warning style with OK button
	}
	
	/**
	 * 
	 * @param title
	 * @param msg
	 */
	public static void showInformationDialog(Stage stage, String title, String msg) {
		
		stage = (stage == null) ? new Stage() : stage ;
		msg = ( msg == null) ? "" : msg;
		title = ( title == null) ? "" : title;
		
		msg = splitText(msg);
    	
		MessageBox.show(stage, msg, title, 67174400); // information style with OK button
	}
	
	/**
	 * 
	 * @param title
	 * @param msg
	 */
	public static void showErrorDialog(Stage stage, String title, String msg) {
		
		stage = (stage == null) ? new Stage() : stage ;
		msg = ( msg == null) ? "" : msg;
		title = ( title == null) ? "" : title;
		
		msg = splitText(msg);
    	MessageBox.show(stage, msg, title, 16842752); // error style with OK button
    	
	}	
	
	/**
	 * 
	 * @return the response chosen by the user, or null if none was recognized.
	 */
	public static DialogResponse showConfirmDialogYesNoCancel(Stage stage, String title, String msg) {

		return showConfirmDialog(stage, title, msg, 135135232); // confirmation style with Yes, No and Cancel buttons
	}
	
	/**
	 * 
	 * @param stage
	 * @param title
	 * @param msg
	 * @return
	 */
	public static DialogResponse showConfirmDialogYesNo(Stage stage, String title, String msg) {

		return showConfirmDialog(stage, title, msg, 135004160); // confirmation style with Yes and No buttons
	}
	
	/**
	 * 
	 * @param stage
	 * @param title
	 * @param msg
	 * @param buttons
	 * @return
	 */
	public static DialogResponse showConfirmDialog(Stage stage, String title, String msg, int buttons) {

		stage = (stage == null) ? new Stage() : stage ;
		msg = ( msg == null) ? "" : msg;
		title = ( title == null) ? "" : title;
		
		msg = splitText(msg);
		// Stays null when MessageBox returns a code outside the four mapped below, so callers must
		// handle null. This method never yields DIALOG_CLOSED.
		DialogResponse ans = null;
    	int response = MessageBox.show(stage, msg, title, buttons);
    	
    	switch(response) {
    	
	    	case 262144: 
	    		ans = DialogResponse.YES;
	    		break;
	    	case 524288:  
	    		ans = DialogResponse.NO; 
	    		break;
	    	case 131072 : 			
	    		ans = DialogResponse.CANCEL;
	    		break;
	    	case 65536 : 			
	    		ans = DialogResponse.OK;
	    		break;
    	}
    	
    	return ans;
	}	
	
	/**
	 * 
	 */
	public static void showInformationDialogApplication(final Stage stage, final String title, final String msg) {
		
		  // runLater only queues the dialog, so this returns before it is shown and can be called
		  // from any thread.
		  Platform.runLater(new Runnable() {
		        @Override 
		        public void run() {
		        	showInformationDialog(stage, title, msg);
		        }
		    });		
	}
	
	/**
	 * 
	 */
	public static void showWarningDialogApplication(final Stage stage, final String title, final String msg) {
		
		  Platform.runLater(new Runnable() {
		        @Override 
		        public void run() {
		        	showWarningDialog(stage, title, msg);
		        }
		    });		
	}
	
	/**
	 * 
	 */
	private static DialogResponse respAux = null;
	
	
	/**
	 * 
	 */
	public static DialogResponse showConfirmDialogApplication(final Stage stage, final String title, final String msg) {
		
		  // Already on the FX thread: waiting on a task queued with runLater would block the very
		  // thread that must run it, so the dialog is shown directly.
		  if (Platform.isFxApplicationThread()) {
			  return showConfirmDialogYesNoCancel(stage, title, msg);
		  }
		  FutureTask<DialogResponse> task = new FutureTask<DialogResponse>(new Callable<DialogResponse>() {
		        @Override 
		        public DialogResponse call() {
		        	
		        	return showConfirmDialogYesNoCancel(stage, title, msg);
		        }
		    });	
		  Platform.runLater(task);
		  
		  try {
			  // Blocks the calling thread until the user closes the dialog on the FX thread.
			  return task.get();
		  } catch (InterruptedException e) {
			  // Restores the interrupt flag so the caller can still see it, and reports no answer.
			  Thread.currentThread().interrupt();
			  return null;
		  } catch (ExecutionException e) {
			  // Rethrows the dialog's own failure unchecked rather than wrapping it in
			  // ExecutionException.
			  throw new RuntimeException(e.getCause());
		  }
	}	
	
	
    /** 
     * Method that returns a string without words beyond the size defined
     * @param msg
     * @return
     */
    private static String splitText(String msg) {
    	
    	// Cuts at the first space found at or after index 40. Example: 42 letters, a space, then
    	// "bb" gives the 42 letters, a newline, then " bb", because the space stays at the start
    	// of the rest.
    	if( msg == null ) {
    		return null;
    	}
		String simbQuebra = " ";
		String newline = "\n";
		int sizeBreaking = 40;
    	
		String texto = "";
		
    	int index;
    	String aux;
    	boolean hasNewline;
    	// Empty input returns "" with no loop pass.
    	while(! msg.isEmpty()) {
    		index = msg.indexOf(simbQuebra, sizeBreaking);
    		if(index == -1) {
    			texto += msg;
    			msg = "";
    		} else {
    			aux = msg.substring(0, index);
    			// If the piece already holds a newline, the cut moves back to the last one and no
    			// newline is added. The search starts at 1 so a newline left at the front by the
    			// previous cut can't give an empty piece and stall the loop.
    			hasNewline = (aux.indexOf(newline, 1) != -1) ? true : false;
    			if(hasNewline) {
    				index = aux.lastIndexOf(newline);
    			}    			
    			aux = msg.substring(0, index);
    			texto += aux + (hasNewline ? "" : newline);
    			// The rest keeps the space or newline at the cut point, so each piece after the
    			// first starts with that character.
    			msg = msg.substring(aux.length());
    		}

    	}
    	return texto;
    }		
    
    
	/**
	 * The enum DialogResponse contains all the possible responses for dialogs on cmt.
	 *
	 */
	public enum DialogResponse {
		OK,
		YES,
		NO,
		CANCEL,
		DIALOG_CLOSED;
	}
}
