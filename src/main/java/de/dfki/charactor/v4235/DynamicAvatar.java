package de.dfki.charactor.v4235;

import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import math.geom3d.Vector3D;

/**
 * Client-side handle for one avatar instance on the backend; every call forwards to the protocol
 * with this instance's aid, and the public methods synchronize on this object.
 */
public class DynamicAvatar {

    private final String name;						//name of the avatar in the backend
    private final int aid;							//identifier of the avatar (an instance of the avatar)

    private final CharactorProtocol cp;				//the protocol to communicate with the backend server

    //orientation and position
    private Vector3D position = new Vector3D();
    private Vector3D orientation = new Vector3D();

    /**
     * Blocks until the backend reports the instance as LOADED, polling every 500 ms with no upper
     * bound, so a backend that never finishes loading keeps the caller here indefinitely.
     */
    protected DynamicAvatar(int aid, CharactorProtocol cp) throws InterruptedException {
        this.cp = cp;
        this.aid = aid;


        //wait for avatar to be loaded
        ResponseParsers.GetAvatarStatus status;
        do {
            System.out.println("Waiting for Avatar " + aid + " to be loaded.");
            status = cp.getAvatarStatus(aid);
            // The sleep runs even after a LOADED reply, so construction always takes at least 500
            // ms.
            Thread.sleep(500);
        } while(!status.getStage().equals(ResponseParsers.GetAvatarStatus.Stage.LOADED));

        // The name is taken from the last status poll, the one that reported LOADED.
        name = status.getName();
    }

    public synchronized ResponseParsers.GetAvatarStatus getStatus() {
        return cp.getAvatarStatus(aid);
    }

    private boolean autohide = false;
    private int   autohideTimeout = 5000;
    /**
     * Time in milliseconds before which autohide() must not hide; each new speech moves it later.
     */
    private long  hideIn = System.currentTimeMillis();

    /**
     * Called from the timer thread; it hides only if autohide is still on and the latest deadline
     * has passed, so an older timer firing after a newer speech does nothing.
     */
    private synchronized void autohide() {
        if (!autohide) {
            return;
        }

        if (System.currentTimeMillis() < hideIn) {
            return;
        }

        hide();
    }


    public synchronized void setAutohide (boolean autohide) {
        this.autohide = autohide;
    }


    public synchronized void setAutohideTimeout(int autohideTimeout) {
        this.autohideTimeout = autohideTimeout;
    }

    /**
     * Runs while the caller holds this object's lock, so hideIn is written under the lock; the
     * spawned thread waits for the lock again when it calls autohide().
     */
    private void triggerAutohideTimer() {
        if (!autohide) {
            return;
        }
        // Example: a timeout of 5000 set at time 10000 gives hideIn 15000; a speech ending at
        // 12000 moves it to 17000, so the first timer finds the deadline not yet reached.
        hideIn = System.currentTimeMillis() + autohideTimeout;

        new Thread () {
            @Override
            public synchronized void run () {
                try {
                    // The sleep uses the timeout value at the moment the thread runs, which can
                    // differ from the one used to compute hideIn.
                    Thread.sleep(autohideTimeout);
                } catch (InterruptedException ex) {
                    Logger.getLogger(DynamicAvatar.class.getName()).log(Level.SEVERE, null, ex);
                }
                autohide();
            }
        }.start();

    }


    /**
     * Makes the avatar sitting down.
     */
    public synchronized void sitdown () {
        cp.sitdown(aid);
    }

    /**
     * Hides the avatar instance.
     */
    public synchronized void hide() {
        cp.hideAvatar(aid);
    }

    /**
     * Shows the previously hidden avatar instance.
     */
    public synchronized void show() {
        cp.showAvatar(aid);
    }


    /**
     * Makes the avatar speak the given string.
     * This method blocks until the speech has been completed.
     */
    public synchronized void speak (String text) throws InterruptedException {
        show();
        cp.speak(aid, text).waitForCallback();
        if (autohide) triggerAutohideTimer();
    }


    public synchronized void setPosition(double x, double y, double z) {
        // The stored position is replaced before sending; the null orientation sends the position
        // alone.
        cp.setAvatarPosition(aid, position = new Vector3D(x, y, z), null);
    }

    public synchronized void setOrientation(double x, double y, double z) {
        // Orientation is sent through the same position call, with a null position.
        cp.setAvatarPosition(aid, null, orientation = new Vector3D(x, y, z));
    }

