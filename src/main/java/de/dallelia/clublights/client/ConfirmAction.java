package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;

/** Modaler Bestaetigungsdialog vor einer Aktion. */
public final class ConfirmAction {
    private ConfirmAction() {}

    /** Zeigt die Frage; "Ja" fuehrt die Aktion aus, danach kehrt es zu back zurueck. */
    public static void ask(Screen back, String message, Runnable action) {
        // Both answers return to back afterwards; only "Ja" runs the action first, so a screen the
        // action opens is replaced by back right away.
        Minecraft.getInstance().gui.setScreen(new ConfirmScreen(yes -> {
            if (yes) {
                action.run();
            }
            Minecraft.getInstance().gui.setScreen(back);
        }, ClubText.component("ClubLights / Bestaetigung"), ClubText.component(message)));
    }
}
