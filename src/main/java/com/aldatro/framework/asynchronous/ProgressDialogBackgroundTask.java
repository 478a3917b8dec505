package com.aldatro.framework.asynchronous;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.aldatro.framework.R;
import com.aldatro.framework.ui.dialogs.DialogMessage;
import com.aldatro.framework.ui.util.Utils;

import java.lang.reflect.Method;

/**
 * The BackgroundTask class with an associated progress dialog.
 * 
 */
public class ProgressDialogBackgroundTask extends BackgroundTask {
	/** The indeterminate progress bar style. */
	public final static int PROGRESSBAR_STYLE_INDETERMINATE = android.R.attr.progressBarStyle; 
	
	/** The horizontal ProgressBar style. */
	public final static int PROGRESS_BAR_STYLE_HORIZONTAL = 
			android.R.attr.progressBarStyleHorizontal;
	
	/** The current context. */
	private Context mContext;
	
	/** The message to be shown in the progress dialog. */
	private TextView mLblMessage;
	
	/** The message resource's ID for the dialog message. */
	private int mDialogMessageResourceId;

	/** The label with the progress message. */
	private TextView mLblProgressMessage;
	
	/** The message associated to the current progress. */
	private String mProgressMessage;

	/** Horizontal progress bar. */
	private ProgressBar mPrgBarHorizontal;
	
	/** Indeterminate progress bar. */
	private ProgressBar mPrgBarIndeterminate;
	
	/** The current ProgressBar to be updated. */
	private ProgressBar mCurrentProgressBar;
	
	/** The current set progress bar style. */
	private int mProgressStyle;

	/** The progress bar's minimum value. */
	private int mMinProgress;

	/** The progress bar's maximum value. */
	private int mMaxProgress;

	/** If this dialog can be cancelled or not. */
	private boolean mCancelableDialog;
	
	/** Flag indicating that the cancellation has been made from the dialog. */
	private boolean mCancelFromDialog;
	
	/** The progress dialog. */
	private AlertDialog mProgressDlg;
	
	/**
	 * Initializes the task.
	 * 
	 * @param context The current context.
	 * @param doInBackgroundCallback The reference to the doInBackground method (executed in a
	 * parallel thread).
	 * @param onPostExecuteCallback The reference to the onPostExecute method (it's invoked in the
	 * main task).
	 */
	public ProgressDialogBackgroundTask(Context context, Method doInBackgroundCallback,
			Method onPostExecuteCallback) {
		this(context, doInBackgroundCallback, onPostExecuteCallback, DEFAULT_TASK_ID);
	}

	/**
	 * Initializes the task.
	 * 
	 * @param context The current context.
	 * @param doInBackgroundCallback The reference to the doInBackground method (executed in a
	 * parallel thread)
	 * @param onPostExecuteCallback The reference to the onPostExecute method (it's invoked in the
	 * main task).
	 * @param taskId The task's identifier for this task.
	 */
	public ProgressDialogBackgroundTask(Context context, Method doInBackgroundCallback,
			Method onPostExecuteCallback, int taskId) {
		// The context doubles as the callback invoker, so the callbacks must be methods of the
		// context's class, or static.
		super(context, doInBackgroundCallback, onPostExecuteCallback, taskId);
		
		mContext = context;
		// These defaults hold until a setter changes them: the processing message and the
		// indeterminate bar.
		mDialogMessageResourceId = R.string.processing;
		mProgressStyle = PROGRESSBAR_STYLE_INDETERMINATE;
	}
	
	/**
	 * Set the ProgressDialog message by indicating the associated string resource.
	 * 
	 * @param resourceId The string resource's identifier.
	 */
	public void setDialogMessageResourceId(int resourceId) {
		// The value is kept so onPreExecute can apply it once the dialog views exist; before that
		// only the field changes.
		mDialogMessageResourceId = resourceId;
		
		if (mLblMessage != null) {
			mLblMessage.setText(mContext.getString(resourceId));
		}
	}
	
