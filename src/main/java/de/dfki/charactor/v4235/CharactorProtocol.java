package de.dfki.charactor.v4235;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import math.geom3d.Vector3D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implements the protocol to connect to Charactor. A Server must be made in advance
 * which accepts those connection.
 * 
 * THIS API IS NOT YET FINALIZED AND MAY CHANGE without any future notice on any potentially additional
 * arguments. It will be finalized after some work on an abstraction of Avatar.<br>
 * <br>
 * Do not use CharactorProtocol directly in main(). It may provide synchronized methods that require <br>
 * to be run inside a non main thread directly executed from main() (java is in a non Headless Mode). <br>
 * Otherwise you risk to block the GUI.
 * 
 * These are not all possible Commands, but all Commands yet implemented in this API.
 */
public class CharactorProtocol extends Thread {
	public static final String COMPATIBLE[] =  {"CharActor4.4.2.1"};
	public static final String VERSION = "4.2.3.5";
	
	/**
	 * Every frame written or read starts with this tag. run() treats any other tag as a fatal
	 * protocol error and ends the read loop.
	 */
	private static final int MESSAGE_TAG_SENDXML = 100;
	
	/**
	 * Both streams are little-endian, so the three int header fields go out as 4 bytes each, low
	 * byte first. For example, 100 is sent as 64 00 00 00.
	 */
	private final LittleEndianDataInputStream is;
	private final LittleEndianDataOutputStream os;
	
	/**
	 * Maps a request id to the parser waiting for its reply. Access is guarded by this object's
	 * monitor. An entry is removed by run() when the first reply carrying that id arrives, so each
	 * parser receives at most one callback.
	 */
	private final HashMap<String,SimpleResponseParser> responseParsers = new HashMap<String, SimpleResponseParser>();
	
	/**
	 * Synchronized so that two threads cannot interleave the header and body bytes of their frames
	 * on the shared output stream.
	 */
	protected synchronized void send(final CaiRequest request) {
		sendString(request.toString());
	}

	/**
	 * This method itself is not synchronized. Callers that bypass send() must serialize their own
	 * writes, or frames from different threads can interleave.
	 */
	protected void sendString(final String xml) {
		// Message-Tag: Welche Art Messages muss immer auf SendXML (100) stehen
		// Status: Mostly unused by Server. Contains a simple error code
		// Cai XML: a UTF-8 String
		try {
			final byte[] message= xml.getBytes("UTF-8");
			final int messageTag= MESSAGE_TAG_SENDXML;
			final int status = 0;
			// The size field counts UTF-8 bytes, not chars. For example, "ä" is 1 char but 2
			// bytes.
			final int sizeOfMesgBuf = message.length;
			System.out.println("DEBUG: " + xml);

			os.writeInt(messageTag);
			os.writeInt(status);
			os.writeInt(sizeOfMesgBuf);
			os.write(message);
			// The flush is needed so the whole frame leaves now. Without it the server could wait
			// forever on a half-buffered message.
			os.flush();
			
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("Charactor API needs UTF-8 Support!", ex);
		} catch (IOException ex) {
			throw new RuntimeException("The Protocol Exception", ex);
		}
	}
	
	/**
	 * @return a new CaiRequest which is connected to this Protocol object.
	 */
	public CaiRequest newRequest() {
		return new CaiRequest(this);
	}

    /**
     * The streams are wrapped, not copied. Closing this object closes the underlying socket
     * streams.
     */
    public CharactorProtocol(InputStream is, OutputStream os) {
    	this.is = new LittleEndianDataInputStream(is);
    	this.os = new LittleEndianDataOutputStream(os);
	}
	
	public void close() {
		try {
			// Closing the input stream makes a blocking readInt() in run() fail with an
			// IOException, which ends the loop. Errors on close are ignored.
			is.close(); // das führt zu einer IOException in den Thread (obige)
		} catch (Exception e) { }
		
		try {
			os.close(); // das führt zu einer IOException in den Thread (obige)
		} catch (Exception e) { }		
	}
	
