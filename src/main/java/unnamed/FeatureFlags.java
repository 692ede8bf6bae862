/*
 * Two static checks that both return true without condition.
 */
package unnamed;

public final class FeatureFlags
{
    
    public static boolean isEnabled()
    {
        return true;
    }

    public static boolean isActive()
    {
        return true;
    }
    
}
