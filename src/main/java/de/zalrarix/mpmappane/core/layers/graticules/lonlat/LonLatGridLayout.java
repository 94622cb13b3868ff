package de.zalrarix.mpmappane.core.layers.graticules.lonlat;

import de.zalrarix.mpcore.gis.geo.GeoBounds;
import de.zalrarix.mpcore.gis.grid.GridDefinition;

import java.util.Objects;

/**
 * The grid layout comprises a bounding box and two grid definitions for the horizontal and the vertical axis of the bounding box.
 */
public class LonLatGridLayout {

  private final GeoBounds geoBounds;
  private final GridDefinition lonGridDef;
  private final GridDefinition latGridDef;

  /**
   * Creates a grid layout.
   *
   * @param geoBounds
   *        The associated bounding box.
   * @param lonGridDef
   *        The definition of the grid intervals for the lower and the upper bound of the bounding box.
   * @param latGridDef
   *        The definition of the grid intervals for the left and the right bound of the bounding box.
   */
  public LonLatGridLayout(//
      final GeoBounds geoBounds, //
      final GridDefinition lonGridDef, //
      final GridDefinition latGridDef) {
    this.geoBounds = geoBounds;
    this.lonGridDef = lonGridDef;
    this.latGridDef = latGridDef;

  }

  /**
   * @return The associated bounding box.
   */
  public GeoBounds getGeoBounds() {
    return geoBounds;
  }

  /**
   * @return The definition of the grid intervals for the lower and the upper bound of the bounding box.
   */
  public GridDefinition getLonGridDef() {
    return lonGridDef;
  }

  /**
   * @return The definition of the grid intervals for the left and the right bound of the bounding box.
   */
  public GridDefinition getLatGridDef() {
    return latGridDef;
  }

  @Override
  public String toString() {
    return "GridLayout [geoBounds=" + geoBounds + ", lonGridDef=" + lonGridDef + ", latGridDef=" + latGridDef + "]";
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals(), so equal layouts always hash equally.
    return Objects.hash(geoBounds, latGridDef, lonGridDef);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing classes rather than using instanceof means a subclass instance is never equal to a
    // plain LonLatGridLayout.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final LonLatGridLayout other = (LonLatGridLayout) obj;
    // Objects.equals tolerates null fields, which the constructor does not reject.
    return Objects.equals(geoBounds, other.geoBounds) //
        && Objects.equals(latGridDef, other.latGridDef) //
        && Objects.equals(lonGridDef, other.lonGridDef);
  }

}
