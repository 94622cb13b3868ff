/*
 * Keeps tile images in a map keyed by TileID that is reachable only through a soft reference, so
 * the garbage collector may drop the whole map under memory pressure. Access after that starts
 * from a new empty map. Every public method synchronizes on the cache, guarding both the HashMap
 * and the swapping of the reference.
 */
package de.zalrarix.mpmappane.core.layers.tiles.internal.caches;

import de.zalrarix.mpcore.gis.tiles.TileID;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RamTileImageCache<I>
{
	private static Logger log = LoggerFactory.getLogger( RamTileImageCache.class );

	private final ImageCache<I> tileImageCache;

	private static interface ImageCache<I>
	{
		public Map<TileID, I> getCache();
	}

	private static final class SoftReferenceImageCache<I> implements ImageCache<I>
	{
		private SoftReference<Map<TileID, I>> softImageCache = new SoftReference<Map<TileID, I>>( new HashMap<TileID, I>() );


		@Override
		public Map<TileID, I> getCache()
		{
			// The local variable holds a strong reference, so the map cannot be cleared between
			// the null check and the return.
			Map<TileID, I> tmpImageCache = softImageCache.get();
			if( tmpImageCache == null )
			{
				if( log.isTraceEnabled() )
					log.trace( "Soft reference in " + getClass().getSimpleName() + " was null." );

				tmpImageCache = new HashMap<TileID, I>();
				softImageCache = new SoftReference<Map<TileID, I>>( tmpImageCache );
			}
			return tmpImageCache;
		}
	}



	public RamTileImageCache()
	{
		if( log.isTraceEnabled() )
			log.trace( "Using " + SoftReferenceImageCache.class.getName() + " ImageCache implementation." );
		tileImageCache = new SoftReferenceImageCache<I>();
	}


	public synchronized boolean contains( final TileID tileID )
	{
		return tileImageCache.getCache().containsKey( tileID );
	}


	public synchronized I get( final TileID tileID )
	{
		return tileImageCache.getCache().get( tileID );
	}


	public synchronized boolean put( final TileID tileID, final I image )
	{
		// Replaces any image already stored for the same TileID, and true is returned in every
		// case.
		tileImageCache.getCache().put( tileID, image );
		return true;
	}


	public synchronized void clear()
	{
		tileImageCache.getCache().clear();
	}

}