	/**
	 * You can subclass CharactorProtocol and use this method too. It actually acts as the hub for all
	 * other operations in this class and is therefore important when using advanced commands.
	 * Its main function is to receive data from Charactor and call the appropriate Interfaces.<br>
	 * <br>
	 * <b>Important:</b> In contrast to e.g. {@link ComplexAnimation} this will not terminate if used<br>
	 * in a subclass of this class, which overwrites this method.
	 */
	@Override
	public void run() {
		// Only single-quoted, lowercase-hex id attributes match. Replies that use double quotes or
		// other characters never reach a waiting parser.
		final Pattern pattern = Pattern.compile("id='([a-f0-9]+)'");
		try {
			try {
				// In practice the loop is also ended by an IOException (EOF or close()) or a
				// RuntimeException on a bad frame. A thread blocked in readInt() does not notice
				// an interrupt by itself.
				while (!this.isInterrupted()) { // Mainloop reading messages
					// Message-Tag: Welche Art Messages muss immer auf SendXML (100) stehen
					// Status: Mostly unused by Server. Contains a simple error code
					// Cai XML: a UTF-8 String
					int messageTag = is.readInt();
					int status = is.readInt();
					int sizeOfMesgBuf = is.readInt();
					
					// The tag is checked before the size, so a wrong tag stops the loop before any
					// body bytes are read.
					if (messageTag != MESSAGE_TAG_SENDXML) throw new RuntimeException("FATAL: Protocol Error " + "Expecting a message tag of 100 (SendXML). ");
					// A negative size can only come from a corrupt frame. A size of 0 is accepted
					// and yields an empty string.
					if (sizeOfMesgBuf < 0) throw new RuntimeException("FATAL: Protocol Error " + "Invalid message size " + sizeOfMesgBuf + ". ");
					byte[] message = readMessage(sizeOfMesgBuf);
					String xml = new String(message, "UTF-8"); // convert to String
					
					// find the first ID inside xml that matches a CaiRequest ID and remove it from the map
					Matcher matcher = pattern.matcher(xml);
					// Only the first id in the message is used. A reply with no matching id, or
					// one whose parser was already removed, is dropped without notice.
					if (matcher.find()) {
						// Lookup and removal happen under the same lock that
						// generateSpecialResponseParser uses when it registers a parser.
						synchronized (this) {
							final String id = matcher.group(1);
							final SimpleResponseParser listener = responseParsers.remove(id);
							if (listener != null) listener.callback(xml);
						}
					}
					// The callback runs before the status is checked, so a waiting caller is still
					// released when the server reports an error. The exception then ends the read
					// loop.
					if (status != 0) throw new RuntimeException("CharActor replyied with error " + status + " and message " + xml);
				}
			} catch (SAXException ex) {
				throw new RuntimeException(ex);
			} finally {
				// Both streams are closed on every exit path. Later send() calls then fail with a
				// RuntimeException.
				os.close();
				is.close();
			}
		} catch (IOException ex) {
			// we can't do much at this point.
		}
	}
	
