/*
 * Serves a queue of online game requests (high scores, nickname lookup, rating, recommendations,
 * score submission and registration) on a background thread. It also loads and draws sprite
 * sheets, holds slot-based menu state, and offers static sine, arctangent and random helpers.
 * Request methods add one entry to each of four parallel queues under the object's monitor and
 * notify the worker. run() then takes the head entries, sends a POST built by openRequest, reads
 * the reply through openResponse and calls back a GameInput listener on the worker thread. init
 * must supply the MIDlet and language code before any request, and which fields matter depends on
 * the constructor used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Only instances made with ScoreService(boolean) run the worker thread. Sprite instances come from
 * the PawGame constructors, list containers from ScoreService(boolean, boolean), named frame
 * groups from ScoreService(String), and menu state from the no-argument or int constructor.
 */
public final class ScoreService implements Runnable {

    /**
     * Read by the worker loop and by every callback guard, and set by stop(). The PawGame
     * constructor sets it true with no thread running, and adjustX applies the per-sprite X offset
     * only while it is true.
     */
    public volatile boolean stopped;

    /**
     * The op codes are separate Integer objects made in the static block, and run() compares them
     * with ==. A queued op must therefore be one of these constants, not an equal-valued Integer.
     */
    private static final Integer opHighScores;
    private static final Random random = new Random();
    private static final Integer opNickname;
    private static final Integer opRate;
    private static final Integer opRecommend;
    private static final Integer opRegister;
    private static final Integer opAddScore;
    private static final Integer opSubmitScore;
    /**
     * Filled by loadSinTable; sin and cos index it directly and throw NullPointerException if it
     * was never loaded.
     */
    private static int[] sinTable;
    /**
     * Shared by all instances and pre-incremented per request, so the first request gets id 1; the
     * queue methods that return an int hand back the id just assigned.
     */
    private static int requestCounter = 0;
    /**
     * Both are set by init; openRequest writes languageCode into every request header.
     */
    public static MIDlet midlet;
    public static String languageCode = "";

    /**
     * The four vectors are parallel. Request methods append one element to each and run() removes
     * element 0 of each, so all four always have the same size.
     */
    private Vector opQueue;
    private Vector callbackQueue;
    private Vector argQueue;
    private Vector idQueue;
    private int spriteCount;
    /**
     * Filled by loadFrames; getChild and indexOfName look entries up here.
     */
    private ScoreService[] children;
    /**
     * Allocated only by the int constructor, and by the no-argument one through it; the menu
     * accessors cast fixed slots to their expected types.
     */
    public Object[] slots;
    public PawGame resources;
    /**
     * Two shapes share these. A high-score result fills frameIndices, names, scores and labels up
     * to count, while a frame group from loadFrames fills frameIndices and sparse labels.
     */
    public int[] frameIndices;
    public String[] labels;
    public String[] names;
    public String name;
    public int[] scores;
    public int count;
    public Image image;
    public int total;
    /**
     * Per-sprite arrays indexed by sprite id, all of length spriteCount, filled together by
     * loadSprites.
     */
    public short[] offsetX;
    public short[] offsetY;
    public short[] width;
    public short[] height;
    public short[] srcX;
    public short[] srcY;

