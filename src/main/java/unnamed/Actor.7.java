package unnamed;

public class Actor {
    public static Actor[][] cellGrid;
    public int[] barValues;
    public int[] barTypes;
    public int[] barParams;
    public int[] itemCounts2;
    public int[] itemX;
    public int[] itemY;
    public int[] itemFlags;
    public int[] defaultItems;
    public Actor(boolean cowField1641, boolean cowField1518,
                 boolean cowField1503, boolean field1653, boolean cowField1540,
                 boolean cowField1609, boolean cowField1577,
                 boolean cowField1609_2, boolean field1695,
                 boolean cowField1624, boolean cowField1577_2,
                 boolean field1697, boolean cowField1641_2, boolean cowField1632) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        barValues = new int[12];
        barTypes = new int[12];
        barParams = new int[12];
        defaultItems = parseIntTable(787, "");
        itemCounts2 = parseIntTable(793, "");
        itemX = parseIntTable(774, "");
        itemY = parseIntTable(798, "");
        itemFlags = parseIntTable(779, "");
    }
}
