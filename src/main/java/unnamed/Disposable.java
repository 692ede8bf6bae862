package unnamed;

public abstract class Disposable
{
	public abstract void execute();
	
	public static Disposable create(final String[] textures)
	{
		return new TextureSet(textures);
	}
}
