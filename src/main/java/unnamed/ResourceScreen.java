package unnamed;

public abstract class ResourceScreen extends Widget {

    public ResourceHandle resource = null;

    public ResourceScreen(Task task) {
        super(task);
    }

    public abstract void paint();

    public final void loadResource(String path, ResourceSpec width, ResourceOptions height) {
        resource = ScreenFactory.create(path, width, height);
    }

    public final void syncResource() {
        if (resource != null) {
            this.width = resource.value;
        }
    }
}
