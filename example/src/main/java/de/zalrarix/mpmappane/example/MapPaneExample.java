/*
 * Renders one map image off screen: a viewport is set up so a 512-pixel square shows the whole
 * world at zoom 1, then tiles, a graticule, a path across the 180° meridian and a marker are drawn
 * into a BufferedImage, which is written as PNG. main fills the static viewport and Graphics2D
 * first, and every nested class reaches both through display() and g, so nothing may draw before
 * main has set them. Tiles load on other threads through TileManager into TileViewManager, which
 * main polls before asking each TileView to draw its recorded placements. Graticule lines and the
 * path arrive as projected coordinates through callbacks and are turned into pixels as they are
 * drawn.
 */
package de.zalrarix.mpmappane.example;

import de.zalrarix.mpcore.gis.geo.EllipsoidFactory;
import de.zalrarix.mpcore.gis.geo.GeoBounds;
import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.geo.GeoLineGenerator;
import de.zalrarix.mpcore.gis.grid.GridDefinition;
import de.zalrarix.mpcore.gis.proj.ProjectedLineGenerator;
import de.zalrarix.mpcore.gis.raster.RasterCoordinate;
import de.zalrarix.mpcore.gis.raster.Viewport;
import de.zalrarix.mpcore.gis.raster.ViewportFactory;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.maps.model.MapTileDataProviderFactory;
import de.zalrarix.mpcore.maps.model.sources.LocalFolderMapTileSource;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.fastshapes.AbstractDefaultColorSet;
import de.zalrarix.mpmappane.core.fastshapes.ColorSetCollection;
import de.zalrarix.mpmappane.core.layers.geom.AbstractGenericGeoPath;
import de.zalrarix.mpmappane.core.layers.geom.AbstractGeoMarker;
import de.zalrarix.mpmappane.core.layers.graticules.lonlat.AbstractStandardGridView;
import de.zalrarix.mpmappane.core.layers.graticules.lonlat.GridRenderer;
import de.zalrarix.mpmappane.core.layers.tiles.AbstractRectangularImageTileTextureView;
import de.zalrarix.mpmappane.core.layers.tiles.AbstractTileManager;
import de.zalrarix.mpmappane.core.layers.tiles.AbstractTileTextureViewManager;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImageCodec;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.colorfilters.ColorFilterTileImagePostProcessor;
import de.zalrarix.mpmappane.core.map.MapState;
import de.zalrarix.mpmappane.core.util.GenericGeoPathRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Does the part of the program that uses the library, with Java2D: tiles, graticule, a path and a
 * marker of a map at zoom 1 are drawn into a PNG.
 */
public class MapPaneExample {

    /**
     * Edge length of the output image in pixels, which is also the pixel width of the whole world
     * at zoom 1.
     */
    private static final int SIZE = 512;

    /**
     * Set once in main and read by every nested class through display() and g.
     */
    private static Viewport viewport;
    private static Graphics2D g;

