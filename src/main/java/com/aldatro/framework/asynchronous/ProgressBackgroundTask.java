package com.aldatro.framework.asynchronous;

import android.os.Build;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

/**
 * The BackgroundTask class with an associated ProgressBar.
 * 
 */
public class ProgressBackgroundTask extends BackgroundTask {
	/** The ProgressBar associated with this task. */
	private ProgressBar mProgressBar;
	
	/**
	 * Initializes the task.
	 * 
	 * @param callbackInvoker The associated object to invoke the callback methods in the given
	 * activity.
	 * @param doInBackgroundCallback The reference to the doInBackground method (executed in a
	 * parallel thread)
	 * @param onPostExecuteCallback The reference to the onPostExecute method (it's invoked in the
	 * main task).
	 * @param progressBar The ProgressBar to be updated with the task progress.
	 */
	public ProgressBackgroundTask(Object callbackInvoker, Method doInBackgroundCallback,
			Method onPostExecuteCallback, ProgressBar progressBar) {
		this(callbackInvoker, doInBackgroundCallback, onPostExecuteCallback, DEFAULT_TASK_ID, 
				progressBar);
	}

	/**
	 * Initializes the task.
	 * 
	 * @param callbackInvoker The associated object to invoke the callback methods in the given
	 * activity.
	 * @param doInBackgroundCallback The reference to the doInBackground method (executed in a
	 * parallel thread)
	 * @param onPostExecuteCallback The reference to the onPostExecute method (it's invoked in the
	 * main task).
	 * @param taskId The task's identifier for this task.
	 * @param progressBar The ProgressBar to be updated with the task progress.
	 */
	public ProgressBackgroundTask(Object callbackInvoker, Method doInBackgroundCallback,
			Method onPostExecuteCallback, int taskId, ProgressBar progressBar) {
		super(callbackInvoker, doInBackgroundCallback, onPostExecuteCallback, taskId);
		
		mProgressBar = progressBar;
	}

	/**
	 * Event executed before the doInBackground method.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (mProgressBar != null) {
			// Resets the bar on the main thread before the background work starts, so a reused bar
			// does not show an earlier value.
			mProgressBar.setProgress(0);
		}
	}

	/**
	 * This method is automatically invoked when the publishProgress or setProgress method is
	 * invoked in the running BackgroundTask to update the ProgressBar.
	 * 
	 * @param progress The progress indicator; so if there is only one element, the progress of the
	 * bar is updated, and if there are two parameters, the min and max value of the bar is also
	 * updated.
	 */
	protected void onProgressUpdate(Integer ... progress) {
		// The listener is notified before the bar itself is updated.
		super.onProgressUpdate(progress);
		
		if (mProgressBar != null) {
			// At least one value is required because progress[0] is always read. With two values
			// the first is used as both the minimum and the current progress.
			if (progress.length == 2) {
				setMinProgress(progress[0]);
				setMaxProgress(progress[1]);
			}
			mProgressBar.setProgress(progress[0]);
		}
	}
	
	/**
	 * Set the minimum value of the ProgressBar.
	 * 
	 * @param minProgress The minimum value of the progress.
	 */
	public void setMinProgress(int minProgress) {
		if (mProgressBar != null) {
			// ProgressBar.setMin exists only from Android O; on older versions the value is
			// applied as the current progress instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mProgressBar.setMin(minProgress);
			} else {
				mProgressBar.setProgress(minProgress);
			}
		}
	}
	
	/**
	 * Set the maximum value of the ProgressBar.
	 * 
	 * @param maxProgress The maximum value of the progress.
	 */
	public void setMaxProgress(int maxProgress) {
		if (mProgressBar != null) {
			mProgressBar.setMax(maxProgress);
		}
	}
}
