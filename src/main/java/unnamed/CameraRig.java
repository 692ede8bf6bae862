/*
 * Keeps a chase camera behind a moving character. update reads the character's facing and body
 * position and eases the stored camera point toward a spot distance units behind and offsetY above
 * the body. It then builds a look-at basis aimed 220 units above the body and hands it to the
 * camera node. While the character is boosting and neither finished nor grinding, the camera size
 * is swept up and down on each update; otherwise it returns to restAngle. reset needs a non-null
 * subject, and release nulls every reference, so neither reset nor update may run after it.
 */
package unnamed;

public final class CameraRig
{
    /**
     * Counts bob steps from 0 to 12; rising says whether the next call moves up or down.
     */
    public int transitionStep;
    public boolean rising;
    public int cameraX;
	public int offsetY;
	/**
	 * Follow distance, multiplied by 12-bit fixed-point facing components and shifted right by 12;
	 * reset sets it to 160.
	 */
	public int distance;
	public int restAngle;
    public int cameraY;
    public int cameraZ;
    public Character subject;
    /**
     * offsetY moves toward this by offsetSpeed on each update and is clamped so it never
     * overshoots.
     */
    public int targetOffsetY;
	public boolean blocked;
	public short offsetSpeed;
    public CullableNode camera;
    /**
     * Scratch vectors shared by update and placeCamera; scratchA is replaced by the vector each
     * cross call returns.
     */
    public Vector3D scratchA;
    public Vector3D scratchB;
    public Vector3D scratchC;
    public Vector3D scratchD;
    
    public CameraRig(int near, int far, int restAngle, Character subject) {
        this.scratchA = new Vector3D();
        this.scratchB = new Vector3D();
        this.scratchC = new Vector3D();
        this.scratchD = new Vector3D();
        this.camera = CullableNode.create(Game.screenWidth, Game.screenHeight, restAngle, near, far);
        this.subject = subject;
        // offsetY must be set before reset, because reset reads it to place cameraY.
        this.offsetY = (this.targetOffsetY = 350);
        this.reset();
        this.restAngle = restAngle;
        this.offsetSpeed = 10;
    }
    
    public final void release() {
        this.scratchA = null;
        this.scratchB = null;
        this.scratchC = null;
        this.scratchD = null;
        this.camera = null;
        this.subject = null;
    }
    
    public final void reset() {
        this.subject.getFacing(this.scratchA);
        // Facing components are 12-bit fixed point, so a facing x of 4096 starts the camera 260
        // units back along x.
        this.cameraX = this.subject.body.cx - (this.scratchA.x * 260 >> 12);
        this.cameraY = this.subject.body.cy + this.offsetY;
        this.cameraZ = this.subject.body.cz - (this.scratchA.z * 260 >> 12);
        this.transitionStep = 0;
        this.rising = true;
        this.blocked = false;
        this.distance = 160;
    }
    
    /**
     * The arguments are the eye (n, n2, n3), the target (n4, n5, n6) and the up hint (n7, n8, n9).
     */
    private void placeCamera(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        // Builds forward as eye minus target, then the cross of up with forward, then forward
        // crossed with that result, normalizing each; the three axes go to transform and the eye
        // position goes to skew.
        this.scratchA.x = n - n4;
        this.scratchA.y = n2 - n5;
        this.scratchA.z = n3 - n6;
        this.scratchA.normalize();
        this.scratchA.normalize();
        this.scratchD.copyFrom(this.scratchA);
        this.scratchC.x = n7;
        this.scratchC.y = n8;
        this.scratchC.z = n9;
        this.scratchA = this.scratchC.cross(this.scratchD, this.scratchA);
        this.scratchA.normalize();
        this.scratchA.normalize();
        this.scratchB.copyFrom(this.scratchA);
        this.scratchA = this.scratchD.cross(this.scratchB, this.scratchA);
        this.scratchA.normalize();
        this.scratchA.normalize();
        this.scratchC.copyFrom(this.scratchA);
        this.camera.transform(this.scratchB, this.scratchC, this.scratchD);
        this.camera.skew(n, n2, n3);
    }
    
    private void bobCamera() {
      
        // Each rising call adds 20 to size until step 12 and each falling call takes 20 off until
        // step 0, so size swings between its starting value and 240 more.
        if (this.rising) {
            ++this.transitionStep;
            this.camera.setSize(this.camera.size + 20);
            if (this.transitionStep < 12) {
                return;
            }
            this.rising = false;
        }
        else {
            --this.transitionStep;
            this.camera.setSize(this.camera.size - 20);
            if (this.transitionStep != 0) {
                return;
            }
            this.rising = true;
        }
    }
    
    public final void update(final int n) {
        this.subject.getFacing(this.scratchA);
        final MovingObject body = this.subject.body;
        this.cameraX += body.tileOffsetX;
        this.cameraZ += body.tileOffsetZ;
        // Example: offsetY 350, target 400 and speed 10 reach the target after five updates.
        if (this.offsetY != this.targetOffsetY) {
            if (this.offsetY < this.targetOffsetY) {
                this.offsetY += this.offsetSpeed;
                if (this.offsetY > this.targetOffsetY) {
                    this.offsetY = this.targetOffsetY;
                }
            }
            else if (this.offsetY > this.targetOffsetY) {
                this.offsetY -= this.offsetSpeed;
                if (this.offsetY < this.targetOffsetY) {
                    this.offsetY = this.targetOffsetY;
                }
            }
        }
        final int cx = body.cx;
        final int distance = this.distance;
        final Vector3D scratchA = this.scratchA;
        final int x = scratchA.x;
        final int n2 = this.scratchA.z;
        final int cy = body.cy;
        final int offsetY = this.offsetY;
        final int cz = body.cz;
        // ease the camera toward its target point by 1800/4096 of the gap per step
        final int n3 = cx - (x * distance >> 12);
        final int cameraX = this.cameraX;
        final int cameraX2 = this.cameraX;
        final int n4 = 1800;
        // Example: cameraX 1000 with target 0 becomes 1000 - (1800000 >> 12) = 1000 - 439 = 561.
        this.cameraX = cameraX - ((cameraX2 - n3) * n4 >> 12);
        final int n5 = cy + offsetY;
        final int cameraY = this.cameraY;
        final int cameraY2 = this.cameraY;
        final int n6 = 1800;
        this.cameraY = cameraY - ((cameraY2 - n5) * n6 >> 12);
        final int n7 = cz - (n2 * distance >> 12);
        final int cameraZ = this.cameraZ;
        final int cameraZ2 = this.cameraZ;
        final int n8 = 1800;
        this.cameraZ = cameraZ - ((cameraZ2 - n7) * n8 >> 12);
        // Aims at a point 220 units above the body, with world up (0, 4096, 0).
        this.placeCamera(this.cameraX, this.cameraY, this.cameraZ, body.cx, body.cy + 220, body.cz, 0, 4096, 0);
        this.blocked = (this.subject.isBoosting() && !this.subject.isFinished() && !this.subject.isGrinding());
        if (this.blocked) {
            this.bobCamera();
        }
        else {
            // Resetting step and direction means the next boost starts its sweep at step 0,
            // rising.
            this.transitionStep = 0;
            this.rising = true;
            if (this.camera.size != this.restAngle) {
                this.camera.setSize(this.restAngle);
            }
        }
    }
}
