/*
 * Modal Swing dialogs built on JOptionPane.showOptionDialog with caller-supplied button texts.
 * They cover a long read-only message, a plain message, a question with one or two buttons and a
 * combo-box chooser. Each question stores in result whether its first button was chosen, so one
 * instance remembers only the latest answer. main opens the chooser with a sample list.
 */
package br.com.welveZa.olds;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConfirmMessage {
	
	/**
	 * True only when the latest dialog closed with its first button; the second button or closing
	 * the window gives false.
	 */
	private boolean result;

	/**
	 * @return the result
	 */
	public boolean getResult() {
		return result;
	}

	/**
	 * @param esult
	 *            the result to set
	 */
	public void setResult(boolean esult) {
		this.result = esult;
	}

	static public void main(String[] args) {
		ConfirmMessage confirm = new ConfirmMessage();
		String a = confirm.getResponseSeletor("Language", "Select the language",
				new String[] { "English", "Português", "Spanish" }, 1, "Ok");
		System.out.println("Result: " + a);
	}

	public boolean getResponse(String title, String label, String msg, String btnOkText, String btnCancelLabel) {
		int accept = JOptionPane.CANCEL_OPTION;
		JLabel jUserName = new JLabel(label);
		JTextArea jTextAreaLicense = new javax.swing.JTextArea();
		JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
		jTextAreaLicense.setColumns(50);
		jTextAreaLicense.setRows(12);
		jTextAreaLicense.setEditable(false);
		jTextAreaLicense.setText(msg);
		jScrollPane1.setViewportView(jTextAreaLicense);
		Object[] ob = { jUserName, jScrollPane1 };
		Object[] buttons = { btnOkText, btnCancelLabel };
		// The buttons are plain strings, so showOptionDialog returns the index of the one clicked.
		// Index 0 equals YES_OPTION, the second button gives 1 and closing the window gives
		// CLOSED_OPTION.
		accept = JOptionPane.showOptionDialog(null, ob, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, buttons, buttons[0]);
		if (accept == JOptionPane.YES_OPTION) {
			this.setResult(true);
		} else {
			this.setResult(false);
		}
		return this.getResult();
	}
	
	public void showMessage(String title, Object[] objLabels, String msgLabel, String msgText, String btnOkText) {
		JLabel jUserName = new JLabel(msgLabel);
		JTextArea jTextAreaLicense = new javax.swing.JTextArea();
		JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
		jTextAreaLicense.setColumns(40);
		jTextAreaLicense.setRows(15);
		jTextAreaLicense.setEditable(false);
		jTextAreaLicense.setText(msgText);
		jScrollPane1.setViewportView(jTextAreaLicense);
		// With no text, the slot that would hold the text area is set to null instead.
		if(msgText== null || msgText.isEmpty()) {
			jScrollPane1 = null;
		}
		int cont = 0;
		// Extra labels come first, then the message label and the text pane: two labels give an
		// array of five, with four slots filled.
		int size = (objLabels == null ? 0 : objLabels.length) + 3;
		Object[] objArray = new Object[size];
		if (objLabels != null) {
			for (Object objAux : objLabels) {
				objArray[cont] = objAux;
				cont++;
			}
		}
		objArray[cont] = jUserName;
		cont++;
		objArray[cont] = jScrollPane1;
		Object[] buttons = { btnOkText };
		JOptionPane.showOptionDialog(null, objArray, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[0]);
	}

	public boolean getResponse(String title, String msg, String btnOkText, String btnCancelLabel) {
		int accept = JOptionPane.CANCEL_OPTION;
		JLabel jUserName = new JLabel(msg);
		// A null cancel text leaves a single button, so the dialog works as an acknowledgement
		// that returns true when that button is pressed.
		int qntBtn = 1 + (btnCancelLabel != null?1:0);
		Object[] ob = { jUserName };
		Object[] buttons = new Object[qntBtn];
		buttons[0] = btnOkText;
		if(qntBtn>1) {
			buttons[1] = btnCancelLabel;
		}
		
		accept = JOptionPane.showOptionDialog(null, ob, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, buttons, buttons[0]);
		if (accept == JOptionPane.YES_OPTION) {
			this.setResult(true);
		} else {
			this.setResult(false);
		}
		return this.getResult();
	}

	public String getResponseSeletor(String title, String msg, String[] langStrings, int selected, String btnOkText) {
		int accept = JOptionPane.CANCEL_OPTION;
		JLabel jUserName = new JLabel(msg);
		JComboBox langList = new javax.swing.JComboBox<>(langStrings);
		// selected must index an entry of langStrings, otherwise setSelectedIndex throws
		// IllegalArgumentException.
		langList.setSelectedIndex(selected);
		Object[] ob = { jUserName, langList };
		Object[] buttons = { btnOkText };
		accept = JOptionPane.showOptionDialog(null, ob, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, buttons, buttons[0]);
		if (accept == JOptionPane.YES_OPTION) {
			this.setResult(true);
		} else {
			this.setResult(false);
		}
		// The chosen item is returned however the dialog closed; only result tells whether the
		// button was used.
		return langList.getSelectedItem().toString();
	}
}