    /**
     * Currently has no effect.
     * 
     * @param x X position.
     * @param y Y position.
     * @param z Z position.
     */
    public synchronized void lookAtPoint(double x, double y, double z) {
    }


    /**
     * Each call asks the backend again; the result is not cached.
     */
    public synchronized List<Clothing> getClothings() {
        return cp.getClothingList(aid);
    }


    /**
     * Set the voice for this given avatar.
     */
    public synchronized void setVoice (String voice) {
        cp.setVoice(aid, voice);
    }
    
    
    /**
     * Perform a motion by the avatar. Use from Motion class.
     * This method blocks until the motion has been completed.
     *
     * @param motion A Motion.
     */
    public synchronized void motion(Motion motion) throws InterruptedException {
        cp.motion(aid, motion).waitForCallback();
    }


    public synchronized List<String> getMorphList() {
        return cp.getMorphList(aid);
    }



    /**
     * @return The identifier of this avatar instance.
     */
    public synchronized int getAid() {
        return aid;
    }

    /**
     * This name is the one used in the backend.
     *
     * @return The backend name of the avatar.
     */
    public synchronized String getName() {
        return name;
    }


    /**
     * Returns the value last set through this object, not a value read back from the backend.
     */
    public synchronized Vector3D getOrientation() {
        return orientation;
    }


    public synchronized Vector3D getPosition() {
        return position;
    }



    /**
     * Make the avatar walk to the specified position with specified endposition.
     *
     * @param x X position to walk to.
     * @param z Z position to walk to.
     * @param orientX Orientation after walking.
     * @param orientZ Orientation after walking.
     */
    public synchronized void walkTo(int x, int z, int orientX, int orientZ) {
        cp.walkTo(aid, x, z, orientX, orientZ);
    }
    /**
     * Make the avatar walk to the specified position.
     *
     * @param x X position to walk to.
     * @param z Z position to walk to.
     */
    public synchronized void walkTo(int x, int z) {
        cp.walkTo(aid, x, z);
    }


    /**
     * Make the avatar orientate to the specified position. Does not perform a walking step.
     *
     * @param orientX
     * @param orientZ
     */
    public synchronized void orientTo(int orientX, int orientZ) {
        cp.orientTo(aid, orientX, orientZ);
    }


    /**
     * Make the avatar nod his head once.
     */
    public synchronized void nod() throws InterruptedException {
        nod(null);
    }

    /**
     * Make the avatar nod his head once. At the same time, optionally speak some string.
     *
     * @param text String to speak (or null if no speaking should occur).
     */
    public synchronized void nod(String text) throws InterruptedException {

        ComplexAnimation ca = cp.createAnimation();


        AnimationTrack track = ca.addTrack();
        track.addJointMovement(aid, Joints.HEAD, 10, 0, 0, 300);
        track.addPause(250);
        track.addJointReset(aid, Joints.HEAD, 200);

        if (text != null) {
            AnimationTrack speaking = ca.addTrack();
            speaking.addSpeakText(aid, text);
        }

        ca.execute();
    }


    /**
     * Make the avatar nod his head for the duration of given speech.
     *
     * @param text Text to be spoken.
     */
    public synchronized void nodding(String text) throws InterruptedException {
        int time = cp.getTtsLength(text);
        ComplexAnimation ca = cp.createAnimation();

        AnimationTrack track = ca.addTrack();

        Random random = new Random();
        while (time > 0) {
            // rand lies in -100..99, so one cycle takes 600 + 2*rand ms, that is 400 to 798 ms; a
            // 2000 ms speech takes about three cycles.
            int rand = random.nextInt(200) - 100;
            // The nod angle is between 5 and 14.
            int angle = random.nextInt(10) + 5;
            track.addJointMovement(aid, Joints.HEAD, angle, 0, 0, 300+rand);
            track.addPause(300+rand);
            track.addJointMovement(aid, Joints.HEAD, 0, 0, 0, 300+rand);
            track.addPause(300+rand);

            time -= (600+(rand*2));
        }

        // This call has already used text for getTtsLength, so the null check only matters if that
        // call accepts null.
        if (text != null) {
            AnimationTrack speaking = ca.addTrack();
            speaking.addSpeakText(aid, text);
        }


        ca.execute();
    }

