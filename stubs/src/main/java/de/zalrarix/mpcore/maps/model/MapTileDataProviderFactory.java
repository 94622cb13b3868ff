// Stand-in for the mpcore library: makes the data provider of a tile source.
package de.zalrarix.mpcore.maps.model;

import de.zalrarix.mpcore.maps.model.data.MapTileDataProvider;
import de.zalrarix.mpcore.maps.model.sources.MapTileSource;

public class MapTileDataProviderFactory {

    public MapTileDataProvider getMapTileDataProvider(final MapTileSource<?> tileSource) {
        return new MapTileDataProvider(tileSource);
    }

}
