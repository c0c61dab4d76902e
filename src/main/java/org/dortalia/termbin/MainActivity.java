/*
 * Builds a two-pane screen in code, with a bar holding a Send button and an output field above a
 * large text area. Pressing Send reads the text area, passes it to socketsend on a new thread, and
 * posts the trimmed reply back into the output field on the UI thread. socketsend sends one line
 * to a fixed host and port and returns the first reply line, or the exception text if that fails.
 * execNoWait runs execForStringOutput in an AsyncTask and discards its output.
 */
package org.dortalia.termbin;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.Socket;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Permits network access on the main thread, for callers that run socketsend there; Send
		// runs it on its own thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		// The theme is set before super.onCreate and before any view exists, so the views built
		// below pick it up. API 22 and up get Material, 15 to 21 get Holo, and older versions get
		// the plain light theme.
		if(Build.VERSION.SDK_INT>21)
		setTheme(android.R.style.Theme_Material_Light_NoActionBar);
		else if(Build.VERSION.SDK_INT>14)
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		else
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		// One params object with weight 1 is shared by the text area, its wrapper and the output
		// field, so each takes the space its parent has left over.
		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, 
								ViewGroup.LayoutParams.FILL_PARENT);
		fillParams.weight = 1;
        super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		final EditText outputText = new EditText(this);
		final EditText inputText = new EditText(this);
        inputText.setLayoutParams(fillParams);
        inputText.setGravity(Gravity.TOP);
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setLayoutParams(fillParams);
		LinearLayout buttonLayout = new LinearLayout(this);
		inputLayout.addView(inputText);
		// The bar only wraps its height, which leaves the weighted input wrapper the rest of the
		// vertical space.
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		Button sendButton = new Button(this);
		buttonLayout.addView(sendButton);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		outputText.setLayoutParams(fillParams);
		// The output field sits in the bar beside the button and stretches across the remaining
		// width.
		buttonLayout.addView(outputText);
		layout.addView(buttonLayout);
		layout.addView(inputLayout);
        layout.setOrientation(LinearLayout.VERTICAL);
        sendButton.setText("Send");
        outputText.setText("");  
		if(Build.VERSION.SDK_INT>=21)
		getWindow().setStatusBarColor(Color.parseColor("#546e7a"));
		buttonLayout.setPadding(15,15,15,15);
		inputText.setTextColor(Color.parseColor("#263238"));
		outputText.setTextColor(Color.parseColor("#eceff1"));
		buttonLayout.setBackgroundColor(Color.parseColor("#455a64"));
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			// The text is read here on the UI thread, before the worker thread starts.
			final String text = inputText.getText().toString();
			new Thread(
			new Runnable() {
				@Override
				public void run() {
				// Runs off the UI thread, so a slow server doesn't freeze the screen.
				final String response = socketsend(text).trim();
				// post moves the setText back onto the UI thread, because the worker thread must
				// not touch views.
				outputText.post(new Runnable() {
					@Override
					public void run() {
					outputText.setText(response);
					}
				});
				}
			}).start();
			}
		});
    }
    public void execNoWait(final String cmd){
		new AsyncTask<String,String,Void>(){
			@Override
			public Void doInBackground(String[] params){
				execForStringOutput(cmd);
				return null;
			}
		}.execute();
	}
	// Runs each ';'-separated command in a shell and returns the non-empty output lines
	public String execForStringOutput(final String cmd){
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			Process process = Runtime.getRuntime().exec("sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// Each piece is written as its own line to one sh process, so "ls; id" sends "ls\n"
			// and then " id\n".
			String[] commands = cmd.split(";");
			for(int i=0; i < commands.length; i++){
				os.writeBytes(commands[i] + "\n");
				os.flush();
			}
			// Closing stdin lets sh reach end of input and exit, which ends the read loop below.
			os.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while((line = reader.readLine()) != null){
				if(line.trim().length() > 0){
					sb.append(line.trim()+"\n");
				}
			}
			reader.close();
			return sb.toString();
		}catch(Exception err){
			
		}
		return "";
	}
	public String socketsend(String s) {
		String response = "";
		Socket connection = null;
		try {
            connection = new Socket("termbin.com",9999);
            DataInputStream sInput = new DataInputStream(connection.getInputStream());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes(s+"\n");
			out.flush();
            response = sInput.readLine();
            // A null reply is turned into an exception so the caller gets error text, not a null
            // that trim would fail on.
            if (response == null) throw new EOFException("no reply");
			sInput.close();
			out.close();
            connection.close();
		} catch (Exception e) {
			response = e.toString();
		} finally {
			// The finally block closes the socket on the error path as well.
			try {
				if (connection != null) connection.close();
			} catch (Exception e) {
			}
		}
		return response;
	}
}
