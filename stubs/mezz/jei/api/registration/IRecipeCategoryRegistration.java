// Stand-in of the host (mezz.jei.api.registration): generated skeleton.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IRecipeCategoryRegistration {
    default <R__> R__ addRecipeCategories(Object a0, Object a1) { return null; }
    default IJeiHelpers getJeiHelpers() { return null; }
}
