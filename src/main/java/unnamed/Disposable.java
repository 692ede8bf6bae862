/*
 * Abstract releasable resource whose factory wraps texture paths in a TextureSet.
 */
package unnamed;

public abstract class Disposable
{
	public abstract void release();
	
	public static Disposable create(final String[] textures)
	{
		return new TextureSet(textures);
	}
}