    public static void main(final String[] args) throws Exception {
        // Tile folder and output file come from the first two arguments, each falling back to a
        // path relative to the working directory.
        final Path tiles = Path.of(args.length > 0 ? args[0] : "example/tiles");
        final File output = new File(args.length > 1 ? args[1] : "target/map.png");
        final GeometryFactoryExt gf = new GeometryFactoryExt();

        // The world at zoom 1 is 2 by 2 tiles of 256 pixels, so it fills SIZE pixels.
        final MapState mapState = MapState.DEFAULT.withDisplayBounds(ViewportFactory.get().createRasterBounds(0, 0, SIZE, SIZE));
        // The equatorial circumference spread over SIZE pixels: 2π × 6378137 m / 512 ≈ 78271.5 m
        // per pixel.
        final double worldMetersPerPixel = 2 * Math.PI * EllipsoidFactory.get().getWGS84().getSemiMajorAxis() / SIZE;
        // Divides the size of one 96-DPI pixel (0.0254 / 96 m) by that ground distance, so the
        // resulting viewport shows about 78271.5 world meters per pixel; the static viewport must
        // be set here before display() is used.
        viewport = mapState.withScale(0.0254 / 96 / worldMetersPerPixel).getViewport();
        final BufferedImage map = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        g = map.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Tiles
        final TileViewManager viewManager = new TileViewManager();
        // Reads theme "base" as png from the given folder; viewManager receives the loaded images
        // and is polled and drawn from below.
        final TileManager tileManager = new TileManager(new LocalFolderMapTileSource(tiles, "base", "png", 0, 1, 256), viewManager, gf);
        // Decoded tiles pass through the color filter before they reach the view manager.
        tileManager.setTileImagePostProcessor(new ColorFilterTileImagePostProcessor());
        // The mapping info for zoom 1 is created before any tile IDs are set, because views built
        // for loaded tiles take it over in createTextureView.
        tileManager.createMappingInfo(viewport.getProjection(), 1, viewport.getWorldMetersPerPixel(), viewport.getDPI(), true, true);
        // The tiles under the top-left and bottom-right display corners bound the range, and every
        // x,y between them at zoom 1 is requested.
        final TileID first = tileManager.tileIndex(viewport.toWorldCoordinate(new RasterCoordinate(0, 0)));
        final TileID last = tileManager.tileIndex(viewport.toWorldCoordinate(new RasterCoordinate(SIZE, SIZE)));
        final Set<TileID> tileIDs = new HashSet<>();
        for (int x = first.getX(); x <= last.getX(); x++) {
            for (int y = first.getY(); y <= last.getY(); y++) {
                tileIDs.add(new TileID(x, y, 1));
            }
        }
        // Hands the requested set to the tile manager; the images reach viewManager later, from
        // other threads.
        tileManager.setNewTileIDs(tileIDs);
        // Waits in 50 ms steps, at most 100 times (about 5 s), until the view manager holds as
        // many tiles as were requested; a tile that never loads simply costs the full wait.
        for (int i = 0; i < 100 && viewManager.getTileIDs().size() < tileIDs.size(); i++) {
            Thread.sleep(50);
        }
        // Counts placements rather than tiles, since a view draws once for every apply call it
        // recorded.
        int placed = 0;
        for (final TileView view : viewManager.views()) {
            placed += view.draw();
        }
        System.out.println("tiles placed: " + placed + " of " + tileIDs.size() + " " + viewManager.getTileIDs());

        // Graticule
        final AbstractDefaultColorSet<Color> gridColors = new AbstractDefaultColorSet<Color>(Color.WHITE, Color.LIGHT_GRAY) {};
        // The collection is built before globalColorIndex is used below, because that index is the
        // color's position in the collection's combined list and changes once a set joins a
        // collection.
        final GridView gridView = new GridView(new ColorSetCollection<Color>(gridColors).colors());
        final ProjectedLineGenerator lineGenerator = new ProjectedLineGenerator(viewport.getProjection());
        // White marks major lines and light gray minor ones; lines fall every 10° with every 30°
        // major. The last two widths, 2 and 1 times worldMetersPerPixel, become 2 px and 1 px
        // strokes in GridView.apply.
        new GridRenderer(gf, gridView, gridColors.globalColorIndex(Color.WHITE), gridColors.globalColorIndex(Color.LIGHT_GRAY))
            .render(new GeoBounds(-180, -90, 180, 90), new GridDefinition(-180, 180, 10, 30), new GridDefinition(-90, 90, 10, 30),
                    true, lineGenerator, lineGenerator, worldMetersPerPixel, 2 * worldMetersPerPixel, worldMetersPerPixel);
        System.out.println("grid lines: " + gridView.lines);

        // A closed path across the 180° meridian, drawn at both edges
        final List<GeoCoordinate> points = List.of(geo(160, -20), geo(-160, -20), geo(-160, 20), geo(160, 20));
        final GeoPath path = new GeoPath(points);
        // prepare must run before path(), because it fills rootPath through PathRenderer, already
        // in display pixels, and sets the renderer's count of pieces.
        path.prepare(viewport);
        g.setColor(Color.ORANGE);
        g.setStroke(new BasicStroke(3));
        g.draw(path.path());
        System.out.println("path parts: " + path.renderer.parts);

        // A marker heading north-east
        final Marker marker = new Marker(geo(0, 45), 45);
        // prepare fills worldLocation and rotateDeg, which draw reads; the tests show rotateDeg
        // comes out near the negated azimuth.
        marker.prepare(viewport);
        System.out.println("marker: " + marker.draw());

        g.dispose();
        // Creates the output directory if it is missing, so ImageIO.write can open the file.
        output.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(map, "png", output);
        System.out.println("written: " + output);
    }

    /**
     * Longitude comes first, then latitude, both in degrees on the WGS84 ellipsoid.
     */
    private static GeoCoordinate geo(final double lonDeg, final double latDeg) {
        return EllipsoidFactory.get().getWGS84().createGeoCoordinate(lonDeg, latDeg);
    }

