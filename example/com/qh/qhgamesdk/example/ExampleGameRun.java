package com.qh.qhgamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game with Robolectric as its host against the backend stand-in, and plays it
 * as a player would: answers the phone-state prompt, makes a guest account in the SDK's login
 * dialog, logs in with it there, then starts the game again. Start: mvn -q test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    /**
     * Index of the next ExampleGame log line to print; only report advances it, so no line is
     * printed twice across calls.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        BackendStandIn backend = new BackendStandIn(8765, "demo-key", "1", "demo-secret");
        backend.start();
        try {
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // The latest alert after setup is taken as the prompt; after its negative button is
            // tapped, the next wait ends once some other dialog has become the latest one.
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("SDK asks: " + shadowOf(prompt).getMessage() + " -> player taps "
                    + prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != prompt);

            Dialog login = ShadowDialog.getLatestDialog();
            System.out.println("SDK shows " + login.getClass().getSimpleName() + "; player taps guest account");
            login.findViewById(R.id.btn_anonymity_login).performClick();
            // The user-name field gets filled once the guest registration has answered, so a
            // non-empty field marks that the account exists.
            EditText name = login.findViewById(R.id.et_user_name);
            waitFor(() -> name.length() > 0);
            System.out.println("Guest account " + name.getText() + " registered; player taps login");
            login.findViewById(R.id.btn_login).performClick();
            // Login counts as finished once QHManager returns a token for this activity; only then
            // is the first activity destroyed.
            waitFor(() -> QHManager.getToken(game.get()) != null);
            game.destroy();

            System.out.println("Player starts the game again, logged in");
            ActivityController<ExampleGameActivity> again = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // onInitSDK in the log shows the restarted SDK has finished init, and getUid is asked
            // only after that.
            waitFor(() -> ShadowLog.getLogsForTag("ExampleGame").toString().contains("onInitSDK"));
            QHManager.getUid(again.get());
            waitFor(() -> ShadowLog.getLogsForTag("ExampleGame").toString().contains("onGetUid"));
            again.destroy();
            report();
        } finally {
            backend.stop();
        }
    }

    /**
     * Polls up to 1000 rounds, idling the main looper and sleeping 10 ms each, so background
     * threads such as network calls can post their results; after about 10 seconds it gives up
     * without failing, runs one last idle and prints any new log lines.
     */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    /** Prints the game's log of the SDK's answers as they come. */
    private void report() {
        java.util.List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("ExampleGame");
        for (; printed < answers.size(); printed++) {
            System.out.println("  game log: " + answers.get(printed).msg);
        }
    }
}
