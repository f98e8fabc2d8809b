package de.dfki.charactor.v4235;

/**
 * An Animation which is connected to CharactorProtocol.
 */
public class ComplexAnimation {
	private final CharactorProtocol cp;
	private final SimpleResponseParser job;
	
	private final CaiRequest request;
	private final CaiCommand command;
	
	/**
	 * Registers the reply parser when the animation is built, not when it is started. It stays in
	 * the map until a reply with its id arrives.
	 */
	protected ComplexAnimation(final CharactorProtocol cp) {
		this.cp = cp;
		this.request = cp.newRequest();
		this.command = request.addRenderXML();
		this.job = cp.generateSimpleParser(command);
	}

	public CaiCommand getCommand() {
		return command;
	}
	
	public AnimationTrack addTrack() {
		return command.addAnimationTrack();
	}
	
	/**
	 * Transfers this Animation to Charactor
	 */
	public void start() {
		// Sends the request only. It does not wait for the reply, and calling it again resends the
		// same request.
		request.execute();
	}
	
	/**
	 * @return the CAI XML of this Animation
	 */
	public String getCaiXML() {
		return request.toString();
	}
	
	/**
	 * Same as {@link ComplexAnimation#start()} but blocks until it is done.
	 */
	public void execute() throws InterruptedException {
		start();
		join();
	}
	
	/**
	 * Only the first reply releases the wait, because the parser is removed from the map after one
	 * callback.
	 */
	public void join() throws InterruptedException {
		job.waitForCallback();
	}
}
