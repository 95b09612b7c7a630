/*
 * Shows a newsletter form and submits it. The Subscribe button checks the email, then posts the
 * name and email to the intent's "url" extra on a worker thread while a wait dialog is up. Back on
 * the UI thread, it swaps the form for the thank-you layout or shows an error dialog. The Back and
 * Thank buttons both just finish the activity.
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SubscriberActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.welberex_subscriber_title);
		setContentView(R.layout.welberex_subscriber_layout);

		View.OnClickListener finishListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		};
		findViewById(R.id.welberex_subscriber_BackButton).setOnClickListener(finishListener);
		findViewById(R.id.welberex_subscriber_ThankButton).setOnClickListener(finishListener);
		findViewById(R.id.welberex_subscriber_SubscribeButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Subscribe();
			}
		});
	}

	private void Subscribe()
	{
		final String name = ((EditText) findViewById(R.id.welberex_subscriber_NameEditText)).getText().toString();
		final String email = ((EditText) findViewById(R.id.welberex_subscriber_EmailEditText)).getText().toString();
		// Only the email is validated; the name is sent as typed.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
		{
			ShowError(R.string.welberex_subscriber_invalid_email_text);
			return;
		}

		// Not cancelable, so the form stays blocked until the request ends and the dialog is
		// dismissed from the UI thread.
		final Dialog waitDialog = new AlertDialog.Builder(this).setMessage(R.string.welberex_subscriber_wait).setCancelable(false).show();
		new Thread(new Runnable()
		{
			public void run()
			{
				final boolean sent = Post(getIntent().getStringExtra("url"), name, email);
				// Views may only be touched on the UI thread, so the result is handed back through
				// runOnUiThread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						waitDialog.dismiss();
						if (sent)
						{
							findViewById(R.id.welberex_subscriber_SubscribeLayout).setVisibility(View.GONE);
							findViewById(R.id.welberex_subscriber_ThankLayout).setVisibility(View.VISIBLE);
						}
						else
						{
							ShowError(R.string.welberex_subscriber_request_failed);
						}
					}
				});
			}
		}).start();
	}

	private static boolean Post(String url, String name, String email)
	{
		try
		{
			byte[] body = ("name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any 2xx code counts as success: 204 / 100 is 2, while 302 / 100 is 3 and fails.
			return connection.getResponseCode() / 100 == 2;
		}
		catch (IOException e)
		{
			// Connection and write errors are reported as a failed subscription rather than
			// thrown.
			e.printStackTrace();
			return false;
		}
	}

	private void ShowError(int messageId)
	{
		new AlertDialog.Builder(this).setTitle(R.string.welberex_subscriber_error_title).setMessage(messageId).setPositiveButton(R.string.welberex_subscriber_ok, null).show();
	}
}
