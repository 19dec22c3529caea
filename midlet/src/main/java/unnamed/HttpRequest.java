/*
 * Sends a form-encoded request on a worker thread and reports the result through an HttpCallback.
 * Call setUrl and setParams first, then startPost, which runs run on a new thread. run calls
 * postRequest (or getRequest in GET mode), and these store responseCode and lastError in the
 * shared fields. postRequest may also replace url with a redirect target, which run's loop then
 * requests again. Once the loop ends, run turns the stored status and error into exactly one
 * listener call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest implements Runnable {
    private String url;
    /**
     * Status of the last response read; 0 means no status was obtained, and run then falls back to
     * lastError or onEmpty.
     */
    private int responseCode;
    private Exception lastError;
    private Thread worker;
    private HttpCallback listener;
    /**
     * Form fields, String names mapped to String values; postRequest enumerates them, so they must
     * be set before startPost.
     */
    private Hashtable params;
	private static final int MODE_GET = 0;
    private static final int MODE_POST = 1;
	private int mode = MODE_GET;
	/**
	 * Only its sign is used: a value above 0 turns on the connection's timeout exceptions.
	 */
	private int timeout;
	
    public HttpRequest(HttpCallback listener){
		this.listener = listener;
    }

    /**
     * Returns at once; the result arrives later on the worker thread through the listener, so
     * callbacks do not run on the caller's thread.
     */
    public final void startPost(int timeout) {
        mode = MODE_POST;
        this.timeout = timeout;
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        boolean redirect;
        int redirects = 0;
		// With no url set, the thread ends without calling any listener method.
		if ( url == null ){ return; }
        // Reset so that a status or error from an earlier run on this object does not decide this
        // run's callback.
        responseCode = 0;
        lastError = null;
        try{
            do {
                redirect = false;
                // Perform the actual request
                if (mode == MODE_GET) {
                    getRequest(url);
                }else if (mode == MODE_POST) {
                    postRequest(url);
                }
                // A 301 or 302 repeats the request at the url its Location names. After redirects
                // reaches 2 the loop stops, so there are at most two attempts.
                if (responseCode == HttpConnection.HTTP_MOVED_PERM || responseCode == HttpConnection.HTTP_MOVED_TEMP){
                    redirects++;
                    redirect = true;
                }
            } while (redirect && redirects <= 1);
        } catch (IOException e) {
            // Keeps the first error recorded during this run rather than replacing it with a later
            // exception.
            if (lastError == null){
	            lastError = e;
    	    }
   	    }
        // Any status wins over an exception: a GET answered with 404 throws in getRequest, yet run
        // reports onHttpError(404), not onError. A third 301 also ends here as onHttpError(301).
        if(responseCode == 200){
			listener.onSuccess();
        }else if(responseCode != 0){
			listener.onHttpError(responseCode);
        }else if (lastError != null) {
			listener.onError(lastError);
        } else {
			listener.onEmpty();
        }
    }

    public final void setParams(Hashtable p) {
        params = p;
    }

    /**
     * Stores the status before throwing on anything but 200, so run can still report it. Reads at
     * most the first 32 bytes of the body; run ignores the returned text.
     */
    private String getRequest(String url) throws IOException {
        HttpConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);


            responseCode = conn.getResponseCode();
			if(responseCode != HttpConnection.HTTP_OK){
				throw new IOException("HTTP response code: " + responseCode);
			}
			
			int BUFF_SIZE = 32;
			in = conn.openDataInputStream();
			byte[] data = new byte[BUFF_SIZE];
			int ch,totalRead = 0;
			while ((totalRead < BUFF_SIZE)) {
			    ch = in.read(data,totalRead,BUFF_SIZE-totalRead);
			    if(ch == -1){
					break;					
			    }
			    totalRead = totalRead + ch;
			}

			return new String(data);

        } finally {
            if (conn != null){
                conn.close();
            }
            if (in != null){
                in.close();
            }
        }
    }

    /**
     * Reads until end of stream or until length bytes are read. The buffer holds 512 bytes, so
     * length must not exceed 512.
     */
    private static String readStream(InputStream is, int length) throws IOException
    {
        int totalread = 0;
        int read = 0;
        byte[] b = new byte[512];
        while ((read = is.read(b, totalread, length)) > 0) {
            totalread += read;
            length -= read;
            System.out.println(new String(b,0,read) );
        }
        return new String(b,0,totalread);
    }

    /**
     * Catches IOException and SecurityException, so it never throws them to run: failures are
     * stored in lastError, and the method returns "". On 200 or 400 it returns up to 512 bytes of
     * the body.
     */
    private String postRequest(String url) {
		String ret = "";
        HttpConnection conn = null;
        OutputStream outStream = null;
        InputStream in = null;

        try {

            // A timeout above 0 asks the connection to throw when the server doesn't answer in time.
            conn = (HttpConnection)Connector.open(url, Connector.READ_WRITE, timeout > 0);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent", "CountApp-Httplib-1.0");
            conn.setRequestProperty("Content-Language", "en");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            outStream = conn.openOutputStream();
			
			String name;

            // True once a pair has been written, so '&' goes between pairs: {a=1, b=2} gives
            // a=1&b=2, in the Hashtable's enumeration order.
            boolean first = false;

            for (Enumeration keys = params.keys(); keys.hasMoreElements(); ) {
                name = (String) keys.nextElement();

                String value = (String)params.get(name);
                if (first) {
                    outStream.write('&');
                } else {
                    first = true;
                }

                outStream.write(name.getBytes());
                outStream.write('=');
                // Values are escaped as form data expects: '&', '=', '%', '+', spaces, control
                // bytes and bytes above '~' (such as multibyte UTF-8) become %XX, so "a&b" becomes
                // "a%26b". Other ASCII characters are written as they are. Names are not escaped.
                byte[] bval = value.getBytes("UTF-8");
                /** Every character in the value that is an escaped character
                in a URL should be escaped to maintain the encoded char */
                for (int i = 0 ; i < bval.length ; ++ i) {
                    int ch = bval[i] & 0xFF;
                    if (ch == '&') {
                        outStream.write('%');
                        outStream.write('2');
                        outStream.write('6');
                    } else if (ch == '=') {
                        outStream.write('%');
                        outStream.write('3');
                        outStream.write('D');
                    } else if (ch == '%') {
                        outStream.write('%');
                        outStream.write('2');
                        outStream.write('5');
                    } else if (ch == '+' || ch <= ' ' || ch > '~') {
                        outStream.write('%');
                        // The high and low nibbles become hex digits: a space (0x20) is written as
                        // %20, and '+' (0x2B) as %2B.
                        outStream.write("0123456789ABCDEF".charAt(ch >> 4));
                        outStream.write("0123456789ABCDEF".charAt(ch & 15));
                    } else {
                        outStream.write(ch);
                    }
                }
            }

            // Get the response code.
            responseCode = conn.getResponseCode();
			

            if (responseCode == HttpConnection.HTTP_OK ) {
                in = conn.openInputStream();
				ret = readStream(in, 512);
            }else if (responseCode == HttpConnection.HTTP_MOVED_PERM || responseCode == HttpConnection.HTTP_MOVED_TEMP){
                // run's loop then repeats the POST at this url; when Location is absent, url is
                // unchanged and the retry goes to the same address.
                String location = conn.getHeaderField("Location");
                if (location != null) {
                    this.url = location;
                }
            }else if (responseCode == 400){ //Bad Request
                System.out.println("HTTP Post bad Request:" + responseCode);
                in = conn.openInputStream();
				// A 400 body is read and printed, and it is also returned to the caller.
				ret = readStream(in, 512);
                System.out.println(ret);
            }else{
                System.out.println("HTTP Post bad Response:" + responseCode);
            }
			
        } catch (IOException e){
            // Recorded for run, which reports it only when no status was read.
            lastError = e;
          System.out.println("IOException" + e.toString());
        } catch (SecurityException e){
            lastError = e;
        } finally {

            // Each close has its own try, so a failure closing one stream does not skip closing
            // the other stream or the connection.
            try {
                if (outStream != null) outStream.close();
            } catch (IOException ignore) {}
            try {
                if (in != null) in.close();
            } catch (IOException ignore) {}
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ignore) {}
            }
        }
      return ret;
    }

    /**
     * postRequest may later overwrite this with a redirect target, so after a redirect the object
     * keeps the new address.
     */
    public final void setUrl(String url) {
        this.url = url;
    }
}
