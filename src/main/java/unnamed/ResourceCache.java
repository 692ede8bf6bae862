package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * The one cache of texture sets and model prototypes, each kept under an int id. get hands out a
 * copy of the prototype, so that each caller places its own instance. enabled switches the load
 * logging of the models.
 */
public final class ResourceCache {
	public static boolean enabled = false;
	private static Hashtable textures = new Hashtable();
	private static Hashtable models = new Hashtable();

	private ResourceCache() {
	}

	// A texture set; TextureSet appends ".bmp" to the path.
	public static void register(int id, String path) {
		textures.put(new Integer(id), Disposable.create(new String[] { path }));
	}

	// A static mesh (MeshFigure) textured with the set registered under texId.
	public static void register(int id, String path, int texId) {
		SceneEntity model = SceneEntity.createFromFile(path);
		model.draw((Disposable) textures.get(new Integer(texId)));
		models.put(new Integer(id), model);
	}

	/**
	 * An animated figure (TimedEntity) with the given bounding radius, textured with the set
	 * registered under texId. A second registration replaces the first, since releasing a copy
	 * disposes the figure it shares with the prototype.
	 */
	public static void register(int id, String path, int radius, int texId) {
		SceneEntity model = SceneEntity.createTimed(path, radius);
		model.draw((Disposable) textures.get(new Integer(texId)));
		models.put(new Integer(id), model);
	}

	// A copy of the prototype, or null for an id never registered.
	public static SceneEntity get(int id) {
		SceneEntity model = (SceneEntity) models.get(new Integer(id));
		if (model == null) {
			return null;
		}
		return (SceneEntity) model.copy();
	}

	public static void clearAll() {
		for (Enumeration e = models.elements(); e.hasMoreElements();) {
			((SceneEntity) e.nextElement()).dispose();
		}
		for (Enumeration e = textures.elements(); e.hasMoreElements();) {
			((Disposable) e.nextElement()).release();
		}
		models.clear();
		textures.clear();
	}
}
