package unnamed;

// One ground triangle of a ShadowMesh as Collider.resolveMovement reads it: the face plane
// (normal, planeOffset), two edge lines in x/z (edgeU, edgeV: unit normal, offset, distance of
// the opposite vertex) and the x/z bounding box. Normals are 16.16.
public class TriangleRecord {
    public int minX;
    public int maxX;
    public int minZ;
    public int maxZ;
    public int normalX;
    public int normalY;
    public int normalZ;
    public int planeOffset;
    public int edgeUX;
    public int edgeUZ;
    public int edgeUOffset;
    public int edgeULength;
    public int edgeVX;
    public int edgeVZ;
    public int edgeVOffset;
    public int edgeVLength;
}
