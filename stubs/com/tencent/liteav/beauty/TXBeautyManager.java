// Stand-in for the LiteAV SDK's beauty filter: it keeps the levels it is given.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public int style;
    public float beauty;
    public float whiteness;
    public float ruddy;

    public void setBeautyStyle(int beautyStyle) {
        style = beautyStyle;
    }

    public void setBeautyLevel(float level) {
        beauty = level;
    }

    public void setWhitenessLevel(float level) {
        whiteness = level;
    }

    public void setRuddyLevel(float level) {
        ruddy = level;
    }
}
