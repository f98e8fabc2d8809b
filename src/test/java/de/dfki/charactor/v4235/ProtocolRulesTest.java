/*
 * Checks the wire rules of CharactorProtocol with no renderer, by feeding prepared frames through
 * byte arrays and pipes and calling run on the test's own thread. It also checks the response
 * parsers and the XML that the animation classes build. frame writes a message as three
 * little-endian ints, tag, status and size, followed by the UTF-8 body. reading joins frames into
 * one input stream and sends all output to an unread buffer.
 */
package de.dfki.charactor.v4235;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, with no renderer: frames in and out of byte arrays, XML built offline. */
class ProtocolRulesTest {

	private static byte[] frame(int tag, int status, int size, String body) {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// size is a separate argument so that a test can write a size that does not match the
		// body, such as -1.
		return ByteBuffer.allocate(12 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(tag).putInt(status).putInt(size).put(bytes).array();
	}

	private static CharactorProtocol reading(byte[]... frames) {
		final ByteArrayOutputStream in = new ByteArrayOutputStream();
		for (byte[] f : frames) in.writeBytes(f);
		return new CharactorProtocol(new ByteArrayInputStream(in.toByteArray()), new ByteArrayOutputStream());
	}

	@Test
	void frameIsLittleEndianWithTheLengthInUtf8Bytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CharactorProtocol(new ByteArrayInputStream(new byte[0]), out).sendString("ä");
		// The bytes are tag 100, status 0 and size 2: ä takes two bytes in UTF-8, so the length
		// counts bytes, not characters.
		assertArrayEquals(new byte[] {100, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, (byte) 0xc3, (byte) 0xa4}, out.toByteArray());
	}

	@Test
	void readerEndsOnAWrongTagOrANegativeSize() {
		// A tag other than 100 or a negative size is expected to end run with a RuntimeException
		// that names the problem.
		assertTrue(assertThrows(RuntimeException.class, reading(frame(101, 0, 0, ""))::run).getMessage().contains("message tag of 100"));
		assertTrue(assertThrows(RuntimeException.class, reading(frame(100, 0, -1, ""))::run).getMessage().contains("Invalid message size -1"));
	}

	@Test
	void repliesAreRoutedByIdAndAnErrorStatusStillReleasesTheCaller() throws Exception {
		final PipedOutputStream server = new PipedOutputStream();
		// The 65536-byte pipe holds all three frames before run reads, so the writes below do not
		// block this thread.
		final CharactorProtocol cp = new CharactorProtocol(new PipedInputStream(server, 65536), new ByteArrayOutputStream());
		final SimpleResponseParser first = cp.generateSimpleParser(cp.newRequest().cai_command("A"));
		final SimpleResponseParser second = cp.generateSimpleParser(cp.newRequest().cai_command("B"));
		final String ok = "<response id='" + second.getId() + "' status='SUCCESS'/>";
		final String unknown = "<response id='abc123' status='ERROR'><code>1</code><message>x</message></response>";
		final String failed = "<response id='" + first.getId() + "' status='ERROR'><code>7</code><message>kaputt</message></response>";
		// The sizes use String.length, which equals the UTF-8 byte count only because these bodies
		// are ASCII. Replies come in reverse order, one has an id that no request has, and the
		// last has status 3. Each reply should reach its parser by id, the unknown id should be
		// skipped, and the error status should end run only after the first parser got its reply.
		server.write(frame(100, 0, ok.length(), ok));
		server.write(frame(100, 0, unknown.length(), unknown));
		server.write(frame(100, 3, failed.length(), failed));
		server.close();
		assertTrue(assertThrows(RuntimeException.class, cp::run).getMessage().contains("error 3"));
		assertTrue(second.isSuccess());
		// waitForCallback returns the raw reply text.
		assertEquals(failed, first.waitForCallback());
		assertTrue(first.isError());
	}

	@Test
	void errorRepliesWithoutTheirResultElementsGiveTheServersCodeAndMessage() throws Exception {
		final String error = "<response id='ab' status='ERROR'><code>2</code><message>no avatar 9</message></response>";
		// The error reply lacks aid and stage, so LoadAvatar gives aid -1 with the server's code
		// 2, and GetAvatarStatus gives a null stage with the message.
		final ResponseParsers.LoadAvatar load = new ResponseParsers.LoadAvatar(reading());
		load.callback(error);
		assertEquals(-1, load.getAid());
		assertEquals(2, load.getCode());
		final ResponseParsers.GetAvatarStatus status = new ResponseParsers.GetAvatarStatus(reading());
		status.callback(error);
		assertNull(status.getStage());
		assertEquals("no avatar 9", status.getMessage());
	}

