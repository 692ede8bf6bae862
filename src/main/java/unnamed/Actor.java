/*
 * Builds collision data for a triangle mesh from flat x,y,z vertex triples and flat triangle index
 * triples. Each triangle gets one MeshFace with a box around its corners padded by 64, a unit
 * plane normal in 16.16 fixed point with its plane offset, and two side planes. Each side plane
 * contains one triangle edge and runs along the face normal, and it stores an offset and the
 * signed distance from that plane to the opposite corner. After all faces are built, the
 * constructor computes a box around every vertex, padded by 64 on each axis. release clears the
 * face array so the faces can be collected.
 */
package unnamed;

public final class Actor
{
  public MeshFace[]                faces;
  public int                       minX, maxX;
  public int                       minY, maxY;
  public int                       minZ, maxZ;
  
  public Actor(
      short[] verts,
      short[] tris)
  {
    // Indices beyond the last full triple are ignored, and each index is multiplied by 3 to reach
    // its vertex in verts.
    int count = tris.length / 3;
    faces = new MeshFace[count];
    
    for (int i = 0; i < count; i++)
    {
      // Each face is an anonymous MeshFace subclass whose initializer sets an upward default; the
      // loop below overwrites the box, normal and edge fields. In the degenerate-edge branch,
      // edgeULength and edgeVLength keep their initial 0.
      faces[i] = new MeshFace()
      {
        // Start with upward normals
        {
          minZ = maxY = minY = maxX = minX = 0;
          maxZ = 0;
          planeOffset = normalZ = normalX = 0;
          normalY = 4096;
          edgeUOffset = edgeUZ = edgeUX = 0;
          edgeUY = 4096;
          edgeVOffset = edgeVZ = edgeVX = 0;
          edgeVY = 4096;
          edgeVLength = edgeULength = 0;
        }
      };
    }

    // One scratch array serves every call: slots 0-8 hold three points, and slots 9-11 hold the
    // far corner used for the edge lengths.
    int[] buffer = new int[4 * 3];

    for (int i = 0; i < count; i++)
    {
      buffer[0] = verts[3 * tris[3 * i + 0] + 0];
      buffer[1] = verts[3 * tris[3 * i + 0] + 1];
      buffer[2] = verts[3 * tris[3 * i + 0] + 2];
      buffer[3] = verts[3 * tris[3 * i + 1] + 0];
      buffer[4] = verts[3 * tris[3 * i + 1] + 1];
      buffer[5] = verts[3 * tris[3 * i + 1] + 2];
      buffer[6] = verts[3 * tris[3 * i + 2] + 0];
      buffer[7] = verts[3 * tris[3 * i + 2] + 1];
      buffer[8] = verts[3 * tris[3 * i + 2] + 2];
      // Bounds and the face normal come first, because the side planes below use the normal that
      // computeFaceNormal stores.
      computeFaceBounds(buffer, faces[i]);
      computeFaceNormal(buffer, faces[i]);

      buffer[0] = verts[3 * tris[3 * i + 1] + 0];
      buffer[1] = verts[3 * tris[3 * i + 1] + 1];
      buffer[2] = verts[3 * tris[3 * i + 1] + 2];
      buffer[3] = verts[3 * tris[3 * i + 2] + 0];
      buffer[4] = verts[3 * tris[3 * i + 2] + 1];
      buffer[5] = verts[3 * tris[3 * i + 2] + 2];
      // normalX is a unit vector scaled by 65536, so shifting it right by 4 moves the third point
      // 4096 units along the normal from corner 2. The cross product of edge 1→2 with this offset
      // therefore gives the plane through that edge, perpendicular to the face.
      buffer[6] = verts[3 * tris[3 * i + 2] + 0] - (faces[i].normalX >> 4);
      buffer[7] = verts[3 * tris[3 * i + 2] + 1] - (faces[i].normalY >> 4);
      buffer[8] = verts[3 * tris[3 * i + 2] + 2] - (faces[i].normalZ >> 4);
      buffer[9] = verts[3 * tris[3 * i + 0] + 0];
      buffer[10] = verts[3 * tris[3 * i + 0] + 1];
      buffer[11] = verts[3 * tris[3 * i + 0] + 2];
      // Corner 0 goes in slots 9-11, so edgeULength is corner 0's signed distance from the plane
      // through edge 1-2.
      computeFaceNormals(buffer, faces[i], 0);

      // Slots 6-8 are not rewritten and still hold corner 2 pushed along the normal. With corners
      // 2 and 0 in front, the cross product reduces to edge 2→0 crossed with the normal, which
      // gives the plane through edge 2-0.
      buffer[0] = verts[3 * tris[3 * i + 2] + 0];
      buffer[1] = verts[3 * tris[3 * i + 2] + 1];
      buffer[2] = verts[3 * tris[3 * i + 2] + 2];
      buffer[3] = verts[3 * tris[3 * i + 0] + 0];
      buffer[4] = verts[3 * tris[3 * i + 0] + 1];
      buffer[5] = verts[3 * tris[3 * i + 0] + 2];
      buffer[9] = verts[3 * tris[3 * i + 1] + 0];
      buffer[10] = verts[3 * tris[3 * i + 1] + 1];
      buffer[11] = verts[3 * tris[3 * i + 1] + 2];
      computeFaceNormals(buffer, faces[i], 1);
    }
    
    // Compute bounds
    maxX = maxY = maxZ = Integer.MIN_VALUE;
    minX = minY = minZ = Integer.MAX_VALUE;
    // This loop assumes verts.length is a multiple of 3. With no vertices, the padded box stays
    // inverted, near MAX_VALUE for the minima and MIN_VALUE for the maxima.
    for(int i = 0;i<verts.length;){
        final int v = i;
        if(maxX<verts[v + 0]) maxX = verts[v + 0];
        if(maxY<verts[v + 1]) maxY = verts[v + 1];
        if(maxZ<verts[v + 2]) maxZ = verts[v + 2];
        if(minX>verts[v + 0]) minX = verts[v + 0];
        if(minY>verts[v + 1]) minY = verts[v + 1];
        if(minZ>verts[v + 2]) minZ = verts[v + 2];
        i+=3;
    }
    maxX+=64;
    minX-=64;
    
    maxY+=64;
    minY-=64;
    
    maxZ+=64;
    minZ-=64;
    
  }
 
