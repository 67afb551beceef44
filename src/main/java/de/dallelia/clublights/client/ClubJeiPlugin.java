/*
 * Adds two display-only JEI recipe categories: blank manufacturing and record pressing. Each has
 * one placeholder Manufacturing recipe whose press flag alone selects the layout and texts. The
 * blank machine and press blocks are registered as their crafting stations. Info pages are
 * attached to the plant, fog tanks, blanks and custom discs, and four stacks are hidden from the
 * ingredient list once the runtime is available.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubLights;
import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.FogFluids;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The annotation is how JEI discovers and instantiates this plugin.
 */
@JeiPlugin
public final class ClubJeiPlugin implements IModPlugin {
    /**
     * Manufacturing carries no ingredients, only the flag, so both recipe types reuse it and
     * Category builds the slots from press.
     */
    public record Manufacturing(boolean press) {} public static final RecipeType<Manufacturing> BLANK = RecipeType.create("clublights", "blank_manufacturing", Manufacturing.class), PRESS = RecipeType.create("clublights", "record_pressing", Manufacturing.class);
    @Override public Identifier getPluginUid() { return Identifier.fromNamespaceAndPath("clublights","manufacturing"); }
    /**
     * Removal happens at runtime, after JEI has built its ingredient list, so these stacks never
     * appear in it.
     */
    @Override public void onRuntimeAvailable(final IJeiRuntime r) { r.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK,List.of(new ItemStack(ClubLights.DATA_A.get()),new ItemStack(ClubLights.DATA_B.get()),new ItemStack(ClubLights.DATA_C.get()),new ItemStack(ClubLights.CONDUIT_ITEM.get()))); }
    /**
     * One Category per flag, both built from the same GUI helper.
     */
    @Override public void registerCategories(final IRecipeCategoryRegistration r) { final var g=r.getJeiHelpers().getGuiHelper(); r.addRecipeCategories(new Category(false,g),new Category(true,g)); }
    /**
     * Fog tank info covers sizes 5 and 10 crossed with kinds 0 to 2, so six filled stacks share
     * the plant's guide text. The blank and custom disc pages use fixed German text.
     */
    @Override public void registerRecipes(final IRecipeRegistration r) { r.addRecipes(BLANK,List.of(new Manufacturing(false))); r.addItemStackInfo(new ItemStack(de.dallelia.clublights.PlantContent.ITEM.get()),Component.translatable("clublights.guide.9.body")); for(final int tank:new int[]{5,10}) for(int kind=0;kind<3;kind++) r.addItemStackInfo(FogFluids.filled(tank,kind),Component.translatable("clublights.guide.9.body")); r.addRecipes(PRESS,List.of(new Manufacturing(true))); r.addItemStackInfo(new ItemStack(ClubLights.BLANK.get()),ClubText.component("Nur in der Rohlingmaschine: 1 Kohle oder Holzkohle + 1 Schleimball. 10 Sekunden, insgesamt 6.000 FE. Kein Werkbankrezept.")); r.addItemStackInfo(new ItemStack(ClubLights.CUSTOM_DISC.get()),ClubText.component("1 Rohling in die Plattenpresse legen, importiertes Lied auswaehlen und pressen. 20 Sekunden, insgesamt 20.000 FE. Wiedergabe am ClubLights-Musikpult.")); }
    @Override public void registerRecipeCatalysts(final IRecipeCatalystRegistration r) { r.addCraftingStation(BLANK,ClubLights.BLANK_MACHINE.get()); r.addCraftingStation(PRESS,ClubLights.PRESS.get()); }
    /**
     * press chooses the icon, title and recipe type, and makes the arrow animation twice as long.
     * The blank layout shows coal or charcoal cycling in one slot and a slime ball in the next,
     * while the press shows one blank. Both output at x 118 in a 170 by 76 area. draw paints the
     * arrow between inputs and output and two gray text lines below.
     */
    private static final class Category implements IRecipeCategory<Manufacturing> { private final boolean press; private final IDrawable icon, arrow; Category(final boolean press,final IGuiHelper g){this.press=press;icon=g.createDrawableItemLike(press?ClubLights.PRESS.get():ClubLights.BLANK_MACHINE.get());arrow=g.createAnimatedRecipeArrow(press?400:200);} @Override public RecipeType<Manufacturing> getRecipeType(){return press?PRESS:BLANK;} @Override public Component getTitle(){return ClubText.component(press?"ClubLights / Plattenpresse":"ClubLights / Rohlingmaschine");} @Override public int getWidth(){return 170;} @Override public int getHeight(){return 76;} @Override public IDrawable getIcon(){return icon;} @Override public void setRecipe(final IRecipeLayoutBuilder b,final Manufacturing r,final IFocusGroup f){ if(press)b.addInputSlot(18,8).setStandardSlotBackground().add(ClubLights.BLANK.get());else{b.addInputSlot(8,8).setStandardSlotBackground().addItemStacks(List.of(new ItemStack(Items.COAL),new ItemStack(Items.CHARCOAL)));b.addInputSlot(38,8).setStandardSlotBackground().add(Items.SLIME_BALL);}b.addOutputSlot(118,8).setOutputSlotBackground().add(press?ClubLights.CUSTOM_DISC.get():ClubLights.BLANK.get()); } @Override public void draw(final Manufacturing r,final IRecipeSlotsView s,final GuiGraphicsExtractor g,final double mx,final double my){arrow.draw(g,75,8);final var font=Minecraft.getInstance().font;g.text(font,press?"20 Sekunden / 20.000 FE":"10 Sekunden / 6.000 FE",4,39,0xff404040,false);g.text(font,press?"Lied im Pressen-Menue waehlen":"1 Kohle + 1 Schleim = 1 Rohling",4,56,0xff404040,false);} }
}
