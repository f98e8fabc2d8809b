/*
 * Opens a socket to port 1234 on localhost and starts the protocol thread that reads replies from
 * that connection.
 */
package de.dfki.charactor.v4235;

import java.io.IOException;
import java.net.Socket;

public class DemoSzenario {
	
	public static void main(String[] args) throws IOException, InterruptedException {
		Socket socket = new Socket("localhost", 1234);
		CharactorProtocol cp = new CharactorProtocol(socket.getInputStream(), socket.getOutputStream());
		cp.start();
		
	}
}
