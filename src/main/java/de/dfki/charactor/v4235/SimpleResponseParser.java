/*
 * Waits for one XML reply and parses it. Each parser gets an id at construction, and link stamps
 * that id onto a CaiCommand. The protocol later calls callback with the reply text; callback
 * parses it into document, runs analyseReply and wakes threads blocked in waitForCallback.
 * Subclasses override analyseReply, call super first so status, code and message are set, then
 * read their own fields with readInt, readString and readVector3d.
 */
package de.dfki.charactor.v4235;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import math.geom3d.Vector3D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SimpleResponseParser {

    /**
     * One builder per parser, used only inside the synchronized callback.
     */
    private final DocumentBuilder documentBuilder;
    protected Document document;
    private final String id;
    /**
     * Set by callback and checked by waitForCallback, both under this object's monitor.
     */
    private boolean finished = false;
    private String reply;
    private CharactorProtocol cp;
    private String status;
    /**
     * Code and message stay 0 and empty unless the reply status is ERROR.
     */
    private int code = 0;
    private String message = "";

    protected SimpleResponseParser(CharactorProtocol cp) {
        try {
            // The id is the hex current time in milliseconds followed by a decimal random number
            // from 0 to 100000; for example, 255 ms and a random 0.5 give "ff50000".
            id = Long.toHexString(System.currentTimeMillis()) + Math.round(Math.random() * 100000);
            this.cp = cp;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // replies come from the network; refuse DOCTYPEs so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            documentBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            // Turns the checked configuration error, including an unsupported disallow-doctype
            // feature, into an unchecked one.
            throw new RuntimeException("Cannot use XML API", ex);
        }
    }

    public void link(CaiCommand command) {
        command.setId(id);
    }

    public String getId() {
        return id;
    }

    // #############################################################
    /*
     * <response status
     * ="SUCCESS">
     */
    /*
     * <response status
     * ="ERROR">
     */
    /*
     * <response status
     * ="SUCCESS" aid='1'>
     */
    /*
     * <response status
     * ="SUCCESS">
     * <runtime> <uptime>0.000000</uptime>
     */
    /*
     * <response status
     * ="SUCCESS">
     * <version>1.0.0.2</version>
     */
    // #############################################################
    // Helper methods. Use them, if you have to parse your own response
    protected int readInt(String name) {
        // Reads the first element with this tag name anywhere in the document; a missing element
        // throws NullPointerException and non-numeric text throws NumberFormatException.
        NodeList list = document.getElementsByTagName(name);
        return Integer.parseInt(list.item(0).getTextContent());
    }

    /**
     * Text of the first element with this tag name; a missing element throws NullPointerException.
     */
    protected String readString(String name) {
        NodeList list = document.getElementsByTagName(name);
        return list.item(0).getTextContent();
    }

    /**
     * Builds a vector from the x, y and z attributes of the first element with this name; an
     * absent attribute makes parseDouble throw NumberFormatException.
     */
    protected Vector3D readVector3d(String name) {
        NodeList list = document.getElementsByTagName(name);
        Element node = (Element) list.item(0);
        double x = Double.parseDouble(node.getAttribute("x"));
        double y = Double.parseDouble(node.getAttribute("y"));
        double z = Double.parseDouble(node.getAttribute("z"));
        return new Vector3D(x, y, z);
    }

    // #############################################################
    protected void analyseReply() {
        // Subclasses must call this first, because isSuccess and isError compare status and throw
        // NullPointerException while it is still null. The status is an attribute of the root
        // response element.
        status = document.getDocumentElement().getAttribute("status");
        if (isError()) {
            code = readInt("code");
            message = readString("message");

        }
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return status.equals("SUCCESS");
    }

    public boolean isError() {
        return status.equals("ERROR");
    }

    /**
     * Called by the protocol with the raw reply text. Under this object's lock it stores the text,
     * parses it, runs the subclass analyseReply and then wakes every thread waiting in
     * waitForCallback, also when parsing or analysing throws.
     */
    protected synchronized void callback(String reply) throws SAXException, IOException {
        /*
         * This method is called from the CAI3D protocol instance, when it passes a reply to this callback instance
         */
        finished = true;
        this.reply = reply;
        try {
            document = documentBuilder.parse(new InputSource(new StringReader(reply)));
            analyseReply();
        } finally {
            notifyAll();
        }
    }

    public synchronized String waitForCallback() throws InterruptedException {
        // The loop guards against spurious wakeups; wait releases the lock so that callback can
        // enter.
        while (!finished) {
            wait();
        }
        return reply;
    }

    /**
     * Blocks until the reply has been analysed, then turns an ERROR status into a
     * RuntimeException; code 5 with message m gives "API has thrown an exception code  5: m".
     */
    protected final synchronized void readSynchronousResponse() {
        try {
            waitForCallback();
            if (isError()) {
                throw new RuntimeException("API has thrown an exception code  " + code + ": " + message);
            }
        } catch (InterruptedException ie) {
            throw new RuntimeException("Interrupted a synchronous request. This should not happen.", ie);
        }
    }

    /**
     * Asks the protocol to stop the render tagged with this parser's id.
     */
    @Deprecated
    public void cancel() {
        cp.stopRender(id);
    }
}
