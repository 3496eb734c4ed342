/*
 * A contact screen that sends a user's message to the app's server. A Send click checks the input
 * on the UI thread, then starts a background thread through ContactRunnable. submitMessage does
 * blocking HTTP, posts the result back and shows a toast. It reads the email and message fields
 * that onSendClick fills in, so onSendClick must run before it for each send.
 */
package com.net.liveblob.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.request.AppUtils;
import com.ads.request.HttpHelper;
import com.net.liveblob.R;
import com.net.liveblob.helpers.ContactRunnable;

import java.util.HashMap;

/**
 * The contact form: the message goes to sendMessage.php with the e-mail address the user typed.
 */
public class Contact extends AppCompatActivity {
    private EditText emailText;
    private EditText messageText;
    /**
     * A snapshot of the inputs taken on the UI thread. The sending thread reads these fields, not
     * the EditTexts.
     */
    private String email;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setTitle(R.string.action_Contact);
        emailText = findViewById(R.id.contact_Email);
        messageText = findViewById(R.id.contact_Message);
    }

    /**
     * android:onClick of the Send button. The texts are read here, on the UI thread, for the
     * sending thread.
     */
    public void onSendClick(View view) {
        email = emailText.getText().toString().trim();
        message = messageText.getText().toString().trim();
        // Only the message is required, and a message of only spaces counts as empty after trim.
        // An empty email passes and is sent as an empty string.
        if (message.equals("")) {
            Toast.makeText(this, getString(R.string.contact_Empty), Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new ContactRunnable(this)).start();
    }

    /**
     * Blocking HTTP, so it runs off the UI thread: the parameters of AdReq.sendMessage, tried once
     * more on the bare host when the "apps." address answers "error".
     */
    public void submitMessage() {
        SharedPreferences settings = getSharedPreferences("DB", MODE_PRIVATE);
        HashMap<String, String> parameters = new HashMap<>();
        // Before Splash has stored the server's values, DeviceNo is sent as "0" and DeviceHash as
        // an empty string.
        parameters.put("DeviceNo", String.valueOf(settings.getLong("DeviceNo", 0)));
        parameters.put("DeviceHash", settings.getString("DeviceHash", ""));
        parameters.put("Token", AppUtils.getFirebaseToken(this));
        parameters.put("UserID", AppUtils.getUserId(this));
        parameters.put("Email", email);
        parameters.put("Message", message);
        String address = getString(R.string.app_host) + "/" + getPackageName() + "/3.0.0/sendMessage.php";
        HttpHelper httpHelper = new HttpHelper();
        String response = httpHelper.sendHttpRequest("https://apps." + address, parameters, null, null);
        if (response.equals("error"))
            response = httpHelper.sendHttpRequest("https://" + address, parameters, null, null);
        // Any answer other than "error" counts as sent, including an empty body.
        final boolean sent = !response.equals("error");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Contact.this, getString(sent ? R.string.contact_Sent : R.string.contact_Failed), Toast.LENGTH_LONG).show();
                // The message box is cleared only on success, so a failed message can be sent
                // again without retyping. The email field is kept either way.
                if (sent)
                    messageText.setText("");
            }
        });
    }
}
