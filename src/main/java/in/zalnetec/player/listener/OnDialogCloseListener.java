package in.zalnetec.player.listener;

/**
 * Has a single abstract method, so an anonymous class or lambda can implement it.
 */
public interface OnDialogCloseListener {
	/*
	 * Callback listener when dialog closes
	 * 
	 * @open - Returns true if dialog opens during closing of this dialog
	 * otherwise false
	 */
	public void closeDailog(boolean open);
}
