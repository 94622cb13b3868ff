/*
 * Wraps one BufferedImage as a TileImageCodec, so post-processors read and write its pixels as
 * ARGB ints. Every call goes straight to that image, and processedImage returns the same instance,
 * so setArgb edits show up in it.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors;

import java.awt.image.BufferedImage;

/** The pixel access a caller gives the library for its BufferedImages. */
public class BufferedImageCodec implements TileImageCodec<BufferedImage> {

    private final BufferedImage image;

    public BufferedImageCodec(final BufferedImage image) {
        this.image = image;
    }

    @Override
    public int imageWidth() {
        return image.getWidth();
    }

    @Override
    public int imageHeight() {
        return image.getHeight();
    }

    @Override
    public BufferedImage processedImage() {
        return image;
    }

    @Override
    public int argb(final int x, final int y) {
        return image.getRGB(x, y);
    }

    @Override
    public void setArgb(final int x, final int y, final int argb) {
        image.setRGB(x, y, argb);
    }

}