  /**
   * After this call, faces is null, and any further use of the faces reference throws.
   */
  public final void release()
  {
    for(int i = 0;i<faces.length;i++)
    {
      faces[i] = null;
    }
    faces = null;
  }
   

  /**
   * Each nested ternary takes the minimum or maximum of three corners, and the result is then
   * widened by 64. For example, x values 10, -5 and 30 give minX -69 and maxX 94.
   */
  private static void computeFaceBounds(
      final int[] src,
      final MeshFace dst)
  {
    dst.minX = (src[0] < src[3]) ? ((src[0] < src[6]) ? src[0] : src[6])
        : ((src[3] < src[6]) ? src[3] : src[6]);
    dst.minY = (src[1] < src[4]) ? ((src[1] < src[7]) ? src[1] : src[7])
        : ((src[4] < src[7]) ? src[4] : src[7]);
    dst.minZ = (src[2] < src[5]) ? ((src[2] < src[8]) ? src[2] : src[8])
        : ((src[5] < src[8]) ? src[5] : src[8]);
    dst.maxX = (src[0] > src[3]) ? ((src[0] > src[6]) ? src[0] : src[6])
        : ((src[3] > src[6]) ? src[3] : src[6]);
    dst.maxY = (src[1] > src[4]) ? ((src[1] > src[7]) ? src[1] : src[7])
        : ((src[4] > src[7]) ? src[4] : src[7]);
    dst.maxZ = (src[2] > src[5]) ? ((src[2] > src[8]) ? src[2] : src[8])
        : ((src[5] > src[8]) ? src[5] : src[8]);
    dst.minX -= 64;
    dst.maxX += 64;
    dst.minY -= 64;
    dst.maxY += 64;
    dst.minZ -= 64;
    dst.maxZ += 64;
  }

