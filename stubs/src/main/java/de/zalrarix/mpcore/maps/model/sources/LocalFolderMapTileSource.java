// Stand-in for the mpcore library: in place of a tile server, Web Mercator tiles read from <folder>/<theme>/<z>/<x>/<y>.<format>.
package de.zalrarix.mpcore.maps.model.sources;

import de.zalrarix.mpcore.gis.GISContext;
import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.tiles.TileID;

import java.net.URI;
import java.nio.file.Path;

public class LocalFolderMapTileSource implements MapTileSource<LocalFolderMapTileSource> {

    private final Path folder;
    private final String theme;
    private final String format;
    private final int minZoom;
    private final int maxZoom;
    private final int nominalTileSize;
    private final Projection tileProjection = GISContext.get().getProjectionFactory().createDefaultProjection();

    public LocalFolderMapTileSource(final Path folder, final String theme, final String format, final int minZoom,
                                    final int maxZoom, final int nominalTileSize) {
        this.folder = folder;
        this.theme = theme;
        this.format = format;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.nominalTileSize = nominalTileSize;
    }

    @Override
    public String getTheme() {
        return theme;
    }

    @Override
    public LocalFolderMapTileSource withTheme(final String theme) {
        return new LocalFolderMapTileSource(folder, theme, format, minZoom, maxZoom, nominalTileSize);
    }

    @Override
    public Projection getTileProjection() {
        return tileProjection;
    }

    @Override
    public ProjectedBounds getTileScheme() {
        final double halfWidth = Math.PI * tileProjection.getEllipsoid().getSemiMajorAxis();
        return new ProjectedBounds(-halfWidth, -halfWidth, halfWidth, halfWidth);
    }

    @Override
    public int getNominalTileSize() {
        return nominalTileSize;
    }

    @Override
    public String getFormat() {
        return format;
    }

    @Override
    public int getMinZoom() {
        return minZoom;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    public URI getLocalTileUri(final TileID tileID) {
        return folder.resolve(theme).resolve(Integer.toString(tileID.getZ())).resolve(Integer.toString(tileID.getX()))
                     .resolve(tileID.getY() + "." + format).toUri();
    }

}
