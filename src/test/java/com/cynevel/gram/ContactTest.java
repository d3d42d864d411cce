/*
 * Tests the Contact tab, which sends its form by SMTP to a GreenMail server on the test SMTP port.
 * The mail.smtp system properties point Mail at that server before the main screen starts. The
 * catalog is served from a sample file so the other tabs can load. type fills the three fields and
 * presses send; send also runs the queued background work. The tests then check the delivered
 * message, the cleared or kept fields, the status text, focus and toasts.
 */
package com.cynevel.gram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cynevel.gram.activities.MP3Contact;
import com.cynevel.gram.activities.MP3Main;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the Contact tab sends its message by email, here to GreenMail. */
public class ContactTest extends AppTest {
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	private MP3Main main;
	private MP3Contact contact;

	@Before
	public void openContact() throws Exception {
		serve(Paths.get("stubs/catalog/sample.tsv"));
		// Mail reads these properties when it sends, so setting them here routes every message to
		// GreenMail.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		main = startMain();
		main.getTabHost().setCurrentTabByTag(MP3Contact.TAG);
		contact = tab(main, MP3Contact.TAG);
	}

	private EditText field(int id) {
		return (EditText) contact.findViewById(id);
	}

	private void send(String name, String email, String message) {
		type(name, email, message);
		runTasks();
	}

	private void type(String name, String email, String message) {
		field(R.id.name).setText(name);
		field(R.id.email).setText(email);
		field(R.id.message).setText(message);
		contact.findViewById(R.id.send).performClick();
	}

	private String status() {
		return ((TextView) contact.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void sendDeliversTheMessageAndClearsTheFields() throws Exception {
		send("Ann", "ann@example.org", "Hello there");
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		// The recipient is fixed by the app, and the sender is the address typed in the form. The
		// subject joins the typed name and address with the app's label.
		assertEquals("feedback@mailbox.example", received[0].getAllRecipients()[0].toString());
		assertEquals("ann@example.org", received[0].getFrom()[0].toString());
		assertEquals("Message from Ann<ann@example.org> MP3 Gram Android App]", received[0].getSubject());
		assertEquals("Hello there", GreenMailUtil.getBody(received[0]).trim());
		// Name and message are cleared after a successful send; the email field is not checked.
		assertEquals("", field(R.id.name).getText().toString());
		assertEquals("", field(R.id.message).getText().toString());
		assertEquals(contact.getString(R.string.message_sent), status());
	}

	@Test
	public void anEmptyFieldGetsFocusAndItsPrompt() {
		// Each empty field, tried one at a time, takes focus and has its prompt toasted. No
		// message reaches the server.
		send("", "ann@example.org", "Hello");
		assertTrue(field(R.id.name).hasFocus());
		assertEquals(contact.getString(R.string.your_name), ShadowToast.getTextOfLatestToast());
		send("Ann", "", "Hello");
		assertTrue(field(R.id.email).hasFocus());
		assertEquals(contact.getString(R.string.your_email), ShadowToast.getTextOfLatestToast());
		send("Ann", "ann@example.org", "");
		assertTrue(field(R.id.message).hasFocus());
		assertEquals(contact.getString(R.string.your_message), ShadowToast.getTextOfLatestToast());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void withNoServerTheMessageIsUnsentAndKept() {
		// With GreenMail stopped the send fails, so the status reads unsent and the typed message
		// stays for another try.
		greenMail.stop();
		send("Ann", "ann@example.org", "Hello there");
		assertEquals(contact.getString(R.string.message_unsent), status());
		assertEquals("Hello there", field(R.id.message).getText().toString());
	}

	@Test
	public void closingWhileSendingDropsTheWaitDialogAndTheResult() {
		// type presses send without running the background work, so the wait dialog is still
		// showing when the tab is destroyed.
		type("Ann", "ann@example.org", "Hello there");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// Destroying the tab must dismiss its dialog, and the result that arrives afterwards must
		// show no toast.
		main.getLocalActivityManager().destroyActivity(MP3Contact.TAG, true);
		assertFalse(wait.isShowing());
		runTasks();
		assertNull(ShadowToast.getLatestToast());
	}
}
