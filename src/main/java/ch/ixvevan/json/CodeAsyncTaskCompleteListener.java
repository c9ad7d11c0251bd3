package ch.ixvevan.json;

/**
 * 
 * Interface listener class for code async tasks
 * 
 */
public interface CodeAsyncTaskCompleteListener {
	/**
	 * Method called on onPostExecute method
	 * 
	 * @param status
	 *            result of the task
	 * @param code
	 *            code returned by the task
	 */
	public void onCodeTaskComplete(int status, String code);
}
