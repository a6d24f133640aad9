/*
 * A checked exception that adds nothing of its own: each constructor hands an optional detail
 * message, and a cause where given, straight to Exception.
 */
package in.zalnetec.player.listener;

public class AlreadyRegisteredForSettingsException extends java.lang.Exception {
	private static final long serialVersionUID = 1238083070171393782L;

	public AlreadyRegisteredForSettingsException() {
		super();
	}

	public AlreadyRegisteredForSettingsException(String detailMessage) {
		super(detailMessage);
	}

	public AlreadyRegisteredForSettingsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
