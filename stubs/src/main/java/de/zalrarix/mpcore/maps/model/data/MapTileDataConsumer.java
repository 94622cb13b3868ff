// Stand-in for the mpcore library: receives the data of a requested tile.
package de.zalrarix.mpcore.maps.model.data;

import de.zalrarix.mpcore.gis.tiles.TileID;

public interface MapTileDataConsumer {

    void tileDataReceived(TileID tileID, long requestID, byte[] tileDataBytes);

}
