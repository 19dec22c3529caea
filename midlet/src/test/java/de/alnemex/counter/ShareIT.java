/*
 * Tests sharing the counts: uploads over HTTP to a local receiver, SMS to the outbox file named by
 * the sms.outbox property, and tags added to the upload parameters. Before each test the counts
 * are reset to two in row 0 and one in row 9, and row 0 is given a name. The description also gets
 * an ampersand, so the tests show how it is sent. A test that needs a receiver starts one on the
 * upload.port property's port, writing each upload to uploads.txt in the home directory, and it is
 * stopped after the test.
 */
package de.alnemex.counter;

import static de.alnemex.counter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.UploadReceiver;

/** Jobs 11 to 13: upload, SMS and tags, through the stand-ins in stubs/. */
public class ShareIT {
    private static final File UPLOADS = new File(System.getProperty("user.home"), "uploads.txt");
    private static final File OUTBOX = new File(System.getProperty("sms.outbox"));
    /**
     * Set only by the tests that start a receiver; stopReceiver stops it so the port is free for
     * the next test.
     */
    private HttpServer receiver;

    @BeforeClass
    public static void startPhone() {
        start("memory");
    }

    @Before
    public void counts() {
        action(CountMidlet.ACTION_SHOW_MAINMENU);
        call(model(), "resetCounts");
        call(model(), "count", 0);
        call(model(), "count", 0);
        call(model(), "count", 9);
        // Slot 0 is made current, so setName names row 0, which the upload record lists as c1.
        call(model(), "setCurrentSlot", 0);
        call(model(), "setName", "Robin");
        call(model(), "setCountName", "Garden & park");
    }

    @After
    public void stopReceiver() {
        if (receiver != null) {
            receiver.stop(0);
        }
    }

    private void receiver(String path) throws IOException {
        // The record of an earlier test is deleted, so a missing file shows that no upload
        // arrived.
        UPLOADS.getParentFile().mkdirs();
        UPLOADS.delete();
        // The path decides whether the MIDlet's post arrives: the 404 test gives another path and
        // expects that code.
        receiver = UploadReceiver.start(Integer.getInteger("upload.port"), path, UPLOADS);
    }

    private static void share(String entry) {
        menu("Share");
        menu(entry);
    }

    @Test
    public void uploadPostsTheCountsToTheReceiver() throws IOException {
        receiver("/upload");
        share("Upload");
        Form form = (Form) screen();
        assertTrue(((StringItem) form.get(0)).getText().startsWith("Start sends your counts to the web page."));
        StringItem code = (StringItem) form.get(1);
        assertEquals("Your code:", code.getLabel());
        // The code shown is the model's handyId field, and the uploaded record must start with it.
        assertEquals(code.getText(), String.valueOf(field(model(), "handyId")));
        command("Start");
        assertEquals("Result uploaded", alertText());
        String record = new String(Files.readAllBytes(UPLOADS.toPath()), StandardCharsets.UTF_8);
        assertTrue(record, record.startsWith("handyid=" + code.getText() + " code="));
        // Row 0 goes as c1 with its name and count 2, and row 9 as c0 with no name and count 1.
        // The ampersand in the description arrives unchanged.
        assertTrue(record, record.contains(" count_name=Garden & park\n  c1 Robin: 2\n"));
        assertTrue(record, record.contains("  c0 : 1\n"));
        command("OK");
        assertEquals("MenuScreen", screenName());
    }

    @Test
    public void anUploadThatIsNotFoundShowsItsCodeAndAskForAReport() throws IOException {
        receiver("/elsewhere");
        share("Upload");
        command("Start");
        assertEquals("Upload not successful\nErrorcode: 404\nPlease inform us about this error.", alertText());
        // The refused request leaves no record written.
        assertFalse(UPLOADS.exists());
    }

    @Test
    public void aConnectionThatBreaksShowsTheException() throws IOException {
        // A plain socket on the upload port, with a backlog of 1, accepts each connection and
        // closes it at once, so the upload breaks mid-request.
        try (ServerSocket server = new ServerSocket(Integer.getInteger("upload.port"), 1, InetAddress.getByName("localhost"))) {
            share("Upload");
            command("Start");
            // The progress screen shows before the socket has accepted anything.
            assertEquals("Uploading", screen().getTitle());
            // accept waits at most 100 ms per try, so the waitFor loop keeps checking for the
            // alert between connections.
            server.setSoTimeout(100);
            waitFor(() -> {
                try {
                    server.accept().close();
                } catch (IOException e) {
                    // nothing more to break
                }
                return screen() instanceof Alert;
            });
            assertTrue(alertText().startsWith("Upload not successful\nException: java.net.SocketException"));
        }
    }

    @Test
    public void withoutCountsUploadAndSmsShowTheError() {
        // With no counts, Upload and SMS both refuse with the same alert.
        call(model(), "resetCounts");
        share("Upload");
        assertEquals("First start to count, then you can upload", alertText());
        // The main menu replaces the alert Upload left before SMS is tried.
        action(CountMidlet.ACTION_SHOW_MAINMENU);
        share("SMS");
        assertEquals("First start to count, then you can upload", alertText());
    }

    /**
     * Field 1 of the SMS form takes the number.
     */
    private static void sms(String number) {
        share("SMS");
        ((TextField) ((Form) screen()).get(1)).setString(number);
        command("Send");
    }

    @Test
    public void smsSendsTheNonZeroCountsToTheNumber() throws IOException {
        // The outbox file is appended to, so it is deleted first to hold only this message.
        OUTBOX.delete();
        sms("+4917012345");
        assertEquals("Result sent", alertText());
        command("OK");
        assertEquals("MenuScreen", screenName());
        String outbox = new String(Files.readAllBytes(OUTBOX.toPath()), StandardCharsets.UTF_8);
        // Only rows with counts are listed: row 0 as "1." with its name and 2, and row 9 as "0."
        // with no name and 1.
        assertEquals("To: +4917012345\nGarden & park - Tallybox Tracker: 1.Robin 2; 0. 1; \n\n", outbox);
    }

    @Test
    public void aShortNumberIsIgnoredAndNoNumberFails() {
        // A three-digit number is not sent, and the form stays.
        sms("123");
        assertEquals("Form", screenName());
        action(CountMidlet.ACTION_SHOW_MAINMENU);
        // A number with a star gets past the MIDlet but fails the SMS connection's digits check,
        // which throws, so the failure alert shows.
        sms("12*34");
        assertEquals("Sent not successful", alertText());
    }

    @Test
    public void tagsAreKeptForTheUploadOnOkOnly() {
        // Field 0 is the subject and field 1 the country. OK returns to Share and keeps them,
        // while a change left with Cancel is dropped, as tsubject still shows.
        share("Tags");
        Form form = (Form) screen();
        ((TextField) form.get(0)).setString("Birds");
        ((TextField) form.get(1)).setString("DE");
        command("OK");
        assertEquals("Share", screen().getTitle());
        menu("Tags");
        ((TextField) ((Form) screen()).get(0)).setString("Fish");
        command("Cancel");
        Hashtable params = (Hashtable) call(model(), "buildParams");
        assertEquals("Birds", params.get("tsubject"));
        assertEquals("DE", params.get("tcountry"));
    }
}
