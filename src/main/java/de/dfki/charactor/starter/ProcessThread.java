/*
 * Runs a subclass's run() body on a thread of its own and tracks it through CREATED, ALIVE,
 * KILLING and STOPPED, with one reentrant lock whose condition is signalled on every state change.
 * start() launches the inner worker thread. kill() and stop() interrupt it, and the body is
 * expected to poll notKilled() so that it ends with InterruptedException. However the body ends,
 * the worker records any failure that is not an interrupt, stops every registered child and then
 * sets STOPPED, which wakes whatever is waiting in join, tryJoin or stop.
 */
package de.dfki.charactor.starter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessThread {
    public enum State {
        CREATED, ALIVE, KILLING, STOPPED
    };

    protected final String name;
    /**
     * The list is copy-on-write: shutsdown swaps in a new list instead of changing the old one, so
     * stopChildProcesses can iterate its snapshot without holding the lock.
     */
    private volatile ArrayList<ProcessThread> childProcesses = new ArrayList<ProcessThread>();
    private final ReentrantLock threadlock = new ReentrantLock();
    private volatile State state = State.CREATED;
    private final Condition stateChangedCondition = threadlock.newCondition();
    private ExecuteThread executingThread;
    private Exception failReason;
    private boolean restartable = true;

    public ProcessThread(String name) {
        this.name = name;
    }

    public ProcessThread(ProcessThread parent, String name) {
        this.name = name;
        parent.shutsdown(this);
    }

    /**
     * Ensures that if this thread stops or is interrupted, the specified other
     * threads are interrupted too
     *
     * @param child the thread to stop when this thread stops
     */
    public final void shutsdown(ProcessThread child) {
        threadlock.lock();
        try {
            ArrayList<ProcessThread> newshutdown = new ArrayList<ProcessThread>(childProcesses);
            newshutdown.add(child);
            childProcesses = newshutdown;
        } finally {
            threadlock.unlock();
        }
    }

    /**
     * Specifies if the thread can be started again after it has stopped
     *
     * @param restartable
     */
    public final void setRestartable(boolean restartable) {
        this.restartable = restartable;
    }

    public final boolean isRestartable() {
        return restartable;
    }

    public final State getState() {
        return state;
    }

    public final boolean isCreated() {
        return state.equals(State.CREATED);
    }

    public final boolean isAlive() {
        return state.equals(State.ALIVE);
    }

    public final boolean isKilling() {
        return state.equals(State.KILLING);
    }

    public final boolean isStopped() {
        return state.equals(State.STOPPED);
    }

    private void setState(State state) {
        threadlock.lock();
        try {
            this.state = state;
            if (state.equals(State.STOPPED)) {
                // Clearing the children on STOPPED means a restarted run stops only the children
                // registered again, through shutsdown or the arguments to start.
                childProcesses = new ArrayList<ProcessThread>();
            }
            stateChangedCondition.signalAll();
        } finally {
            threadlock.unlock();
        }
    }

    private void stopChildProcesses() {
        // allow children to die and this code itself to finish.
        for (final ProcessThread other : childProcesses) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A child's stop() blocks until that child reaches STOPPED; an interrupt
                        // during that wait is only logged.
                        other.stop();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ProcessThread.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }.start();
        }
    }

    private class ExecuteThread extends Thread {

        @Override
        public void run() {
            try {
                ProcessThread.this.run();
            } catch (Exception e) {
                // An interrupted run leaves failReason null, so kill or stop is not reported as a
                // failure.
                if (e instanceof InterruptedException) {
                    return;
                }
                setFailReason(e);
            } finally {
                stopChildProcesses();
                setState(ProcessThread.State.STOPPED);
            }
        }
    }

    private final void setFailReason(Exception e) {
        threadlock.lock();
        try {
            failReason = e;
        } finally {
            threadlock.unlock();
        }
    }

    public final void start(ProcessThread... others) {
        threadlock.lock();
        try {
            switch (state) {
                // A restartable STOPPED thread falls through to CREATED and starts; ALIVE and
                // KILLING throw.
                case STOPPED:
                    if (!isRestartable()) {
                        throw new RuntimeException("Process " + this + " cannot be restarted.");
                    }
                case CREATED:
                    break;
                default:
                    // starting a running thread is not allowed
                    throw new RuntimeException("Can only start a stopped or created thread");
            }
            // Reset so that getFailReason reports only the latest run.
            failReason = null;
            for (ProcessThread p : others) {
                shutsdown(p);
            }
            executingThread = new ExecuteThread();
            // ALIVE is set while this method still holds the lock, so the worker's
            // setState(STOPPED) cannot run before it.
            setState(State.ALIVE);
            executingThread.start();
        } finally {
            threadlock.unlock();
        }
    }

    public final void kill() {
        threadlock.lock();
        try {
            switch (state) {
                case ALIVE:
                    setState(State.KILLING);
                    break;
                case KILLING:
                    break;
                default:
                    return;
            }
            // kill returns without waiting for the body to end; call join or tryJoin to wait.
            executingThread.interrupt();
        } finally {
            threadlock.unlock();
        }
    }

    public final void stop() throws InterruptedException {
        threadlock.lock();
        try {
            switch (state) {
                case ALIVE:
                    // Each pass sets KILLING again, interrupts again and waits up to one second,
                    // and the await releases the lock so the worker can set STOPPED. stop returns
                    // only after the body has ended.
                    while (!state.equals(State.STOPPED)) {
                        setState(State.KILLING);
                        executingThread.interrupt();
                        // wait for the thread to die
                        stateChangedCondition.await(1000, TimeUnit.MILLISECONDS);
                    }
                    break;
                // In KILLING, stop interrupts once and returns without waiting; for CREATED or
                // STOPPED it does nothing.
                case KILLING:
                    executingThread.interrupt();
                    break;
            }
        } finally {
            threadlock.unlock();
        }
    }

    public final Exception getFailReason() {
        return failReason;
    }

    public final void restart() throws InterruptedException {
        stop();
        start();
    }

    public final boolean tryJoin(long wait) throws InterruptedException {
        threadlock.lock();
        try {
            // The deadline is fixed once. For example, with wait 500 and a wake-up after 200 ms by
            // another state change, the next await gets about 300 ms. The method returns false if
            // the deadline passes first.
            long timeout = System.currentTimeMillis() + wait;
            while (!state.equals(State.STOPPED) && System.currentTimeMillis() < timeout) {
                stateChangedCondition.await(timeout - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            }
            return state.equals(State.STOPPED);
        } finally {
            threadlock.unlock();
        }
    }

    public final void join() throws InterruptedException {
        threadlock.lock();
        try {
            while (!state.equals(State.STOPPED)) {
                // The timed await rechecks the state at least once a second, even without a
                // signal.
                stateChangedCondition.await(1000, TimeUnit.MILLISECONDS);
            }
        } finally {
            threadlock.unlock();
        }
    }

    /**
     * Throws when the interrupt flag is set, which clears the flag, or when the state is KILLING.
     * It otherwise returns true, so it can serve as a loop condition such as while (notKilled()).
     */
    protected final boolean notKilled() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (state.equals(State.KILLING)) {
            // this exception is caught by ExecuteThread...
            throw new InterruptedException();
        }
        return true;
    }

    /**
     * The default body returns at once, so the thread goes from ALIVE to STOPPED almost
     * immediately.
     */
    protected void run() throws Exception {
        // overwrite this
    }

    @Override
    public String toString() {
        return name + " [" + state + "]";
    }
}
