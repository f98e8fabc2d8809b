package de.dfki.charactor.v4235;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents an animation track of a timeline
 */
public class AnimationTrack {

    private final Element animation_track;
    private final Document doc;
    private boolean forceChannels = false;
    /**
     * A value of -1 means no channel factors have been sent yet, so the first joint movement
     * always sends its channel setup.
     */
    private double motionChannel = -1;
    private double jointChannel = -1;
    /**
     * The avatar and joint that the cached factors were sent for.
     */
    private int channelAid = -1;
    private String channelJoint;

    protected AnimationTrack(Document doc, Element parent) {
        this.doc = doc;
        animation_track = doc.createElement("animation_track");
        parent.appendChild(animation_track);
    }

    public void setForceChannels(boolean forceChannels) {
        this.forceChannels = forceChannels;
    }

    /**
     * Adds an event element whose text is name, followed by one event_param child per parameter,
     * each holding toString(). A null parameter throws.
     */
    private void addEvent(int aid, String name, Object... event_params) {
        Element event = doc.createElement("event");
        animation_track.appendChild(event);

        if (aid != -1) {
            event.setAttribute("aid", Integer.toString(aid));
        }

        // erase current contents
        Node child;
        // The event was just created, so this loop only clears content left by a previous text
        // set.
        while (null != (child = event.getFirstChild())) {
            event.removeChild(child);
        }
        // setTextContent replaces all children, so the name has to be set before the event_param
        // children are appended.
        event.setTextContent(name);
        for (Object event_param : event_params) {
            Element e = doc.createElement("event_param");
            e.setTextContent(event_param.toString());
            event.appendChild(e);
        }

    }

    /**
     * This function creates a new event element. The parameters are added as
     * cdata
     */
    private void addEventRaw(int aid, String name, Object... event_params) {
        Element event = doc.createElement("event");
        animation_track.appendChild(event);

        if (aid != -1) {
            event.setAttribute("aid", Integer.toString(aid));
        }

        // erase current contents
        Node child;
        while (null != (child = event.getFirstChild())) {
            event.removeChild(child);
        }
        event.setTextContent(name);
        for (Object event_param : event_params) {
            Element e = doc.createElement("event_param");
            e.appendChild(doc.createCDATASection(event_param.toString()));
            event.appendChild(e);
        }
    }

    /**
     * Allows to send direct xml commands to Charactor. Xml commands can also be
     * requested using the wmv-Documentation available in Charactor.
     *
     * @param aid Avatar id or -1
     * @param xml XML code for xml_request
     * @see Documentation about WMV file format for more details
     */
    public void addXmlCmdRequest(int aid, String xml) {
        addEvent(aid, "XmlCmdRequest", xml);
    }

    /**
     * Allows to send direct xml commands to Charactor. Xml commands can also be
     * requested using the wmv-Documentation available in Charactor.The event is
     * sent by default
     *
     * @param xml XML code for xml_request
     * @see Documentation about WMV file format for more details
     */
    public void addXmlCmdRequest(String xml) {
        addXmlCmdRequest(-1, xml);
    }

    /**
     *
     * Executes an Xml-Script file for a given avatar.
     *
     * @param aid Avatar id or -1
     * @param filename Filename of xml file.
     */
    public void addXmlScript(int aid, String filename) {
        addEvent(aid, "XmlScript", filename);
    }

    /**
     *
     * Executes an Xml-Script file for a default avatar.
     *
     * @param filename Filename of xml file.
     */
    public void addXmlScript(String filename) {
        addXmlScript(-1, filename);
    }

    /**
     * Show an avatar if it is currently hidden.
     *
     * @param aid Avatar id or -1
     */
    public void addShowAvatar(int aid) {
        addEvent(aid, "ShowAvatar");
    }

    /**
     * Show default avatar if it is currently hidden.
     */
    public void addShowAvatar() {
        addShowAvatar(-1);
    }

    /**
     * Make an avatar sit.
     *
     * @param aid Avatar id or -1
     */
    public void addSittingStart(int aid) {
        addEvent(aid, "SittingStart");
    }