    /**
     * Closes output first, then input, then the connection. Each null argument is skipped and each
     * IOException ignored, so one failed close never stops the later ones.
     */
    public static void closeStreams(DataInputStream inputStream, DataOutputStream outputStream, HttpConnection connection) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Loops until stopped, taking one request at a time and doing its HTTP exchange outside the
     * lock. It then calls at most one listener method on this worker thread, skipping it once
     * stopped is set.
     */
    public void run() {
        Integer opcode;
        GameInput listener;
        String arg;
        while (!stopped) {
            // Waiting inside the lock lets request methods, synchronized on the same object, add
            // entries and notify. stop() also notifies, and the stopped check after wait ends the
            // thread even with an empty queue.
            synchronized (this) {
                while (opQueue.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    if (stopped) {
                        return;
                    }
                }
                // The head of every queue is read and removed in one locked block, keeping the
                // four vectors aligned; the request id is read but no branch uses it.
                opcode = (Integer) opQueue.elementAt(0);
                listener = (GameInput) callbackQueue.elementAt(0);
                arg = (String) argQueue.elementAt(0);
                ((Integer) idQueue.elementAt(0)).intValue();
                opQueue.removeElementAt(0);
                callbackQueue.removeElementAt(0);
                argQueue.removeElementAt(0);
                idQueue.removeElementAt(0);
            }
            // Reference comparison against the op constants picks the handler.
            if (opcode == opHighScores) {
                DataInputStream dis = null;
                DataOutputStream dos = null;
                // The argument is "name|which" as built by requestHighScores, so "forest|2" gives
                // the game name "forest" and which 2.
                int pipe = arg.indexOf("|");
                String gameName = arg.substring(0, pipe);
                int which = Integer.parseInt(arg.substring(pipe + 1));
                HttpConnection hc = null;
                try {
                    hc = openConnection();
                    // Body after the shared header: the command string, which, a fixed 10 and the
                    // game name.
                    dos = openRequest(hc, 1);
                    dos.writeUTF("getHighScore");
                    dos.writeInt(which);
                    dos.writeInt(10);
                    if (gameName == null) gameName = "";
                    dos.writeUTF(gameName);
                    // A non-200 reply makes openResponse return null, so the readInt below throws
                    // NullPointerException. The catch turns that into a closed connection and a
                    // failure callback.
                    dis = openResponse(hc);
                    // A negative status drops the input stream so the list is not read and the
                    // next call closes the connection.
                    if (dis.readInt() < 0) {
                        dis.close();
                        dis = null;
                    }
                    // the response stream and its connection stay open for reading the list below (closing the
                    // connection first closes the stream on this phone)
                    closeStreams(null, dos, dis == null ? hc : null);
                } catch (Exception e) {
                    closeStreams(dis, dos, hc);
                    dis = null;
                }
                // Reply layout after the status: a string, an int, the total, another int and the
                // entry count. Then each entry has an int frame index, a name, an int score and a
                // label.
                if (dis != null) {
                    ScoreService container = new ScoreService(false, false);
                    int listSize;
                    try {
                        dis.readUTF();
                        dis.readInt();
                        container.total = dis.readInt();
                        dis.readInt();
                        listSize = dis.readInt();
                        // entries are read first so the arrays only grow with data actually received
                        Vector readFrames = new Vector();
                        Vector readNames = new Vector();
                        Vector readScores = new Vector();
                        Vector readLabels = new Vector();
                        int r = 0;
                        while (r < listSize) {
                            readFrames.addElement(new Integer(dis.readInt()));
                            readNames.addElement(dis.readUTF());
                            readScores.addElement(new Integer(dis.readInt()));
                            readLabels.addElement(dis.readUTF());
                            r++;
                        }
                        // The container starts with count 0 and null arrays, so they are allocated
                        // for any positive size; a size of 0 leaves them null with count 0. A
                        // negative size skips both loops and fails the check below.
                        if (listSize > container.count) {
                            container.frameIndices = new int[listSize];
                            container.names = new String[listSize];
                            container.scores = new int[listSize];
                            container.labels = new String[listSize];
                        }
                        container.count = listSize;
                        int i = 0;
                        while (i < container.count) {
                            container.frameIndices[i] = ((Integer) readFrames.elementAt(i)).intValue();
                            container.names[i] = (String) readNames.elementAt(i);
                            container.scores[i] = ((Integer) readScores.elementAt(i)).intValue();
                            container.labels[i] = null;
                            container.labels[i] = (String) readLabels.elementAt(i);
                            i++;
                        }
                    } catch (IOException e) {
                        // -1 marks a read failure for the check below.
                        listSize = -1;
                    } finally {
                        closeStreams(dis, null, hc);
                    }
                    if (listSize > -1 && !stopped) {
                        listener.onHighScores(container);
                        // Skips the failure callback that follows.
                        continue;
                    }
                }
                // Reached when the connection failed, the status was negative or the list could
                // not be read.
                if (!stopped) {
                    listener.onHighScoresFailed();
                }
            } else if (opcode == opNickname) {
                int status = 0;
                DataInputStream dis = null;
                StringBuffer result = new StringBuffer();
                HttpConnection hc = null;
                DataOutputStream dos = null;
                try {
                    hc = openConnection();
                    dos = openRequest(hc, 1);
                    // Body: the command and the property name to look up; the reply is a status
                    // int followed by the text.
                    dos.writeUTF("LookupUserProp");
                    dos.writeUTF("nickname");
                    dis = openResponse(hc);
                    status = dis.readInt();
                    result.append(dis.readUTF());
                } catch (Exception e) {
                    // status keeps whatever was read before the failure
                } finally {
                    closeStreams(dis, dos, hc);
                }
                if (!stopped) {
                    // Only a positive status counts as success, and a failed connection leaves
                    // status 0, giving onNicknameFailed(0). If the status read as 1 but the text
                    // read then failed, onNickname gets an empty string.
                    if (status > 0) {
                        listener.onNickname(result.toString());
                    } else {
                        listener.onNicknameFailed(status);
                    }
                }
            } else if (opcode == opRate) {
                // The argument is either "rating" or "rating|tag". The tag is written only when
                // present, so the server sees two request shapes.
                int pipe = arg.indexOf("|");
                int rating = 0;
                String tag = null;
                if (pipe != -1) {
                    rating = Integer.parseInt(arg.substring(0, pipe));
                    tag = arg.substring(pipe + 1);
                } else {
                    rating = Integer.parseInt(arg);
                }
                // Stays 0 on any failure, which the check below treats as a failed rating.
                int status = 0;
                DataInputStream dis = null;
                DataOutputStream dos = null;
                HttpConnection hc = null;
                try {
                    hc = openConnection();
                    dos = openRequest(hc, 1);
                    dos.writeUTF("RATEGAME");
                    dos.writeInt(rating);
                    if (tag != null) dos.writeUTF(tag);
                    dis = openResponse(hc);
                    status = dis.readInt();
                } catch (Exception e) {
                } finally {
                    closeStreams(dis, dos, hc);
                }
                if (!stopped) {
                    if (status > 0) {
                        listener.onRated();
                    } else {
                        listener.onRateFailed();
                    }
                }
            } else if (opcode == opRecommend) {
                // Reply layout: a status int and, if it is positive, a count followed by that many
                // strings.
                Vector recommendations = null;
                HttpConnection recHc = null;
                DataOutputStream recDos = null;
                DataInputStream recDis = null;
                int it = 0;
                try {
                    recHc = openConnection();
                    recDos = openRequest(recHc, 1);
                    recDos.writeUTF("M7RecommendGame");
                    recDis = openResponse(recHc);
                    int status = recDis.readInt();
                    // A status of 0 or less leaves the list null and gives
                    // onRecommendationsFailed; so does an exception part way through the list.
                    if (status > 0) {
                        int count = recDis.readInt();
                        recommendations = new Vector();
                        while (it < count) {
                            it++;
                            recommendations.addElement(recDis.readUTF());
                        }
                    }
                } catch (Exception e) {
                    recommendations = null;
                } finally {
                    // Closes in the same order as closeStreams: output, input, then the
                    // connection.
                    if (recDos != null) {
                        try {
                            recDos.close();
                        } catch (IOException e) {
                        }
                    }
                    if (recDis != null) {
                        try {
                            recDis.close();
                        } catch (IOException e) {
                        }
                    }
                    if (recHc != null) {
                        try {
                            recHc.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (!stopped) {
                    if (recommendations != null) {
                        listener.onRecommendations(recommendations);
                    } else {
                        listener.onRecommendationsFailed();
                    }
                }
            } else {
                if (opcode == opAddScore) {
                    StringBuffer msgBuffer = new StringBuffer();
                    // The argument is "points|player" and may have a third "|extra" part. A
                    // missing first pipe throws from parseInt/substring on this thread.
                    int pipe = arg.indexOf("|");
                    int pipe2 = arg.indexOf("|", pipe + 1);
                    int points = Integer.parseInt(arg.substring(0, pipe));
                    String playerName = null;
                    String extra = null;
                    if (pipe2 != -1) {
                        playerName = arg.substring(pipe + 1, pipe2);
                        extra = arg.substring(pipe2 + 1);
                    } else {
                        playerName = arg.substring(pipe + 1);
                    }
                    // submitScore returns -1 when nothing was read, so a server status of 0 counts
                    // as success here. Nickname, rating and registration instead require a
                    // positive status.
                    int status = submitScore(points, playerName, extra, msgBuffer);
                    if (!stopped) {
                        if (status >= 0) {
                            listener.onScoreAdded(msgBuffer.toString());
                        } else {
                            listener.onScoreAddFailed();
                        }
                    }
                } else if (opcode == opSubmitScore) {
                    StringBuffer logBuffer = new StringBuffer();
                    int pipe = arg.indexOf("|");
                    int pipe2 = arg.indexOf("|", pipe + 1);
                    int points = Integer.parseInt(arg.substring(0, pipe));
                    String playerName = null;
                    String extra = null;
                    if (pipe2 != -1) {
                        playerName = arg.substring(pipe + 1, pipe2);
                        extra = arg.substring(pipe2 + 1);
                    } else {
                        playerName = arg.substring(pipe + 1);
                    }
                    int status = submitScore(points, playerName, extra, logBuffer);
                    // Only success is reported; a negative status calls no listener method.
                    if (!stopped && status >= 0) {
                        logBuffer.toString();
                        listener.onScoreSubmitted();
                    }
                } else if (opcode == opRegister) {
                    // 124 is the '|' character. Splitting at the last pipe makes "player1|secret"
                    // give nickname "player1" and password "secret". Without a pipe the whole
                    // argument is the nickname and no password is sent.
                    int pipe = arg.lastIndexOf(124);
                    String password = null;
                    if (pipe >= 0) {
                        password = arg.substring(pipe + 1);
                        arg = arg.substring(0, pipe);
                    }
                    int status = 0;
                    HttpConnection regHc = null;
                    DataInputStream regDis = null;
                    StringBuffer regMsg = new StringBuffer();
                    DataOutputStream regDos = null;
                    try {
                        regHc = openConnection();
                        regDos = openRequest(regHc, 1);
                        // Body: the command, the nickname and, only when one was given, the
                        // password. The reply is a status int and a message.
                        regDos.writeUTF("REGISTERUSER");
                        regDos.writeUTF(arg);
                        if (password != null) {
                            regDos.writeUTF(password);
                        }
                        regDis = openResponse(regHc);
                        status = regDis.readInt();
                        regMsg.append(regDis.readUTF());
                    } catch (Exception e) {
                    } finally {
                        closeStreams(regDis, regDos, regHc);
                    }
                    if (!stopped) {
                        String message = regMsg.toString();
                        // On a failed connection, status stays 0 and the message is empty, so the
                        // failure callback receives (empty text, 0).
                        if (status > 0) {
                            listener.onRegistered(message);
                        } else {
                            listener.onRegisterFailed(message, status);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the server status, or -1 if nothing could be read. The server's text is appended to
     * details. Null name or extra is sent as an empty string so the field layout stays fixed.
     */
    public static int submitScore(int points, String name, String extra, StringBuffer details) {
        // Stays -1 when the connection or status read fails, so callers can tell "nothing read"
        // apart from any status the server sent.
        int status = -1;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        HttpConnection hc = null;
        try {
            hc = openConnection();
            dos = openRequest(hc, 1);
            dos.writeUTF("addHighScore");
            dos.writeInt(points);
            if (name == null) name = "";
            dos.writeUTF(name);
            if (extra == null) extra = "";
            dos.writeUTF(extra);
            // Read order matches the other commands: a status int, then a message appended to
            // details.
            dis = openResponse(hc);
            status = dis.readInt();
            details.append(dis.readUTF());
        } catch (Exception e) {
            // status keeps whatever was read before the failure
        } finally {
            closeStreams(dis, dos, hc);
        }
        return status;
    }

    /**
     * Loads a PNG and replaces its palette chunk data (plus CRC) with the bytes from the second resource.
     */
    public static Image loadImage(String name, String palette) {
        try {
            // The palette resource holds an int length, an int that is skipped, then that many
            // data bytes followed by 4 CRC bytes.
            byte[] imageData = PawGame.readResource(name);
            DataInputStream paletteStream = null;
            int paletteLength;
            byte[] paletteBytes;
            try {
                paletteStream = PawGame.openResource(palette);
                paletteLength = paletteStream.readInt();
                paletteStream.readInt();
                paletteBytes = new byte[paletteLength + 4];
                int i = 0;
                while (i < paletteLength + 4) {
                    paletteBytes[i] = paletteStream.readByte();
                    i++;
                }
            } catch (Throwable e) {
                paletteStream.close();
                throw e;
            }
            paletteStream.close();
            int pos = 0;
            // Scans from the start for the first four bytes matching the palette chunk's type. If
            // none match, the index runs past the array and the outer catch returns null.
            while (!(imageData[pos] == 80 && imageData[pos + 1] == 76 && imageData[pos + 2] == 84 && imageData[pos + 3] == 69)) {
                pos++;
            }
            // The palette data begins right after the type. The chunk's length field before the
            // type is left unchanged, so the palette resource's length must equal the chunk's own
            // length.
            int offset = pos + 4;
            int b = 0;
            while (b < paletteLength) {
                imageData[offset] = paletteBytes[b];
                b++;
                offset++;
            }
            // The four bytes after the data are the chunk CRC, taken from the last four palette
            // bytes.
            int crcPos2 = offset + 1;
            imageData[offset] = paletteBytes[paletteLength];
            imageData[crcPos2] = paletteBytes[paletteLength + 1];
            int crcPos3 = crcPos2 + 1;
            imageData[crcPos3] = paletteBytes[paletteLength + 2];
            imageData[crcPos3 + 1] = paletteBytes[paletteLength + 3];
            System.gc();
            return Image.createImage(imageData, 0, imageData.length);
        } catch (Throwable th) {
            // Any failure, including a missing resource or a short palette, gives null rather than
            // an exception.
            return null;
        }
    }

    /**
     * Builds a 256-entry sine table from the first quarter wave stored in /sin.bin.
     */
    public static void loadSinTable() {
        // The resource holds 64 little-endian 16-bit values. Pass 0 fills entries 0 to 127 and
        // pass 1 fills 128 to 255 with the same values negated, so sin(128 + k) is -sin(k).
        try {
            sinTable = new int[256];
            byte[] buf = new byte[128];
            DataInputStream in = PawGame.openResource("/sin.bin");
            try {
                int i = 0;
                while (i < 128) {
                    buf[i] = in.readByte();
                    i++;
                }
                int index = 0;
                int pass = 0;
                while (pass < 2) {
                    int offset = 0;
                    int step = 2;
                    int j = 0;
                    while (j < 128) {
                        int val;
                        // Entries 0 to 63 read forward, and entry 64 is the peak 65536, which
                        // reverses the step so entries 65 to 127 read back down. j = 63 and j = 65
                        // both use bytes 126 and 127, and j = 127 uses bytes 2 and 3, mirroring j
                        // = 1.
                        if (j != 64) {
                            val = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8);
                        } else {
                            val = 65536;
                            step = -step;
                        }
                        if (pass == 1) val = -val;
                        offset += step;
                        sinTable[index] = val;
                        index++;
                        j++;
                    }
                    pass++;
                }
            } catch (Throwable th) {
                in.close();
                System.gc();
                throw th;
            }
            in.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    private boolean loadFrames(String name) {
        try {
            DataInputStream dis = PawGame.openResource(name);
            try {
                // Layout: a child count byte, then per child a name, a short count, a short total
                // and an unsigned frame-count byte with that many unsigned frame bytes. Last comes
                // an unsigned label-count byte with that many (frame index, text) pairs.
                byte childCount = dis.readByte();
                children = new ScoreService[childCount];
                for (int idx = 0; idx < childCount; idx++) {
                    String sheetName = dis.readUTF();
                    ScoreService child = new ScoreService(sheetName);
                    child.count = dis.readShort();
                    child.total = dis.readShort();
                    int animCount = dis.readByte();
                    // Adding 256 turns the signed byte into 0 to 255, so a stored -56 becomes 200.
                    if (animCount < 0) animCount += 256;
                    child.frameIndices = new int[animCount];
                    int animIndex = 0;
                    while (animIndex < animCount) {
                        int frameIndex = dis.readByte();
                        if (frameIndex < 0) frameIndex += 256;
                        child.frameIndices[animIndex++] = frameIndex;
                    }
                    int labelCount = dis.readByte();
                    if (labelCount < 0) labelCount += 256;
                    if (labelCount > 0) {
                        // The labels array is sized by the frame count, so each label index in the
                        // file must be below it; frames without a label stay null.
                        child.labels = new String[animCount];
                        int labelIndex = 0;
                        while (labelIndex < labelCount) {
                            int targetIdx = dis.readByte();
                            if (targetIdx < 0) targetIdx += 256;
                            labelIndex++;
                            child.labels[targetIdx] = dis.readUTF();
                        }
                    }
                    children[idx] = child;
                }
            } finally {
                dis.close();
            }
            // Returns true only once every child has been read. Any read or index error returns
            // false and leaves the later children entries null.
            return true;
        } catch (Throwable th) {
        }
        return false;
    }

    public boolean loadSprites(String name) {
        DataInputStream dis;
        try {
            dis = PawGame.openResource(name);
        } catch (Throwable th) {
            return false;
        }
        try {
            // Header: sprite count, a skipped short, then total and count as unsigned bytes. Each
            // sprite then takes 10 bytes: X and Y offsets, unsigned width and height bytes, and
            // source X and Y in the sheet.
            spriteCount = dis.readShort();
            dis.readShort();
            total = dis.readByte() & 255;
            count = dis.readByte() & 255;
            offsetX = new short[spriteCount];
            offsetY = new short[spriteCount];
            width = new short[spriteCount];
            height = new short[spriteCount];
            srcX = new short[spriteCount];
            srcY = new short[spriteCount];
            int spriteIndex = 0;
            while (spriteIndex < spriteCount) {
                offsetX[spriteIndex] = dis.readShort();
                offsetY[spriteIndex] = dis.readShort();
                width[spriteIndex] = (short) (dis.readByte() & 255);
                height[spriteIndex] = (short) (dis.readByte() & 255);
                srcX[spriteIndex] = dis.readShort();
                srcY[spriteIndex] = dis.readShort();
                spriteIndex++;
            }
        } catch (Throwable th) {
            try {
                dis.close();
            } catch (Throwable th2) {
            }
            return false;
        }
        try {
            dis.close();
        } catch (Throwable th) {
        }
        return true;
    }

    /**
     * The request header order is: int 90001, user tag or id, device id, game id (or -1 if absent
     * or not a number), languageCode, 0, then category. The server reads these fields in this order.
     */
    public static DataOutputStream openRequest(HttpConnection conn, int category) {
        try {
            conn.setRequestMethod("POST");
            String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
            if (contentType != null) {
                contentType.trim();
                if ("NONE".equals(contentType)) {
                    contentType = null;
                }
            } else {
                contentType = "*/*";
            }
            if (contentType != null) conn.setRequestProperty("content-type", contentType);
            conn.setRequestProperty("accept", "*/*");
            DataOutputStream dos = new DataOutputStream(conn.openOutputStream());
            String propertyName;
            // UNITYUSERTAG, when present, names the property whose value is sent as the user
            // string; otherwise UNITYUSERID is used.
            if (midlet.getAppProperty("UNITYUSERTAG") != null) {
                propertyName = midlet.getAppProperty("UNITYUSERTAG").trim();
            } else {
                propertyName = "UNITYUSERID";
            }
            int gameId = -1;
            dos.writeInt(90001);
            dos.writeUTF(midlet.getAppProperty(propertyName).trim());
            // The device id must parse as an int; a missing or non-numeric value throws, and
            // rethrow passes it on unchanged.
            dos.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));
            try {
                String gameIdStr = midlet.getAppProperty("UNITYGAMEID");
                if (gameIdStr != null) gameId = Integer.parseInt(gameIdStr.trim());
            } catch (Exception numEx) {
                gameId = -1;
            }
            dos.writeInt(gameId);
            dos.writeUTF(languageCode);
            dos.writeInt(0);
            dos.writeInt(category);
            return dos;
        } catch (Throwable e) {
            // Checked exceptions leave without a throws clause; the calls in run catch them as
            // Exception and report failure.
            throw rethrow(e);
        }
    }

    /**
     * Each request method appends one entry per queue while holding the lock and notifies the
     * waiting worker. The listener is later called on the worker thread, not the caller's.
     */
    public synchronized void requestRecommend(GameInput target) {
        opQueue.addElement(opRecommend);
        callbackQueue.addElement(target);
        argQueue.addElement(null);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    public synchronized void requestNickname(GameInput target) {
        opQueue.addElement(opNickname);
        callbackQueue.addElement(target);
        argQueue.addElement(null);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    public synchronized void requestHighScores(String name, int which, GameInput target) {
        opQueue.addElement(opHighScores);
        callbackQueue.addElement(target);
        // A null name is appended as the text "null", since StringBuffer.append does that for a
        // null String.
        String argStr = new StringBuffer().append(name).append("|").append(String.valueOf(which)).toString();
        argQueue.addElement(argStr);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    public synchronized void requestRegister(String nickname, String password, GameInput target) {
        opQueue.addElement(opRegister);
        callbackQueue.addElement(target);
        // The pipe and password are added only when a password is given, and run uses that to
        // decide whether to send one.
        if (password != null) nickname = new StringBuffer().append(nickname).append("|").append(password).toString();
        argQueue.addElement(nickname);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    public synchronized int queueSubmitScore(int points, String player, GameInput target) {
        opQueue.addElement(opSubmitScore);
        callbackQueue.addElement(target);
        String argStr = new StringBuffer().append(String.valueOf(points)).append("|").append(player).toString();
        argQueue.addElement(argStr);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
        // Returns the id just stored for this request.
        return requestCounter;
    }

    public synchronized int queueAddScore(int points, String player, String extra, GameInput target) {
        opQueue.addElement(opAddScore);
        callbackQueue.addElement(target);
        // Produces "points|player" or "points|player|extra": 1200, "player1" and "bonus" give
        // "1200|player1|bonus".
        String argStr = new StringBuffer().append(String.valueOf(points)).append("|").append(player).toString();
        if (extra != null) {
            argStr = new StringBuffer().append(argStr).append("|").append(extra).toString();
        }
        argQueue.addElement(argStr);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
        return requestCounter;
    }

    public synchronized void requestRate(int rating, String notes, GameInput target) {
        opQueue.addElement(opRate);
        callbackQueue.addElement(target);
        String argStr = Integer.toString(rating);
        if (notes != null) {
            argStr = new StringBuffer().append(argStr).append("|").append(notes).toString();
        }
        argQueue.addElement(argStr);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    /**
     * Returns a direction in 256 steps per turn, matching the sine table. (100, 0) gives 0, (0,
     * 100) gives 64 and (-100, 0) gives 127. A negative dy mirrors to 256 minus the result, so (0,
     * -100) gives 192 and (100, -1) gives 256, which sin's mask treats as 0.
     */
    public static int arctan(int dx, int dy) {
        int angle;
        int ay = dy < 0 ? -dy : dy;
        // A zero |dy| is replaced by 1 so that (0, 0) does not divide by zero.
        if (ay == 0) ay = 1;
        if (dx >= 0) {
            // Shift binds looser than subtraction, so (dx - ay) << 8 keeps 8 fractional bits
            // through the divide, and the final >> 8 removes them.
            angle = 8192 - ((8192 * ((dx - ay << 8) / (dx + ay))) >> 8);
        } else {
            angle = 24576 - ((8192 * ((dx + ay << 8) / (ay - dx))) >> 8);
        }
        int degrees = angle >> 8;
        return dy < 0 ? 256 - degrees : degrees;
    }

    public static int clamp(int value, int lo, int hi) {
        if (value < lo) value = lo;
        if (value > hi) value = hi;
        return value;
    }

    public static int min(int x, int y) {
        if (x <= y) return x;
        return y;
    }

    public static int abs(int value) {
        if (value < 0) return -value;
        return value;
    }

    /**
     * Returns 0 to |range| - 1. The remainder takes the sign of nextInt and is then made
     * non-negative, and a zero range returns 0 instead of dividing by zero.
     */
    public static int randomInt(int range) {
        if (range == 0) return 0;
        int r = random.nextInt() % range;
        return r > 0 ? r : -r;
    }

    public static DataInputStream openResponse(HttpConnection conn) {
        try {
            // A failed status query counts as code 0, so any non-200 outcome returns null rather
            // than throwing.
            int responseCode = 0;
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException iox) {
                responseCode = 0;
            }
            if (responseCode == 200) {
                // The header is a long, an int, a string and an int; once it is consumed the
                // caller starts at the status int.
                DataInputStream dis = conn.openDataInputStream();
                // skip the response header
                dis.readLong();
                dis.readInt();
                dis.readUTF();
                dis.readInt();
                return dis;
            }
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns true whenever neither call throws; the boolean from loadSprites does not affect the
     * result.
     */
    public boolean loadSheet(String image, String sprites) {
        try {
            loadSprites(sprites);
            this.image = PawGame.loadImage(image);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Loads sprites and image as loadSheet does, then returns loadFrames's result for the frame
     * file.
     */
    public boolean loadSheetWithData(String frames, String image, String sprites) {
        try {
            loadSprites(sprites);
            this.image = PawGame.loadImage(image);
        } catch (Throwable th) {
            return false;
        }
        return loadFrames(frames);
    }

    /**
     * Works like loadSheetWithData, but the image goes through loadImage so its palette is
     * replaced first.
     */
    public boolean loadPackedSheet(String frames, String image, String palette, String sprites) {
        try {
            loadSprites(sprites);
            this.image = loadImage(image, palette);
        } catch (Throwable th) {
            return false;
        }
        return loadFrames(frames);
    }

    /**
     * Sums the line counts of the items before index. With items of 3, 5 and 2 lines, firstLineOf(2) is
     * 8 and lineCount() is 10.
     */
    private int firstLineOf(int index) {
        char[][][] frames = getItemLines();
        int total = 0;
        int i = 0;
        while (i < index) {
            total += frames[i].length;
            i++;
        }
        return total;
    }

    public ScoreService getChild(int index) {
        // Null when no frame file was loaded or the index is negative; an index past the end
        // throws.
        if (children == null || index < 0) return null;
        return children[index];
    }

    /**
     * The flag is set before notifying, so the woken worker sees it and returns. A request already
     * running finishes its network exchange, but the stopped checks skip its callback.
     */
    public void stop() {
        stopped = true;
        synchronized (this) {
            notify();
        }
    }

    /**
     * Anchor bits shift the origin: 2 centers on both axes, 4 moves up by the height, 8 moves left
     * by the width and 16 centers horizontally. They add up, so a 20 by 10 frame at (100, 50) with
     * anchor 6 is drawn from (90, 35).
     */
    public void drawFrame(Graphics g, int id, int x, int y, int anchor) {
        if (id < 0) return;
        short sx = srcX[id];
        short sy = srcY[id];
        short w = width[id];
        short h = height[id];
        if ((anchor & 2) != 0) {
            x -= w >> 1;
            y -= h >> 1;
        }
        if ((anchor & 4) != 0) {
            y -= h;
        }
        if ((anchor & 8) != 0) {
            x -= w;
        }
        if ((anchor & 16) != 0) {
            x -= w >> 1;
        }
        resources.drawImageRegion(g, image, sx, sy, w, h, x, y);
    }

    /**
     * The position comes from adjustX and adjustY, which add the sprite's stored offsets. flip is
     * used only for X placement; drawImageRegion receives no flip argument.
     */
    public void drawSprite(Graphics g, int id, int x, int y, boolean flip) {
        if (id < 0) return;
        short sx = srcX[id];
        short sy = srcY[id];
        short w = width[id];
        short h = height[id];
        int drawX = adjustX(x, id, flip);
        int drawY = adjustY(y, id);
        resources.drawImageRegion(g, image, sx, sy, w, h, drawX, drawY);
    }

    /**
     * The only constructor that starts a thread: it creates the request queues and starts the
     * worker at once. The thread then waits in run until a request or stop arrives.
     */
    public ScoreService(boolean root) {
        opQueue = new Vector();
        callbackQueue = new Vector();
        argQueue = new Vector();
        idQueue = new Vector();
        stopped = false;
        new Thread(this).start();
    }

    /**
     * Returns the index of the first child whose name equals the argument, or -1.
     */
    public int indexOfName(String name) {
        int len = children.length;
        int i = 0;
        while (i < len) {
            if (children[i].name.equals(name)) return i;
            i++;
        }
        return -1;
    }

    /**
     * Matches by reference against the stored targets. An unknown label gives -1.
     */
    public final int getSoftKeyTarget(Object label) {
        int[] stateData = (int[]) getSlot(0);
        Object leftLabel = getSlot(4);
        Object rightLabel = getSlot(5);
        if (leftLabel == label) return stateData[3];
        if (rightLabel == label) return stateData[4];
        return -1;
    }

    /**
     * Outside menu type -3, changing the index also moves the line position to that item's first
     * line.
     */
    public final void setIndex(int value) {
        int[] data = (int[]) getSlot(0);
        data[2] = value;
        if (data[1] != -3) {
            data[8] = firstLineOf(data[2]);
        }
    }

    /**
     * Outside menu type -3 the item index steps back, wrapping from 0 to the last item, and the
     * line position jumps to its first line. In type -3 only the line position moves, never below
     * 0.
     */
    public final void previous() {
        char[][][] trackFrames = getItemLines();
        int[] data = (int[]) getSlot(0);
        int current = data[2];
        if (data[1] != -3) {
            int prevIdx = 0;
            if (current - 1 < 0) {
                prevIdx = trackFrames.length - 1;
            } else {
                prevIdx = current - 1;
            }
            data[2] = prevIdx;
            data[8] = firstLineOf(data[2]);
        } else {
            data[8] = Math.max(0, data[8] - 1);
        }
    }

    /**
     * The track index wraps to 0 after the last track. In state -3 the position stops at
     * lineCount() - 1.
     */
    public final void next() {
        char[][][] trackFrames = getItemLines();
        int[] data = (int[]) getSlot(0);
        int current = data[2];
        if (data[1] != -3) {
            int nextIdx = 0;
            if (current + 1 < trackFrames.length) {
                nextIdx = current + 1;
            }
            data[2] = nextIdx;
            data[8] = firstLineOf(data[2]);
        } else {
            data[8] = Math.min(lineCount() - 1, data[8] + 1);
        }
    }

    /**
     * Targets start at -1 so unset entries can be told apart. Frame entries start empty until
     * setItem fills them.
     */
    public final void allocate(int count) {
        setSlot(1, new char[count][0][0]);
        setSlot(2, new int[count]);
        int[] targets = new int[count];
        int i = 0;
        while (i < count) {
            targets[i] = -1;
            i++;
        }
        setSlot(3, targets);
    }

    /**
     * Subtracts from every stored offset; results are cast to short, so values beyond the short
     * range wrap.
     */
    public void offsetBy(int dx, int dy) {
        int i = 0;
        while (i < offsetX.length) {
            offsetX[i] = (short) (offsetX[i] - dx);
            offsetY[i] = (short) (offsetY[i] - dy);
            i++;
        }
    }

    /**
     * Offsets apply only while stopped is true, as the PawGame constructor sets it. With offset 3,
     * width 10 and start 50 the result is 53, or 50 - 3 - 10 = 37 when flipped.
     */
    public int adjustX(int startX, int id, boolean flip) {
        if (stopped) {
            if (flip) return startX - offsetX[id] - width[id];
            return startX + offsetX[id];
        }
        return startX;
    }

    /**
     * Counts all lines across all items, since firstLineOf sums every item before the given index.
     */
    public final int lineCount() {
        return firstLineOf(getItemLines().length);
    }

    /**
     * Reads the value stored in slot 2 for the current item.
     */
    public final int getCurrentValue() {
        int[] data = (int[]) getSlot(2);
        return data[getIndex()];
    }

    public final int getMenuType() {
        int[] data = (int[]) getSlot(0);
        return data[1];
    }

    public final int getIndex() {
        int[] data = (int[]) getSlot(0);
        return data[2];
    }

    public final int getLinePosition() {
        int[] data = (int[]) getSlot(0);
        return data[8];
    }

    /**
     * The state array uses these entries: 1 menu type, 2 item index, 3 and 4 soft-key targets, 5
     * length, 6 repeat, 7 delay and 8 line position.
     */
    public final void setMenuType(int newState) {
        int[] data = (int[]) getSlot(0);
        data[1] = newState;
    }

    public final void setLength(int newLength) {
        int[] data = (int[]) getSlot(0);
        data[5] = newLength;
    }

    public final void setTimerPeriod(int delay) {
        int[] data = (int[]) getSlot(0);
        data[7] = delay;
    }

    public final void setTimeout(int repeat) {
        int[] data = (int[]) getSlot(0);
        data[6] = repeat;
    }

    /**
     * The track-state instance has 8 slots: 0 int[11] state, 1 frames, 2 values, 3 targets, 4/5
     * left and right soft-key labels, 6 names, 7 tag.
     */
    public ScoreService() {
        this(8);
        setSlot(0, new int[11]);
    }

    /**
     * Delegates to the PawGame constructor, so stopped becomes true and no thread starts.
     */
    public ScoreService(PawGame resources, boolean unused) {
        this(resources);
    }

    /**
     * Leaves every field at its default, so count is 0 and the arrays are null; run uses this
     * shape for a high-score result.
     */
    public ScoreService(boolean unused, boolean unused2) {
    }

    public ScoreService(int count) {
        slots = new Object[count];
    }

    /**
     * count defaults to 100; loadFrames overwrites it with the stored value.
     */
    public ScoreService(String name) {
        this.name = name;
        count = 100;
    }

    /**
     * Here stopped marks a sprite instance for adjustX. The request queues stay null, so request
     * methods throw NullPointerException on this instance.
     */
    public ScoreService(PawGame resources) {
        stopped = true;
        this.resources = resources;
    }

    /**
     * The mask wraps any int into 0 to 255, so sin(-64) reads entry 192, giving -65536.
     */
    public static int sin(int degrees) {
        return sinTable[degrees & 255];
    }

    /**
     * Adds a quarter turn of 64 steps, so cos(0) reads entry 64, the peak.
     */
    public static int cos(int degrees) {
        return sinTable[(degrees + 64) & 255];
    }

    public final char[][] getTitleLines() {
        return (char[][]) getSlot(6);
    }

    public final char[][][] getItemLines() {
        return (char[][][]) getSlot(1);
    }

    /**
     * index must be below the count given to allocate, which created slots 1 and 2.
     */
    public final void setItem(int index, char[][] lines, int value) {
        char[][][] frames = (char[][][]) getSlot(1);
        frames[index] = lines;
        int[] values = (int[]) getSlot(2);
        values[index] = value;
    }

    public final void setItemTarget(int idx, int target) {
        int[] targets = (int[]) getSlot(3);
        targets[idx] = target;
    }

    public final void setLeftSoftKey(Object label, int target) {
        int[] data = (int[]) getSlot(0);
        data[3] = target;
        setSlot(4, label);
    }

    public final void setRightSoftKey(Object label, int target) {
        int[] data = (int[]) getSlot(0);
        data[4] = target;
        setSlot(5, label);
    }

    /**
     * Returns to the first item and line; the menu type and soft keys stay.
     */
    public final void reset() {
        int[] data = (int[]) getSlot(0);
        data[2] = 0;
        data = (int[]) getSlot(0);
        data[8] = 0;
    }

    /**
     * Must run before any request, since openConnection and openRequest read app properties from
     * this MIDlet.
     */
    public static void init(MIDlet midlet, String languageCode) {
        ScoreService.midlet = midlet;
        ScoreService.languageCode = languageCode;
    }

    public final void setTitleLines(char[][] names) {
        setSlot(6, names);
    }

    public final void setTag(Object tag) {
        setSlot(7, tag);
    }

    /**
     * idx must be below the size given to the int constructor; the no-argument constructor gives
     * 8.
     */
    public final void setSlot(int idx, Object value) {
        slots[idx] = value;
    }

    public int adjustY(int startY, int id) {
        return startY + offsetY[id];
    }

    /**
     * Returns lo to hi - 1. If hi is below lo, randomInt's non-negative result still counts
     * upward, so (5, 2) gives 5 to 7.
     */
    public static int randomBetween(int lo, int hi) {
        return randomInt(hi - lo) + lo;
    }

    public int getWidth(int id) {
        return width[id];
    }

    public int getHeight(int id) {
        return height[id];
    }

    public final Object getSlot(int idx) {
        return slots[idx];
    }

    /**
     * Opens the address held in the UNITYENTRYPOINT app property; a missing property throws
     * NullPointerException, which rethrow passes on.
     */
    public static HttpConnection openConnection() {
        try {
            String target = midlet.getAppProperty("UNITYENTRYPOINT").trim();
            return (HttpConnection) Connector.open(target);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        // new Integer gives each op a distinct object, which the == checks in run rely on.
        opHighScores = new Integer(-1);
        opNickname = new Integer(-2);
        new Integer(-3);
        opRate = new Integer(-4);
        opRecommend = new Integer(-5);
        opRegister = new Integer(-6);
        opAddScore = new Integer(-7);
        opSubmitScore = new Integer(-8);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape without a throws clause. The
        // method never returns, and its RuntimeException return type lets callers write throw
        // rethrow(e) so the compiler treats that path as ended.
        throw (T) thrown;
    }
}