    /**
     * Maps projected x,y to display pixels with the static viewport; every nested class uses it,
     * and it only works after main has set viewport.
     */
    private static RasterCoordinate display(final double x, final double y) {
        return viewport.toDisplayCoordinate(viewport.getProjection().createProjectedCoordinate(x, y));
    }

    /**
     * Turns tile bytes into BufferedImages and gives the post-processor pixel access to them.
     */
    private static class TileManager extends AbstractTileManager<BufferedImage> {

        TileManager(final LocalFolderMapTileSource source, final TileViewManager viewManager, final GeometryFactoryExt gf) {
            super(source, new MapTileDataProviderFactory(), viewManager, gf);
        }

        @Override
        protected BufferedImage doCreateImage(final byte[] tileDataBytes, final int tileSize, final String format) {
            try {
                final BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(tileDataBytes));
                // Redraws the decoded tile into a fresh ARGB image of tileSize pixels, so every
                // tile has the same type and size whatever the file held.
                final BufferedImage image = new BufferedImage(tileSize, tileSize, BufferedImage.TYPE_INT_ARGB);
                image.createGraphics().drawImage(decoded, 0, 0, tileSize, tileSize, null);
                return image;
            } catch (final IOException e) {
                // Bytes that cannot be read return null instead of throwing.
                return null;
            }
        }

