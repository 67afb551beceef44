/*
 * Registers client handlers for two server payloads and applies their contents to block entities
 * in the current client level. Rig device entries reload a device's saved tag, but only when the
 * device's owner resolves to a MotorEntity at exactly the owner position the entry names. Show
 * states copy light values, start time, power and data-link flags onto HeadEntity instances whose
 * footprint matches the value count. Both handlers drop the whole payload while no level is
 * loaded.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.BarEntity;
import de.dallelia.clublights.FloorEntity;
import de.dallelia.clublights.HeadEntity;
import de.dallelia.clublights.MotorEntity;
import de.dallelia.clublights.RigDeviceUpdates;
import de.dallelia.clublights.RigRuntime;
import de.dallelia.clublights.ShowUpdates;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

public final class ShowUpdateClient {
    public static void register(RegisterClientPayloadHandlersEvent e) {
        e.register(RigDeviceUpdates.TYPE,(p,c)->{
            var l=Minecraft.getInstance().level;if(l==null)return;
            // Entries whose owner chunk is not loaded are skipped. The owner check stops a tag
            // from landing on a device that currently resolves to a different or non-motor owner.
            for(var s:p.entries())if(l.hasChunkAt(s.owner())){var owner=RigRuntime.owner(l,s.pos());if(owner instanceof MotorEntity&&owner.getBlockPos().equals(s.owner())){var device=RigRuntime.entity(l,s.pos());if(device!=null)device.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,l.registryAccess(),s.tag()));}}
        });
        e.register(ShowUpdates.TYPE,(p,c)->{
            var l=Minecraft.getInstance().level;if(l==null)return;
            // A state is skipped when its chunk is unloaded and no owner resolves, or when the
            // value count differs from the head's footprint. Values are cloned so the entity does
            // not share the payload's array.
            for(var s:p.states()){if(!l.hasChunkAt(s.pos())&&RigRuntime.owner(l,s.pos())==null)continue;var be=RigRuntime.entity(l,s.pos());if(!(be instanceof HeadEntity h)||s.values().length!=h.footprint())continue;var old=h.values;h.values=s.values().clone();h.demoStart=s.start();h.power.powered=s.powered();h.dataConnected=s.linked();
                // Floor and bar heads record the old values and the game time of the change only
                // when the contents really differ, so a repeated identical state leaves previous
                // and changedAt untouched.
                if(!Arrays.equals(old,h.values)){if(h instanceof FloorEntity f){f.previous=old;f.changedAt=l.getGameTime();}else if(h instanceof BarEntity b){b.previous=old;b.changedAt=l.getGameTime();}}}
        });
    }
}