    /**
     * Make an avatar stand up.
     *
     * @param aid Avatar id or -1
     */
    public void addStandingStart(int aid) {
        addEvent(aid, "StandingStart");
    }

    /**
     * Hide a currently visible avatar.
     *
     * @param aid Avatar id or -1
     */
    public void addHideAvatar(int aid) {
        addEvent(aid, "HideAvatar");
    }

    /**
     * Hide default avatar if it is visible.
     */
    public void addHideAvatar() {
        addHideAvatar(-1);
    }

    /**
     * Fades a currently visible avatar's selection to transparent.
     *
     * @param aid Avatar id or -1
     * @param time Time in milliseconds the transition should take.
     */
    public void addFadeOut(int aid, int time) {
        addEvent(aid, "FadeOut", Integer.toString(time));
    }

    /**
     * Fades default avatar's selection to transparent.
     *
     * @param time Time in milliseconds the transition should take.
     */
    public void addFadeOut(int time) {
        addFadeOut(-1, time);
    }

    /**
     * Fades a currently visible avatar in.
     *
     * @param aid Avatar ID or -1
     * @param time Time in milliseconds the transition should take.
     */
    public void addFadeIn(int aid, int time) {
        addEvent(aid, "FadeIn", Integer.toString(time));
    }

    /**
     * Fades the currently visible default avatar in.
     *
     * @param time Time in milliseconds the transition should take.
     */
    public void addFadeIn(int time) {
        addFadeIn(-1, time);
    }

    /**
     * Stops the currently playing avatar's voice.
     *
     * @param aid Avatar ID or -1
     */
    public void addStopSpeaking(int aid) {
        addEvent(aid, "StopSpeaking");
    }

