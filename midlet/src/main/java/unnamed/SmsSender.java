package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	private SmsCallback callback;
	private String phoneNumber;
	private String message;
	private Thread worker;

	
    public SmsSender(String phoneNumber, SmsCallback callback){
		this.phoneNumber = phoneNumber;
		this.callback = callback;
    }
	
     public final void setMessage(String message) {
        this.message = message;
    }
	
	public final void start(){
		worker = new Thread(this);
        worker.start();
	}

	public final void run() {
		// A missing number or message fails at once, without opening a connection.
		if(message==null || phoneNumber == null ){
			callback.onFailed();
			return;
		}
        boolean success = false;
		String address = "sms://" + phoneNumber;
        MessageConnection messageConnection = null;
        try {
            messageConnection = (MessageConnection)Connector.open(address);
            TextMessage textmessage = (TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            textmessage.setAddress ( address );
            textmessage.setPayloadText( message );
            // When the connection reports zero segments, nothing is sent and the attempt counts as
            // failed.
            if (messageConnection.numberOfSegments(textmessage) > 0) {
                messageConnection.send(textmessage);
                success = true;
            }
        } catch (InterruptedIOException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e){
            System.out.println("SMS not allowed " );
        }
        // Closed whether sending succeeded or not; a close failure is printed but does not change
        // the reported outcome.
        if (messageConnection != null){
            try {
                messageConnection.close();
            } catch (IOException ee) {
                System.out.println( "Closing connection caught: "  );
                ee.printStackTrace();
            }
        }
        if (success){
			callback.onSent();
			return; 
        }else{
			callback.onFailed();
        }
	}	
}
