/*
 * Static helpers that read text resources stored as length-prefixed modified UTF-8 strings, as
 * DataInputStream.readUTF expects. readText returns the first string, shortened to a size limit;
 * readLines collects every string until the data ends. Resources are looked up through String's
 * class, so a name without a leading '/' resolves relative to the java.lang package.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceLoader {

    private ResourceLoader(){}

    public static String readText(String resourceName, int maxChar) {

        DataInputStream din = null;
		String ret = "";

        try {
            Class cls = resourceName.getClass();
            InputStream in = cls.getResourceAsStream(resourceName);
            if (in == null) {
                throw new IOException(resourceName);
            }
            din = new DataInputStream(in);

            // Reads a single length-prefixed record, so later records in the resource are ignored.
            ret = din.readUTF();
            // Text over maxChar characters is cut to maxChar - 10 plus "..."; for 1024 that gives
            // 1017 characters.
            if(maxChar < ret.length()){
				ret = ret.substring(0, maxChar - 10)+"...";
            }

            // Close file streams
            din.close();
            din = null;

        } catch(IOException e)      {
  		    // A missing resource or a read failure returns "??" instead of throwing.
  		    ret ="??";
        } finally{
            // A close is needed here only when an earlier step threw before the stream was closed
            // and set to null.
            try {
            	if(din != null){
	            	din.close();
    	        }
            } catch(Exception e){
			}
        }
        return ret;
    }

    public static Vector readLines(String resourceName) {

        Vector ret = new Vector();

        try {
                Class cls = resourceName.getClass();
                InputStream stream = cls.getResourceAsStream(resourceName);
                if (stream != null) {
                    DataInputStream din = new DataInputStream(stream);
                    try {
                    String str;

                    // readUTF does not return null; the end of the data throws EOFException, which
                    // is caught below and ends the loop.
                    while (null != (str = din.readUTF())) {
                        ret.addElement(str);
                    }
                } catch(EOFException e) {
                        // end of resource reached
                }

                // Close file streams
                din.close();
                }

        } catch(IOException e)      {
            // Another read error is printed, and the strings read up to that point are still
            // returned; a missing resource gives an empty Vector.
            e.printStackTrace();
            if(e.getMessage() != null) {
                System.out.print(e.getMessage());
                System.out.println(resourceName);
            }
        }
        return ret;
    }

}
