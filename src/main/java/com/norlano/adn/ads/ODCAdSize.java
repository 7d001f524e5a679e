/*
 * Holds an immutable width and height pair with value equality, plus shared constants for the
 * unspecified 0x0 size and the phone and tablet banner sizes.
 */
package com.norlano.adn.ads;

public final class ODCAdSize {

    public final static ODCAdSize UNSPECIFIED = new ODCAdSize(0, 0);
    public final static ODCAdSize BANNER = new ODCAdSize(320, 50);
    public final static ODCAdSize BANNER_TABLET = new ODCAdSize(728, 90);

    private final int mWidth;
    private final int mHeight;

    public ODCAdSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The class is final, so this instanceof check cannot let a subclass make equality
        // one-sided.
        if (!(obj instanceof ODCAdSize))
            return false;

        ODCAdSize another = (ODCAdSize) obj;

        return mWidth == another.getWidth() && mHeight == another.getHeight();
    }

    @Override
    public int hashCode() {
        // Mixes both sides so equal sizes hash equally, for example 320x50 gives 31*320+50 = 9970.
        return 31 * mWidth + mHeight;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public String toString() {
        return "AdSize{" +
                "width=" + mWidth +
                ", height=" + mHeight +
                '}';
    }
}
