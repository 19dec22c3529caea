/*
 * Receives whether an SmsSender attempt sent the text message or failed.
 */
package unnamed;

public interface SmsCallback{
	public void onSent();
	public void onFailed();
}