	/**
	 * Reads in chunks of at most 8192 bytes rather than allocating the announced size all at once.
	 * For example, a size of 20000 takes at least three reads, of 8192, 8192 and 3616 bytes. A
	 * stream that ends early raises EOFException instead of returning a short array.
	 */
	private byte[] readMessage(final int size) throws IOException {
		final byte[] chunk = new byte[8192];
		// The initial capacity is capped at 8192, so a huge announced size does not pre-allocate
		// memory before any data arrives.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, chunk.length));
		int remaining = size;
		while (remaining > 0) {
			final int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) throw new EOFException();
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Generates a simple parser by the given CaiCommand
	 * @param cmd
	 */
	public synchronized SimpleResponseParser generateSimpleParser(final CaiCommand cmd) {
		return generateSpecialResponseParser(new SimpleResponseParser(this), cmd);
	}
	
	/**
	 * Generates a more specialized parser by the given CaiCommand
	 * @param cmd
	 */
	private synchronized <T extends SimpleResponseParser> T generateSpecialResponseParser(final T parser, final CaiCommand cmd) {
		parser.link(cmd);
		responseParsers.put(parser.getId(), parser);
		return parser;
	}

	/**
	 * This creates a {@link DynamicAvatar} that has a very simplified API.
	 * 
	 * @param aid - the id of the avatar you want to send XML to.
	 * @return
	 * @throws InterruptedException
	 */
	public DynamicAvatar getDynamicAvatar(final int aid) throws InterruptedException {
		return new DynamicAvatar(aid,this);
	}
	
	/**
	 * Generates a new ComplexAnimation, that is waiting to be used
	 */
	public ComplexAnimation createAnimation() {
		return new ComplexAnimation(this);
	}
	
	/**
	 * Lets the avatar speak and play a lipsync motion
	 * @param aid - 
	 * @param text
	 * @return the Response parser
	 * @throws InterruptedException
	 */
	public SimpleResponseParser speak(int aid,final String text) throws InterruptedException {
		System.out.println("Avatar " + aid + ": " + text);
		
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setSpeakText(aid, text);			
		
		request.execute();
		return parser;
	}
	
	public SimpleResponseParser speak(final String text) throws InterruptedException {
		// An aid of -1 is passed through to setSpeakText as-is.
		return speak(-1, text);
	}
	
	/**
	 * TODO API unfinalized
	 * Plays a Motion
	 * @param aid
	 * @param motion
	 */
	public SimpleResponseParser motion(int aid,final Motion motion) throws InterruptedException {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser listener = generateSimpleParser(cmd);
		
		cmd.setAid(aid);
		cmd.setEventToMotion(aid, motion);

		request.execute();
		return listener;
	}
	
	/**
	 * Interrupts a render process in charactor.
	 * WARNING: This might not work anyways and is therefore deprecated.
	 * @param id - unused
	 */
	@Deprecated
	public void stopRender(final String id) {
		final CaiRequest request = newRequest();
		// No parser is registered for this request, so any reply is ignored by run().
		request.cai_command("StopRenderXML");
		
		request.execute();
	}
	
	/**
	 * Start a render script in CharActor
	 * @param filename
	 * @return the Response parser
	 */
	public SimpleResponseParser startScript(String filename) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("StartScriptXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setName(filename);
		
		request.execute();
		return parser; 
	}
	
	/**
	 * TODO API unfinalized
	 * Start a group of concurrent scripts
	 */
	public void startScriptGroup() {
		// TODO start script group
	}
	
	/**
	 * Load an avatar. If renderers are given, the name is not sent.
	 * @param name - the avatar name
	 * @param renderer
	 * @return the Response parser
	 */
	public ResponseParsers.LoadAvatar loadAvatar(String name,final Renderer... renderer) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("LoadAvatarXML");
		final ResponseParsers.LoadAvatar parser = generateSpecialResponseParser(new ResponseParsers.LoadAvatar(this), cmd);
		
		// With no renderers, the plain name is sent. With renderers, one name element is added per
		// distinct renderer and the name argument is not used.
		if (renderer.length == 0) { 
			cmd.setName(name); // set to default then
		} else {
			final Document doc = cmd.getDoc();
			final Element root = cmd.getRoot();
			
			final HashSet<Renderer> duplicates = new HashSet<Renderer>();
			for (final Renderer r : renderer) {
				// Duplicates are removed through the HashSet, which relies on Renderer's equals
				// and hashCode. The first occurrence keeps its position in the output.
				if (!duplicates.contains(r)) { // eliminate duplicates
					final Element nametag =  doc.createElement("name");
					nametag.setAttribute("renderer", r.getIdentifier());
					duplicates.add(r);
					root.appendChild(nametag);
				}
			}
		}
		request.execute();
		return parser;
	}
	
	/**
	 * FULLY UNTESTED
	 * @param aid
	 * @return the Response parser
	 */
	public ResponseParsers.GetAvatarStatus getAvatarStatus(int aid) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("GetAvatarStatusXML");
		final ResponseParsers.GetAvatarStatus parser = generateSpecialResponseParser(new ResponseParsers.GetAvatarStatus(this), cmd);
		
		cmd.setAidTag(aid);
		
