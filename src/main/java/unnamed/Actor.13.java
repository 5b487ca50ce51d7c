package unnamed;

public class Actor{

    public static final byte[] animationTable = new byte[]
            {-1, 1, 1, 3, 13, 4, -1, 5, 6, 4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14, 1, 1, 3, -1};
    public static Actor[][] actorGrid;
    public static byte headIndex[];
    public static int currentIndex;
    public static long timestamp;
    public static short itemExtra[];
    private SpriteSet animSet;
    private int dirtyFlag;
    public short mapX;

    public short mapY;
    public short flags;
    public int linkIndex;
    public int action;
    public int cursorX;
    public int cursorY;
    public int lastFrame;
    public int lastState;
    public int meterBlue;
    public int energy;
    public int basePos;
    public int meterPurple;
    public int fixedX;
    public long deadlineB;
    public int timerD;
    public int timerE;

    // Each meter update checks whether the meter crossed below the threshold and fires the follow-up events.
    public void adjustEnergy(int i, boolean flag){
        // Meters count down from 32767, so 32767 - energy is the amount used; temp means more than
        // 10813 is used before the change.
        boolean temp = 32767 - energy > 10813;
        // temp1 narrows temp to a used amount of 10814 to 16383, so points are added only when the
        // drop starts in that band.
        boolean temp1 = temp & 32767 - energy <= 16383;
        energy += cosValue(i);
        if(flag)
            timerD += sinValue(i);
        else
            timerE += sinValue(i);
        clampMeters();
        // dropped is tested after clampMeters, so it sees the clamped value; either event fires
        // only when the used amount goes from above 10813 to below it.
        boolean dropped = 32767 - energy < 10813;
        if(temp1 & dropped)
            addPointsFromTimers();
        if(temp & dropped)
            setChainId(17);
    }

    public void adjustFatigue(int i, boolean flag){
        // Same crossing test as adjustEnergy, applied to timerD, with chain 23 as the follow-up.
        boolean temp = 32767 - timerD > 10813;
        boolean temp1 = temp & 32767 - timerD <= 16383;
        timerD += sinValue(i);
        if(!flag)
            meterPurple += cosValue(i);
        else
            energy += cosValue(i);
        clampMeters();
        boolean dropped = 32767 - timerD < 10813;
        if(temp1 & dropped)
            addPointsFromTimers();
        if(temp & dropped)
            setChainId(23);
    }

    public void feed(int i){
        boolean temp = 32767 - meterBlue > 10813;
        boolean temp1 = temp & 32767 - meterBlue <= 16383;
        meterBlue += sinValue(i);
        energy += cosValue(i);
        clampMeters();
        boolean dropped = 32767 - meterBlue < 10813;
        // The deadline is reset on every feed, even when no crossing happens, to 60000 ms after
        // Settings.now().
        deadlineB = Settings.now() + 60000L;
        if(temp1 & dropped)
            addPointsFromTimers();
        if(temp & dropped)
            setChainId(11);
    }
    public void adjustMood(int i){
        boolean temp = 32767 - meterPurple > 10813;
        boolean temp1 = temp & 32767 - meterPurple <= 16383;
        meterPurple += cosValue(i);
        clampMeters();
        boolean dropped = 32767 - meterPurple < 10813;
        if(temp1 & dropped)
            addPointsFromTimers();
        if(temp & dropped)
            setChainId(20);
    }

    public boolean handleKey(int i){
        // Keys are handled only while fixedX, read as 8.8 fixed point, has an integer part of at
        // most 192, and basePos equals lastFrame; otherwise false is returned and nothing changes.
        if(fixedX >> 8 <= 192 && basePos == lastFrame){
            switch(i){
                // Key 1 breaks to the common return true, so every key except the first branch of
                // key 4 reports true.
                case 1:
                    performAction(28);
                    break;
                case 2:
                    performAction(29);
                    return true;
                case 3:
                    performAction(30);
                    return true;
                case 4:
                    // Key 4 takes the first branch only when linkIndex is 10 and lastState is not
                    // 27, and then returns false.
                    if(linkIndex == 10 && lastState != 27){
                        pickMove(37);
                        setAnchor(27, 4);
                        return false;
                    } else {
                        setChainId(-1);
                        setAnchor(25, 26);
                        pickMove(35);
                        setFlag(5, false);
                        setFlag(6, false);
                        setVersion(10);
                        return true;
                    }
                default:
                    return true;
            }
            return true;
        } else{
            return false;
        }
    }

    public void performAction(int i){
        // When linkIndex is 7, flags 5 and 6 are cleared before any action.
        if(linkIndex == 7){
            setFlag(5, false);
            setFlag(6, false);
        }
        switch(i){
            case 28:
                pickMove(23);
                break;
            case 29:
                pickMove(23);
                break;
            case 30:
                pickMove(28);
                break;
            default:
                break;
        }
        setAnchor(i, 2);
        setVersion(11);
    }

    public int selectOption(int i, int j){
        // The item at the cursor is used before the move is picked, for every option value.
        useItem(cursorX, cursorY);
        switch(i){
            case 21:
                pickMove(44);
                break;
            case 22:
                pickMove(45);
                break;
            default:
                break;
        }
        setAnchor(i, j);
        setVersion(6);
        return i;
    }

}
