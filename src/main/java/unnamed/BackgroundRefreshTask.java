package unnamed;

/**
 * Runs a client request in the background.
 */
public final class BackgroundRefreshTask extends Thread {
	public ZaldeLioClient app;
	
	public BackgroundRefreshTask(ZaldeLioClient app) {
		this.app = app;
	}
	
	/**
	 * Runs the request, ignoring any error.
	 */
	public void run() {
		try {
			// Any exception is swallowed, so a failure here is never reported.
			app.logout();
		} catch (Exception err) {
		}
	}
}