  /**
   * kind 0 fills the edgeU fields and any other value fills the edgeV fields. Each uses the normal
   * of (p0-p1)×(p1-p2), with the offset measured at p0 and the length measured at the point in
   * slots 9-11.
   */
  private static void computeFaceNormals(
      final int[] src,
      final MeshFace dst,
      final int kind)
  {
    double ax = (double) (src[0]) - (double) (src[3]);
    double ay = (double) (src[1]) - (double) (src[4]);
    double az = (double) (src[2]) - (double) (src[5]);
    double bx = (double) (src[3]) - (double) (src[6]);
    double by = (double) (src[4]) - (double) (src[7]);
    double bz = (double) (src[5]) - (double) (src[8]);
    double cx = ay * bz - az * by;
    double cy = az * bx - ax * bz;
    double cz = ax * by - ay * bx;
    // When the three points are collinear, the cross product is zero, so norm becomes infinite and
    // the fallback branch runs.
    double norm = 1.0 / Math.sqrt(cx * cx + cy * cy + cz * cz);

    if (kind == 0)
    {
      if (Double.isInfinite(norm))
      {
        dst.edgeUX = 0;
        dst.edgeUY = 4096 << 4;
        dst.edgeUZ = 0;
        dst.edgeUOffset = src[1];
      } else
      {
        cx *= norm;
        cy *= norm;
        cz *= norm;
        dst.edgeUX = (int) (cx * 65536.0d);
        dst.edgeUY = (int) (cy * 65536.0d);
        dst.edgeUZ = (int) (cz * 65536.0d);
        // The offset is the unit normal dotted with p0 in plain coordinate units, not in 16.16.
        dst.edgeUOffset = (int) (cx * src[0] + cy * src[1] + cz * src[2]);
        dst.edgeULength = (int)
          (
            cx * src[9] +
            cy * src[10] +
            cz * src[11] -
            dst.edgeUOffset
          );
      }
    } else
    {
      if (Double.isInfinite(norm))
      {
        dst.edgeVX = 0;
        dst.edgeVY = 4096 << 4;
        dst.edgeVZ = 0;
        dst.edgeVOffset = src[1];
      } else
      {
        cx *= norm;
        cy *= norm;
        cz *= norm;
        dst.edgeVX = (int) (cx * 65536.0d);
        dst.edgeVY = (int) (cy * 65536.0d);
        dst.edgeVZ = (int) (cz * 65536.0d);
        dst.edgeVOffset = (int) (cx * src[0] + cy * src[1] + cz * src[2]);
        dst.edgeVLength = (int) (cx * src[9] + cy * src[10] + cz * src[11]
          - dst.edgeVOffset);
      }
    }
  }

  /**
   * Computes the same cross product as computeFaceNormals. For example, corners (0,0,0),
   * (4096,0,0) and (0,0,4096) give c=(0,-16777216,0), which normalizes to normalY -65536 with
   * planeOffset 0.
   */
  private static void computeFaceNormal(
      final int[] src,
      final MeshFace dst)
  {
    double ax = (double) (src[0]) - (double) (src[3]);
    double ay = (double) (src[1]) - (double) (src[4]);
    double az = (double) (src[2]) - (double) (src[5]);
    double bx = (double) (src[3]) - (double) (src[6]);
    double by = (double) (src[4]) - (double) (src[7]);
    double bz = (double) (src[5]) - (double) (src[8]);
    double cx = ay * bz - az * by;
    double cy = az * bx - ax * bz;
    double cz = ax * by - ay * bx;
    double norm = 1.0 / Math.sqrt(cx * cx + cy * cy + cz * cz);
    if (Double.isInfinite(norm))
    {
      dst.normalX = 0;
      // A degenerate triangle falls back to straight up (65536 in 16.16), with the plane passing
      // through the first corner's y.
      dst.normalY = 4096 << 4;
      dst.normalZ = 0;
      dst.planeOffset = src[1];
    } else
    {
      cx *= norm;
      cy *= norm;
      cz *= norm;
      dst.normalX = (int) (cx * 65536.0d);
      dst.normalY = (int) (cy * 65536.0d);
      dst.normalZ = (int) (cz * 65536.0d);
      dst.planeOffset = (int) (cx * src[0] + cy * src[1] + cz * src[2]);
    }
  }
}