    /**
     * Stops the currently playing default avatar's voice.
     */
    public void addStopSpeaking() {
        addStopSpeaking(-1);
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the time period.
     *
     * @param aid Avatar ID or -1
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     * @param start_time Start time
     * @param end_time End time
     * @param speed Play speed
     */
    public void addMotion(int aid, Motion motion, int attack_time, int decay_time, int start_time, int end_time, double speed) {
        addEvent(aid, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(start_time),
                Integer.toString(end_time),
                Double.toString(speed));
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the time period.
     *
     * @param aid Avatar ID or -1
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     * @param start_time Start time
     * @param end_time End time
     */
    public void addMotion(int aid, Motion motion, int attack_time, int decay_time, int start_time, int end_time) {
        addEvent(aid, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(start_time),
                Integer.toString(end_time)
        );
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the time period.
     *
     * @param aid Avatar ID or -1
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     * @param start_time Start time
     */
    public void addMotion(int aid, Motion motion, int attack_time, int decay_time, int start_time) {
        addEvent(aid, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(start_time)
        );
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the time period.
     *
     * @param aid Avatar ID or -1
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     */
    public void addMotion(int aid, Motion motion, int attack_time, int decay_time) {
        addEvent(aid, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time));
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the time period.
     *
     * @param aid Avatar ID or -1
     * @param motion Motion to add
     * @param attack_time Attack time
     */
    public void addMotion(int aid, Motion motion, int attack_time) {
        addEvent(aid, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time));
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the default time period.
     *
     * @param aid Avatar ID or -1
     * @param motion Motion to add
     */
    public void addMotion(int aid, Motion motion) {
        addEvent(aid, "Motion", motion.getIdentifier());
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the time period.
     *
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     * @param start_time Start time
     * @param end_time End time
     * @param speed Play speed
     */
    public void addMotion(Motion motion, int attack_time, int decay_time, int start_time, int end_time, double speed) {
        addEvent(-1, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(start_time),
                Integer.toString(end_time),
                Double.toString(speed));
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the default time period.
     *
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     * @param start_time Start time
     * @param end_time End time
     */
    public void addMotion(Motion motion, int attack_time, int decay_time, int start_time, int end_time) {
        addEvent(-1, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(start_time),
                Integer.toString(end_time)
        );
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the default time period.
     *
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     * @param start_time Start time
     */
    public void addMotion(Motion motion, int attack_time, int decay_time, int start_time) {
        addEvent(-1, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(start_time)
        );
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the default time period.
     *
     * @param motion Motion to add
     * @param attack_time Attack time
     * @param decay_time Dacay time
     */
    public void addMotion(Motion motion, int attack_time, int decay_time) {
        addEvent(-1, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time),
                Integer.toString(decay_time));
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the default time period.
     *
     * @param motion Motion to add
     * @param attack_time Attack time
     */
    public void addMotion(Motion motion, int attack_time) {
        addEvent(-1, "Motion", motion.getIdentifier(),
                Integer.toString(attack_time));
    }

    /**
     * Adds a motion (animation) on a track of the timeline to be executed
     * during the default time period.
     *
     * @param motion Motion to add
     */
    public void addMotion(Motion motion) {
        addEvent(-1, "Motion", motion.getIdentifier());
    }

    /**
     * Adds an 'Emotion'
     *
     * @param aid Avatar ID or -1
     * @param emotion Emotion to add
     * @param scale Scale value
     * @param attack_time Attack time
     * @param decay_time Decay time
     * @param duration Duration time
     * @see Documentation about emotions for more details
     */
    public void addEmotion(int aid, Motion emotion, double scale, int attack_time, int decay_time, int duration) {
        addEvent(aid, "Emotion", emotion.getIdentifier(),
                Double.toString(scale),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(duration)
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param aid Avatar ID or -1
     * @param emotion Emotion to add
     * @param scale Scale value
     * @param attack_time Attack time
     * @param decay_time Decay time
     * @see Documentation about emotions for more details
     */
    public void addEmotion(int aid, Motion emotion, double scale, int attack_time, int decay_time) {
        addEvent(aid, "Emotion", emotion.getIdentifier(),
                Double.toString(scale),
                Integer.toString(attack_time),
                Integer.toString(decay_time)
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param aid Avatar ID or -1
     * @param emotion Emotion to add
     * @param scale Scale value
     * @param attack_time Attack time
     * @see Documentation about emotions for more details
     */
    public void addEmotion(int aid, Motion emotion, double scale, int attack_time) {
        addEvent(aid, "Emotion", emotion.getIdentifier(),
                Double.toString(scale),
                Integer.toString(attack_time)
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param aid Avatar ID or -1
     * @param emotion Emotion to add
     * @param scale Scale value
     * @see Documentation about emotions for more details
     */
    public void addEmotion(int aid, Motion emotion, double scale) {
        addEvent(aid, "Emotion", emotion.getIdentifier(),
                Double.toString(scale)
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param aid Avatar ID or -1
     * @param emotion Emotion to add
     * @see Documentation about emotions for more details
     */
    public void addEmotion(int aid, Motion emotion) {
        addEvent(aid, "Emotion", emotion.getIdentifier()
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param emotion Emotion to add
     * @param scale Scale value
     * @param attack_time Attack time
     * @param decay_time Decay time
     * @param duration Duration time
     * @see Documentation about emotions for more details
     */
    public void addEmotion(Motion emotion, double scale, int attack_time, int decay_time, int duration) {
        addEvent(-1, "Emotion", emotion.getIdentifier(),
                Double.toString(scale),
                Integer.toString(attack_time),
                Integer.toString(decay_time),
                Integer.toString(duration)
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param emotion Emotion to add
     * @param scale Scale value
     * @param attack_time Attack time
     * @param decay_time Decay time
     * @see Documentation about emotions for more details
     */
    public void addEmotion(Motion emotion, double scale, int attack_time, int decay_time) {
        addEvent(-1, "Emotion", emotion.getIdentifier(),
                Double.toString(scale),
                Integer.toString(attack_time),
                Integer.toString(decay_time)
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param emotion Emotion to add
     * @param scale Scale value
     * @param attack_time Attack time
     * @see Documentation about emotions for more details
     */
    public void addEmotion(Motion emotion, double scale, int attack_time) {
        addEvent(-1, "Emotion", emotion.getIdentifier(),
                Double.toString(scale),
                Integer.toString(attack_time)
        );
    }

    /**
     * Adds an 'Emotion
     *
     * @param emotion Emotion to add
     * @param scale Scale value
     * @see Documentation about emotions for more details
     */
    public void addEmotion(Motion emotion, double scale) {
        addEvent(-1, "Emotion", emotion.getIdentifier(),
                Double.toString(scale)
        );
    }

    /**
     * Adds an 'Emotion'
     *
     * @param emotion Emotion to add
     * @see Documentation about emotions for more details
     */
    public void addEmotion(Motion emotion) {
        addEvent(-1, "Emotion", emotion.getIdentifier());
    }

    /**
     * Set a current predefined camera position .
     *
     * @param aid Avatar ID or -1
     * @param camera Camera
     * @param interpolation_time Time in milliseconds to reach camera position.
     */
    public void addCamera(int aid, Camera camera, int interpolation_time) {
        addEvent(aid, "Camera", camera.getIdentifier(), Integer.toString(interpolation_time));
    }

    /**
     * Set a current predefined camera position.
     *
     * @param aid Avatar ID or -1
     * @param camera Camera
     */
    public void addCamera(int aid, Camera camera) {
        addEvent(aid, "Camera", camera.getIdentifier());
    }

    /**
     * Set a current predefined camera position for default avatar.
     *
     * @param camera Camera
     * @param interpolation_time Time in milliseconds to reach camera position.
     */
    public void addCamera(Camera camera, int interpolation_time) {
        addEvent(-1, "Camera", camera.getIdentifier(), Integer.toString(interpolation_time));
    }

    /**
     * Set a current predefined camera position for default avatar.
     *
     * @param camera Camera
     */
    public void addCamera(Camera camera) {
        addEvent(-1, "Camera", camera.getIdentifier());
    }

    /**
     * @param aid Avatar ID or -1
     * @param bg_color Background color in form '0xAARRGGBB' e.g. '0xFFFF0000'
     * is pure red.
     */
    public void addSetBackgroundColor(int aid, String bg_color) {
        addEvent(aid, "SetBackgroundColor", bg_color);
    }

    /**
     * @param bg_color Background color in form '0xAARRGGBB' e.g. '0xFFFF0000'
     * is pure red.
     */
    public void addSetBackgroundColor(String bg_color) {
        addEvent(-1, "SetBackgroundColor", bg_color);
    }

    /**
     * @param aid Avatar ID or -1
     * @param image_file Filname of background image.
     * @param aspect_ratio Aspectratio of Background.
     */
    public void addSetBackgroundImage(int aid, String image_file, double aspect_ratio) {
        addEvent(aid, "SetBackgroundImage", image_file, Double.toString(aspect_ratio));
    }

    /**
     * @param image_file Filname of background image.
     * @param aspect_ratio Aspectratio of Background.
     */
    public void addSetBackgroundImage(String image_file, double aspect_ratio) {
        addEvent(-1, "SetBackgroundImage", image_file, Double.toString(aspect_ratio));
    }

    /**
     * Hide background image.
     *
     * @param aid Avatar ID or -1
     */
    public void addHideBackgroundImage(int aid) {
        addEvent(aid, "HideBackgroundImage");
    }

    /**
     * Hide background image.
     */
    public void addHideBackgroundImage() {
        addEvent(-1, "HideBackgroundImage");
    }

    /**
     * Play a sound file.
     *
     * @param aid Avatar ID or -1
     * @param sound_file Filename of sound file.
     */
    public void addPlaySound(int aid, String sound_file) {
        addEvent(aid, "PlaySound", sound_file);
    }

    /**
     * Play a sound file.
     *
     * @param sound_file Filename of sound file.
     */
    public void addPlaySound(String sound_file) {
        addEvent(-1, "PlaySound", sound_file);
    }

    @Deprecated
    public void StartSocketServer(int socket_port) {
        addEvent(-1, "StartSocketServer", Integer.toString(socket_port));
    }

    @Deprecated
    public void addCallback() {
    }

    public void addBgCol(String bgcolor) {
        Element bg_col = doc.createElement("bg_col");
        animation_track.appendChild(bg_col);
        bg_col.setTextContent(bgcolor);
    }

    public void showBgFile(String filename, double ratio) {
        Element bg_file = doc.createElement("bg_file");
        animation_track.appendChild(bg_file);
        bg_file.setTextContent(filename);
        bg_file.setAttribute("mode", "show");
        bg_file.setAttribute("ratio", Double.toString(ratio));
    }

    public void hideBackgroundImage() {
        Element bg_file = doc.createElement("bg_file");
        animation_track.appendChild(bg_file);
        bg_file.setAttribute("mode", "hide");
    }

    public void addAccessory(int aid, String idOrType, AccessoryVisibility visibility) {
        Element acc_id = doc.createElement("acc_id");
        animation_track.appendChild(acc_id);
        if (aid != -1) {
            acc_id.setAttribute("aid", Integer.toString(aid));
        } else {
            // The element is new, so this removal leaves it unchanged.
            acc_id.removeAttribute("aid");
        }
        // The mode is the enum name in lower case, for example SHOW gives "show".
        acc_id.setAttribute("mode", visibility.toString().toLowerCase());
        acc_id.setTextContent(idOrType);
    }

    public void addEyes(int aid, boolean lookAt, int lookAtXLimit, int lookAtYLimit, boolean blink, int blinkMinDelay, int blinkMaxDelay) {
        Element eyes = doc.createElement("eyes");
        animation_track.appendChild(eyes);
        if (aid != -1) {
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

    public void addSpeakText(int aid, String text) {
        Element speak_text = doc.createElement("speak_text");
        animation_track.appendChild(speak_text);
        speak_text.setTextContent(text);
        if (aid != -1) {
            speak_text.setAttribute("aid", Integer.toString(aid));
        }
    }

    public void addSpeakFile(int aid, String filename, int start, int duration) {
        Element element = doc.createElement("speak_file");
        animation_track.appendChild(element);
        if (aid != -1) {
            element.setAttribute("aid", Integer.toString(aid));
        }
        element.setAttribute("start", Integer.toString(start));
        element.setAttribute("duration", Integer.toString(duration));
        element.setTextContent(filename);
    }

    public void addPlaySnd(String filename, int start, int duration) {
        Element element = doc.createElement("snd_file");
        animation_track.appendChild(element);
        element.setAttribute("start", Integer.toString(start));
        element.setAttribute("duration", Integer.toString(duration));
        element.setTextContent(filename);
    }

    public void addVoice(int aid, String voice, String model) {
        Element element = doc.createElement("voice");
        animation_track.appendChild(element);
        if (aid != -1) {
            element.setAttribute("aid", Integer.toString(aid));
        }
        if (model != null) {
            element.setAttribute("model", model);
        }
        element.setTextContent(voice);
    }

    public void walkTo(int aid, int x, int z, int orientX, int orientZ) {
        Element element = doc.createElement("walk_to");
        animation_track.appendChild(element);
        if (aid != -1) {
            element.setAttribute("aid", Integer.toString(aid));
        }
        element.setAttribute("x", Integer.toString(x));
        element.setAttribute("z", Integer.toString(z));
        element.setAttribute("orient_x", Integer.toString(orientX));
        element.setAttribute("orient_z", Integer.toString(orientZ));
    }

    public void walkTo(int aid, int x, int z) {
        // Defaults the orientation to (0, 1).
        walkTo(aid, x, z, 0, 1);
    }

    /**
     * Writes a walk_to element without x and z, so only the orientation is given.
     */
    public void orientTo(int aid, int orientX, int orientZ) {
        Element element = doc.createElement("walk_to");
        animation_track.appendChild(element);
        if (aid != -1) {
            element.setAttribute("aid", Integer.toString(aid));
        }
        element.setAttribute("orient_x", Integer.toString(orientX));
        element.setAttribute("orient_z", Integer.toString(orientZ));
    }

    public void morph(int aid, float scale, int duration, Morph morph) {
        Element element = doc.createElement("morph");
        animation_track.appendChild(element);
        if (aid != -1) {
            element.setAttribute("aid", Integer.toString(aid));
        }
        element.setAttribute("scale", Float.toString(scale));
        // The attack is always fixed at 250.
        element.setAttribute("attack", "250");
        element.setAttribute("duration", Integer.toString(duration));
        element.setTextContent(morph.getIdentifier());
    }

    /**
     *
     * Pauses the timeline: Creates a new information in the file format which
     * instructs the program to wait before running the next instructions for a
     * given time.
     *
     *
     * @param sleep length of the pause (in milliseconds)
     *
     */
    public void addPause(int sleep) {
        Element element = doc.createElement("pause");
        animation_track.appendChild(element);
        element.setTextContent(Integer.toString(sleep));
    }

    public void addMotionDirect(int aid, Motion motion) {
        Element element = doc.createElement("motion");
        animation_track.appendChild(element);
        if (aid != -1) {
            element.setAttribute("aid", Integer.toString(aid));
        }
        element.setTextContent(motion.getIdentifier());
    }

    public void addEmotionDirect(int aid, Motion motion) {
        Element element = doc.createElement("emotion");
        animation_track.appendChild(element);
        if (aid != -1) {
            element.setAttribute("aid", Integer.toString(aid));
        }
        element.setTextContent(motion.getIdentifier());
    }

    public void addLookAtPosition(int aid, double x, double y, double z, int speed) {
        // The two empty strings are written as empty event_param elements to keep speed at the
        // sixth parameter position.
        this.addEvent(aid, "LookAtPoint", x, y, z, "", "", speed);
    }

    public void addLookAtCamera(int aid, boolean val){
        if(val){
            // Turning it on sends 10, 20, 250; turning it off sends 0, 0, 250. Only the first two
            // values differ between the two cases.
            this.addEvent(aid, "LookAtCamera", 10, 20, 250);
        }else {
            this.addEvent(aid, "LookAtCamera", 0, 0, 250);
        }
    }

    public void addJointMovement(int aid, String joint, double x, double y, double z, int interpolationTime){
        // Uses factor 1.0 for both the motion channel and the joint channel.
        this.addJointMovement(aid, joint, x, y, z, interpolationTime, 1.0, 1.0);
    }

    public void addJointReset(int aid, String joint, int interpolationTime){
        // Zero angles with a joint factor of 0.0 leave the joint to the motion channel alone.
        this.addJointMovement(aid, joint, 0, 0, 0, interpolationTime, 1.0, 0.0);
    }

    public void addJointMovement(int aid, String joint, double x, double y, double z, int interpolationTime, double motionChannel, double jointChannel){
        // channel setup is only sent when the avatar, the joint or the factors change or when forced
        if(this.forceChannels || aid != this.channelAid || !joint.equals(this.channelJoint) || motionChannel != this.motionChannel || jointChannel != this.jointChannel){
            // The joint name is concatenated into the XML without escaping, and CDATA keeps it
            // unescaped.
            this.addEventRaw(aid, "AddAnimationChannelXML",
                "<cai_command>AddAnimationChannelXML"+
                    "<channel>JOINT_ORIENTATION_EULER"+
                        "<joint>"+joint+"</joint>"+
                    "</channel>"+
                "</cai_command>");

            this.addEventRaw(aid, "SetAnimationChannelFactorXML",
                "<cai_command>SetAnimationChannelFactorXML"+
                    "<interpolation>"+interpolationTime+"</interpolation>"+
                    "<channel>MOTION_CHANNEL"+
                        "<joint factor=\""+motionChannel+"\">"+joint+"</joint>"+
                    "</channel>"+
                    "<channel>JOINT_ORIENTATION_EULER"+
                        "<joint factor=\""+jointChannel+"\">"+joint+"</joint>"+
                    "</channel>"+
                "</cai_command>");
            // The factors are cached only after both setup events have been added.
            this.jointChannel = jointChannel;
            this.motionChannel = motionChannel;
            this.channelAid = aid;
            this.channelJoint = joint;
        }

        this.addEventRaw(aid, "SetAnimationChannelValuesXML",
            "<cai_command>SetAnimationChannelValuesXML"+
                "<interpolation>"+interpolationTime+"</interpolation>"+
                "<channel>JOINT_ORIENTATION_EULER"+
                    "<joint orientation_x=\""+x+"\" orientation_y=\""+y+"\" orientation_z=\""+z+"\">"+joint+"</joint>"+
                "</channel>"+
            "</cai_command>");
    }
}
