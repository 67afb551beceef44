// Stand-in of the host (mezz.jei.api.constants): generated skeleton.
package mezz.jei.api.constants;

public class VanillaTypes {
    public static Object ITEM_STACK;
    public VanillaTypes() {}
}
