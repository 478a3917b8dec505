package com.aldatro.framework.asynchronous;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The Class used to implement background tasks (using AsyncTask).
 * 
 */
public class BackgroundTask extends AsyncTask<Object, Integer, Object> {
	/** The default task's identifier. */
	public static final int DEFAULT_TASK_ID = 0;
	
	/** The associated object to invoke the callback methods in the given activity. */
	private Object mCallbackInvoker;
	
	/** The reference to the doInBackground method (executed in a parallel thread). */
	private Method mDoInBackgroundCallback;

	/** The reference to the onPostExecute method (it's invoked in the main task). */
	private Method mOnPostExecuteCallback;
	
	/** The task's identifier. */
	private int mTaskId;

	/**
	 * The listener used to be notified when events occurs during the background task's execution.
	 */
	private OnBackgroundTaskStatusChangedListener mOnBackgroundTaskStatusChangedListener;

	/**
	 * Returns the task's identifier.
	 * 
	 * @return The task identifier.
	 */
	public int getTaskId() {
		return mTaskId;
	}

	/**
	 * Set the listener instance to be notified when an event occurs during the background task's
	 * execution.
	 * 
	 * @param listener The listener instance.
	 */
	public void setOnBackgroundTaskStatusChanged(OnBackgroundTaskStatusChangedListener listener) {
		mOnBackgroundTaskStatusChangedListener = listener;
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
	 */
	public BackgroundTask(Object callbackInvoker, Method doInBackgroundCallback,
			Method onPostExecuteCallback) {
		this(callbackInvoker, doInBackgroundCallback, onPostExecuteCallback, DEFAULT_TASK_ID);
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
	 */
	public BackgroundTask(Object callbackInvoker, Method doInBackgroundCallback,
			Method onPostExecuteCallback, int taskId) {
		super();

		// A null invoker only works when the callback methods are static.
		mCallbackInvoker = callbackInvoker;
		mDoInBackgroundCallback = doInBackgroundCallback;
		mOnPostExecuteCallback = onPostExecuteCallback;
		mTaskId = taskId;
	}

	/**
	 * Thread executed in a parallel thread of the main (UI) thread.
	 * 
	 * @param params The callback method parameters.
	 */
	protected Object doInBackground(Object... params) {
		Object result;

		// The callback gets params as its argument list, so its parameter count must match the
		// arguments passed to execute; a callback with no parameters needs execute() with none.
		try {
			result = (mDoInBackgroundCallback != null) ?
					mDoInBackgroundCallback.invoke(mCallbackInvoker, params) : null;
		} catch (Exception ex) {
			// Any failure becomes the result, including an InvocationTargetException wrapping what
			// the callback threw, so the post-execute callback has to check for an Exception
			// rather than assume success.
			result = ex;
		}

		return result;
	}

	/**
	 * This method is called when the task finishes.
	 * 
	 * @param result The value returned by the doInBackground callback method, or the exception if
	 * an error occurs.
	 */
	protected void onPostExecute(Object result) {
		try {
			if (mOnPostExecuteCallback != null) {
				// The result is passed as the only argument, so the post-execute callback must
				// take exactly one parameter that can accept it.
				mOnPostExecuteCallback.invoke(mCallbackInvoker, result);
			}
		} catch (Exception ex) {
			// Errors from the post-execute callback are reported through the listener; without
			// one they go to LogCat.
			if (mOnBackgroundTaskStatusChangedListener != null) {
				mOnBackgroundTaskStatusChangedListener.onPostExecuteError(mTaskId, ex);
			} else {
				Log.e(BackgroundTask.class.getSimpleName(), "onPostExecute", ex);
			}
		}
	}

	/**
	 * Method used to set the progress in the BackgroundTask.
	 * 
	 * @param progress The progress parameter set by the invocation of the publishProgress method in
	 * the async task.
	 */
	public void setProgress(Integer... progress) {
		// publishProgress is protected, so this public wrapper lets a callback report progress
		// through the task; updates then arrive in onProgressUpdate on the main thread.
		this.publishProgress(progress);
	}

	/**
	 * This method is automatically invoked when the publishProgress method is invoked in the
	 * running BackgroundTask.
	 * 
	 * @param progress The progress indicator.
	 */
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);

		if (mOnBackgroundTaskStatusChangedListener != null) {
			mOnBackgroundTaskStatusChangedListener.onProgressUpdate(mTaskId, progress);
		}
	}
}
