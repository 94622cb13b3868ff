// Stand-in for the mpcore library: a tile scheme at one zoom level, cut into 2^z by 2^z tiles.
package de.zalrarix.mpcore.gis.tiles;

import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.Projection;

/**
 * Immutable. The tile scheme is the projected rectangle of the single zoom-0 tile.
 */
public class GeoTileSchemeSettings {

    private static final double DEFAULT_DPI = 96.0;

    private final ProjectedBounds tileScheme;
    private final Projection tileProjection;
    private final int tileWidthPx;
    private final int tileHeightPx;
    private final int zoomLevel;
    private final double dpi;

    public GeoTileSchemeSettings(final ProjectedBounds tileScheme, final Projection tileProjection, final int tileWidthPx,
                                 final int tileHeightPx) {
        this(tileScheme, tileProjection, tileWidthPx, tileHeightPx, 0, DEFAULT_DPI);
    }

    private GeoTileSchemeSettings(final ProjectedBounds tileScheme, final Projection tileProjection, final int tileWidthPx,
                                  final int tileHeightPx, final int zoomLevel, final double dpi) {
        this.tileScheme = tileScheme;
        this.tileProjection = tileProjection;
        this.tileWidthPx = tileWidthPx;
        this.tileHeightPx = tileHeightPx;
        this.zoomLevel = zoomLevel;
        this.dpi = dpi;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public double getDPI() {
        return dpi;
    }

    public GeoTileSchemeSettings withZoomLevel(final int zoomLevel) {
        return new GeoTileSchemeSettings(tileScheme, tileProjection, tileWidthPx, tileHeightPx, zoomLevel, dpi);
    }

    public GeoTileSchemeSettings withDPI(final double dpi) {
        return new GeoTileSchemeSettings(tileScheme, tileProjection, tileWidthPx, tileHeightPx, zoomLevel, dpi);
    }

    /**
     * The tile of the current zoom level holding the projected point, clamped into the grid.
     */
    public TileID getTileID(final double x, final double y) {
        final int n = 1 << zoomLevel;
        final int col = (int) Math.floor((x - tileScheme.getMinX()) / tileScheme.getWidth() * n);
        final int row = (int) Math.floor((tileScheme.getMaxY() - y) / tileScheme.getHeight() * n);
        return new TileID(Math.max(0, Math.min(n - 1, col)), Math.max(0, Math.min(n - 1, row)), zoomLevel);
    }

    /**
     * Each edge is computed from the scheme's own edge, so the outer tiles end exactly on it.
     */
    public ProjectedBounds getTileBounds(final TileID tileID) {
        final int n = 1 << tileID.getZ();
        final double minX = tileScheme.getMinX();
        final double maxY = tileScheme.getMaxY();
        return new ProjectedBounds(minX + tileScheme.getWidth() * tileID.getX() / n,
                                   maxY - tileScheme.getHeight() * (tileID.getY() + 1) / n,
                                   minX + tileScheme.getWidth() * (tileID.getX() + 1) / n,
                                   maxY - tileScheme.getHeight() * tileID.getY() / n);
    }

}
