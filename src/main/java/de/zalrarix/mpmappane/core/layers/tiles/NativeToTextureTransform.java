/*
 * Precomputes scale and offset from a tile's projected bounds and its texture size in texels, so
 * that each call is a single multiply-add. With a width of 256, minX maps to 0.5/256 ≈ 0.00195 and
 * maxX to 255.5/256 ≈ 0.998; bounds of zero width or height give non-finite results.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import de.zalrarix.mpcore.gis.proj.ProjectedBounds;

// Maps projected native tile coordinates to texture coordinates (y flipped, inset to texel centres).
public class NativeToTextureTransform {

    private final double pntx;
    private final double pnty;
    private final double pntw;
    private final double pnth;

    private final double tx;
    private final double tx2;
    private final double mx;
    private final double nx;
    private final double ty;
    private final double ty2;
    private final double my;
    private final double ny;

    public NativeToTextureTransform(final ProjectedBounds projectedNativeTileBounds, final double txtWidth, final double txtHeight) {
        this.pntx = projectedNativeTileBounds.getMinX();
        this.pnty = projectedNativeTileBounds.getMinY();
        this.pntw = projectedNativeTileBounds.getWidth();
        this.pnth = projectedNativeTileBounds.getHeight();
        this.tx = txtWidth;
        this.tx2 = tx*tx;
        // Multiplied by tx inside tx(), this gives a span of (tx-1)/tx, the distance between the
        // first and last texel centres.
        this.mx = (tx-1.0)/tx2;
        this.nx = 0.5/tx;
        this.ty = txtHeight;
        this.ty2 = ty*ty;
        this.my = (ty-1.0)/ty2;
        this.ny = 0.5/ty;
    }

    public float tx(final double projectedNativeX) {
        return (float)(nx+mx*(tx*(projectedNativeX-pntx)/pntw));
    }

    public float ty(final double projectedNativeY) {
        // At minY the inner term equals ty, giving (ty-0.5)/ty; at maxY it is 0, giving 0.5/ty.
        return (float)(ny+my*(ty*(pnth-(projectedNativeY-pnty))/pnth));
    }

}
