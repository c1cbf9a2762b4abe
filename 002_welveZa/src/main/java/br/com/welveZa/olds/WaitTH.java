/*
 * Each loop pass blocks on a new modal one-button dialog from ConfirmMessage, so dieNow is checked
 * only after the user dismisses the current dialog. Pressing the button once sets clickedCancel
 * for good. Every later dialog then shows the canceling text with the OK label, while closing the
 * window leaves clickedCancel unchanged.
 */
package br.com.welveZa.olds;

/**
 * Thread that keeps showing a wait dialog until told to die, switching to a
 * canceling message once the user has clicked cancel.
 */
public class WaitTH extends Thread {

	/**
	 * Volatile so that a setDieNow call from another thread is seen by run; it takes effect once
	 * the open dialog closes.
	 */
	private volatile boolean dieNow;
	private boolean clickedCancel;
	private String title;
	private String msgWait;
	private String msgCanceling;
	private String btnTextCancel;
	private String btnTextOk;

	public WaitTH(String title, String msgWait, String msgCanceling, String btnTextCancel, String btnTextOk) {
		super();
		this.setDieNow(false);
		this.clickedCancel = false;
		this.title = (title == null || title.isEmpty() ? "Title" : title);
		this.msgWait = (msgWait == null || msgWait.isEmpty() ? "Msg" : msgWait);
		this.msgCanceling = (msgCanceling == null || msgCanceling.isEmpty() ? "msgCanceling" : msgCanceling);
		this.btnTextCancel = (btnTextCancel == null || btnTextCancel.isEmpty() ? "confirmCancel" : btnTextCancel);
		this.btnTextOk = (btnTextOk == null || btnTextOk.isEmpty() ? "btnTextOk" : btnTextOk);
	}

	public boolean isDieNow() {
		return dieNow;
	}

	public void setDieNow(boolean dieNow) {
		this.dieNow = dieNow;
	}

	public boolean isClickedCancel() {
		return clickedCancel;
	}

	@Override
	public void run() {
		// The do-while shows at least one dialog even if dieNow was set before the thread started.
		do {
			this.showMsg();
		} while (!this.dieNow);
	}

	private void showMsg() {
		String confirmTitle = title;
		String confirmLabel = (clickedCancel ? msgCanceling : msgWait);
		String confirmCancel = (clickedCancel ? btnTextOk : btnTextCancel);

		ConfirmMessage confirmMessage = new ConfirmMessage();
		// A null cancel text yields one button, so answer is true only when that button is
		// pressed.
		boolean answer = confirmMessage.getResponse("WelveZa - " + confirmTitle, confirmLabel, confirmCancel, null);
		this.clickedCancel = this.clickedCancel || answer;
	}
}
