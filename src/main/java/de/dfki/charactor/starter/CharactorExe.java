package de.dfki.charactor.starter;

import java.io.File;

/**
 * Runs the given executable as an external process inside a ProcessThread; the thread stays alive
 * exactly as long as the process does.
 */
public class CharactorExe extends ProcessThread {

    private final File exe;

    public CharactorExe(File exe) {
        super(exe.getAbsolutePath());
        this.exe = exe;
    }

    @Override
    protected void run() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(exe.getAbsolutePath());
        // The working directory is the executable's own folder, so relative paths it resolves are
        // taken from there; a bare file name means the current folder.
        pb.directory(exe.getAbsoluteFile().getParentFile());
        // The child's output goes to this program's own, so a full pipe can never block it.
        pb.inheritIO();
        Process process = pb.start();
        System.out.println("Started " + exe.getAbsolutePath());
        try {
            // Any return from waitFor means the process ended on its own, because a deliberate
            // stop arrives as an interrupt instead.
            process.waitFor();
            System.err.println("WARNING: Charactor exited unexpected.");
        } catch (InterruptedException ie) {
            // An interrupt from kill or stop must also end the child process, otherwise it would
            // outlive this thread.
            process.destroyForcibly();
            throw ie;
        }
    }

}
