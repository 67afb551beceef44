/*
 * Carries one client-to-server rig command: a block position, an action code, and three numbers
 * whose meaning depends on the action, plus a text field used for scene data, names or a channel
 * number. The codec writes and reads the fields in one fixed order. The registered handler checks
 * the sender and the target motor before dispatching the action to the MotorEntity or to its show
 * and music controllers.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record MotorControl(BlockPos pos, int action, int group, double travel, double speed, String scene) implements CustomPacketPayload {
    /**
     * Convenience form for actions that need no text; the scene becomes empty.
     */
    public MotorControl(BlockPos pos, int action, int group, double travel, double speed) {
        this(pos, action, group, travel, speed, "");
    }

    public static final Type<MotorControl> TYPE = new Type<>(Identifier.fromNamespaceAndPath("clublights", "motor_control"));
    @Override public Type<MotorControl> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, MotorControl> CODEC = new StreamCodec<>() {
        @Override public MotorControl decode(RegistryFriendlyByteBuf b) {
            // The field order here must match encode, and the scene is limited to 8192 characters
            // on both sides.
            return new MotorControl(b.readBlockPos(), b.readVarInt(), b.readVarInt(), b.readDouble(),
                    b.readDouble(), b.readUtf(8192));
        }
        @Override public void encode(RegistryFriendlyByteBuf b, MotorControl p) {
            b.writeBlockPos(p.pos); b.writeVarInt(p.action); b.writeVarInt(p.group); b.writeDouble(p.travel);
            b.writeDouble(p.speed); b.writeUtf(p.scene, 8192);
        }
    };

    public static void register(RegisterPayloadHandlersEvent e) {
        e.registrar("rig2").playToServer(TYPE, CODEC, (m, c) -> {
            // An action runs only for a non-spectator server player within 8 blocks of the block
            // center (squared distance 64), with the chunk loaded and a MotorEntity at the
            // position.
            if (c.player() instanceof ServerPlayer sp && !sp.isSpectator()
                    && sp.level().hasChunkAt(m.pos) && sp.distanceToSqr(m.pos.getX()+0.5,m.pos.getY()+0.5,m.pos.getZ()+0.5)<=64
                    && sp.level().getBlockEntity(m.pos) instanceof MotorEntity motor) {
                try {
                    if (m.action == 0) {
                        // Action 0 stores group, travel and speed only after all three pass their
                        // range checks, so a bad packet changes nothing.
                        if (m.group<1||m.group>32||!Double.isFinite(m.travel)||m.travel<0||m.travel>MotorEntity.MAX_DROP
                                ||!Double.isFinite(m.speed)||m.speed<0.1||m.speed>2) throw new IllegalArgumentException("rig.error.input");
                        motor.group = m.group; motor.travel = m.travel; motor.speed = m.speed; motor.sync();
                    } else if (m.action >= 1 && m.action <= 3) motor.command(m.action);
                    else if (m.action >= 6 && m.action <= 9 && motor.kind() == 1) {
                        // Actions 6 to 9 address scene slots, with group 1 mapping to slot 0: 6
                        // stores the scene, 7 and 8 pause the music before playing (8 passes
                        // true), and 9 stops. They apply to kind 1 only; other kinds fall through
                        // to the final return.
                        int slot=m.group-1;
                        if(m.action==6) motor.show.store(slot,m.scene);
                        else if(m.action==7 || m.action==8) {motor.music.pause();motor.show.play(slot,m.action==8);}
                        else motor.show.stop();
                    } else if (m.action == 14 && motor.kind() == 1) {
                        // The scene carries the channel as text. A non-numeric value throws
                        // NumberFormatException, a subclass of IllegalArgumentException, so the
                        // catch below handles it. Speed doubles as an on/off flag and must be
                        // exactly 0 or 1.
                        int channel=Integer.parseInt(m.scene);
                        if(m.speed!=0&&m.speed!=1) throw new IllegalArgumentException("rig.error.input");
                        motor.music.configureAll(m.travel,channel,m.speed==1);
                    } else if (m.action == 13 && motor.kind() == 1) {
                        // Same encoding as action 14, but it targets only the one group named in
                        // group.
                        int channel=Integer.parseInt(m.scene);
                        if(m.speed!=0&&m.speed!=1) throw new IllegalArgumentException("rig.error.input");
                        motor.music.configure(m.group,m.travel,channel,m.speed==1);
                    } else if (m.action == 11 && motor.kind() == 1) motor.show.rename(m.group-1,m.scene);
                    else if (m.action == 12) {
                        if(m.group<1||m.group>32) throw new IllegalArgumentException("rig.error.input");
                        // Sets the group, then issues command 3.
                        motor.group=m.group; motor.command(3);
                    } else if (m.action == 10 && motor.kind() == 2) {
                        // Travel must hold a whole number before it is narrowed to int.
                        if(!Double.isFinite(m.travel)||m.travel!=Math.rint(m.travel))
                            throw new IllegalArgumentException("rig.error.input");
                        motor.range(m.group,(int)m.travel);
                    }
                    else if (m.action == 4) motor.assemble();
                    else if (m.action == 5) motor.release();
                    else return;
                    // Reached only after a handled action has succeeded.
                    sp.sendOverlayMessage(Component.translatable("rig.status.sent"));
                } catch (IllegalArgumentException ex) { sp.sendOverlayMessage(Component.translatable(ex.getMessage())); }
            }
        });
    }
}
