/*
 * Tests CharactorExe, which runs a program file as a child process. The program under
 * stubs/charactor must open port 1234, answer a voice list and exit once stop is called, and a
 * script with a lot of output must still run to its end.
 */
package de.dfki.charactor.starter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dfki.charactor.v4235.CharactorProtocol;
import de.dfki.charactor.v4235.Voice;

class CharactorExeTest {

	@Test
	void runsTheRendererAsAChildAndEndsItOnStop() throws Exception {
		final CharactorExe exe = new CharactorExe(new File("stubs/charactor"));
		exe.start();
		Socket socket = null;
		// Retries every 100 ms for up to 30 s while the connection is refused, since the child
		// needs time before it listens; socket stays null if it never does.
		for (long end = System.currentTimeMillis() + 30000; socket == null && System.currentTimeMillis() < end; ) {
			try {
				socket = new Socket("localhost", 1234);
			} catch (ConnectException ex) {
				Thread.sleep(100);
			}
		}
		assertNotNull(socket, "the renderer did not open port 1234");
		final ProcessHandle child = ProcessHandle.current().children().filter(ProcessHandle::isAlive).findFirst().orElseThrow();
		final CharactorProtocol cp = new CharactorProtocol(socket.getInputStream(), socket.getOutputStream());
		cp.start();
		assertTrue(cp.getVoiceList().contains(Voice.DE_ANNA));

		exe.stop();
		assertTrue(exe.isStopped());
		// get throws a TimeoutException if the child has not exited within 10 s.
		child.onExit().get(10, TimeUnit.SECONDS);
		cp.join(10000);
		assertFalse(cp.isAlive());
	}

	@Test
	void aChildThatWritesMoreThanAPipeHoldsStillRunsToItsEnd(@TempDir Path folder) throws Exception {
		final Path script = folder.resolve("loud.sh");
		// printf pads an empty string to 70000 spaces plus a newline, more than a 64 KiB pipe
		// holds, so the child can only finish if its output is read.
		Files.writeString(script, "#!/bin/sh\nprintf '%70000s\\n'\n");
		script.toFile().setExecutable(true);
		final CharactorExe exe = new CharactorExe(script.toFile());
		exe.start();
		assertTrue(exe.tryJoin(10000), "the child blocked on its full output pipe");
	}
}
