// Stand-in for the mpcore library: a path builder that the library's caller implements for its toolkit.
package de.zalrarix.mpcore.util.vgraphics;

public abstract class GenericPathRenderer<P> {

    public abstract P newPath();

    public abstract void clear(P path);

    public abstract void close(P path);

    public abstract void moveTo(double x, double y, P path);

    public abstract void lineTo(double x, double y, P path);

}
