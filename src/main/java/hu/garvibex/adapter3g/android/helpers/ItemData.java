package hu.garvibex.adapter3g.android.helpers;

/**
 * One row of the language spinner: a label and the drawable id of its flag.
 */
public class ItemData {
    private String text;
    private int imageId;

    public ItemData(String text, int imageId) {
        this.text = text;
        this.imageId = imageId;
    }

    public String getText() {
        return text;
    }

    public int getImageId() {
        return imageId;
    }
}
