/*
 * A block whose empty-hand use on the server opens the media analysis monitor for the clicking
 * player when MediaServer.operator allows it. Otherwise the player gets a translated denial in the
 * overlay.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Operator-only console that opens the media analysis monitor. */
public final class AnalysisMonitorBlock extends Block {
    /**
     * The codec is built from the properties constructor alone, as the block carries no extra
     * fields.
     */
    public static final MapCodec<AnalysisMonitorBlock> CODEC = simpleCodec(AnalysisMonitorBlock::new);

    public AnalysisMonitorBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level,
                                                         BlockPos pos, Player player,
                                                         BlockHitResult hit) {
        if (player instanceof ServerPlayer admin) {
            if (MediaServer.operator(admin)) MediaServer.get(admin.level().getServer()).openMonitor(admin, pos);
            else admin.sendOverlayMessage(Component.translatable("clublights.analysis.denied"));
        }
        // Success is returned on both sides, including for denied players.
        return InteractionResult.SUCCESS;
    }
}