		request.execute();
		// This call blocks, so it must not run on the reader thread. That thread is the one that
		// delivers the callback, and blocking it would deadlock.
		parser.readSynchronousResponse(); // blocks until we got the result.
		return parser;
	}


	/**
	 * Get all kinds of information of all Cameras.
	 * Works the same way as {@link CharactorProtocol#getAvatarStatus(int)}
	 * @return the Response parser
	 */
	public ResponseParsers.GetCamera getCamera() {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("GetCameraXML");
		final ResponseParsers.GetCamera parser = generateSpecialResponseParser(new ResponseParsers.GetCamera(this), cmd);
		
		request.execute();
		parser.readSynchronousResponse(); // blocks until we got the result.
		return parser;
	}
	
	/**
	 * Set Charactor's Camera to some parameters immediately. All parameters are optional. If attack
	 * is less zero this is ignored.
	 * @param name - the camera name (default: Selector)
	 * @param position
	 * @param lookAt
	 * @param upVector
	 * @param attack
	 * @param userControl - enable the user controlling the camera
	 */
	public void setCamera(String name, Vector3D position, Vector3D lookAt, Vector3D upVector, int attack, boolean userControl) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("SetCameraXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		Element tag;
		
		if (name != null) {
			tag = cmd.newElement("name");
			tag.setTextContent(name);
			tag.setAttribute("mode", "set");
		}
		
		if (position != null) {
			tag = cmd.newElement("position");
			tag.setAttribute("x", Double.toString(position.getX()));
			tag.setAttribute("y", Double.toString(position.getY()));
			tag.setAttribute("z", Double.toString(position.getZ()));
		}
		
		if (lookAt != null) {
			tag = cmd.newElement("look_at");
			tag.setAttribute("x", Double.toString(lookAt.getX()));
			tag.setAttribute("y", Double.toString(lookAt.getY()));
			tag.setAttribute("z", Double.toString(lookAt.getZ()));
		}
		
		if (upVector != null) {
			tag = cmd.newElement("up_vector");
			tag.setAttribute("x", Double.toString(upVector.getX()));
			tag.setAttribute("y", Double.toString(upVector.getY()));
			tag.setAttribute("z", Double.toString(upVector.getZ()));
		}
		
		// A negative attack omits the element. user_control is always sent.
		if (attack >= 0)
			cmd.newElement("attack").setTextContent(Integer.toString(attack));
		cmd.newElement("user_control").setTextContent(userControl ? "on" : "off");
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Defines a Camera position. (Enters acCameraModeDefine)
	 * @param name - the camera name (default: Selector)
	 * @param position
	 * @param lookAt
	 * @param upVector
	 * @param userControl - enable the user controlling the camera
	 */
	public void defineCamera(String name, Vector3D position, Vector3D lookAt, Vector3D upVector, boolean userControl) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("SetCameraXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		Element tag;
		
		// The name is sent even when null, because define mode always needs the mode attribute.
		tag =cmd.newElement("name");
		tag.setTextContent(name);
		tag.setAttribute("mode", "define");
		
		if (position != null) {
			tag = cmd.newElement("position");
			tag.setAttribute("x", Double.toString(position.getX()));
			tag.setAttribute("y", Double.toString(position.getY()));
			tag.setAttribute("z", Double.toString(position.getZ()));
		}
		
		if (lookAt != null) {
			tag = cmd.newElement("look_at");
			tag.setAttribute("x", Double.toString(lookAt.getX()));
			tag.setAttribute("y", Double.toString(lookAt.getY()));
			tag.setAttribute("z", Double.toString(lookAt.getZ()));
		}
		
		if (upVector != null) {
			tag = cmd.newElement("up_vector");
			tag.setAttribute("x", Double.toString(upVector.getX()));
			tag.setAttribute("y", Double.toString(upVector.getY()));
			tag.setAttribute("z", Double.toString(upVector.getZ()));
		}
		
		cmd.newElement("user_control").setTextContent(userControl ? "on" : "off");
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Gets a {@link DynamicCamera}, which will create SetCameraXML Tags
	 * and send them when calling {@link DynamicCamera#sync()}
	 * @param name - the camera name (default: Selector)
	 * @param active
	 * @return
	 */
	public DynamicCamera getDynamicCamera(String name, boolean active) {
		return new DynamicCamera(name, active, this);
	}
	
	/**
	 * Sets the position and orientation of the avatar
	 * @param aid
	 * @param position if null, then it will not be changed
	 * @param orientation if null, then it will not be changed
	 */
	public void setAvatarPosition(final int aid, final Vector3D position, final Vector3D orientation) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("SetAvatarPositionXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		// An aid of -1 leaves out the aid, unlike most other methods here, which always set it.
		if (aid != -1)
			cmd.setAid(aid);
		
		if (position != null) {
			Element tag = cmd.newElement("position");
			tag.setAttribute("x", Double.toString(position.getX()));
			tag.setAttribute("y", Double.toString(position.getY()));
			tag.setAttribute("z", Double.toString(position.getZ()));
		}
		
		if (orientation != null) {
			Element tag = cmd.newElement("orientation");
			tag.setAttribute("x", Double.toString(orientation.getX()));
			tag.setAttribute("y", Double.toString(orientation.getY()));
			tag.setAttribute("z", Double.toString(orientation.getZ()));
		}
			
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Gives you the list of installed TTS Voices.
	 */
	public List<String> getVoiceList() {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("GetVoiceListXML");
		final ResponseParsers.ListJob parser = generateSpecialResponseParser(new ResponseParsers.ListJob("voice", this), cmd);
		
		request.execute();
		parser.readSynchronousResponse();
		return parser.getResult();
	}
	
	/**
	 * Sets the voice of the avatar
	 * @param aid
	 * @param voice - See {@link CharactorProtocol#getVoiceList()} for available voices
	 */
	public void setVoice(int aid, String voice) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("SetVoiceXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setAid(aid);
		cmd.newElement("voice").setTextContent(voice);
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Set's TTS Aprameters. All are optional (Set them to null, or -1 to ignore).
	 * @param dictonary - UNDOCUMENTED 
	 * @param soundDelay - Specifies one or more ranges of milliseconds used to scale the duration of readed sounds. For example, during each speech sequence the character will keep lips closed during a random period of time.
	 */
	public void setTtsParameters(String dictonary, int soundDelay) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("SetTtsParametersXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		if (dictonary != null)
			cmd.newElement("dictionary").setTextContent(dictonary);
		if (soundDelay >= 0)
			cmd.newElement("sound_delay").setTextContent(Integer.toString(soundDelay));
		
		request.execute();
		parser.readSynchronousResponse();
	}

	/**
	 * Gives information about the length of the given text in milliseconds
	 * @param text
	 * @return the length in milliseconds, or -1 if Charactor answers with an error
	 */
	public int getTtsLength(String text) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("GetTtsLengthXML");
		final ResponseParsers.GetTtsLength parser = generateSpecialResponseParser(new ResponseParsers.GetTtsLength(this), cmd);
		
		cmd.setSpeakText(-1, text);
		
		request.execute();
		// an ERROR reply is not thrown here: the parser has set the length to -1 for it
		try {
			parser.waitForCallback();
		} catch (InterruptedException ie) {
			throw new RuntimeException("Interrupted a synchronous request. This should not happen.", ie);
		}
		return parser.getSpeakLength();
	}

	/**
	 * Gives information about all known morphs for the avatar (including loaded morphs)
	 * @param aid passing the AID is mandatory
	 */
	public List<String> getMorphList(final int aid) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("GetMorphListXML");
		final ResponseParsers.ListJob parser = generateSpecialResponseParser(new ResponseParsers.ListJob("morph", this), cmd);
		
		cmd.setAid(aid);
		request.execute();
		parser.readSynchronousResponse();
		return parser.getResult();
	}
	
	/**
	 * Gives information about the loaded clothing for the Avatar.
	 * Could not check, if inactive but compatible clothing is included!
	 * @param aid 
	 */
	public List<Clothing> getClothingList(final int aid) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("GetClothingListXML");
		final ResponseParsers.GetClothing parser = generateSpecialResponseParser(new ResponseParsers.GetClothing("clothing", this), cmd);
		
		cmd.setAid(aid);
		request.execute();
		parser.readSynchronousResponse();
		return parser.getResult();
	}
	
	/**
	 * Sets the clothing of the avatar
	 * @param aid
	 * @param clothing - the clothing to set
	 */
	public void setClothing(final int aid, final Clothing clothing) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("SetClothingXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setAid(aid);
		
		final Element tag = cmd.newElement("clothing");
		if (clothing.hasColor())
			tag.setAttribute("color", clothing.getColor());
		tag.setTextContent(clothing.getName());
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Undocumented function
	 */
	public void addAnimationChannel() {
	}

	/**
	 * Undocumented function
	 */
	public void setAnimationChannelFactor() {
	}

	/**
	 * Undocumented function
	 */
	public void setAnimationChannelValues() {
	}
	
	/**
	 * Sets the window position. Use -1 for both values to not change the size.
	 */
	public void setWindow(int x, int y, int width, int height, WindowMode mode) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("WindowXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		final Element positionTag = cmd.newElement("position");
		
		positionTag.setAttribute("x", Integer.toString(x));
		positionTag.setAttribute("y", Integer.toString(y));

		// A size element is sent only when neither width nor height is -1. The position is always
		// sent.
		if ((width != -1) && (height != -1)) {
			final Element sizeTag = cmd.newElement("size");
			sizeTag.setAttribute("width", Integer.toString(width));
			sizeTag.setAttribute("height", Integer.toString(height));
		}
		
		if (mode != null) {
			final Element modeTag = cmd.newElement("mode");
			// The enum constant name is lowercased. For example, a constant named FULL would be
			// sent as "full".
			modeTag.setTextContent(mode.toString().toLowerCase());
		}
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Sets the window Mode (real size, double size, full size, desktop resolution)
	 * @param mode
	 */
	public void setWindow(WindowMode mode) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("WindowXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		if (mode != null) {
			final Element modeTag = cmd.newElement("mode");
			modeTag.setTextContent(mode.toString().toLowerCase());
		}
		
		request.execute();
		parser.readSynchronousResponse();
		
	}
	
	/**
	 * Fades out the window
	 * @param time - in Milliseconds
	 */
	public void fadeOut(int time) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("FadeOutXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.newElement("time").setTextContent(Integer.toString(time));
		
		request.execute();
		parser.readSynchronousResponse();
	}

	/**
	 * Fades in the window
	 * @param time - in Milliseconds
	 */
	public void fadeIn(int time) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.cai_command("FadeInXML");
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.newElement("time").setTextContent(Integer.toString(time));
		
		request.execute();
		parser.readSynchronousResponse();
	}

	/**
	 * Sets the avatar into sitting mode
	 */
	public void sitdown(int aid) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		final AnimationTrack track = cmd.addAnimationTrack();
		track.addSittingStart(aid);
		cmd.setAid(aid);
		
		request.execute();
		parser.readSynchronousResponse();
	}

	/**
	 * Hides the Avatar
	 */
	public void hideAvatar(int aid) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setEventToHideAvatar(aid);
		cmd.setAid(aid);
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Shows the Avatar 
	 */
	public void showAvatar(int aid) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setEventToShowAvatar(aid);
		cmd.setAid(aid);
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Sets the background in charactor
	 * @param file
	 * @param aspect
	 */
	public void setBackground(String file, double aspect) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setEventToSetBackgroundImage(file, aspect);
		
		request.execute();
		parser.readSynchronousResponse();
	}

	/**
	 * Hides the background immediattely (additionally, it sets the clear color to like transparent) 
	 */
	public void hideBackgroundImage() {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.setEventToHideBackgroundImage();
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Sets the background color by hand
	 * @param col - the color that should be displayed 
	 */
	public void setBackground(Color col) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		// the extra high bit keeps leading zeros, it is cut off again by substring(1)
		cmd.addAnimationTrack().addBgCol("#" + Integer.toHexString(col.getRGB() & 0xFFFFFF | 0x1000000).substring(1));
		
		request.execute();
		parser.readSynchronousResponse();
	}
	
	/**
	 * Walks an Avatar to the given position in the scene. If at this position a obstackle
	 * is His walking will be cancelled.
	 * Unknown if it will stand magically.
	 * @param x - x-Position
	 * @param z - z-Position
	 * @param orientX - if you fill "orientZ" you fill this too
	 * @param orientZ - IMPORTANT: If you do not fill this, then nothing will happen
	 */
	public void walkTo(int aid,int x, int z, int orientX, int orientZ) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.addAnimationTrack().walkTo(aid, x, z, orientX, orientZ);
		
		request.execute();
		parser.readSynchronousResponse();
	}

	/**
	 * Walks an Avatar to the given position in the scene. If at this position a obstackle
	 * is His walking will be cancelled.
	 * Unknown if it will stand magically.
	 * @param x - x-Position
	 * @param z - z-Position
	 */
	public void walkTo(int aid,int x, int z) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.addAnimationTrack().walkTo(aid, x, z);
		
		request.execute();
		parser.readSynchronousResponse();
	}
	/**
	 * Turn around to the predefined direction
	 * @param orientX
	 * @param orientZ
	 */
	public void orientTo(int aid,int orientX, int orientZ) {
		final CaiRequest request = newRequest();
		final CaiCommand cmd = request.addRenderXML();
		final SimpleResponseParser parser = generateSimpleParser(cmd);
		
		cmd.addAnimationTrack().orientTo(aid, orientX, orientZ);
		
		request.execute();
		parser.readSynchronousResponse();
	}
}
