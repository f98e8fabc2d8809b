/*
 * Builds one cai_command element inside a shared DOM document. The constructor appends the element
 * to a parent and writes the command type as its text, and setters then add or update attributes
 * and child elements. Most child elements are created on the first call to their setter, appended
 * once and kept in a field, so later calls overwrite that same child instead of adding another.
 * Every setEventTo... method goes through the private setEvent, which rebuilds the single event
 * child from a name and a list of string parameters. getDoc and getRoot expose the document and
 * root so callers can add their own elements.
 */
package de.dfki.charactor.v4235;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CaiCommand {
	private final Document doc;
	private final Element cai_command;
	/**
	 * Cached child elements stay null until their setter first runs. The null check in each setter
	 * keeps at most one of each under the root, placed in order of first use.
	 */
	private Element event, callback;
	private Element camera, bg_col, bg_file, acc_id, eyes, speak_text, name, aid;
	
	/**
	 * Creating the command attaches it at once, because the element is appended to parent;
	 * commands therefore appear in the request in construction order. The type text goes in first,
	 * so children added later follow it, e.g.
	 * <cai_command>RenderXML<event>...</event></cai_command>.
	 */
	protected CaiCommand(String type, Document doc, Element parent) {
		this.doc = doc;
		this.cai_command = doc.createElement("cai_command");
		cai_command.setTextContent(type);
		parent.appendChild(cai_command);
	}
	
	public Document getDoc() {
		return doc;
	}
	
	public Element getRoot() {
		return cai_command;
	}
	
	/**
	 * Unlike the cached setters, every call appends a fresh element. Two calls with the same name
	 * give two siblings, and the caller fills the returned element.
	 */
	public Element newElement(String name) {
		Element element = doc.createElement(name);
		
		cai_command.appendChild(element);
		
		return element;
	}
	
	/**
	 * A null id removes the attribute instead of writing it, so passing null clears an id set
	 * earlier.
	 */
	public void setId(String id) {
		if (id==null) {
			cai_command.removeAttribute("id");
		} else {
			cai_command.setAttribute("id", id);
		}
	}
	
	/**
	 * Here -1 means unset and removes the aid attribute. Any other value, including other
	 * negatives, is written as decimal text; e.g. 2 gives aid="2".
	 */
	public void setAid(int aid) {
		if (aid==-1) {
			cai_command.removeAttribute("aid");
		} else {
			cai_command.setAttribute("aid", Integer.toString(aid));
		}
	}

	/**
	 * Writes the id as an <aid> child element rather than an attribute. Unlike setAid, -1 gets no
	 * special handling and is written as "-1".
	 */
	public void setAidTag(int aid) {
		if (this.aid==null) {
			this.aid = doc.createElement("aid");
			cai_command.appendChild(this.aid);
		}
		this.aid.setTextContent(Integer.toString(aid));
	}
	
	/**
	 * Always writes the attribute, as "1" or "0", so false is sent explicitly rather than by
	 * leaving the attribute out.
	 */
	public void setNoResponse(boolean noResponse) {
		cai_command.setAttribute("no_response", noResponse ? "1" : "0");
	}
	
	/**
	 * setTextContent replaces all of the root's children with one text node. This overwrites the
	 * type text from the constructor and also removes any child elements appended before the call.
	 */
	public void setText(String text) {
		cai_command.setTextContent(text);
	}
	
	/**
	 * Writes <event>name<event_param>p1</event_param>...</event> on the one cached event element.
	 * The aid attribute is set only when aid is not -1 and is never removed, so an aid from an
	 * earlier call stays when a later call passes -1. E.g. setEventToFadeOut(3, 500) gives <event
	 * aid="3">FadeOut<event_param>500</event_param></event>.
	 */
	private void setEvent(int aid, String name, String... event_params) {
		if (event==null) {
			event = doc.createElement("event");
			cai_command.appendChild(event);
		}
		
		if (aid!=-1) {
			event.setAttribute("aid", Integer.toString(aid));
		}
		
		Node child;
		// Clears the previous name text and params, so switching the event kind leaves no stale
		// parameters behind.
		while (null!=(child=event.getFirstChild())) {
			event.removeChild(child);
		}
		
		event.setTextContent(name);
		
		// Parameters keep their argument order; with none, the event holds only its name.
		for (String event_param : event_params) {
			Element e = doc.createElement("event_param");
			e.setTextContent(event_param);
			event.appendChild(e);
		}
	}

	/**
	 * The whole XML string becomes the text of a single event_param. The DOM escapes it when
	 * serialized, so it is not turned into child elements.
	 */
	public void setEventToXmlCmdRequest(int aid, String xml) {
		setEvent(aid, "XmlCmdRequest", xml);
	}

	/**
	 * Overloads without aid pass -1. This leaves the event's aid attribute as it was, which is
	 * absent on a fresh event.
	 */
	public void setEventToXmlCmdRequest(String xml) {
		setEventToXmlCmdRequest(-1, xml);
	}
	
	public void setEventToXmlScript(int aid, String filename) {
		setEvent(aid, "XmlScript", filename);
	}
	
	public void setEventToXmlScript(String filename) {
		setEventToXmlScript(-1, filename);
	}

	public void setEventToShowAvatar(int aid) {
		setEvent(aid, "ShowAvatar");
	}
	
	public void setEventToShowAvatar() {
		setEventToShowAvatar(-1);
	}

	public void setEventToHideAvatar(int aid) {
		setEvent(aid, "HideAvatar");
	}
	
	public void setEventToHideAvatar() {
		setEventToHideAvatar(-1);
	}
	
	public void setEventToFadeOut(int aid, int time) {
		setEvent(aid, "FadeOut", Integer.toString(time));
	}

	public void setEventToFadeOut(int time) {
		setEventToFadeOut(-1, time);
	}
	
	public void setEventToFadeIn(int aid, int time) {
		setEvent(aid, "FadeIn", Integer.toString(time));
	}

	public void setEventToFadeIn(int time) {
		setEventToFadeIn(-1, time);
	}

	public void setEventToStopSpeaking(int aid) {
		setEvent(aid, "StopSpeaking");
	}

	public void setEventToStopSpeaking() {
		setEventToStopSpeaking(-1);
	}

	/**
	 * Motion params go out in a fixed order: identifier, attack, decay, start, end, speed. The
	 * shorter overloads drop trailing ones, so a value can only be given if all before it are;
	 * e.g. (1, m, 200, 300) gives params [identifier, "200", "300"].
	 */
	public void setEventToMotion(int aid, Motion motion, int attack_time, int decay_time, int start_time, int end_time, double speed) {
		// Speed goes through Double.toString, so 1 becomes "1.0".
		setEvent(aid, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(start_time), Integer.toString(end_time), Double.toString(speed));
	}
	
	public void setEventToMotion(int aid, Motion motion, int attack_time, int decay_time, int start_time, int end_time) {
		setEvent(aid, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(start_time), Integer.toString(end_time));
	}
	
	public void setEventToMotion(int aid, Motion motion, int attack_time, int decay_time, int start_time) {
		setEvent(aid, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(start_time));
	}
	
	public void setEventToMotion(int aid, Motion motion, int attack_time, int decay_time) {
		setEvent(aid, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time));
	}
	
	public void setEventToMotion(int aid, Motion motion, int attack_time) {
		setEvent(aid, "Motion", motion.getIdentifier(), Integer.toString(attack_time));
	}
	
	public void setEventToMotion(int aid, Motion motion) {
		setEvent(aid, "Motion", motion.getIdentifier());
	}
	
	/**
	 * Same parameter order as the aid overloads, with aid fixed at -1.
	 */
	public void setEventToMotion(Motion motion, int attack_time, int decay_time, int start_time, int end_time, double speed) {
		setEvent(-1, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(start_time), Integer.toString(end_time), Double.toString(speed));
	}
	
	public void setEventToMotion(Motion motion, int attack_time, int decay_time, int start_time, int end_time) {
		setEvent(-1, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(start_time), Integer.toString(end_time));
	}
	
	public void setEventToMotion(Motion motion, int attack_time, int decay_time, int start_time) {
		setEvent(-1, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(start_time));
	}
	
	public void setEventToMotion(Motion motion, int attack_time, int decay_time) {
		setEvent(-1, "Motion", motion.getIdentifier(), Integer.toString(attack_time), Integer.toString(decay_time));
	}
	
	public void setEventToMotion(Motion motion, int attack_time) {
		setEvent(-1, "Motion", motion.getIdentifier(), Integer.toString(attack_time));
	}
	
	public void setEventToMotion(Motion motion) {
		setEvent(-1, "Motion", motion.getIdentifier());
	}

	/**
	 * Emotion also takes a Motion value. Its params are identifier, scale, attack, decay and
	 * duration, trimmed from the end in the shorter overloads. Scale goes through Double.toString,
	 * e.g. 0.5 gives "0.5" and 1 gives "1.0".
	 */
	public void setEventToEmotion(int aid, Motion emotion, double scale, int attack_time, int decay_time, int duration) {
		setEvent(aid, "Emotion", emotion.getIdentifier(), Double.toString(scale), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(duration));
	}

	public void setEventToEmotion(int aid, Motion emotion, double scale, int attack_time, int decay_time) {
		setEvent(aid, "Emotion", emotion.getIdentifier(), Double.toString(scale), Integer.toString(attack_time), Integer.toString(decay_time));
	}
	
	public void setEventToEmotion(int aid, Motion emotion, double scale, int attack_time) {
		setEvent(aid, "Emotion", emotion.getIdentifier(), Double.toString(scale), Integer.toString(attack_time));
	}
	
	public void setEventToEmotion(int aid, Motion emotion, double scale) {
		setEvent(aid, "Emotion", emotion.getIdentifier(), Double.toString(scale));
	}
	
	public void setEventToEmotion(int aid, Motion emotion) {
		setEvent(aid, "Emotion", emotion.getIdentifier());
	}
	
	public void setEventToEmotion(Motion emotion, double scale, int attack_time, int decay_time, int duration) {
		setEvent(-1, "Emotion", emotion.getIdentifier(), Double.toString(scale), Integer.toString(attack_time), Integer.toString(decay_time), Integer.toString(duration));
	}

	public void setEventToEmotion(Motion emotion, double scale, int attack_time, int decay_time) {
		setEvent(-1, "Emotion", emotion.getIdentifier(), Double.toString(scale), Integer.toString(attack_time), Integer.toString(decay_time));
	}
	
	public void setEventToEmotion(Motion emotion, double scale, int attack_time) {
		setEvent(-1, "Emotion", emotion.getIdentifier(), Double.toString(scale), Integer.toString(attack_time));
	}
	
	public void setEventToEmotion(Motion emotion, double scale) {
		setEvent(-1, "Emotion", emotion.getIdentifier(), Double.toString(scale));
	}
	
	public void setEventToEmotion(Motion emotion) {
		setEvent(-1, "Emotion", emotion.getIdentifier());
	}
	
	/**
	 * Params are the camera identifier, then the optional interpolation time. E.g. UPPERBODY with
	 * 500 gives "Camera_Upperbody" and "500".
	 */
	public void setEventToCamera(int aid, Camera camera, int interpolation_time) {
		setEvent(aid, "Camera", camera.getIdentifier(), Integer.toString(interpolation_time));
	}

	public void setEventToCamera(int aid, Camera camera) {
		setEvent(aid, "Camera", camera.getIdentifier());
	}

	public void setEventToCamera(Camera camera, int interpolation_time) {
		setEvent(-1, "Camera", camera.getIdentifier(), Integer.toString(interpolation_time));
	}

	public void setEventToCamera(Camera camera) {
		setEvent(-1, "Camera", camera.getIdentifier());
	}
	
	public void setEventToSetBackgroundColor(int aid, String bg_color) {
		setEvent(aid, "SetBackgroundColor", bg_color);
	}
	
	public void setEventToSetBackgroundColor(String bg_color) {
		setEvent(-1, "SetBackgroundColor", bg_color);
	}
	
	/**
	 * The aspect ratio follows the file name as Double.toString text, e.g. 1.5 gives "1.5".
	 */
	public void setEventToSetBackgroundImage(int aid, String image_file, double aspect_ratio) {
		setEvent(aid, "SetBackgroundImage", image_file, Double.toString(aspect_ratio));
	}
	
	public void setEventToSetBackgroundImage(String image_file, double aspect_ratio) {
		setEvent(-1, "SetBackgroundImage", image_file, Double.toString(aspect_ratio));
	}
	
	public void setEventToHideBackgroundImage(int aid) {
		setEvent(aid, "HideBackgroundImage");
	}
	
	public void setEventToHideBackgroundImage() {
		setEvent(-1, "HideBackgroundImage");
	}
	
	public void setEventToPlaySound(int aid, String sound_file) {
		setEvent(aid, "PlaySound", sound_file);
	}
	
	public void setEventToPlaySound(String sound_file) {
		setEvent(-1, "PlaySound", sound_file);
	}
	
	@Deprecated
	public void StartSocketServer(int socket_port) {
		setEvent(-1, "StartSocketServer", Integer.toString(socket_port));
	}
	
	/**
	 * Writes a <camera> child, separate from the Camera event. Unlike setEvent, -1 removes an
	 * earlier aid attribute here, and attack is always written.
	 */
	public void setCamera(int aid, Camera camera, int attack) {
		if (this.camera==null) {
			this.camera = doc.createElement("camera");
			cai_command.appendChild(this.camera);
		}
		if (aid!=-1) {
			this.camera.setAttribute("aid", Integer.toString(aid));
		} else {
			this.camera.removeAttribute("aid");
		}
		this.camera.setAttribute("attack", Integer.toString(attack));
		this.camera.setTextContent(camera.getIdentifier());
	}
	
	public void setBgCol(String bgcolor) {
		if (bg_col==null) {
			bg_col = doc.createElement("bg_col");
			cai_command.appendChild(bg_col);
		}

		bg_col.setTextContent(bgcolor);
	}
	 
	/**
	 * Show and hide share one bg_file element, so the last call wins. hideBgFile does not remove
	 * the ratio attribute left by an earlier show.
	 */
	public void showBgFile(String filename, double ratio) {
		if (bg_file==null) {
			bg_file = doc.createElement("bg_file");
			cai_command.appendChild(bg_file);
		}

		bg_file.setTextContent(filename);
		bg_file.setAttribute("mode", "show");
		bg_file.setAttribute("ratio", Double.toString(ratio));
	}

	public void hideBgFile(String filename) {
		if (bg_file==null) {
			bg_file = doc.createElement("bg_file");
			cai_command.appendChild(bg_file);
		}
		
		bg_file.setTextContent(filename);
		bg_file.setAttribute("mode", "hide");
	}

	/**
	 * The mode is the lower-cased string form of visibility. The aid handling matches setCamera,
	 * where -1 removes the attribute.
	 */
	public void setAccessory(int aid, String idOrType, AccessoryVisibility visibility) {
		if (acc_id==null) {
			acc_id = doc.createElement("acc_id");
			cai_command.appendChild(acc_id);
		}

		if (aid!=-1) {
			acc_id.setAttribute("aid", Integer.toString(aid));
		} else {
			acc_id.removeAttribute("aid");
		}
		acc_id.setAttribute("mode", visibility.toString().toLowerCase());
		acc_id.setTextContent(idOrType);
	}
	
	/**
	 * All six settings are written on every call. Booleans become "on"/"off" and limits and delays
	 * become decimal text; e.g. blink true with 1000 and 4000 gives blink="on"
	 * blink_min_delay="1000" blink_max_delay="4000".
	 */
	public void setEyes(int aid, boolean lookAt, int lookAtXLimit, int lookAtYLimit, boolean blink, int blinkMinDelay, int blinkMaxDelay) {
		if (eyes==null) {
			eyes = doc.createElement("eyes");
			cai_command.appendChild(eyes);
		}
		
		if (aid!=-1) {
			eyes.setAttribute("aid", Integer.toString(aid));
		} else {
			eyes.removeAttribute("aid");
		}
		
		eyes.setAttribute("look_at", lookAt ? "on" : "off");
		eyes.setAttribute("look_at_x_limit", Integer.toString(lookAtXLimit));
		eyes.setAttribute("look_at_y_limit", Integer.toString(lookAtYLimit));
		eyes.setAttribute("blink", blink ? "on" : "off");
		eyes.setAttribute("blink_min_delay", Integer.toString(blinkMinDelay));
		eyes.setAttribute("blink_max_delay", Integer.toString(blinkMaxDelay));
	}
	
	/**
	 * Not cached: each call builds a new AnimationTrack over this command's document and root
	 * element.
	 */
	public AnimationTrack addAnimationTrack() {
		return new AnimationTrack(doc, cai_command);
	}
	
	/**
	 * As in setEvent, aid is only ever added and never removed, so passing -1 keeps an earlier
	 * value.
	 */
	public void setSpeakText(int aid, String text) {
		if (speak_text==null) {
			speak_text = doc.createElement("speak_text");
			cai_command.appendChild(speak_text);
		}
		
		if (aid!=-1) {
			speak_text.setAttribute("aid", Integer.toString(aid));
		}
		speak_text.setTextContent(text);
	}

	/**
	 * The argument becomes the text of a <name> child, and repeat calls overwrite it.
	 */
	public void setName(String filename) {
		if (name==null) {
			name = doc.createElement("name");
			cai_command.appendChild(name);
		}

		name.setTextContent(filename);
	}
}
