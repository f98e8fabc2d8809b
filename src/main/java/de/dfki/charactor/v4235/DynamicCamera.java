/*
 * Keeps a named camera's position, look-at point, up vector, attack time, active flag and
 * user-control flag on the client side, and sends them to the protocol only when sync() runs.
 * Setters and inc methods change local state alone, so callers must call sync() afterwards for a
 * change to reach the backend. An active camera is sent through setCamera with the attack time,
 * and the calling thread then sleeps that long. An inactive camera is only defined, without
 * attack. The constructor syncs once, so the camera is sent with its default vectors as soon as it
 * is created.
 */
package de.dfki.charactor.v4235;

import math.geom3d.Vector3D;

public class DynamicCamera {

    private final String name;
    private final CharactorProtocol cp;
    private boolean userControl = true;

    private Vector3D position = new Vector3D(0, 120, 346);
    private Vector3D lookAt = new Vector3D(0, 72, -64);
    private Vector3D up = new Vector3D(0, 1, 0);


    /**
     * Defines the attack time for camera changes in milliseconds.
     * If set to 0, the camera will jump directly when sync() is called.
     *
     */
    private int attack = 0;


    /**
     * Active state of the given camera.
     */
    private boolean active;


    /**
     * attack is still 0 here, so the sync() below skips its sleep.
     */
    protected DynamicCamera(String name, boolean active, CharactorProtocol cp) {
        this.cp = cp;
        this.name = name;
        this.active = active;

        try {
            sync();
        } catch (InterruptedException ex) {
        }
    }


    /**
     * An active camera is applied, and the call sleeps for the attack time; an inactive one is
     * only defined on the backend.
     */
    public final void sync() throws InterruptedException {
        if (active) {
            
            System.out.println("Transmitting new camera position");
            
            cp.setCamera(name, position, lookAt, up, attack, userControl);
            // Example: with attack 800 the backend is given 800, and the caller blocks about 800
            // ms, so sync() returns after the transition time instead of at once.
            if (attack > 0) {
                Thread.sleep(attack);
            }

        } else {
            cp.defineCamera(name, position, lookAt, up, userControl);
        }
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public int getAttack() {
        return attack;
    }


    /**
     * Takes effect only at the next sync(), which then chooses between setCamera and defineCamera.
     */
    public void setActive (boolean active) {
        this.active = active;
    }

    
    public void setPosition(double x, double y, double z) {
        position = new Vector3D(x, y, z);
    }

    public void setUp (double x, double y, double z) {
        up = new Vector3D(x, y, z);
    }



    public void setLookAt(double x, double y, double z) {
        lookAt = new Vector3D(x, y, z);
    }



    /**
     * Adds to the current vector: (0, 120, 346) plus (10, 0, -46) gives (10, 120, 300). Like the
     * setters, it replaces the held reference instead of changing the old vector.
     */
    public void incPosition(double x, double y, double z) {
        position = new Vector3D(position.getX() + x, position.getY() + y, position.getZ() + z);
    }

    public void incUp (double x, double y, double z) {
        up = new Vector3D(up.getX() + x, up.getY() + y, up.getZ() + z);
    }



    public void incLookAt(double x, double y, double z) {
        lookAt = new Vector3D(lookAt.getX() + x, lookAt.getY() + y, lookAt.getZ() + z);
    }

    public Vector3D getLookAt() {
        return lookAt;
    }


    public String getName() {
        return name;
    }


    public Vector3D getPosition() {
        return position;
    }

    public Vector3D getUp() {
        return up;
    }


    public void setUserControl(boolean userControl) {
        this.userControl = userControl;
    }


    public boolean isUserControl() {
        return userControl;
    }


    

}
