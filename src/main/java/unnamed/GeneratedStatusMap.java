package unnamed;

public final class GeneratedStatusMap {
    // Maps TaskStatus constants to switch case labels.
    public static final int[] $SwitchMap$unnamed$TaskStatus = new int[TaskStatus.values().length];

    static {
        // Indexed by ordinal; constants not listed stay 0 and match no case label.
        $SwitchMap$unnamed$TaskStatus[TaskStatus.Done.ordinal()] = 1;
        $SwitchMap$unnamed$TaskStatus[TaskStatus.Ready.ordinal()] = 2;
    }
}
