package miui.process;

/**
 * Stand-in for the ROM's kill request: the policy of a ProcessManager.kill call (2: the
 * background apps, as the memory gadget asks).
 */
public class ProcessConfig {
    public static final int KILL_LEVEL_BACKGROUND = 2;

    public final int policy;

    public ProcessConfig(int policy) {
        this.policy = policy;
    }
}
