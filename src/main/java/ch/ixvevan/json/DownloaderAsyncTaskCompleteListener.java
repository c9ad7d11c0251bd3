package ch.ixvevan.json;

/**
 * 
 * Interface listener class for DownloaderData async task
 * 
 */
public interface DownloaderAsyncTaskCompleteListener {
	/**
	 * Method called on onPostExecute method
	 * 
	 * @param status
	 *            result of the download process (-1 Offline Connection, 0 Ok)
	 */
	public void onDownloaderTaskComplete(int status);
}
