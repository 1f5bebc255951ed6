/*
 * Immutable pair of image resource ids, set once in the constructor and read only through the two
 * getters.
 */
package xyz.evdezo.hibuddy;

/**
 * One sticker row: two mipmap ids shown side by side.
 */
public class Stickers_model {

    private int image1;
    private int image2;

    public Stickers_model(int image1, int image2) {
        this.image1 = image1;
        this.image2 = image2;
    }

    public int getImage1() {
        return image1;
    }

    public int getImage2() {
        return image2;
    }
}
