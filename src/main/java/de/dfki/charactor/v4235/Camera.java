/*
 * Four camera setups, each mapped to the fixed identifier string that CaiCommand writes for camera
 * commands.
 */
package de.dfki.charactor.v4235;

public enum Camera {
	FULL("Camera_Full"), FULLBODY("Camera_Fullbody"), UPPERBODY("Camera_Upperbody")
    , CLOSEUP("Camera_CloseUp");
	
	private final String identifier;
	
	Camera(String identifier) {
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return identifier;
	}
}
