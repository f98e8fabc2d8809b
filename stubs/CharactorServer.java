/*
 * Stand-in for the Charactor avatar renderer, for machines that lack the real host program. It
 * renders nothing, plays no sound and synthesizes no speech: it keeps only the state that the
 * replies need (avatars, voices, morphs, clothing, cameras, TTS settings) and prints one
 * line for each thing it would do.
 *
 *   java stubs/CharactorServer.java [port]      the port defaults to 1234; 0 picks a free one
 *
 * Wire format, as CharactorProtocol uses it: each message is three little-endian 32-bit ints
 * (tag 100, status, length of the UTF-8 body in bytes) followed by the body. Requests carry a
 * cai_request, replies a response; every cai_command with an id gets one reply with status 0.
 * Several connections are served at once and share one state. JDK classes only.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CharactorServer {
	private static final int MESSAGE_TAG_SENDXML = 100;
	/** Spoken length per character that GetTtsLengthXML answers. */
	private static final int MILLIS_PER_CHARACTER = 60;
	private static final String DEFAULT_AVATAR = "DefaultAvatar";
	/** The voices installed in this stand-in. */
	private static final List<String> VOICES = List.of(
		"Nuance Vocalizer for Automotive (Daniel) British English",
		"Nuance Vocalizer for Automotive (Serena) British English",
		"Nuance Vocalizer for Automotive (Virginie) French",
		"Nuance Vocalizer for Automotive (Anna) German",
		"Nuance Vocalizer for Automotive (Yannick) German");
	private static final List<String> CAMERA_VECTORS = List.of("position", "look_at", "up_vector");

	private static class Avatar {
		final String name;
		boolean loading;
		boolean visible = true;
		String voice = VOICES.get(0);
		final Set<String> morphs = new LinkedHashSet<>(List.of("MIMIC_NEUTRAL", "EMOT_SMILE"));
		/** Clothing name to colour; null where a piece has no colour. */
		final Map<String, String> clothing = new LinkedHashMap<>();

		Avatar(String name, boolean loading) {
			this.name = name;
			this.loading = loading;
			clothing.put("Jacke", "#e5aa57");
			clothing.put("Hose", null);
		}
	}

	/** A request that is answered with status ERROR. */
	private static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<Integer, Avatar> avatars = new HashMap<>();
	private int nextAid = 2;
	/** The current camera: element name to its x, y and z. */
	private Map<String, String[]> camera = new HashMap<>();
	private final Map<String, Map<String, String[]>> definedCameras = new HashMap<>();
	private String dictionary;
	private int soundDelay = -1;

	CharactorServer() {
		avatars.put(1, new Avatar(DEFAULT_AVATAR, false));
		camera.put("position", new String[] {"0.0", "120.0", "346.0"});
		camera.put("look_at", new String[] {"0.0", "72.0", "-64.0"});
		camera.put("up_vector", new String[] {"0.0", "1.0", "0.0"});
	}

	public static void main(String[] args) throws IOException {
		final ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 1234);
		final CharactorServer renderer = new CharactorServer();
		print("stand-in renderer listening on port " + server.getLocalPort());
		while (true) {
			final Socket socket = server.accept();
			new Thread(() -> renderer.serve(socket)).start();
		}
	}

	private static void print(String line) {
		System.out.println(line);
	}

	private void serve(Socket socket) {
		final Object client = socket.getRemoteSocketAddress();
		print("client connected: " + client);
		try (socket) {
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			final OutputStream out = socket.getOutputStream();
			final byte[] header = new byte[12];
			while (true) {
				in.readFully(header);
				final ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				final int tag = fields.getInt();
				fields.getInt(); // the client's status is not used
				final int size = fields.getInt();
				if (tag != MESSAGE_TAG_SENDXML || size < 0) {
					print("protocol error from " + client + ": tag " + tag + ", size " + size);
					return;
				}
				final byte[] body = new byte[size];
				in.readFully(body);
				for (String reply : handle(new String(body, StandardCharsets.UTF_8))) {
					final byte[] message = reply.getBytes(StandardCharsets.UTF_8);
					out.write(ByteBuffer.allocate(12 + message.length).order(ByteOrder.LITTLE_ENDIAN)
						.putInt(MESSAGE_TAG_SENDXML).putInt(0).putInt(message.length).put(message).array());
					out.flush();
				}
			}
		} catch (EOFException ex) {
			// the client closed the connection
		} catch (IOException ex) {
			print("connection to " + client + " failed: " + ex.getMessage());
		} finally {
			print("client disconnected: " + client);
		}
	}

	/** Carries out each cai_command of one request and returns the replies to send. */
	private List<String> handle(String xml) {
		final List<String> replies = new ArrayList<>();
		final Element request;
		try {
			request = parse(xml);
		} catch (Failure f) {
			print("unreadable request: " + f.getMessage());
			return replies;
		}
		for (Element cmd : children(request)) {
			String status = "SUCCESS";
			String body;
			try {
				body = execute(cmd);
			} catch (Failure f) {
				print("ERROR " + f.code + ": " + f.getMessage());
				status = "ERROR";
				body = "<code>" + f.code + "</code><message>" + escape(f.getMessage()) + "</message>";
			}
			if (cmd.hasAttribute("id")) {
				// the id comes first and single-quoted: the client looks for id='...'
				replies.add("<response id='" + cmd.getAttribute("id") + "' status='" + status + "'>" + body + "</response>");
			}
		}
		return replies;
	}

	private synchronized String execute(Element cmd) throws Failure {
		final String type = text(cmd);
		if (!type.equals("GetAvatarStatusXML")) {
			// every avatar that the command names must be loaded
			avatar(cmd, 1);
			for (Element e : descendants(cmd)) {
				avatar(e, 1);
			}
		}
		final StringBuilder reply = new StringBuilder();
		switch (type) {
		case "LoadAvatarXML": {
			final List<String> renderers = new ArrayList<>();
			String name = "";
			for (Element e : children(cmd, "name")) {
				if (e.hasAttribute("renderer")) {
					renderers.add(e.getAttribute("renderer"));
				}
				name += text(e);
			}
			final int aid = nextAid++;
			avatars.put(aid, new Avatar(name.isEmpty() ? DEFAULT_AVATAR : name, true));
			print("load avatar " + aid + ": " + avatars.get(aid).name + (renderers.isEmpty() ? "" : " renderers " + renderers));
			reply.append("<aid>").append(aid).append("</aid>");
			break;
		}
		case "GetAvatarStatusXML": {
			final int aid = number(childText(cmd, "aid"));
			final Avatar avatar = avatars.get(aid);
			final String stage = avatar == null ? "not loaded" : avatar.loading ? "loading" : "loaded";
			print("status of avatar " + aid + ": " + stage);
			reply.append("<stage>").append(stage).append("</stage>");
			if (stage.equals("loaded")) {
				reply.append("<name>").append(escape(avatar.name)).append("</name><visibility>")
					.append(avatar.visible ? "visible" : "hidden").append("</visibility>");
			} else if (avatar != null) {
				avatar.loading = false;
			}
			break;
		}
		case "GetVoiceListXML":
			print("voice list: " + VOICES.size() + " voices");
			for (String voice : VOICES) {
				reply.append("<voice>").append(escape(voice)).append("</voice>");
			}
			break;
		case "SetVoiceXML": {
			final String voice = childText(cmd, "voice");
			if (!VOICES.contains(voice)) {
				throw new Failure(3, "voice not installed: " + voice);
			}
			avatar(cmd, 1).voice = voice;
			print("avatar " + aid(cmd, 1) + ": voice " + voice);
			break;
		}
		case "GetTtsLengthXML": {
			final String text = childText(cmd, "speak_text");
			if (text.isEmpty()) {
				throw new Failure(4, "no text to measure");
			}
			final int length = text.length() * MILLIS_PER_CHARACTER;
			print("tts length of \"" + text + "\": " + length + " ms");
			reply.append("<speak_length>").append(length).append("</speak_length>");
			break;
		}
		case "SetTtsParametersXML":
			if (!children(cmd, "dictionary").isEmpty()) {
				dictionary = childText(cmd, "dictionary");
			}
			if (!children(cmd, "sound_delay").isEmpty()) {
				soundDelay = number(childText(cmd, "sound_delay"));
			}
			print("tts parameters: dictionary " + dictionary + ", sound delay " + soundDelay);
			break;
		case "GetMorphListXML":
			print("morph list of avatar " + aid(cmd, 1));
			for (String morph : avatar(cmd, 1).morphs) {
				reply.append("<morph>").append(escape(morph)).append("</morph>");
			}
			break;
		case "GetClothingListXML":
			print("clothing list of avatar " + aid(cmd, 1));
			for (Map.Entry<String, String> piece : avatar(cmd, 1).clothing.entrySet()) {
				// the colour goes out unquoted: GetClothing's callback puts the quotes around it
				reply.append(piece.getValue() == null ? "<clothing>" : "<clothing color=" + piece.getValue() + ">")
					.append(escape(piece.getKey())).append("</clothing>");
			}
			break;
		case "SetClothingXML":
			for (Element e : children(cmd, "clothing")) {
				final Map<String, String> clothing = avatar(cmd, 1).clothing;
				if (e.hasAttribute("color") || !clothing.containsKey(text(e))) {
					clothing.put(text(e), e.hasAttribute("color") ? e.getAttribute("color") : null);
				}
				print("avatar " + aid(cmd, 1) + ": wears " + text(e) + " " + clothing.get(text(e)));
			}
			break;
		case "SetCameraXML": {
			final List<Element> names = children(cmd, "name");
			final String name = names.isEmpty() ? "" : text(names.get(0));
			final boolean define = !names.isEmpty() && names.get(0).getAttribute("mode").equals("define");
			final Map<String, String[]> target = define ? new HashMap<>(definedCameras.getOrDefault(name, camera)) : camera;
			for (String vector : CAMERA_VECTORS) {
				for (Element e : children(cmd, vector)) {
					target.put(vector, new String[] {e.getAttribute("x"), e.getAttribute("y"), e.getAttribute("z")});
				}
			}
			if (define) {
				definedCameras.put(name, target);
			}
			print("camera " + name + (define ? " defined:" : " set:") + describeCamera(target)
				+ " attack " + (children(cmd, "attack").isEmpty() ? "-" : childText(cmd, "attack"))
				+ " user_control " + childText(cmd, "user_control"));
			break;
		}
		case "GetCameraXML":
			print("camera:" + describeCamera(camera));
			for (String vector : CAMERA_VECTORS) {
				final String[] xyz = camera.get(vector);
				reply.append("<").append(vector).append(" x=\"").append(xyz[0]).append("\" y=\"").append(xyz[1])
					.append("\" z=\"").append(xyz[2]).append("\"/>");
			}
			break;
		case "SetAvatarPositionXML":
		case "WindowXML":
		case "FadeInXML":
		case "FadeOutXML":
		case "StartScriptXML":
		case "StopRenderXML": {
			final StringBuilder line = new StringBuilder(type);
			for (Element e : children(cmd)) {
				line.append(", ").append(describe(e));
			}
			print((cmd.hasAttribute("aid") || type.equals("SetAvatarPositionXML") ? "avatar " + aid(cmd, 1) + ": " : "") + line);
			break;
		}
		case "RenderXML":
			for (Element e : children(cmd)) {
				if (e.getTagName().equals("animation_track")) {
					for (Element step : children(e)) {
						render(step, aid(cmd, 1));
					}
				} else {
					render(e, aid(cmd, 1));
				}
			}
			break;
		default:
			throw new Failure(1, "unknown command " + type);
		}
		return reply.toString();
	}

	/** Prints one step of a render for the avatar that it applies to. */
	private void render(Element step, int commandAid) throws Failure {
		final int aid = aid(step, commandAid);
		final Avatar avatar = avatar(step, commandAid);
		String line = describe(step);
		if (step.getTagName().equals("event")) {
			final String name = text(step);
			if (name.equals("ShowAvatar") || name.equals("HideAvatar")) {
				avatar.visible = name.equals("ShowAvatar");
			}
			final List<String> params = new ArrayList<>();
			for (Element param : children(step, "event_param")) {
				final String value = param.getTextContent();
				params.add(name.endsWith("XML") && value.startsWith("<") ? describeChannels(value) : value);
			}
			line = "event " + name + "(" + String.join(", ", params) + ")";
		} else if (step.getTagName().equals("morph")) {
			avatar.morphs.add(text(step));
		}
		print("avatar " + aid + ": " + line);
	}

	/** Describes an embedded AddAnimationChannelXML, SetAnimationChannelFactorXML or SetAnimationChannelValuesXML. */
	private static String describeChannels(String xml) throws Failure {
		final List<String> parts = new ArrayList<>();
		for (Element e : children(parse(xml))) {
			if (e.getTagName().equals("channel")) {
				for (Element joint : children(e)) {
					parts.add(text(e) + " " + describe(joint));
				}
			} else {
				parts.add(e.getTagName() + "=" + e.getTextContent());
			}
		}
		return String.join(", ", parts);
	}

	private static String describeCamera(Map<String, String[]> camera) {
		String line = "";
		for (String vector : CAMERA_VECTORS) {
			line += " " + vector + " " + String.join(" ", camera.get(vector));
		}
		return line;
	}

	/** The tag, the attributes but aid, and the element's own text. */
	private static String describe(Element e) {
		final StringBuilder line = new StringBuilder(e.getTagName());
		final NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			if (!attributes.item(i).getNodeName().equals("aid")) {
				line.append(' ').append(attributes.item(i).getNodeName()).append('=').append(attributes.item(i).getNodeValue());
			}
		}
		return text(e).isEmpty() ? line.toString() : line.append(' ').append(text(e)).toString();
	}

	private int aid(Element e, int otherwise) throws Failure {
		return e.hasAttribute("aid") ? number(e.getAttribute("aid")) : otherwise;
	}

	private Avatar avatar(Element e, int otherwise) throws Failure {
		final Avatar avatar = avatars.get(aid(e, otherwise));
		if (avatar == null) {
			throw new Failure(2, "avatar " + aid(e, otherwise) + " is not loaded");
		}
		return avatar;
	}

	private static int number(String text) throws Failure {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException ex) {
			throw new Failure(5, "not a number: " + text);
		}
	}

	private static Element parse(String xml) throws Failure {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception ex) {
			throw new Failure(5, "malformed XML: " + ex.getMessage());
		}
	}

	/** The element's own text, without that of its children: a command's type, an event's name. */
	private static String text(Element e) {
		final StringBuilder text = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	private static String childText(Element e, String tag) throws Failure {
		final List<Element> found = children(e, tag);
		if (found.isEmpty()) {
			throw new Failure(5, "missing <" + tag + ">");
		}
		return found.get(0).getTextContent();
	}

	private static List<Element> children(Element e) {
		return children(e, null);
	}

	private static List<Element> children(Element e, String tag) {
		final List<Element> found = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
				found.add((Element) n);
			}
		}
		return found;
	}

	private static List<Element> descendants(Element e) {
		final List<Element> found = new ArrayList<>();
		for (Element child : children(e)) {
			found.add(child);
			found.addAll(descendants(child));
		}
		return found;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
