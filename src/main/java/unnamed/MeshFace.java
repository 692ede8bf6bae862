package unnamed;

// One face of an Actor trigger volume as Collider.raycast reads it: the face plane (normal,
// planeOffset), two edge planes (edgeU, edgeV: unit normal, offset, distance of the opposite
// vertex) and the face's bounding box. Normals are 16.16.
public class MeshFace {
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int minZ;
    public int maxZ;
    public int normalX;
    public int normalY;
    public int normalZ;
    public int planeOffset;
    public int edgeUX;
    public int edgeUY;
    public int edgeUZ;
    public int edgeUOffset;
    public int edgeULength;
    public int edgeVX;
    public int edgeVY;
    public int edgeVZ;
    public int edgeVOffset;
    public int edgeVLength;
}
