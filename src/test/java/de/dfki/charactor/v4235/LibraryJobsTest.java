/*
 * Runs the protocol's jobs over a socket against the renderer process that StandInRenderer starts
 * on a free port, and checks each result in the reply or in the line the renderer prints for the
 * command. One connection and one CharactorProtocol serve all tests, and the renderer keeps its
 * state between them, so the tests share avatar 1, which the server creates at start, and any
 * avatars loaded earlier. awaitLine searches everything printed so far, not only new output, so a
 * match may come from an earlier test.
 */
package de.dfki.charactor.v4235;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import math.geom3d.Vector3D;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The library's jobs through CharactorProtocol on a socket to the stand-in renderer. */
class LibraryJobsTest {
	private static StandInRenderer renderer;
	private static CharactorProtocol cp;

	@BeforeAll
	static void connect() throws Exception {
		// Port 0 lets the server pick a free port, which StandInRenderer reads back from the
		// server's listening line.
		renderer = new StandInRenderer(0);
		cp = renderer.connect();
	}

	@AfterAll
	static void disconnect() throws Exception {
		cp.close();
		renderer.close();
	}

	@Test
	void concurrentRequestsWithUmlautsGetTheirOwnReplies() throws Exception {
		final List<Throwable> failures = new ArrayList<Throwable>();
		final Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			// Both threads share one connection, and each reply must reach the thread that asked.
			// The server answers 60 ms per character, so "äöü" gives 180 and the 21-character
			// greeting gives 1260; a swapped reply would show as the other number.
			final String text = t == 0 ? "äöü" : "Grüße aus Saarbrücken";
			threads[t] = new Thread(() -> {
				try {
					for (int i = 0; i < 20; i++) assertEquals(text.length() * 60, cp.getTtsLength(text));
				} catch (Throwable ex) {
					// Failures are collected instead of thrown, because an assertion error inside
					// a worker thread would not fail the test.
					synchronized (failures) { failures.add(ex); }
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) t.join(30000);
		assertEquals(List.of(), failures);
	}

	@Test
	void avatarsLoadAndReportTheirStatus() throws Exception {
		final ResponseParsers.LoadAvatar load = cp.loadAvatar("Anna");
		load.waitForCallback();
		// The expected line shows that the server got no name text, so it fell back to
		// DefaultAvatar. It also got two renderers for the three passed, with the repeated OpenGL
		// sent once.
		final ResponseParsers.LoadAvatar byRenderer = cp.loadAvatar("unused", Renderer.OpenGL, Renderer.Direct3D, Renderer.OpenGL);
		byRenderer.waitForCallback();
		renderer.awaitLine("load avatar " + byRenderer.getAid() + ": DefaultAvatar renderers [olg, d3d]");

		final DynamicAvatar anna = cp.getDynamicAvatar(load.getAid());
		assertEquals("Anna", anna.getName());
		// The server answers the first status query for a new avatar with loading and then marks
		// the avatar loaded. The test expects getDynamicAvatar to have made that query, so the
		// query below gets LOADED together with the name and visibility.
		renderer.awaitLine("status of avatar " + load.getAid() + ": loading");
		final ResponseParsers.GetAvatarStatus status = cp.getAvatarStatus(load.getAid());
		assertEquals(ResponseParsers.GetAvatarStatus.Stage.LOADED, status.getStage());
		assertEquals(ResponseParsers.GetAvatarStatus.Visibility.VISIBLE, status.getVisibility());
		// GetAvatarStatusXML is the only command that the server does not reject for an unloaded
		// avatar, so aid 99 gives NOT_LOADED rather than an error.
		assertEquals(ResponseParsers.GetAvatarStatus.Stage.NOT_LOADED, cp.getAvatarStatus(99).getStage());
	}

	@Test
	void speechAndVoices() throws Exception {
		assertTrue(cp.getVoiceList().contains(Voice.DE_YANNICK));
		cp.setVoice(1, Voice.FR_VIRGINIE);
		// The server prints the full voice string it received. A voice it has not installed gets
		// error 3 instead, as the last test shows.
		renderer.awaitLine("avatar 1: voice " + Voice.FR_VIRGINIE);
		cp.setTtsParameters("de", 120);
		renderer.awaitLine("tts parameters: dictionary de, sound delay 120");
		// The callback returns the raw reply XML, which holds status='SUCCESS' when the server
		// accepted the command.
		assertTrue(cp.speak(1, "Guten Tag").waitForCallback().contains("SUCCESS"));
		renderer.awaitLine("avatar 1: speak_text Guten Tag");
	}

	@Test
	void errorRepliesBecomeExceptionsOrMinusOne() {
		// Empty text makes the server answer error 4, which getTtsLength turns into -1 rather than
		// an exception.
		assertEquals(-1, cp.getTtsLength(""));
		// The server answers an unknown voice with code 3. The message must match exactly,
		// including the two spaces before the code.
		final RuntimeException ex = assertThrows(RuntimeException.class, () -> cp.setVoice(1, "Klingon"));
		assertEquals("API has thrown an exception code  3: voice not installed: Klingon", ex.getMessage());
	}

	@Test
	void motionAndTimelines() throws Exception {
		// The motion arrives as a Motion event whose parameter is the motion's path.
		cp.motion(1, Motion.GREET01).waitForCallback();
		renderer.awaitLine("avatar 1: event Motion(interaction/greet/greet01)");
		// The first track sets up the left hand's channels, moves them with 400 ms interpolation
		// and pauses 10 ms, and the second track speaks. The server prints the steps in track
		// order, and it flattens each embedded channel XML into name=value parts, which is why
		// three event lines appear.
		final ComplexAnimation ca = cp.createAnimation();
		final AnimationTrack track = ca.addTrack();
		track.addJointMovement(1, Joints.HAND_LEFT, 1, 2, 3, 400);
		track.addPause(10);
		ca.addTrack().addSpeakText(1, "Zeitleiste");
		ca.execute();
		renderer.awaitLine("avatar 1: event AddAnimationChannelXML(JOINT_ORIENTATION_EULER joint Hand_l)");
		renderer.awaitLine("avatar 1: event SetAnimationChannelFactorXML(interpolation=400, MOTION_CHANNEL joint factor=1.0 Hand_l, JOINT_ORIENTATION_EULER joint factor=1.0 Hand_l)");
		renderer.awaitLine("avatar 1: event SetAnimationChannelValuesXML(interpolation=400, JOINT_ORIENTATION_EULER joint orientation_x=1.0 orientation_y=2.0 orientation_z=3.0 Hand_l)");
		renderer.awaitLine("avatar 1: pause 10");
		renderer.awaitLine("avatar 1: speak_text Zeitleiste");
		cp.sitdown(1);
		renderer.awaitLine("avatar 1: event SittingStart()");
		// walkTo is expected to add the orientation 0, 1 to the target, while orientTo sends only
		// an orientation as a walk_to with no position.
		cp.walkTo(1, 3, 4);
		renderer.awaitLine("avatar 1: walk_to orient_x=0 orient_z=1 x=3 z=4");
		cp.orientTo(1, -1, 0);
		renderer.awaitLine("avatar 1: walk_to orient_x=-1 orient_z=0");
		final SimpleResponseParser script = cp.startScript("intro.xml");
		script.waitForCallback();
		assertTrue(script.isSuccess());
		renderer.awaitLine("StartScriptXML, name intro.xml");
		// The id of the script's reply is what stopRender receives.
		cp.stopRender(script.getId());
		renderer.awaitLine("StopRenderXML");
	}

	@Test
	void appearance() throws Exception {
		// Hide and show arrive as events that set the visible flag the server keeps per avatar, so
		// the status query reads them back.
		cp.hideAvatar(1);
		assertEquals(ResponseParsers.GetAvatarStatus.Visibility.HIDDEN, cp.getAvatarStatus(1).getVisibility());
		cp.showAvatar(1);
		assertEquals(ResponseParsers.GetAvatarStatus.Visibility.VISIBLE, cp.getAvatarStatus(1).getVisibility());
		cp.setAvatarPosition(1, new Vector3D(1, 2, 3), new Vector3D(0, 0, 1));
		renderer.awaitLine("avatar 1: SetAvatarPositionXML, position x=1.0 y=2.0 z=3.0, orientation x=0.0 y=0.0 z=1.0");

		final ComplexAnimation ca = cp.createAnimation();
		// A morph step adds its name to the avatar's morph list on the server, so Morph.Sad is
		// expected to arrive as EMOT_SAD.
		ca.addTrack().morph(1, 0.5f, 300, Morph.Sad);
		ca.execute();
		assertTrue(cp.getMorphList(1).contains("EMOT_SAD"));

		// The colour comes back through GetClothingListXML. Hose is one of the two pieces that
		// every server avatar starts with.
		cp.setClothing(1, new Clothing("Helm", "#da4145"));
		final List<String> clothing = new ArrayList<String>();
		for (Clothing piece : cp.getClothingList(1)) clothing.add(piece.toString());
		assertTrue(clothing.containsAll(List.of("Helm [Color: #da4145]", "Hose")), clothing.toString());
	}

	@Test
	void camera() throws Exception {
		// An attack of -1 is expected to leave the attack element out, so the server prints
		// "attack -", and true turns user control on.
		cp.setCamera("Selector", new Vector3D(1, 2, 3), new Vector3D(4, 5, 6), new Vector3D(0, 0, 1), -1, true);
		assertTrue(renderer.awaitLine("camera Selector set:").endsWith("attack - user_control on"));
		// Defining a camera on the server copies the earlier camera of that name, or else the
		// active one, and replaces only the vectors sent.
		cp.defineCamera("Nah", new Vector3D(9, 9, 9), null, null, false);
		renderer.awaitLine("camera Nah defined: position 9.0 9.0 9.0");
		// Only a set changes the active camera, so the defined camera above leaves these vectors
		// as setCamera gave them.
		final ResponseParsers.GetCamera camera = cp.getCamera();
		assertEquals(new Vector3D(1, 2, 3), camera.getPosition());
		assertEquals(new Vector3D(4, 5, 6), camera.getLookAt());
		assertEquals(new Vector3D(0, 0, 1), camera.getUpVector());
	}

	@Test
	void dynamicCameraSyncSendsItsUpVector() throws Exception {
		// The expected line below holds all three vectors, so sync sends each of them. The two
		// vectors left untouched equal the server's starting camera, 0 120 346 and 0 72 -64.
		final DynamicCamera active = cp.getDynamicCamera("Oben", true);
		active.setUp(1, 0, 0);
		active.sync();
		assertEquals(new Vector3D(1, 0, 0), cp.getCamera().getUpVector());
		final DynamicCamera defined = cp.getDynamicCamera("Seite", false);
		defined.setUp(0, 0, -1);
		defined.sync();
		renderer.awaitLine("camera Seite defined: position 0.0 120.0 346.0 look_at 0.0 72.0 -64.0 up_vector 0.0 0.0 -1.0");
	}

	@Test
	void windowAndScene() throws Exception {
		cp.setWindow(10, 20, 640, 480, WindowMode.MAXIMIZE);
		renderer.awaitLine("WindowXML, position x=10 y=20, size height=480 width=640, mode maximize");
		// A width of -1 and a null mode are expected to leave out both size and mode, even with a
		// height given, so the exact line has only the position.
		cp.setWindow(5, 6, -1, 480, null);
		assertEquals("WindowXML, position x=5 y=6", renderer.awaitLine("WindowXML, position x=5"));
		cp.setWindow(WindowMode.MINIMIZE);
		renderer.awaitLine("WindowXML, mode minimize");
		cp.fadeOut(200);
		renderer.awaitLine("FadeOutXML, time 200");
		cp.fadeIn(300);
		renderer.awaitLine("FadeInXML, time 300");
		cp.setBackground("wiese.png", 1.5);
		renderer.awaitLine("event SetBackgroundImage(wiese.png, 1.5)");
		// The colour goes out in hex, so 0x00, 0x0a and 0xff give #000aff.
		cp.setBackground(new Color(0x00, 0x0a, 0xff));
		renderer.awaitLine("bg_col #000aff");
		cp.hideBackgroundImage();
		renderer.awaitLine("event HideBackgroundImage()");
	}

	@Test
	void dynamicAvatarGestures() throws Exception {
		// A fresh avatar keeps this test's lines apart from avatar 1's, since awaitLine searches
		// all output.
		final ResponseParsers.LoadAvatar load = cp.loadAvatar("Gestik");
		load.waitForCallback();
		final DynamicAvatar avatar = cp.getDynamicAvatar(load.getAid());
		final String prefix = "avatar " + load.getAid() + ": ";
		// With autohide on and a 50 ms timeout, speaking is expected to be followed by a
		// HideAvatar event for this avatar.
		avatar.setAutohideTimeout(50);
		avatar.setAutohide(true);
		avatar.speak("Bis gleich");
		renderer.awaitLine(prefix + "speak_text Bis gleich");
		renderer.awaitLine(prefix + "event HideAvatar()");
		avatar.setAutohide(false);

		// nod speaks and tilts the head 10 about x with 300 ms interpolation, and shakeHead turns
		// it -10 about y.
		avatar.nod("ja");
		renderer.awaitLine(prefix + "speak_text ja");
		renderer.awaitLine(prefix + "event SetAnimationChannelValuesXML(interpolation=300, JOINT_ORIENTATION_EULER joint orientation_x=10.0 orientation_y=0.0 orientation_z=0.0 Head)");
		avatar.nodding("gerne doch");
		renderer.awaitLine(prefix + "speak_text gerne doch");
		avatar.shakeHead();
		renderer.awaitLine(prefix + "event SetAnimationChannelValuesXML(interpolation=300, JOINT_ORIENTATION_EULER joint orientation_x=0.0 orientation_y=-10.0 orientation_z=0.0 Head)");
		avatar.shakingHead("nein nein");
		renderer.awaitLine(prefix + "speak_text nein nein");
		// The fragment has no avatar prefix, so a pause line of any avatar matches.
		avatar.listeningPose(2345);
		renderer.awaitLine(": pause 345");
		avatar.startListeningPose();
		renderer.awaitLine(prefix + "event SetAnimationChannelValuesXML(interpolation=1000, JOINT_ORIENTATION_EULER joint orientation_x=2.0 orientation_y=0.0 orientation_z=10.0 Head)");
		avatar.stopListeningPose();
		renderer.awaitLine(prefix + "event SetAnimationChannelValuesXML(interpolation=1000, JOINT_ORIENTATION_EULER joint orientation_x=0.0 orientation_y=0.0 orientation_z=0.0 Head)");

		avatar.setVoice(Voice.EN_SERENA);
		renderer.awaitLine(prefix + "voice " + Voice.EN_SERENA);
		avatar.motion(Motion.YES02);
		renderer.awaitLine(prefix + "event Motion(interaction/yes/yes02)");
		avatar.walkTo(1, 2, 0, -1);
		renderer.awaitLine(prefix + "walk_to orient_x=0 orient_z=-1 x=1 z=2");
		avatar.setOrientation(0, 1, 0);
		renderer.awaitLine(prefix + "SetAvatarPositionXML, orientation x=0.0 y=1.0 z=0.0");
		avatar.sitdown();
		renderer.awaitLine(prefix + "event SittingStart()");
		// Avatars on the server start with the morphs MIMIC_NEUTRAL and EMOT_SMILE, and with Jacke
		// listed first in their clothing.
		assertTrue(avatar.getMorphList().contains("MIMIC_NEUTRAL"));
		assertEquals("Jacke", avatar.getClothings().get(0).getName());
	}
}
