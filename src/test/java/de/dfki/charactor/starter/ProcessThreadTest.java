/*
 * Tests ProcessThread through subclasses whose run sleeps for 60 s or throws. It covers start,
 * stop, restart, kill, the failure kept from run, and threads handed to start being stopped with
 * the thread that started them.
 */
package de.dfki.charactor.starter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ProcessThreadTest {

	/** Runs until it is killed or stopped. */
	private static class Sleeper extends ProcessThread {
		Sleeper(String name) {
			super(name);
		}

		@Override
		protected void run() throws Exception {
			Thread.sleep(60000);
		}
	}

	@Test
	void lifeCycle() throws Exception {
		final Sleeper thread = new Sleeper("sleeper");
		thread.start();
		assertTrue(thread.isAlive());
		// False, as the 60 s sleep outlasts the 50 ms wait.
		assertFalse(thread.tryJoin(50));
		assertThrows(RuntimeException.class, () -> thread.start());

		thread.stop();
		assertTrue(thread.isStopped());
		assertNull(thread.getFailReason());
		thread.restart();
		assertTrue(thread.isAlive());
		thread.kill();
		assertTrue(thread.tryJoin(5000));

		// Once not restartable, start is expected to throw and leave the thread stopped.
		thread.setRestartable(false);
		assertThrows(RuntimeException.class, () -> thread.start());
		assertTrue(thread.isStopped());
	}

	@Test
	void aFailingRunKeepsItsFailReason() throws Exception {
		final IOException failure = new IOException("no renderer");
		final ProcessThread thread = new ProcessThread("failing") {
			@Override
			protected void run() throws Exception {
				throw failure;
			}
		};
		thread.start();
		thread.join();
		assertSame(failure, thread.getFailReason());
	}

	@Test
	void othersAreStoppedAlongWithTheThreadThatStartedThem() throws Exception {
		final Sleeper other = new Sleeper("other");
		final Sleeper starter = new Sleeper("starter");
		other.start();
		// Stopping starter is expected to end other too, within 5 s.
		starter.start(other);
		starter.stop();
		assertTrue(other.tryJoin(5000));
	}
}
