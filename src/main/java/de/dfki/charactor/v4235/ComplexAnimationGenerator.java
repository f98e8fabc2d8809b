package de.dfki.charactor.v4235;

/**
 * An Animation which does use CaiCommand but does not connect to Charactor.
 */
public class ComplexAnimationGenerator  {
	/**
	 * Builds the same RenderXML as ComplexAnimation but has no protocol and no parser, so it can
	 * only produce XML text.
	 */
	private final CaiRequestGenerator request;
	private final CaiCommand command;
	
	public ComplexAnimationGenerator() {
		request = new CaiRequestGenerator();
		command = request.addRenderXML();
	}

	public CaiCommand getCommand() {
		return command;
	}
	
	public AnimationTrack addTrack() {
		return command.addAnimationTrack();
	}
	
	/**
	 * @return the CAI XML of this Animation
	 */
	public String getCaiXML() {
		return request.toString();
	}
}
