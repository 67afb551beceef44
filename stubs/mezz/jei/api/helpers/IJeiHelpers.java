// Stand-in of the host (mezz.jei.api.helpers): generated skeleton.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    default IGuiHelper getGuiHelper() { return null; }
}
