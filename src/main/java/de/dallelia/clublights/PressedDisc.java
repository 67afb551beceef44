/*
 * Reads and creates custom disc items: create() stores the song ID and title in the custom data
 * and sets the title as the item name, and id() reads the ID back, checking it with
 * Mp3Info.validId.
 */
package de.dallelia.clublights;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.component.CustomData;

public final class PressedDisc {
    public static String id(ItemStack stack) {
        // Any other item yields the empty string.
        if (!stack.is(ClubLights.CUSTOM_DISC.get())) return "";
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA,
                CustomData.EMPTY).copyTag().getStringOr("club_song", "");
        // An invalid stored ID is treated like a missing one, so callers only need to check for an
        // empty string.
        return Mp3Info.validId(id) ? id : "";
    }

    public static boolean accepted(ItemStack stack) {
        // Accepts a custom disc with a valid ID or any item that carries a jukebox song.
        return !id(stack).isEmpty() || JukeboxSong.fromStack(stack).isPresent();
    }

    public static ItemStack create(String id, String title) {
        // Rejects the ID before building the item, so no disc with an invalid ID is created here.
        if (!Mp3Info.validId(id)) throw new IllegalArgumentException("Ungueltige Song-ID.");
        ItemStack stack = new ItemStack(ClubLights.CUSTOM_DISC.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("club_song", id);
            tag.putString("club_title", title);
        });
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(title));
        return stack;
    }
}