	@Test
	void aReplyThatCannotBeParsedStillReleasesTheWaitingCaller() throws Exception {
		final ResponseParsers.GetTtsLength parser = new ResponseParsers.GetTtsLength(reading());
		final Thread waiter = new Thread(() -> {
			try {
				parser.waitForCallback();
			} catch (InterruptedException ex) { }
		});
		// Daemon, so a waiter that is never released does not keep the JVM alive.
		waiter.setDaemon(true);
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING) Thread.sleep(10);
		// A malformed reply makes callback throw, yet the waiter is expected to be released, and
		// the length stays -1.
		assertThrows(org.xml.sax.SAXException.class, () -> parser.callback("<response"));
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		assertEquals(-1, parser.getSpeakLength());
	}

	@Test
	void generatorBuildsTheProtocolsXmlWithoutDeclaration() {
		final ComplexAnimationGenerator offline = new ComplexAnimationGenerator();
		offline.addTrack().addSpeakText(1, "Grüß Gott");
		offline.addTrack().addMotion(2, Motion.BYE03, 100);
		final ComplexAnimation online = new ComplexAnimation(reading());
		online.addTrack().addSpeakText(1, "Grüß Gott");
		online.addTrack().addMotion(2, Motion.BYE03, 100);

		assertTrue(offline.getCaiXML().startsWith("<cai_request version=\"1.0\"><cai_command>RenderXML<animation_track>"), offline.getCaiXML());
		// The online XML must equal the offline one once its XML declaration and its first id
		// attribute are removed.
		assertEquals(online.getCaiXML().replaceFirst("^<\\?xml[^>]*>", "").replaceFirst(" id=\"[^\"]*\"", ""), offline.getCaiXML());
	}

	@Test
	void jointMovementSendsTheChannelSetupOnlyForANewAvatarOrJointOrFactorsOrWhenForced() {
		final ComplexAnimationGenerator animation = new ComplexAnimationGenerator();
		final AnimationTrack track = animation.addTrack();
		// A second movement of the same avatar and joint adds no channel setup. The reset adds
		// one, as the test name puts it, because the factors change. Forcing adds one more, and
		// every movement or reset adds one values event, giving 4.
		track.addJointMovement(1, Joints.NECK, 1, 0, 0, 100);
		track.addJointMovement(1, Joints.NECK, 2, 0, 0, 100);
		assertEquals(1, count(animation, "<event aid=\"1\">AddAnimationChannelXML"));
		track.addJointReset(1, Joints.NECK, 100);
		assertEquals(2, count(animation, "<event aid=\"1\">AddAnimationChannelXML"));
		track.setForceChannels(true);
		track.addJointReset(1, Joints.NECK, 100);
		assertEquals(3, count(animation, "<event aid=\"1\">AddAnimationChannelXML"));
		assertEquals(4, count(animation, "<event aid=\"1\">SetAnimationChannelValuesXML"));
		final AnimationTrack other = animation.addTrack();
		// A new track starts its own setup. Avatar 2 with two joints adds two setups, and avatar 3
		// adds one.
		other.addJointMovement(2, Joints.NECK, 1, 0, 0, 100);
		other.addJointMovement(2, Joints.HEAD, 1, 0, 0, 100);
		other.addJointMovement(3, Joints.HEAD, 1, 0, 0, 100);
		assertEquals(2, count(animation, "<event aid=\"2\">AddAnimationChannelXML"));
		assertEquals(1, count(animation, "<event aid=\"3\">AddAnimationChannelXML"));
	}

	private static int count(ComplexAnimationGenerator animation, String fragment) {
		// A limit of -1 keeps trailing empty parts, so the number of parts minus one counts
		// occurrences even when the XML ends with the fragment. Pattern.quote makes the fragment
		// literal.
		return animation.getCaiXML().split(java.util.regex.Pattern.quote(fragment), -1).length - 1;
	}

	@Test
	void lookToLeftRandomYieldsTheNamesOfItsNumberedEntries() {
		// The pick is random, so 50 draws check that each result is one of the two numbered
		// motions.
		for (int i = 0; i < 50; i++) {
			final String name = Motion.LOOKTOLEFT_RANDOM.getIdentifier();
			assertTrue(name.equals(Motion.LOOKTOLEFT01.getIdentifier()) || name.equals(Motion.LOOKTOLEFT02.getIdentifier()), name);
		}
	}
}
