/*
 * Builds a JavaMail message from the values given to the setters and sends it in one call. The
 * recipients, sender, subject and body must all be set before send. The user and password are
 * fixed at construction and used only when the password is non-empty.
 */
package com.cynevel.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text message through SMTP. The server is read from the system properties
 * mail.smtp.host and mail.smtp.port (localhost and 25 when unset); a login is made only when a
 * password is given.
 */
public class Mail {
	private final String user;
	private final String pass;
	private String[] to;
	private String from;
	private String subject;
	private String body;

	public Mail(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean send() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		// A null or empty password sends without login. mail.smtp.auth is set to match, so the
		// session never asks for credentials it does not have.
		boolean auth = pass != null && pass.length() > 0;
		props.put("mail.smtp.auth", String.valueOf(auth));
		// The Authenticator exists only when auth is true, and it returns the same user and
		// password for every request.
		Session session = Session.getInstance(props, !auth ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, pass);
			}
		});

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		// Each address is parsed on its own; a malformed one throws AddressException before
		// anything is sent.
		InternetAddress[] addresses = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			addresses[i] = new InternetAddress(to[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, addresses);
		msg.setSubject(subject);
		msg.setText(body);
		msg.setSentDate(new Date());
		// Transport.send throws MessagingException on failure, so this method returns true only
		// after a send and never returns false.
		Transport.send(msg);
		return true;
	}
}
