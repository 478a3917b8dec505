package com.aldatro.framework.asynchronous;

/**
 * The listener that is called every time a event occurs during the execution of the BackgroundTask.
 * 
 */
public interface OnBackgroundTaskStatusChangedListener {
	/**
	 * Method that is automatically invoked when an error occurs during the onPostExecute method.
	 * 
	 * @param taskId The task's identifier
	 * @param error The exception with the error's description.
	 */
	void onPostExecuteError(int taskId, Throwable error);
	
	/**
	 * Method that is called every time the task progress is updated. This is generally called using
	 * the publishProgress method.
	 * 
	 * @param taskId The task's identifier.
	 * @param progress The progress parameters set in the call of the publishProgress method.
	 */
	void onProgressUpdate(int taskId, Integer... progress);
}
