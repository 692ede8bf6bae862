/*
 * Abstract widget holding one image loaded through ImageScaler.loadResized; syncResource copies
 * that image's height into the inherited width field and leaves it unchanged while no image is
 * loaded.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class ResourceScreen extends Widget {

    public Image resource = null;

    public ResourceScreen(Task task) {
        super(task);
    }

    public abstract void paint();

    public final void loadResource(String path, int width, int height) {
        resource = ImageScaler.loadResized(path, width, height);
    }

    public final void syncResource() {
        if (resource != null) {
            this.width = resource.getHeight();
        }
    }
}
