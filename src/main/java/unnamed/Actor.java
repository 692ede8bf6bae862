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
    int count = tris.length / 3;
    faces = new MeshFace[count];
    
    for (int i = 0; i < count; i++)
    {
      faces[i] = new MeshFace()
      {
        // Start with upward normals
        {
          minZ = maxY = minY = maxX = minX = 0;
          maxZ = 0;
          shadowPlaneD = shadowNormalZ = shadowNormalX = 0;
          shadowNormalY = 4096;
          planeD = nz = nx = 0;
          ny = 4096;
          altPlaneD = altNz = altNx = 0;
          altNy = 4096;
          altPlaneOffset = planeOffset = 0;
        }
      };
    }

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
      computeFaceBounds(buffer, faces[i]);
      computeFaceNormal(buffer, faces[i]);

      buffer[0] = verts[3 * tris[3 * i + 1] + 0];
      buffer[1] = verts[3 * tris[3 * i + 1] + 1];
      buffer[2] = verts[3 * tris[3 * i + 1] + 2];
      buffer[3] = verts[3 * tris[3 * i + 2] + 0];
      buffer[4] = verts[3 * tris[3 * i + 2] + 1];
      buffer[5] = verts[3 * tris[3 * i + 2] + 2];
      buffer[6] = verts[3 * tris[3 * i + 2] + 0] - (faces[i].shadowNormalX >> 4);
      buffer[7] = verts[3 * tris[3 * i + 2] + 1] - (faces[i].shadowNormalY >> 4);
      buffer[8] = verts[3 * tris[3 * i + 2] + 2] - (faces[i].shadowNormalZ >> 4);
      buffer[9] = verts[3 * tris[3 * i + 0] + 0];
      buffer[10] = verts[3 * tris[3 * i + 0] + 1];
      buffer[11] = verts[3 * tris[3 * i + 0] + 2];
      computeFaceNormals(buffer, faces[i], 0);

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
    for(short i = 0;i<verts.length;){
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
 
  public final void release()
  {
    for(int i = 0;i<faces.length;i++)
    {
      faces[i] = null;
    }
    faces = null;
  }
   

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
    double norm = 1.0 / Math.sqrt(cx * cx + cy * cy + cz * cz);

    if (kind == 0)
    {
      if (norm == 0)
      {
        dst.nx = 0;
        dst.ny = 4096 << 4;
        dst.nz = 0;
        dst.planeD = src[1];
      } else
      {
        cx *= norm;
        cy *= norm;
        cz *= norm;
        dst.nx = (int) (cx * 65536.0d);
        dst.ny = (int) (cy * 65536.0d);
        dst.nz = (int) (cz * 65536.0d);
        dst.planeD = (int) (cx * src[0] + cy * src[1] + cz * src[2]);
        dst.planeOffset = (int)
          (
            cx * src[9] +
            cy * src[10] +
            cz * src[11] -
            dst.planeD
          );
      }
    } else
    {
      if (norm == 0)
      {
        dst.altNx = 0;
        dst.altNy = 4096 << 4;
        dst.altNz = 0;
        dst.altPlaneD = src[1];
      } else
      {
        cx *= norm;
        cy *= norm;
        cz *= norm;
        dst.altNx = (int) (cx * 65536.0d);
        dst.altNy = (int) (cy * 65536.0d);
        dst.altNz = (int) (cz * 65536.0d);
        dst.altPlaneD = (int) (cx * src[0] + cy * src[1] + cz * src[2]);
        dst.altPlaneOffset = (int) (cx * src[9] + cy * src[10] + cz * src[11]
          - dst.altPlaneD);
      }
    }
  }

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
    if (norm == 0)
    {
      dst.shadowNormalX = 0;
      dst.shadowNormalY = 4096 << 4;
      dst.shadowNormalZ = 0;
      dst.shadowPlaneD = src[1];
    } else
    {
      cx *= norm;
      cy *= norm;
      cz *= norm;
      dst.shadowNormalX = (int) (cx * 65536.0d);
      dst.shadowNormalY = (int) (cy * 65536.0d);
      dst.shadowNormalZ = (int) (cz * 65536.0d);
      dst.shadowPlaneD = (int) (cx * src[0] + cy * src[1] + cz * src[2]);
    }
  }
}
