package unnamed;

public class Actor {
    public int capacity;
    // Rows built by parseShortTable from an int code and a string.
    public static short decodeTable[][] = {
            parseShortTable(347, ""),
            parseShortTable(344, ""),
            parseShortTable(338, ""),
            parseShortTable(329, ""),
            parseShortTable(332, ""),
            parseShortTable(335, ""),
            parseShortTable(350, ""),
            parseShortTable(326, ""),
            parseShortTable(353, ""),
            parseShortTable(341, "")};
}