        /**
         * The codec works on the image itself: processedImage is the same object, and setArgb
         * edits the tile in place.
         */
        @Override
        protected TileImageCodec<BufferedImage> getTileImageCodec(final BufferedImage image) {
            return new TileImageCodec<BufferedImage>() {
                public int imageWidth() { return image.getWidth(); }
                public int imageHeight() { return image.getHeight(); }
                public BufferedImage processedImage() { return image; }
                public int argb(final int x, final int y) { return image.getRGB(x, y); }
                public void setArgb(final int x, final int y, final int argb) { image.setRGB(x, y, argb); }
            };
        }
    }

    /**
     * Holds one TileView per loaded tile; drawing happens later from views(), so the add, remove
     * and clear hooks have nothing to do.
     */
    private static class TileViewManager extends AbstractTileTextureViewManager<TileView> {

        TileViewManager() {
            super(USE_DOUBLE_BUFFER);
        }

        /**
         * Synchronized and copied, so main can iterate over the views while loader threads may
         * still change textureViews.
         */
        synchronized List<TileView> views() {
            return List.copyOf(textureViews.values());
        }

        @Override
        protected TileView createTextureView(final TileID tileID, final Object image) {
            // The image is the one doCreateImage returned; the view gets the manager's current
            // mapping info so it can be placed in projected coordinates.
            final TileView view = new TileView(tileID, (BufferedImage) image);
            view.setMapping(mappingInfo);
            return view;
        }

        @Override
        protected void doAdd(final TileView textureView) {
        }

        @Override
        protected void doRemove(final TileView textureView) {
        }

        @Override
        protected void doClear() {
        }
    }

    private static class TileView extends AbstractRectangularImageTileTextureView {

        private final BufferedImage image;
        /**
         * One entry per apply call: the tile's x0, y0, width and height in projected units, drawn
         * later by draw().
         */
        private final List<double[]> placements = new ArrayList<>();

        TileView(final TileID tileID, final BufferedImage image) {
            super(tileID);
            this.image = image;
        }

        @Override
        protected void apply(final double x0, final double y0, final double prjWidth, final double prjHeight) {
            placements.add(new double[] { x0, y0, prjWidth, prjHeight });
        }

        /** Draws the image where apply placed it; the image's top row is the tile's north edge. */
        int draw() {
            for (final double[] p : placements) {
                // Projected y grows northward while display y grows downward, so the top-left
                // corner uses y0 + height and the bottom-right uses y0.
                final RasterCoordinate topLeft = display(p[0], p[1] + p[3]);
                final RasterCoordinate bottomRight = display(p[0] + p[2], p[1]);
                // Scales the whole image into the rounded display rectangle.
                g.drawImage(image, (int) Math.round(topLeft.getX()), (int) Math.round(topLeft.getY()),
                            (int) Math.round(bottomRight.getX()), (int) Math.round(bottomRight.getY()),
                            0, 0, image.getWidth(), image.getHeight(), null);
            }
            // Returns how many placements were drawn, zero if apply was never called.
            return placements.size();
        }
    }

    /**
     * Draws each graticule line as soon as it is applied and counts the lines; clear resets the
     * count.
     */
    private static class GridView extends AbstractStandardGridView {

        private final List<Color> colors;
        private int lines = 0;

        GridView(final List<Color> colors) {
            this.colors = colors;
        }

        @Override
        public void clear() {
            lines = 0;
        }

        @Override
        public void create() {
        }

        @Override
        protected void apply(final double[] points, final boolean isClosed, final double width, final int colorIndex) {
            final Path2D line = new Path2D.Double();
            // points holds x,y pairs in projected units; the first pair starts the Path2D and the
            // rest extend it.
            for (int i = 0; i < points.length; i += 2) {
                final RasterCoordinate d = display(points[i], points[i + 1]);
                if (i == 0) {
                    line.moveTo(d.getX(), d.getY());
                } else {
                    line.lineTo(d.getX(), d.getY());
                }
            }
            if (isClosed) {
                line.closePath();
            }
            g.setColor(colors.get(colorIndex));
            // width is in world meters, so dividing by meters per pixel gives the stroke in
            // pixels: 2 × worldMetersPerPixel becomes 2 px.
            g.setStroke(new BasicStroke((float) (width / viewport.getWorldMetersPerPixel())));
            g.draw(line);
            lines++;
        }
    }

    /** Builds the path in display pixels. */
    private static class PathRenderer extends GenericGeoPathRenderer<Path2D> {

        /**
         * Counts moveTo calls, which tells how many pieces the path was split into; clear resets
         * it together with the path.
         */
        private int parts = 0;

        @Override
        public Path2D newPath() {
            return new Path2D.Double();
        }

        @Override
        public void clear(final Path2D path) {
            path.reset();
            parts = 0;
        }

        @Override
        public void close(final Path2D path) {
            path.closePath();
        }

        @Override
        public void moveTo(final double x, final double y, final Path2D path) {
            final RasterCoordinate d = display(x, y);
            path.moveTo(d.getX(), d.getY());
            parts++;
        }

        @Override
        public void lineTo(final double x, final double y, final Path2D path) {
            final RasterCoordinate d = display(x, y);
            path.lineTo(d.getX(), d.getY());
        }
    }

    private static class GeoPath extends AbstractGenericGeoPath<Color, Path2D> {

        private final PathRenderer renderer;

        GeoPath(final List<GeoCoordinate> points) {
            this(points, new PathRenderer());
        }

        /**
         * Lets the same PathRenderer go to the superclass and stay reachable here for its parts
         * count.
         */
        private GeoPath(final List<GeoCoordinate> points, final PathRenderer renderer) {
            super(points, true, List.of(Color.ORANGE), renderer);
            this.renderer = renderer;
        }

        /**
         * Only filled after prepare, and already in display pixels because the renderer converts
         * every point.
         */
        Path2D path() {
            return rootPath;
        }

        @Override
        protected GeoLineGenerator getGeoLineGenerator() {
            return new GeoLineGenerator();
        }

        @Override
        protected ProjectedLineGenerator getProjectedLineGenerator() {
            return new ProjectedLineGenerator(viewport.getProjection());
        }

        /**
         * Nothing to copy or style, because main draws rootPath directly with its own color and
         * stroke.
         */
        @Override
        protected void copyGeometry() {
        }

        @Override
        protected void applyStylesToGeometry() {
        }
    }

    private static class Marker extends AbstractGeoMarker {

        Marker(final GeoCoordinate location, final double azimuthDeg) {
            this.location = location;
            this.azimuthDeg = azimuthDeg;
        }

        /** An arrow pointing up, turned by the marker's rotation (counter-clockwise positive, as in the world). */
        String draw() {
            final RasterCoordinate d = display(worldLocation.getX(), worldLocation.getY());
            // Draws on a copy of g, so translate and rotate leave the shared graphics unchanged
            // for later drawing.
            final Graphics2D arrow = (Graphics2D) g.create();
            arrow.translate(d.getX(), d.getY());
            // Java2D's y axis points down, so a positive angle turns clockwise on screen; with
            // rotateDeg near -45 and no viewport rotation, the arrow turns 45° toward the upper
            // right.
            arrow.rotate(Math.toRadians(viewport.getRotation() - rotateDeg));
            arrow.setColor(Color.RED);
            // Tip 24 px above the anchor, rear corners 9 px to each side and 12 px below it, notch
            // 4 px below it.
            arrow.fillPolygon(new int[] { 0, 9, 0, -9 }, new int[] { -24, 12, 4, 12 }, 4);
            arrow.dispose();
            // Reports -rotateDeg, about 45 for this marker.
            return String.format("(%.0f, %.0f) px, turned %.1f°", d.getX(), d.getY(), -rotateDeg);
        }
    }

}
