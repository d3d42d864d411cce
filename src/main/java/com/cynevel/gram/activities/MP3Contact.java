/*
 * Shows a feedback form and mails the entered name, address and message from a background task.
 * sendMessage checks the three fields and starts an EmailTask. The emailing flag is shared by the
 * activity and the task. It blocks new sends while one is running, and it is cleared when the task
 * finishes or its wait dialog is cancelled. The task shows a spinner, sends the mail off the UI
 * thread, then reports the result in a toast and the status line.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.R;
import com.cynevel.utils.Mail;

public class MP3Contact extends Activity implements View.OnClickListener
{
	public static final String TAG = "MP3Contact";

	private EditText mEtName, mEtMessage, mEtEmail;
	private Button mBtSend;
	private TextView mTvStatus;
	private AdView mAd;
	private ProgressBar mProgress;
	private EmailTask mTask;
	/**
	 * Set true just before a task starts and false in onPostExecute or when the wait dialog is
	 * cancelled; while true, a tap on send only shows a wait toast.
	 */
	private boolean emailing;
	
	/**
	 * Id of the only menu item, matched against getItemId in onOptionsItemSelected.
	 */
	private static final int MENU_ITEM_CLOSE    		= 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.contact);
		
		mProgress = (ProgressBar)findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);

		mAd = (AdView)findViewById(R.id.admob);
		mAd.loadAd(new AdRequest());
		
		mEtName = (EditText)findViewById(R.id.name);
		mEtMessage = (EditText)findViewById(R.id.message);
		mEtEmail = (EditText)findViewById(R.id.email);
		mTvStatus = (TextView)findViewById(R.id.status);
		
		mBtSend = (Button)findViewById(R.id.send);
		mBtSend.setOnClickListener(this);
	}

	@Override 
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
		mAd.destroy();
		// A cancelled task skips onPostExecute, so nothing reaches this destroyed screen.
		if (mTask != null) {
			mTask.cancel(false);
			if (mTask.waitDlg != null)
				mTask.waitDlg.dismiss();
		}
	}

	public void onClick(View v) 
	{
		if (v == mBtSend){
			sendMessage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts true so the close item counts as handled; any other item takes the answer from
        // the superclass.
        boolean ret = true;
        switch (item.getItemId())
        {
        case MENU_ITEM_CLOSE:
        	MP3PlayerApp.close(this);
            break;
        default:
        	ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
	
	private void sendMessage()
	{
		// A single toast is created with empty text and reused; each branch sets its text before
		// showing it, so a tap shows at most one toast.
		Toast t = Toast.makeText(this, "", Toast.LENGTH_LONG);
		
		if (emailing){
			t.setText(getResources().getString(R.string.message_sending_wait));
			t.show();
		}
		else{
			String name = mEtName.getText().toString();
			String email = mEtEmail.getText().toString();
			String msg = mEtMessage.getText().toString();
			
			// Fields are checked in the order name, email, message, and only the first empty one
			// gets focus and a prompt. With name and message both empty, only the name prompt
			// appears. Only length is tested, so text of spaces passes.
			if (name.length() == 0){
				mEtName.requestFocus();
				t.setText(R.string.your_name);
				t.show();
			}
			else if (email.length() == 0){
				mEtEmail.requestFocus();
				t.setText(R.string.your_email);
				t.show();
			}
			else if (msg.length() == 0){
				mEtMessage.requestFocus();
				t.setText(R.string.your_message);
				t.show();
			}
			else{
				EmailMessage message = new EmailMessage(name, email, msg);
				// The flag is set before execute, so a tap arriving while the task starts is
				// already rejected.
				emailing = true;
				mTask = new EmailTask();
				mTask.execute(message);
			}
		}
	}
	
	private class EmailMessage {
		String name;
		String message;
		String email;
		
		public EmailMessage(String _name, String _email, String _message) {
			name = _name;
			email = _email;
			message = _message;
		}
	}
	
	private class EmailTask extends AsyncTask<EmailMessage, String, Boolean>
	{
		/**
		 * Created in onPreExecute and set to null in onPostExecute; onDestroy dismisses it only
		 * while it is still set.
		 */
		ProgressDialog waitDlg;
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			waitDlg = new ProgressDialog(MP3Contact.this);
			// Back may cancel the dialog; the listener below only clears emailing and does not
			// cancel the task itself.
			waitDlg.setCancelable(true);
			waitDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDlg.setMessage(getResources().getString(R.string.message_sending));
			waitDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					emailing = false;
				}
			});
			waitDlg.show();
			mTvStatus.setText("");
		}
		
		protected void onProgressUpdate(String... msg)
		{
			// Replaces the dialog text with the first non-null update; any exception is swallowed.
			try {
				if (msg[0] != null)
					waitDlg.setMessage(msg[0]);
			} catch (Exception ex) { }
		}
			
        protected Boolean doInBackground(EmailMessage... params)
        {
        	// Stays null when no message is given; onPostExecute treats null the same as false.
        	Boolean ret = null;
            if (params[0] != null){
            	EmailMessage msg = params[0];
            	ret = sendEmail(msg);
            }
            return ret;
        }
        
        protected void onPostExecute(Boolean result) 
        {
        	super.onPostExecute(result);
        	
        	waitDlg.dismiss();
        	// Cleared so onDestroy does not dismiss this dialog a second time.
        	waitDlg = null;
        	int msg;
        	
        	// Only a non-null true clears the form; on failure the typed text stays so the user
        	// can retry.
        	if (result != null && result.booleanValue()){
    			msg = R.string.message_sent;
    			
    			mEtName.setText("");
    			mEtEmail.setText("");
    			mEtMessage.setText("");
    		}
    		else
    			msg = R.string.message_unsent;
    		
    		Toast.makeText(MP3Contact.this, msg, Toast.LENGTH_LONG).show();
    		mTvStatus.setText(msg);
    		
    		emailing = false;
        }        
        
        /**
         * Runs on the background thread. It uses the user's address as the sender and puts the
         * name, address and app name into the subject. A thrown exception is logged and turns into
         * false, so it never reaches onPostExecute.
         */
        public boolean sendEmail(EmailMessage msg)
    	{
    		Mail m = new Mail("feedback@mailbox.example", "");

    		String from = msg.email;
    		String subject = "Message from " + msg.name + "<" + from + "> " + MP3PlayerApp.getAppName() + " Android App]";
    		String body = msg.message;

    		m.setTo(new String[]{ "feedback@mailbox.example" });
    		m.setFrom(from);
    		m.setSubject(subject);
    		m.setBody(body);
    		
    		boolean result = false;
    		try{
    			result = m.send();
    		}catch(Exception e){
    			Log.e("MailApp", "Could not send email", e);
    		}
    		return result;
    	}
    	
	}
}