    /**
     * Make the avatar nod his head for the given duration.
     *
     * @param time Duration in ms to nod.
     */
    public synchronized void nodding(int time) throws InterruptedException {
        ComplexAnimation ca = cp.createAnimation();

        AnimationTrack track = ca.addTrack();

        Random random = new Random();
        while (time > 0) {
            int rand = random.nextInt(200) - 100;
            int angle = random.nextInt(10) + 5;
            track.addJointMovement(aid, Joints.HEAD, angle, 0, 0, 300+rand);
            track.addPause(300+rand);
            track.addJointMovement(aid, Joints.HEAD, 0, 0, 0, 300+rand);
            track.addPause(300+rand);

            time -= (600+(rand*2));
        }


        ca.execute();
    }



    /**
     * Make the avatar shake his head once.
     */
    public synchronized void shakeHead() throws InterruptedException {
        shakeHead(null);
    }

    /**
     * Make the avatar shake his head once. At the same time, optionally speak some string.
     *
     * @param text String to speak (or null if no speaking should occur).
     */
    public synchronized void shakeHead(String text) throws InterruptedException {

        ComplexAnimation ca = cp.createAnimation();


        AnimationTrack track = ca.addTrack();
        track.addJointMovement(aid, Joints.HEAD, 0, 10, 0, 300);
        track.addPause(250);
        track.addJointMovement(aid, Joints.HEAD, 0, -10, 0, 300);
        track.addPause(250);
        track.addJointReset(aid, Joints.HEAD, 200);

        if (text != null) {
            AnimationTrack speaking = ca.addTrack();
            speaking.addSpeakText(aid, text);
        }

        track.addJointReset(aid, Joints.HEAD, 300);

        ca.execute();
    }


    /**
     * Make the avatar shake his head for the duration of given speech.
     *
     * @param text Text to be spoken.
     */
    public synchronized void shakingHead(String text) throws InterruptedException {
        int time = cp.getTtsLength(text);
        ComplexAnimation ca = cp.createAnimation();

        AnimationTrack track = ca.addTrack();

        Random random = new Random();
        while (time > 0) {
            int rand = random.nextInt(200) - 100;
            int angle = random.nextInt(10) + 5;
            track.addJointMovement(aid, Joints.HEAD, 0, angle, 0, 300+rand);
            track.addPause(300+rand);
            track.addJointMovement(aid, Joints.HEAD, 0, -angle, 0, 300+rand);
            track.addPause(300+rand);

            time -= (600+(rand*2));
        }

        track.addJointReset(aid, Joints.HEAD, 300);

        if (text != null) {
            AnimationTrack speaking = ca.addTrack();
            speaking.addSpeakText(aid, text);
        }


        ca.execute();
    }
    /**
     * Make the avatar shake his head for the given duration.
     *
     * @param time Duration in ms to shake.
     */
    public synchronized void shakingHead(int time) throws InterruptedException {
        ComplexAnimation ca = cp.createAnimation();
        AnimationTrack track = ca.addTrack();

        Random random = new Random();
        while (time > 0) {
            int rand = random.nextInt(200) - 100;
            int angle = random.nextInt(10) + 5;
            track.addJointMovement(aid, Joints.HEAD, 0, angle, 0, 300+rand);
            track.addPause(300+rand);
            track.addJointMovement(aid, Joints.HEAD, 0, -angle, 0, 300+rand);
            track.addPause(300+rand);

            time -= (600+(rand*2));
        }

        track.addJointReset(aid, Joints.HEAD, 300);

        ca.execute();
    }

    /**
     * Hold a tilted head pose for the given time (at least 2000 ms).
     *
     * @param time The time to hold the pose for.
     */
    public synchronized void listeningPose(int time) throws InterruptedException {
        time = Math.max(2000, time);
        ComplexAnimation ca = cp.createAnimation();

        AnimationTrack track = ca.addTrack();
        track.addJointMovement(aid, Joints.HEAD, 2, 0, 10, 1000);
        track.addPause(time - 2000);
        track.addJointReset(aid, Joints.HEAD, 1000);

        ca.execute();
    }

    /**
     * Enter the listening pose: tilt the head until stopListeningPose() is called.
     */
    public synchronized void startListeningPose() throws InterruptedException {
        ComplexAnimation ca = cp.createAnimation();

        AnimationTrack track = ca.addTrack();
        track.addJointMovement(aid, Joints.HEAD, 2, 0, 10, 1000);
        track.addPause(1000);

        ca.execute();
    }

    /**
     * Leave the listening pose: move the head back to its neutral position.
     */
    public synchronized void stopListeningPose() throws InterruptedException {
        ComplexAnimation ca = cp.createAnimation();

        AnimationTrack track = ca.addTrack();
        track.addJointMovement(aid, Joints.HEAD, 0, 0, 0, 1000);
        track.addPause(1000);

        ca.execute();
    }
    
    
    
}
