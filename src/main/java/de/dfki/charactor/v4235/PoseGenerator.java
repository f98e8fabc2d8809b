/*
 * Provides a small window for posing one joint at a time on a remote character. The constructor
 * connects to a server on localhost port 1234, starts a CharactorProtocol over the socket streams
 * and sends a first animation that sets the camera to Camera.FULL. After that, every change of one
 * of the three sliders builds a one-track ComplexAnimation that moves the joint chosen in the
 * combo box to the three slider values. The reset button zeroes the sliders and sends a joint
 * reset for that joint. The socket and protocol are opened once and shared by all handlers.
 */
package de.dfki.charactor.v4235;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PoseGenerator extends javax.swing.JFrame implements ChangeListener {
    
    /**
     * Opened once in the constructor and never closed here; the window ends the JVM on close, and
     * that is when the connection goes away.
     */
    private Socket socket;
    /**
     * Shared by the slider and button handlers, which both call createAnimation on it, so it must
     * be set before any slider event can arrive.
     */
    private CharactorProtocol protocol;

    public PoseGenerator() throws IOException, InterruptedException{
        initComponents();
        this.jComboBox1.setModel(new DefaultComboBoxModel(Joints.ALL));
        // The range is set before the listeners are added, so these calls cannot trigger
        // stateChanged while protocol is still null; the default value 50 lies inside -180..180
        // and stays as it is.
        jSlider1.setMaximum(180);
        jSlider1.setMinimum(-180);
        jSlider2.setMaximum(180);
        jSlider2.setMinimum(-180);
        jSlider3.setMaximum(180);
        jSlider3.setMinimum(-180);
        jSlider1.addChangeListener(this);
        jSlider2.addChangeListener(this);
        jSlider3.addChangeListener(this);
        // Throws IOException here if nothing listens on port 1234, so the window is never shown.
        this.socket = new Socket("localhost", 1234);
        this.protocol = new CharactorProtocol(socket.getInputStream(), socket.getOutputStream());
        // Started before any animation is built; every later request goes through this instance.
        this.protocol.start();
        // The first request is a single track that only switches the camera to FULL.
        ComplexAnimation ca = protocol.createAnimation();
        ca.addTrack().addCamera(Camera.FULL);
        ca.execute();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSlider1 = new javax.swing.JSlider();
        jSlider2 = new javax.swing.JSlider();
        jSlider3 = new javax.swing.JSlider();
        jComboBox1 = new javax.swing.JComboBox();
        jButton1 = new javax.swing.JButton();

        // Closing the window ends the whole JVM, socket included.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Placeholder items; the constructor replaces this model with one built from Joints.ALL.
        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jButton1.setText("reset");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jSlider1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jSlider2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jSlider3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jComboBox1, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jButton1))
                .addContainerGap(190, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(27, 27, 27)
                .addComponent(jSlider1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSlider2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSlider3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addContainerGap(123, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Each setValue(0) that changes a slider fires stateChanged, so up to three movement requests
     * with partly zeroed values go out before the reset animation itself.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        this.jSlider1.setValue(0);
        this.jSlider2.setValue(0);
        this.jSlider3.setValue(0);
        try {
            ComplexAnimation ca = protocol.createAnimation();
            AnimationTrack track = ca.addTrack();
            // The reset track also carries a look-at-camera step; both steps use first argument 1,
            // as does the movement in stateChanged.
            track.addLookAtCamera(1, true);
            // The joint name is the toString of the selected Joints.ALL entry; a null selection
            // would throw NullPointerException here.
            track.addJointReset(1, jComboBox1.getSelectedItem().toString(), 100);
            ca.execute();
        } catch (InterruptedException ex) {
            // An interrupt is only logged; the sliders stay at zero even if the reset animation
            // was not sent.
            Logger.getLogger(PoseGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jButton1ActionPerformed


    /**
     * A failed connection or an interrupt during setup propagates from the constructor and ends
     * the program before anything is shown.
     */
    public static void main(String args[]) throws IOException, InterruptedException{
        new PoseGenerator().setVisible(true);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JSlider jSlider1;
    private javax.swing.JSlider jSlider2;
    private javax.swing.JSlider jSlider3;
    // End of variables declaration//GEN-END:variables


    public void stateChanged(ChangeEvent e) {
        try {
            // JSlider fires change events continuously while the knob is dragged, so each
            // intermediate value sends its own one-track animation; dragging from 0 to 30 can send
            // many requests.
            ComplexAnimation ca = protocol.createAnimation();
            AnimationTrack track = ca.addTrack();
            // All three slider values are sent together on every change, so moving one slider also
            // resends the current values of the other two.
            track.addJointMovement(1, jComboBox1.getSelectedItem().toString(), jSlider1.getValue(), jSlider2.getValue(), jSlider3.getValue(), 1);
            ca.execute();
        } catch (InterruptedException ex) {
            Logger.getLogger(PoseGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
