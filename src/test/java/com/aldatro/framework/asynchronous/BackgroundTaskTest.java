/*
 * Runs the framework's background tasks against a host activity whose public methods, found by
 * reflection, serve as the work and post callbacks. One test drives a ProgressBackgroundTask with
 * a horizontal bar, then a plain BackgroundTask whose work throws, and checks what reaches the
 * post callback. The other shows a ProgressDialogBackgroundTask's dialog and cancels it. The
 * static task and latch are shared between the test thread and the background work, so progress
 * can be seen before the work ends.
 */
package com.aldatro.framework.asynchronous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.framework.R;
import com.aldatro.plancortevsproduccion.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

/** Background work with a progress bar or a progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /** An activity whose public methods are the tasks' callbacks, as the framework's callers write them. */
    public static class Host extends AppCompatActivity {
        /**
         * Static because the work runs on another thread and must report progress through the
         * task; it is set before execute.
         */
        static BackgroundTask task;
        /**
         * Holds count open until the test has seen progress 7, so the bar is checked in mid-run.
         */
        static final CountDownLatch proceed = new CountDownLatch(1);
        Object result;
        boolean posted;

        public Object count() throws Exception {
            task.setProgress(3, 10);
            // The one-argument form keeps the maximum of 10 set just before, as the assertion on
            // getMax shows.
            task.setProgress(7);
            proceed.await();
            return "contado";
        }

        public Object fail() {
            throw new IllegalStateException("sin datos");
        }

        public Object waitForever() throws InterruptedException {
            Thread.sleep(60000);
            return "never";
        }

        public void post(Object result) {
            this.result = result;
            posted = true;
        }
    }

    @Test
    public void aProgressBarFollowsTheTaskAndThePostCallbackGetsItsResultOrItsFailure() throws Exception {
        Host host = new Host();
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        Host.task = new ProgressBackgroundTask(host, Host.class.getMethod("count"), Host.class.getMethod("post", Object.class), bar);
        Host.task.execute();
        // Progress arrives asynchronously, so the test waits on the bar's value instead of a fixed
        // delay.
        TestData.await(() -> bar.getProgress() == 7);
        assertEquals(10, bar.getMax());
        Host.proceed.countDown();
        TestData.await(() -> host.posted);
        assertEquals("contado", host.result);

        Host failing = new Host();
        new BackgroundTask(failing, Host.class.getMethod("fail"), Host.class.getMethod("post", Object.class)).execute();
        TestData.await(() -> failing.posted);
        // A throwing work method reaches post as the reflection wrapper, not the thrown exception,
        // and getExceptionCause unwraps it to the original message.
        assertTrue(failing.result instanceof InvocationTargetException);
        assertEquals("sin datos", com.aldatro.framework.util.Utils.getExceptionCause((Exception) failing.result));
    }

    @Test
    public void theProgressDialogShowsTheProgressAndCancellingItSkipsThePostCallback() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ProgressDialogBackgroundTask task = new ProgressDialogBackgroundTask(host, Host.class.getMethod("waitForever"), Host.class.getMethod("post", Object.class));
        task.setCancelableDialog(true);
        task.setDialogMessageResourceId(R.string.synchronizing);
        task.execute();
        // Called directly so the dialog's horizontal bar gets values while the work is still
        // sleeping.
        task.onProgressUpdate(2, 5);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sincronizando", ((TextView) dialog.findViewById(R.id.lblMessage)).getText().toString());
        ProgressBar horizontal = dialog.findViewById(R.id.prgBarHorizontal);
        assertEquals(View.VISIBLE, horizontal.getVisibility());
        assertEquals(2, horizontal.getProgress());
        assertEquals(5, horizontal.getMax());

        dialog.cancel();
        TestData.await(task::isCancelled);
        // Settling after cancellation gives a late post the chance to run, so the check below
        // means post was skipped.
        TestData.settle();
        assertFalse(host.posted);
    }
}
