/*
 * A checked exception with the same shape, whose constructors pass an optional message and cause
 * up to Exception and hold no extra state.
 */
package in.zalnetec.player.listener;

public class InvalidSettingsRegistrationException extends java.lang.Exception {
	private static final long serialVersionUID = 1238083070171393782L;

	public InvalidSettingsRegistrationException() {
		super();
	}

	public InvalidSettingsRegistrationException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidSettingsRegistrationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
