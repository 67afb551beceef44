package de.dallelia.clublights.client;

import de.dallelia.clublights.ConsoleControl;
import de.dallelia.clublights.ConsoleView;
import de.dallelia.clublights.DeskEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-seitiger Sender von Konsolen-Befehlen an den Server. */
public final class ConsoleClient {
    /* WeakHashMap, damit entladene oder abgerissene Desks ihre Mitschau nicht halten. */
    private static final Map<DeskEntity, ConsoleView> views = new WeakHashMap<>();

    /** Zuletzt empfangene Mitschau fuer den Desk, oder null. */
    public static ConsoleView view(DeskEntity desk) {
        return views.get(desk);
    }

    /** Ordnet empfangene Mitschau dem Desk an ihrer Position zu; sonst wird sie verworfen. */
    public static void register(RegisterClientPayloadHandlersEvent event) {
        event.register(ConsoleView.TYPE, (view, context) -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null) {
                var blockEntity = level.getBlockEntity(view.pos());
                // Views arrive only while a level exists and for a position holding a DeskEntity;
                // anything else is dropped, and a newer view replaces the older one for that desk.
                if (blockEntity instanceof DeskEntity desk) views.put(desk, view);
            }
        });
    }

    private ConsoleClient() {}

    /** Sendet Befehle mit der aktuellen Revision des Desks. */
    public static void send(DeskEntity desk, String commands) {
        send(desk, commands, desk.controlRevision);
    }

    /** Befehle ausser "deskview" erhoehen die lokale Revision. */
    public static void send(DeskEntity desk, String commands, long revision) {
        // Only commands starting with "deskview " and a space leave the revision alone. The packet
        // carries the revision passed in, which via the two-argument send is the value before this
        // increment.
        if (!commands.startsWith("deskview ")) desk.controlRevision++;
        ClientPacketDistributor.sendToServer(new ConsoleControl(
                desk.getBlockPos(), desk.network, revision, commands));
    }
}