	/**
	 * Set the message associated to the current progress.
	 * 
	 * @param progressMessage The message associated to the current progress.
	 */
	public void setProgressMessage(String progressMessage) {
		mProgressMessage = progressMessage;
		
		if (mLblProgressMessage != null) {
			mLblProgressMessage.setText(progressMessage);
		}
	}
	
	/**
	 * Set the current progress bar style
	 * 
	 * @param progressStyle The progress bar style.
	 */
	public void setProgressStyle(int progressStyle) {
		mProgressStyle = progressStyle;
		
		// Only the two known styles switch bars; any other value leaves the layout's visibility
		// and the current bar unchanged.
		if ((mPrgBarIndeterminate != null) && (mPrgBarHorizontal != null)) {
			switch (progressStyle) {
				case PROGRESSBAR_STYLE_INDETERMINATE:
					mCurrentProgressBar = mPrgBarIndeterminate;
					Utils.setViewVisible(mPrgBarIndeterminate, true);
					Utils.setViewVisible(mPrgBarHorizontal, false);
					
					break;
				case PROGRESS_BAR_STYLE_HORIZONTAL:
					mCurrentProgressBar = mPrgBarHorizontal;
					Utils.setViewVisible(mPrgBarIndeterminate, false);
					Utils.setViewVisible(mPrgBarHorizontal, true);
					
					break;
			}
		}
	}
	
