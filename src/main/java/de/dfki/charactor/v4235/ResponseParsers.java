/*
 * Groups parsers for specific server replies. Each one extends SimpleResponseParser and overrides
 * analyseReply, which callback runs once the XML text is parsed into document. Every override
 * calls super first so status is known, then reads its own elements, mostly only when isSuccess
 * holds. Results are kept in fields and read through getters once waitForCallback or
 * readSynchronousResponse has returned. Constructors are protected, so only this package or
 * subclasses create these parsers.
 */
package de.dfki.charactor.v4235;

import java.io.IOException;
import java.util.ArrayList;

import math.geom3d.Vector3D;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ResponseParsers {

    public static class LoadAvatar extends SimpleResponseParser {

        /**
         * Stays -1 until analyseReply has read the aid element.
         */
        private int aid = -1;

        protected LoadAvatar(CharactorProtocol cp) {
            super(cp);
        }

        /*
         * <response status="SUCCESS"> <aid>1</aid> </response>
         */
        @Override
        protected void analyseReply() {
            super.analyseReply();
            if (isSuccess()) {
                aid = readInt("aid");
            }
        }

        public int getAid() {
            return aid;
        }
    }

    public static class GetAvatarStatus extends SimpleResponseParser {

        public enum Stage {

            NOT_LOADED,
            LOADING,
            LOADED;
        }

        public enum Visibility {

            VISIBLE,
            SHOWN,
            HIDDEN;
        }
        private Stage stage;
        private String name;
        private Visibility visibility;

        protected GetAvatarStatus(CharactorProtocol cp) {
            super(cp);
        }

        /*
         * <response status="SUCCESS"> <stage>not loaded</stage> </response>
         *
         * <response status="SUCCESS"> <stage>loading</stage> </response>
         *
         * <response status="SUCCESS"> <stage>loaded</stage> <name>WeibilchGross</name> <visibility>visible</visibility>
         * </response>
         */
        @Override
        protected void analyseReply() {
            super.analyseReply();
            // An error reply has no stage, so all three fields stay null.
            if (!isSuccess()) {
                return;
            }
            // Maps the stage text to the enum by upper-casing it and turning spaces into
            // underscores, so "not loaded" becomes NOT_LOADED; any other text makes valueOf throw
            // IllegalArgumentException.
            stage = Stage.valueOf(readString("stage").toUpperCase().replaceAll(" ", "_"));
            // Name and visibility are read only for a loaded avatar; for other stages both stay
            // null, and toString prints null for them.
            if (stage == Stage.LOADED) {
                name = readString("name");
                visibility = Visibility.valueOf(readString("visibility").toUpperCase());
            }
        }

        public Visibility getVisibility() {
            return visibility;
        }

        public String getName() {
            return name;
        }

        public Stage getStage() {
            return stage;
        }

        @Override
        public String toString() {
            return "Avatar " + name + " stage: " + stage + " visibility: " + visibility;
        }
    }

    /**
     * Reads camera position, look-at point and up vector from the x, y and z attributes of three
     * elements; all three stay null when the status is not SUCCESS.
     */
    public static class GetCamera extends SimpleResponseParser {

        private Vector3D position;
        private Vector3D lookAt;
        private Vector3D upVector;

        protected GetCamera(CharactorProtocol cp) {
            super(cp);
        }

        /*
        <response status="SUCCESS">
          <position x='-0.0600007' y='-0.429998' z='3.83'/>
          <look_at x='-0.0600007' y='-0.429998' z='0.83'/>
          <up_vector x='0' y='1' z='0'/>
        </response>
         */
        @Override
        protected void analyseReply() {
            super.analyseReply();
            if (isSuccess()) {
                position = readVector3d("position");
                lookAt = readVector3d("look_at");
                upVector = readVector3d("up_vector");
            }
        }

        public Vector3D getPosition() {
            return position;
        }

        public Vector3D getLookAt() {
            return lookAt;
        }

        public Vector3D getUpVector() {
            return upVector;
        }
    }

    public static class GetTtsLength extends SimpleResponseParser {

        private int speakLength = -1;

        protected GetTtsLength(CharactorProtocol cp) {
            super(cp);
        }

        /*
         * <response status="SUCCESS"> <speak_length>7500</speak_length> </response>
         */
        @Override
        protected void analyseReply() {
            super.analyseReply();
            if (isSuccess()) {
                speakLength = readInt("speak_length");
            } else {
                // -1 lets callers detect a failed request from the length alone, without checking
                // status.
                speakLength = -1;
            }
        }

        public int getSpeakLength() {
            return speakLength;
        }
    }

    /**
     * Collects the text of every element whose tag name was given at construction, so one class
     * serves several list queries, such as job, animation or background_material replies.
     */
    public static class ListJob extends SimpleResponseParser {

        /**
         * getResult hands out this same list, not a copy.
         */
        private final ArrayList<String> result = new ArrayList<String>();
        private final String tagname;

        protected ListJob(String tagname, CharactorProtocol cp) {
            super(cp);
            this.tagname = tagname;
        }

        /* curl "0:1234/list/jobs" response:
         * <response status="SUCCESS">
         * <job>bcf1b0db000227</job>
         * <job>bcf1b0da00022b</job>
         * </response>
         * 
         * curl "0:1234/list/animations response:
         * <response status="SUCCESS"> <animation>Bewegung02</animation>
         * <animation>Bewegung04</animation> </response>
         * 
         * curl "0:1234/list/background_materials" response:
         * <response status="SUCCESS">
         *   <background_material>ICCV3_02</background_material>
         * </response>
         * 
         */
        @Override
        protected void analyseReply() {
            super.analyseReply();
            if (isSuccess()) {
                // getElementsByTagName returns matches in document order, so the list keeps the
                // server's order; a reply with no matching elements leaves it empty.
                NodeList list = document.getElementsByTagName(tagname);
                for (int i = 0; i < list.getLength(); i++) {
                    result.add(list.item(i).getTextContent());
                }
            }
        }

        public ArrayList<String> getResult() {
            return result;
        }
    }

    /**
     * Works like ListJob, but each element's text becomes the clothing name and its color
     * attribute becomes the color.
     */
    public static class GetClothing extends SimpleResponseParser {

        private final ArrayList<Clothing> result = new ArrayList<Clothing>();
        private final String tagname;

        protected GetClothing(String tagname, CharactorProtocol cp) {
            super(cp);
            this.tagname = tagname;
        }

        /* curl "0:1234/get/clothing"
         * response (wrong):
         * 
         * <response status=‚Äù=SUCCESS‚Äù"> <clothing color="#da4145">Helm</clothing>
         * <clothing color="#e5aa57">Jacke</clothing> <clothing color=”#a878be”>Handschuhe</clothing> <clothing
         * color=”#515151”>Brille</clothing> </response>
         * 
         * response:
         * 
         * <response status=‚ÄùSUCCESS‚Äù> <clothing color="#da4145">Helm</clothing> <clothing color="#e5aa57">Jacke</clothing>
         * <clothing color="#a878be">Handschuhe</clothing> <clothing color="#515151">Brille</clothing> </response>
         * 
         */
        @Override
        protected synchronized void callback(String reply) throws SAXException, IOException {
            // Runs before XML parsing: everything between color= and the closing > is wrapped in
            // single quotes, so a value given with typographic quotes still forms a valid
            // attribute; whatever quote characters the server sent remain part of the color text.
            reply = reply.replaceAll("<clothing color=([^>]+)>", "<clothing color='$1'>");
            super.callback(reply);
        }

        @Override
        protected void analyseReply() {
            super.analyseReply();
            if (isSuccess()) {
                NodeList list = document.getElementsByTagName(tagname);
                for (int i = 0; i < list.getLength(); i++) {
                    // The cast to Element holds because getElementsByTagName returns only
                    // elements.
                    Clothing clothing = new Clothing(list.item(i).getTextContent(), ((Element) list.item(i)).getAttribute("color"));
                    result.add(clothing);
                }
            }
        }

        public ArrayList<Clothing> getResult() {
            return result;
        }
    }
}
