package de.zalrarix.mpmappane.core.layers.graticules.lonlat;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

/**
 * This base class provides a standard implementation for the {@link GridView} interface.
 */
public abstract class AbstractStandardGridView implements GridView {

  @Override
  public void addLineString(final LineString lineString, final double width, final int colorIndex) {

    final Coordinate[] coords = lineString.getCoordinates();
    // A closed ring repeats its first coordinate at the end, so that copy is dropped here and
    // apply() is told through isClosed instead.
    final int numCoords = lineString.isClosed() ? coords.length - 1 : coords.length;
    final double[] points = new double[numCoords * 2];
    int k = 0;
    // Points are packed as x,y pairs, so three coordinates give [x0, y0, x1, y1, x2, y2].
    for (int i = 0; i < numCoords;) {
      points[k] = coords[i].x;
      points[k + 1] = coords[i].y;
      i++;
      k = 2 * i;
    }

    // Now apply the polyline to the polyline buffer
    apply(points, lineString.isClosed(), width, colorIndex);

  }

  /**
   *
   * @param points
   *        The points of the closed or open polyline.
   * @param isClosed
   *        The flag indicating whether the polyline is closed. For a closed
   *        polyline the repeated last point is not contained in the points.
   * @param width
   *        The width of the line.
   * @param colorIndex
   *        The color index of the line.
   */
  protected abstract void apply(final double[] points, final boolean isClosed, final double width, final int colorIndex);

}
