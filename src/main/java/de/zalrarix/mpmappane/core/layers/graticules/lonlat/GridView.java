package de.zalrarix.mpmappane.core.layers.graticules.lonlat;

import org.locationtech.jts.geom.LineString;

/**
 * The grid view is the visual representation of a grid. In this grid, the grid lines are represented as lines with width and
 * color.
 */
public interface GridView {

  /**
   * Clears the grid view.
   */
  void clear();

  /**
   * Creates the view for the grid.
   */
  void create();

  /**
   * Add a new line segment to the grid view.
   * 
   * @param lineString
   *        The line string to be added.
   * @param width
   *        The width of the line, given in world coordinates.
   * @param colorIndex
   *        The color index for the line.
   */
  void addLineString(final LineString lineString, final double width, final int colorIndex);
}
