// Stand-in for the mpcore library: where the tiles of one theme come from.
package de.zalrarix.mpcore.maps.model.sources;

import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.tiles.TileID;

import java.net.URI;

public interface MapTileSource<S extends MapTileSource<S>> {

    String getTheme();

    S withTheme(String theme);

    Projection getTileProjection();

    /**
     * The projected rectangle that the single zoom-0 tile covers.
     */
    ProjectedBounds getTileScheme();

    int getNominalTileSize();

    String getFormat();

    int getMinZoom();

    int getMaxZoom();

    URI getLocalTileUri(TileID tileID);

}
