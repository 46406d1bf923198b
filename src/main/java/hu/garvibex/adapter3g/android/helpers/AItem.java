package hu.garvibex.adapter3g.android.helpers;

/**
 * One "segment:state" pair of a status's ade (segment enabled) or arm (segment armed) string, e.g.
 * "01:1" gives segment "01" with state true.
 */
public class AItem {
    private String partSegmensIndex;
    private boolean isState;

    public AItem(String partSegmensIndex, boolean isState) {
        this.partSegmensIndex = partSegmensIndex;
        this.isState = isState;
    }

    public String getPartSegmensIndex() {
        return partSegmensIndex;
    }

    public boolean getIsState() {
        return isState;
    }
}
