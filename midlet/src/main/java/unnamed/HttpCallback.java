/*
 * Receives the outcome of one HttpRequest run through one of four callbacks.
 */
package unnamed;

public interface HttpCallback{
	public void onSuccess();
	public void onEmpty();
	public void onHttpError(int errorNr);
	public void onError(Exception e);
}
