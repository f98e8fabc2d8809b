/*
 * Enumerates rendering back ends, each carrying a short identifier string that getIdentifier
 * returns.
 */
package de.dfki.charactor.v4235;

public enum Renderer {

    OpenGLCG("olgcg"),
    OpenGL("olg"),
    Direct3D("d3d"),
    Software("sw");
    private final String identifier;

    private Renderer(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

}
