/*
 * Sends a fixed list of spoken phrases to a server on localhost port 1234. It starts a
 * CharactorProtocol on the socket streams and sets voice DE_ANNA with first argument 1. It then
 * calls speak repeatedly, with fixed sleeps of two or five seconds between calls.
 */
package de.dfki.charactor.v4235;

import java.io.IOException;
import java.net.Socket;

public class VoiceRecordings {

    public static void main(String[] args) throws IOException, InterruptedException {
        Socket socket = new Socket("localhost", 1234);
        CharactorProtocol cp = new CharactorProtocol(socket.getInputStream(), socket.getOutputStream());
        cp.start();

        cp.setVoice(1, Voice.DE_ANNA);
        cp.speak("Hallo Timo auch morgen ist vielleicht alles immer noch nicht gut! ");
        Thread.sleep(2000);
        // The same word is sent 100 times, two seconds apart, so this loop alone takes about 200
        // seconds.
        for (int i = 0; i < 100; i++) {
            cp.speak("Vollekanne");
            Thread.sleep(2000);
        }
        Thread.sleep(5000);
        cp.speak("Verstanden.");
        Thread.sleep(5000);
        cp.speak("Danke.");
        Thread.sleep(5000);
        cp.speak("Dankesch\u00f6n.");
        Thread.sleep(5000);
        cp.speak("Bitte.");
        Thread.sleep(5000);
        cp.speak("Hier die \u00d6lkanne.");
        Thread.sleep(5000);
        cp.speak("Hier das WD40.");
        Thread.sleep(5000);
        cp.speak("Gut");
    }
}
