/*
 * A mutable 3D point with public fields. add, scale and copy each return a new vector, so chained
 * arithmetic never changes an operand.
 */
package display;

public class Vector3D
{
    public float x;
    public float y;
    public float z;

    public Vector3D(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D add(Vector3D other)
    {
        return new Vector3D(x + other.x, y + other.y, z + other.z);
    }

    public Vector3D scale(float factor)
    {
        return new Vector3D(x * factor, y * factor, z * factor);
    }

    public Vector3D copy()
    {
        return new Vector3D(x, y, z);
    }
}
