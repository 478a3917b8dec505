/*
 * Runs one whole start under Robolectric with native graphics on a 411x731dp xhdpi screen. The
 * order matters: the server serves its pages and the device id is set before launch. The
 * permissions are then granted and the service the splash started is run, and only then is the
 * main screen awaited. Output goes to standard output as each screen is reached, and the finally
 * block stops AppStart before the server whether or not the main screen appears.
 */
package com.aldatro.plancortevsproduccion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatro.plancortevsproduccion.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * The app's start as a user sees it, run by the README's start command: the stand-ins serve, the
 * app starts from its launcher, the texts of each screen are printed, and the main screen is saved
 * as target/main-screen.png. It fails when the main screen isn't reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start().withPages();
        AppStart start = new AppStart();
        try {
            // Set before launch, so the start's registration check sees the id the server knows.
            TestData.registeredDevice(start.app);
            print(start.launch());
            start.answerPermissions(true);
            start.runStartedService();

            MainActivity main = start.next(start.splash, MainActivity.class);
            ListView plans = main.findViewById(R.id.lstPlanCorte);
            // An adapter alone is not enough: rows and the spinner's selected view come later, and
            // printing or drawing before them would miss their texts.
            TestData.await(() -> plans.getAdapter() != null && plans.getChildCount() > 0
                    && ((Spinner) main.findViewById(R.id.cboEncargados)).getSelectedView() != null);
            print(main);

            View screen = main.getWindow().getDecorView();
            // Sized from the decor view, which the @Config qualifiers make about 822x1462 pixels
            // (411 and 731 dp at xhdpi's factor of 2).
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/main-screen.png");
        } finally {
            start.stop();
            server.stop();
        }
    }

    /**
     * Prints a header with the activity's simple name, then the texts under its window,
     * depth-first in child order.
     */
    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * A TextView is printed only when shown and non-empty, so hidden and empty labels print
     * nothing; buttons print too, being TextViews.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
