/*
 * Owns a group of textures loaded by name with a .bmp suffix; either all of them load or the array
 * is left null.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureSet extends Disposable {
	public Texture[] textures;

	public TextureSet(String[] names) {
		this.textures = null;
		if (names != null) {
			try {
				this.textures = new Texture[names.length];
				for (int i = 0; i < names.length; i++) {
					this.textures[i] = new Texture(names[i] + ".bmp", true);
				}

				return;
			} catch (Exception exception) {
				// Disposes only the textures created before the failure, stopping at the first
				// empty slot.
				for (int i = 0; i < this.textures.length && this.textures[i] != null; i++) {
					this.textures[i].dispose();
				}
				this.textures = null;
			}
		}
	}

	@Override
	public final void release() {
		// The null check makes repeated release calls harmless.
		if (this.textures != null) {
			for (int i = 0; i < this.textures.length; i++) {
				this.textures[i].dispose();
				this.textures[i] = null;
			}
			this.textures = null;
		}
	}
}
