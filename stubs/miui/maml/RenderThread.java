package miui.maml;

/**
 * Stand-in for the ROM's MAML render thread, shared by the MAML views. With no theme there is
 * nothing to draw: once started it waits, and pausing only records the state.
 */
public class RenderThread extends Thread {
    private static RenderThread globalThread;
    private volatile boolean started;
    private volatile boolean paused;

    private RenderThread() {
        super("MAML RenderThread");
        setDaemon(true);
    }

    public static synchronized RenderThread globalThread() {
        if (globalThread == null) {
            globalThread = new RenderThread();
        }
        return globalThread;
    }

    /**
     * The shared thread, started first when start is true.
     */
    public static synchronized RenderThread globalThread(boolean start) {
        RenderThread thread = globalThread();
        if (start && !thread.started) {
            thread.start();
        }
        return thread;
    }

    @Override
    public synchronized void start() {
        super.start();
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        synchronized (this) {
            while (true) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
