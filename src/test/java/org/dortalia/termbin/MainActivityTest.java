/*
 * Robolectric tests of MainActivity. They check the starting screen and the two shell helpers.
 * They also drive the Send button against a local paste server, then against no server, then
 * against a socket that never answers. Views are found by their child positions, so any change to
 * the layout order breaks every test.
 */
package org.dortalia.termbin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    /**
     * The first child of the content frame is the activity's own root view: a bar with Send at
     * index 0 and output at index 1, then a row holding input.
     */
    private final LinearLayout layout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    private final LinearLayout bar = (LinearLayout) layout.getChildAt(0);
    private final Button send = (Button) bar.getChildAt(0);
    private final EditText output = (EditText) bar.getChildAt(1);
    private final EditText input = (EditText) ((LinearLayout) layout.getChildAt(1)).getChildAt(0);

    @Test
    public void screenHoldsSendOutputAndInput() {
        assertEquals("Send", send.getText().toString());
        assertEquals("", output.getText().toString());
        assertEquals(Color.parseColor("#546e7a"), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void execForStringOutputDropsBlankLinesAndTrims() {
        // The shell prints "a\n\n b \n". The empty line is dropped and " b " is trimmed, and each
        // line that is kept ends in a newline.
        assertEquals("a\nb\n", activity.execForStringOutput("echo a;echo;echo ' b '"));
    }

    @Test
    public void execNoWaitReturnsFirstThenRuns() throws Exception {
        File file = new File("target/exec-no-wait");
        // Deleting first keeps a file left from an earlier run from passing the test.
        file.delete();
        activity.execNoWait("sleep 1;touch " + file.getAbsolutePath());
        assertFalse(file.exists());
        // Polls for up to 100 × 100 ms, about 10 s.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(100);
        assertTrue(file.exists());
    }

    @Test
    public void sendShowsPasteUrlOrError() throws Exception {
        input.setText("first line\nsecond line");
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Termbin.java", "target/pastes")
                .redirectErrorStream(true).start();
        try {
            // Waiting for the stub's first printed line ensures it is listening before the click.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            send.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Output is still empty after the main looper drains, so the network round trip
            // happens off the main thread.
            assertEquals("", output.getText().toString());
            awaitOutput();
        } finally {
            server.destroy();
            server.waitFor();
        }
        String url = output.getText().toString();
        assertTrue(url, url.startsWith("https://termbin.com/"));
        String slug = url.substring(url.lastIndexOf('/') + 1);
        // The stub saved exactly the bytes sent, so the input arrived followed by a newline.
        assertEquals("first line\nsecond line\n", new String(Files.readAllBytes(Paths.get("target/pastes", slug))));

        output.setText("");
        send.performClick();
        String error = awaitOutput();
        assertTrue(error, error.startsWith("java.net.ConnectException"));

        output.setText("");
        input.setText("");
        try (ServerSocket silent = new ServerSocket(9999, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(5000);
            send.performClick();
            // Takes the app's connection and reads one line, then closes without writing, so the
            // app reaches end of stream.
            try (Socket client = silent.accept()) {
                new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
            }
        }
        assertEquals("java.io.EOFException: no reply", awaitOutput());
    }

    private String awaitOutput() throws InterruptedException {
        // Polls for up to about 5 s, idling the main looper so posted results reach output; it may
        // return an empty string.
        for (int i = 0; i < 100 && output.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return output.getText().toString();
    }
}
