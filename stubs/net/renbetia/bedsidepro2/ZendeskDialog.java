/*
 * Stand-in for the outside help-desk dialog (ZendeskDialog), which no registry serves. It asks for
 * the user's message and e-mail and posts them with the tag, off the UI thread, to
 * http://<url>/requests; stubs/helpdesk/HelpDeskServer takes that request.
 */
package net.renbetia.bedsidepro2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ZendeskDialog {

	private final Context context;
	private String title;
	private String description;
	private String url;
	private String tag;

	private ZendeskDialog(Context context) {
		this.context = context;
	}

	public static ZendeskDialog Builder(Context context) {
		return new ZendeskDialog(context);
	}

	public ZendeskDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public ZendeskDialog setDescription(String description) {
		this.description = description;
		return this;
	}

	public ZendeskDialog setUrl(String url) {
		this.url = url;
		return this;
	}

	public ZendeskDialog setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public AlertDialog create() {
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText message = new EditText(context);
		message.setHint(R.string.zendesk_dropbox_subject);
		final EditText email = new EditText(context);
		email.setHint(R.string.zendesk_dropbox_email);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		TextView poweredBy = new TextView(context);
		poweredBy.setText(R.string.zendesk_dropbox_poweredby);
		form.addView(message);
		form.addView(email);
		form.addView(poweredBy);
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(description)
				.setView(form)
				.setPositiveButton(R.string.zendesk_dropbox_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(message.getText().toString(), email.getText().toString());
					}
				})
				.setNegativeButton(R.string.zendesk_dropbox_cancel, null)
				.create();
	}

	private void send(final String message, final String email) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				boolean sent;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://" + url + "/requests").openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					String body = "message=" + URLEncoder.encode(message, "UTF-8")
							+ "&email=" + URLEncoder.encode(email, "UTF-8")
							+ "&tag=" + URLEncoder.encode(tag, "UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					sent = conn.getResponseCode() / 100 == 2;
					conn.disconnect();
				} catch (IOException e) {
					sent = false;
				}
				final String result = sent ? "Your request was sent." : "Your request could not be sent.";
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}
}
