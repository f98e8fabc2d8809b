package de.dfki.charactor.v4235;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stand-in renderer of stubs/ as a child process, as the README starts it, and keeps the
 * lines it prints so that a test can read back what the renderer got.
 */
class StandInRenderer implements AutoCloseable {
	private final Process process;
	private final List<String> lines = new ArrayList<String>();
	final int port;

	/** @param port 0 for a free port */
	StandInRenderer(int port) throws Exception {
		process = new ProcessBuilder("java", "stubs/CharactorServer.java", Integer.toString(port)).redirectErrorStream(true).start();
		final Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					synchronized (lines) {
						lines.add(line);
					}
				}
			} catch (IOException ex) { }
		});
		reader.setDaemon(true);
		reader.start();
		final String listening = awaitLine("listening on port ");
		this.port = Integer.parseInt(listening.substring(listening.lastIndexOf(' ') + 1));
	}

	/** Waits up to 20 s for a printed line that contains the fragment and returns it. */
	String awaitLine(String fragment) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			synchronized (lines) {
				for (String line : lines) {
					if (line.contains(fragment)) return line;
				}
			}
		}
		synchronized (lines) {
			throw new AssertionError("The renderer printed no line with \"" + fragment + "\" in:\n" + String.join("\n", lines));
		}
	}

	/** A started protocol on a new connection to this renderer. */
	CharactorProtocol connect() throws IOException {
		final Socket socket = new Socket("localhost", port);
		final CharactorProtocol cp = new CharactorProtocol(socket.getInputStream(), socket.getOutputStream());
		cp.start();
		return cp;
	}

	@Override
	public void close() throws InterruptedException {
		process.destroyForcibly().waitFor();
	}
}
