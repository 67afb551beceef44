/*
 * Defines a two-way message carrying a block position, an action code, two integers and a text
 * field. On the server it checks that the sender is a non-spectating player near a loaded target,
 * resolves the device root, applies the action, resyncs the device and answers with action 99
 * carrying the enabled flag. Action 11 instead answers with action 98 carrying a report. A
 * validation failure thrown as IllegalArgumentException stops the action at that point and is
 * shown to the player as an overlay message.
 */
package de.dallelia.clublights;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record InfrastructureControl(
		BlockPos pos,
		int action,
		int a,
		int b,
		String text
) implements CustomPacketPayload {
	public static final Type<InfrastructureControl> TYPE = new Type<>(Identifier.fromNamespaceAndPath("clublights", "infrastructure"));

	public static final StreamCodec<RegistryFriendlyByteBuf, InfrastructureControl> CODEC = new StreamCodec<>() {
		@Override
		public InfrastructureControl decode(RegistryFriendlyByteBuf b) {
			// Decode must read the fields in the same order that encode writes them, and text is
			// capped at 16,384 characters in both directions.
			return new InfrastructureControl(
					b.readBlockPos(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readUtf(16_384)
			);
		}

		@Override
		public void encode(RegistryFriendlyByteBuf b, InfrastructureControl p) {
			b.writeBlockPos(p.pos);
			b.writeVarInt(p.action);
			b.writeVarInt(p.a);
			b.writeVarInt(p.b);
			b.writeUtf(p.text, 16_384);
		}
	};

	@Override
	public Type<InfrastructureControl> type() {
		return TYPE;
	}

	public static void register(RegisterPayloadHandlersEvent e) {
		e.registrar("wire1").playBidirectional(TYPE, CODEC, (InfrastructureControl m, IPayloadContext c) -> {
			// Messages arriving on the client have no ServerPlayer and are ignored here. The
			// squared distance limit of 64 keeps the sender within 8 blocks.
			if (c.player() instanceof ServerPlayer p && !p.isSpectator() && m.action >= 0 && m.action <= 15
					&& p.level().hasChunkAt(m.pos)
					&& !(p.position().distanceToSqr(RigRuntime.point(p.level(), m.pos, Vec3.atCenterOf(m.pos), 0)) > 64)) {
				ServerLevel l = p.level();
				BlockPos root = Infrastructure.root(l, m.pos);
				BlockEntity entity = RigRuntime.entity(l, root);
				// Only devices with a power port, or cables, can be configured.
				if (Infrastructure.port(entity) == null && !(entity instanceof ConduitEntity))
					return;
				
				try {
					PowerPort power = Infrastructure.port(entity);
					switch (m.action) {
						case 1 -> {
							// Lane must be 1 to 3 and universe 1 to 32,768, and devices without a
							// power port are rejected.
							if (power == null || m.a < 1 || m.a > 3 || m.b < 1 || m.b > 32_768)
								throw new IllegalArgumentException("Datenleitung A..C / Universum 1..32768.");
							
							// Empty text means address 1. Non-numeric text throws
							// NumberFormatException, which is an IllegalArgumentException and so
							// reaches the overlay handler.
							int addr = m.text.isEmpty() ? 1 : Integer.parseInt(m.text);
							if (entity instanceof HeadEntity h) {
								if (addr < 1 || addr > h.maxAddress())
									throw new IllegalArgumentException("DMX-Adresse ausserhalb des Bereichs.");
								
								h.address = addr;
							}
							
							power.lane = m.a;
							power.universe = m.b;
							// Switches lose their configured range whenever the lane or universe
							// is set.
							if (entity instanceof PoweredSwitchEntity sw) {
								sw.rangeStart = 0;
								sw.rangeEnd = 0;
							}
							
							Infrastructure.invalidate();
						}
						case 2 -> throw new IllegalArgumentException("ClubLights verwendet ausschliesslich Kabel und Strom.");
						case 3 -> {
							if (entity instanceof UtilityEntity u && u.kind() == 1) {
								// Text is the media id, then an optional newline and a label cut
								// to 80 characters. The id is checked with require before anything
								// is stored.
								String[] parts = m.text.split("\n", 2);
								MediaServer.get(l.getServer()).library().require(parts[0]);
								u.selected = parts[0];
								u.label = parts.length > 1 ? parts[1].substring(0, Math.min(80, parts[1].length())) : "";
							} else
								throw new IllegalArgumentException("Nur an der Plattenpresse.");
						}
						case 4 -> throw new IllegalArgumentException("Material im Inventarslot einlegen.");
						case 5 -> throw new IllegalArgumentException("Ausgabe im Inventarslot nehmen.");
						case 6 -> {
							if (entity instanceof UtilityEntity u)
								u.start(l);
						}
						case 7 -> {
							if (entity instanceof UtilityEntity u)
								for (ItemStack stack : List.of(u.inputA, u.inputB)) {
									if (!stack.isEmpty()) {
										ItemStack copy = stack.copy();
										if (!p.getInventory().add(copy))
											p.drop(copy, false);
										
										stack.setCount(0);
									}
								}
						}
						case 8 -> {
							if (entity instanceof ConduitEntity cable && m.a >= 0 && m.a < 6 && cable.has(m.a)) {
								// Clears bit m.a of the cable mask and that lane's cut flags, and
								// refunds the cable item outside creative mode.
								cable.mask &= ~(1 << m.a);
								cable.cuts[m.a] = 0;
								if (!p.isCreative()) {
									ItemStack stack = new ItemStack(Infrastructure.cableItem(m.a));
									if (!p.getInventory().add(stack))
										p.drop(stack, false);
								}
								
								cable.sync();
							}
						}
						case 9 -> {
							// m.b selects the face by its index in Direction.values().
							if (entity instanceof ConduitEntity cable && m.a >= 0 && m.a < 6 && m.b >= 0 && m.b < 6 && cable.has(m.a))
								cable.cut(m.a, Direction.values()[m.b]);
						}
						case 10 -> {
							if (entity instanceof PoweredSwitchEntity sw) {
								sw.range(m.a, m.b);
								Infrastructure.invalidate();
							} else
								throw new IllegalArgumentException("Nur Effektknopf oder Bedienfeld.");
						}
						case 11 -> {
							// The page is clamped to 0..2000 in the reply, and the return skips
							// the resync and status reply below.
							PacketDistributor.sendToPlayer(
									p,
									new InfrastructureControl(
											root,
											98,
											Math.clamp(m.a, 0, 2000),
											0,
											InfrastructureReport.create(l, root, m.a)
									)
							);
							return;
						}
						case 12 -> {
							if (entity instanceof UtilityEntity u && u.kind() == 3 && m.a >= 0 && m.a < 6 && m.b >= 0 && m.b <= 3) {
								u.sideModes[m.a] = m.b;
								Infrastructure.invalidate();
							} else
								throw new IllegalArgumentException("Invalid battery side.");
						}
						case 13 -> {
							if (entity instanceof DeskEntity d)
								d.resumeAfterPowerLoss = m.a != 0;
							else
								throw new IllegalArgumentException("Lighting desk only.");
						}
						case 14 -> {
							if (entity instanceof HeadEntity h && !(h instanceof DeskEntity) && h.footprint() >= 10 && !(h instanceof LaserEntity)) {
								// Accepted targets are empty text, a name of 1 to 16 letters,
								// digits or underscores, or three space-separated finite
								// coordinates each within 30,000,000, such as 10 64 -5. Parse
								// failures reach the overlay handler.
								String target = m.text.trim();
								if (!(target.isEmpty() || target.matches("[A-Za-z0-9_]{1,16}"))) {
									String[] xyz = target.split(" ");
									if (xyz.length != 3)
										throw new IllegalArgumentException("Player name or x y z required.");
									
									for (String value : xyz) {
										double n = Double.parseDouble(value);
										if (!Double.isFinite(n) || Math.abs(n) > 30_000_000)
											throw new IllegalArgumentException("Invalid position.");
									}
								}
								
								h.follow = target;
							} else
								throw new IllegalArgumentException("Moving heads only.");
						}
						case 15 -> {
							if (entity instanceof DeskEntity d)
								LiveShow.set(l.getServer(), d.network, l.getServer().overworld().getGameTime(), m.a, m.b);
							else
								throw new IllegalArgumentException("Lighting desk only.");
						}
					}
					
					// Heads are rerouted and refreshed before sync. Action 0 matches no case and
					// only runs this resync and the reply.
					if (entity instanceof HeadEntity h) {
						Infrastructure.route(l, h);
						h.refresh();
						h.sync();
					} else if (entity instanceof AudioDeviceEntity d)
						d.sync();
					else if (entity instanceof UtilityEntity u)
						u.sync();
					else if (entity instanceof PoweredSwitchEntity sw)
						sw.sync();
					
					PacketDistributor.sendToPlayer(
							p,
							new InfrastructureControl(root, 99, Infrastructure.enabled(l) ? 1 : 0, 0, "")
					);
				} catch (IllegalArgumentException ex) {
					// A missing exception message falls back to a generic text.
					p.sendOverlayMessage(ClubText.component(ex.getMessage() == null ? "Ungueltige Eingabe" : ex.getMessage()));
				}
			}
		});
	}
}
