/*
 * Stand-in for the phone's SMS service, which this machine has no network for. MicroEmulator opens
 * "sms://" addresses through this class. It sends nothing over the air: each message is delivered
 * to an outbox instead, printed and appended to the file the system property "sms.outbox" names.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private static final String PREFIX = "sms://";

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	/**
	 * A single SMS holds 160 characters of the 7-bit alphabet, or 70 of any other; longer texts
	 * are split into parts of 153 or 67. Nothing to send, or more than 255 parts, gives 0.
	 */
	public int numberOfSegments(Message message) {
		String text = ((TextMessage) message).getPayloadText();
		if (text == null) {
			return 0;
		}
		boolean ascii = true;
		for (int i = 0; i < text.length(); i++) {
			ascii &= text.charAt(i) < 128;
		}
		int single = ascii ? 160 : 70;
		int part = ascii ? 153 : 67;
		int segments = text.length() <= single ? 1 : (text.length() + part - 1) / part;
		return segments > 255 ? 0 : segments;
	}

	/**
	 * Delivers after a moment, as over the air. MicroEmulator shows an Alert at once but other
	 * screens through its event queue, so an instant result alert could come before the MIDlet's
	 * progress screen, which would then cover it.
	 */
	public void send(Message message) throws IOException {
		String number = message.getAddress() == null ? "" : message.getAddress();
		if (number.startsWith(PREFIX)) {
			number = number.substring(PREFIX.length());
		}
		if (!number.matches("\\+?[0-9]+")) {
			throw new IOException("not a phone number: " + number);
		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		String entry = "To: " + number + "\n" + ((TextMessage) message).getPayloadText() + "\n\n";
		System.out.print("SMS outbox: " + entry);
		String outbox = System.getProperty("sms.outbox");
		if (outbox != null) {
			Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
			try {
				out.write(entry);
			} finally {
				out.close();
			}
		}
	}

	public Message receive() throws IOException {
		throw new IOException("receiving is not supported");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("receiving is not supported");
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