	/**
	 * Set the minimum value of the ProgressBar.
	 * 
	 * @param minProgress The minimum value of the progress.
	 */
	public void setMinProgress(int minProgress) {
		mMinProgress = minProgress;
		
		// Min and max reach the bar only in horizontal style; otherwise they are only stored, and
		// onPreExecute applies the stored values after the style.
		if ((mCurrentProgressBar != null) &&
				(mProgressStyle == PROGRESS_BAR_STYLE_HORIZONTAL)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mCurrentProgressBar.setMin(minProgress);
			} else {
				mCurrentProgressBar.setProgress(minProgress);
			}
		}
	}
	
	/**
	 * Set the maximum value of the ProgressBar.
	 * 
	 * @param maxProgress The maximum value of the progress.
	 */
	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		
		if (mCurrentProgressBar != null &&
				mProgressStyle == PROGRESS_BAR_STYLE_HORIZONTAL) {
			mCurrentProgressBar.setMax(maxProgress);
		}
	}
	
	/**
	 * Set if the progress dialog can be cancelled or not.
	 * 
	 * @param cancelable true to allow the cancellation of the dialog and false otherwise.
	 */
	public void setCancelableDialog(boolean cancelable) {
		mCancelableDialog = cancelable;
	}
	
	/**
	 * Executes a task in an asynchronous way while a progress dialog is shown.
	 * 
	 * @param context The current context.
	 * @param fm The fragment manager.
	 * @param taskClass The class where the background method is.
	 * @param backgroundMsgName The method used to execute the task in the background.
	 * @param postExecuteMsgName The method to be executed when the background method finishes.
	 */
	public static void doInBackground(Context context, FragmentManager fm, Class<?> taskClass,
			String backgroundMsgName, String postExecuteMsgName) {
		doInBackground(context, fm, taskClass, backgroundMsgName, postExecuteMsgName,
				R.string.processing);
	}
	
	/**
	 * Executes a task in an asynchronous way while a progress dialog is shown.
	 * 
	 * @param context The current context.
	 * @param fm The fragment manager.
	 * @param taskClass The class where the background method is.
	 * @param backgroundMsgName The method used to execute the task in the background.
	 * @param postExecuteMsgName The method to be executed when the background method finishes.
	 * @param messageResourceId The string resource used as message to be shown in the progress
	 * dialog.
	 */
	public static void doInBackground(Context context, FragmentManager fm, Class<?> taskClass,
			String backgroundMsgName, String postExecuteMsgName, int messageResourceId) {
		try {
			// getMethod finds only public methods. The background method must take no parameters,
			// matching execute() with no arguments, and the post-execute method must take one
			// Object.
			Method backgroundMethod = taskClass.getMethod(backgroundMsgName);
			Method postExecuteMethod = taskClass.getMethod(postExecuteMsgName, Object.class);
			
			ProgressDialogBackgroundTask progressDlgBackgroundTask = 
					new ProgressDialogBackgroundTask(context, backgroundMethod, postExecuteMethod);
			progressDlgBackgroundTask.setDialogMessageResourceId(messageResourceId);
			progressDlgBackgroundTask.execute();
		} catch (Exception ex) {
			// A failure to find the methods or start the task is shown in an error dialog instead
			// of being thrown to the caller.
			DialogMessage.prepareMessage(context.getString(R.string.error),
					com.aldatro.framework.util.Utils.getExceptionCause(ex), null).show(fm, "Message");
		}
	}
	
	/**
	 * Event executed before the doInBackground method.
	 */
	protected void onPreExecute() {
		// Without a context no dialog is built, and all later UI updates are skipped because the
		// views stay null.
		if (mContext != null) {
			LayoutInflater inflater = (LayoutInflater) 
					mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.progress_dialog_layout, null);
			
			// Gets the UI components
			mLblMessage = view.findViewById(R.id.lblMessage);
			// Each setter is reapplied now that its view exists, so values set before execute take
			// effect.
			setDialogMessageResourceId(mDialogMessageResourceId);

			mLblProgressMessage = view.findViewById(R.id.lblProgressMessage);
			setProgressMessage(mProgressMessage);
			
			mPrgBarIndeterminate = view.findViewById(R.id.prgBarIndeterminate);
			mPrgBarHorizontal = view.findViewById(R.id.prgBarHorizontal);
			
			// Style must come before min and max, which only apply once a horizontal bar is
			// current.
			setProgressStyle(mProgressStyle);
			setMinProgress(mMinProgress);
			setMaxProgress(mMaxProgress);
			
			// Reset on every execution so a cancel from an earlier run does not stop the dismiss
			// in onCancelled.
			mCancelFromDialog = false;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 
					android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
			builder.setView(view);
			builder.setCancelable(mCancelableDialog);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mCancelFromDialog = true;
					// Passing true interrupts the background thread. The dialog has already closed
					// itself on cancel, which is why onCancelled skips the dismiss in this case.
					ProgressDialogBackgroundTask.this.cancel(true);
				}
			});
			
			mProgressDlg = builder.create();
			mProgressDlg.show();
		}
	}
	
	/**
	 * Event automatically executed once the task has been cancelled.
	 */
	protected void onCancelled() {
		// After a cancel, AsyncTask calls this instead of onPostExecute, so the dialog has to be
		// closed here.
		super.onCancelled();
		
		// Hides the progress dialog unless it was cancelled from the dialog itself.
		if ((mProgressDlg != null) && !mCancelFromDialog) {
			mProgressDlg.dismiss();
		}
	}
	
	/**
	 * Event executed once the background method finished.
	 */
	protected void onPostExecute(Object result) {
		// The post-execute callback runs while the progress dialog is still shown.
		super.onPostExecute(result);
		
		// Hides the progress dialog once it's finished.
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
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
		super.onProgressUpdate(progress);
		
		// No bar is current before onPreExecute, or when the style is not one of the two known
		// ones, so updates are then ignored.
		if (mCurrentProgressBar != null) {
			// Two values switch to the horizontal bar; the first is used as both the minimum and
			// the current progress.
			if (progress.length == 2) {
				setProgressStyle(PROGRESS_BAR_STYLE_HORIZONTAL);
				setMinProgress(progress[0]);
				setMaxProgress(progress[1]);
			}
			
			// In indeterminate style a single value has no visible effect.
			if (mProgressStyle == PROGRESS_BAR_STYLE_HORIZONTAL) {
				mCurrentProgressBar.setProgress(progress[0]);
			}
		}
	}
}
