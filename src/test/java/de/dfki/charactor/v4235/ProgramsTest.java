/*
 * Runs DemoSzenario and VoiceRecordings through main and builds the PoseGenerator window, against
 * the renderer that StandInRenderer starts on port 1234. Each test then checks the lines the
 * renderer prints. readers counts the live threads that are CharactorProtocol instances, so the
 * test can see a connection's reader start.
 */
package de.dfki.charactor.v4235;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three programs through their main or, for the window, its constructor, against the stand-in on port 1234. */
class ProgramsTest {
	private static StandInRenderer renderer;

	@BeforeAll
	static void startRenderer() throws Exception {
		renderer = new StandInRenderer(1234);
	}

	@AfterAll
	static void stopRenderer() throws Exception {
		renderer.close();
	}

	private static long readers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CharactorProtocol && t.isAlive()).count();
	}

	@Test
	void demoSzenarioConnectsAndStartsTheReader() throws Exception {
		final long before = readers();
		DemoSzenario.main(new String[0]);
		// main is expected to return while leaving one more reader thread running.
		assertEquals(before + 1, readers());
	}

	@Test
	void voiceRecordingsSetsAnnasVoiceThenSpeaks() throws Exception {
		// main runs on its own thread so that the test can await the lines meanwhile and then
		// interrupt it; any exception from main is dropped.
		final Thread program = new Thread(() -> {
			try {
				VoiceRecordings.main(new String[0]);
			} catch (Exception ex) { }
		});
		program.start();
		renderer.awaitLine("avatar 1: voice " + Voice.DE_ANNA);
		renderer.awaitLine("avatar 1: speak_text Hallo Timo auch morgen ist vielleicht alles immer noch nicht gut!");
		program.interrupt();
		program.join(5000);
	}

	@Test
	void poseGeneratorMovesTheChosenJointAndResets() throws Exception {
		final PoseGenerator window = new PoseGenerator();
		renderer.awaitLine("avatar 1: event Camera(Camera_Full)");
		final List<JSlider> sliders = new ArrayList<JSlider>();
		JComboBox<?> joints = null;
		JButton reset = null;
		// Only the pane's direct children are searched. The last JComboBox and JButton found are
		// kept, and the sliders keep pane order, so index 1 is the second slider.
		for (Component c : window.getContentPane().getComponents()) {
			if (c instanceof JSlider) sliders.add((JSlider) c);
			if (c instanceof JComboBox) joints = (JComboBox<?>) c;
			if (c instanceof JButton) reset = (JButton) c;
		}
		final JComboBox<?> combo = joints;
		// invokeAndWait runs the changes on the event thread, as Swing requires, and returns after
		// the listeners have run.
		SwingUtilities.invokeAndWait(() -> {
			combo.setSelectedItem(Joints.NECK);
			sliders.get(1).setValue(33);
		});
		// Moving the second slider to 33 sets y, while x and z go out as 50.
		renderer.awaitLine("avatar 1: event SetAnimationChannelValuesXML(interpolation=1, JOINT_ORIENTATION_EULER joint orientation_x=50.0 orientation_y=33.0 orientation_z=50.0 Neck)");

		SwingUtilities.invokeAndWait(reset::doClick);
		renderer.awaitLine("avatar 1: event LookAtCamera(10, 20, 250)");
		renderer.awaitLine("avatar 1: event SetAnimationChannelFactorXML(interpolation=100, MOTION_CHANNEL joint factor=1.0 Neck, JOINT_ORIENTATION_EULER joint factor=0.0 Neck)");
		// Reset is expected to put every slider back to 0.
		for (JSlider slider : sliders) assertEquals(0, slider.getValue());
		window.dispose();
	}
}
