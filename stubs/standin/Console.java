// Stand-in of the host (the game's player input): the console's commands that click, break, tick and work menus and screens.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.particle.Particle;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

final class Console {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    private final Launcher game;

    private Console(Launcher game) { this.game = game; }

    private interface Action { void run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException; }

    static void register(Launcher game, CommandDispatcher<CommandSourceStack> dispatcher) {
        Console c = new Console(game);
        dispatcher.register(Commands.literal("use").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .executes(command(x -> c.use(pos(x), ""))).then(Commands.argument("options", StringArgumentType.greedyString())
                        .executes(command(x -> c.use(pos(x), StringArgumentType.getString(x, "options")))))));
        dispatcher.register(Commands.literal("interact").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .executes(command(x -> c.interact(pos(x), ""))).then(Commands.argument("options", StringArgumentType.greedyString())
                        .executes(command(x -> c.interact(pos(x), StringArgumentType.getString(x, "options")))))));
        dispatcher.register(Commands.literal("walk").then(Commands.argument("direction", StringArgumentType.word())
                .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 10_000))
                        .executes(command(x -> c.walk(StringArgumentType.getString(x, "direction"), IntegerArgumentType.getInteger(x, "ticks"), false)))
                        .then(Commands.literal("sneak")
                                .executes(command(x -> c.walk(StringArgumentType.getString(x, "direction"), IntegerArgumentType.getInteger(x, "ticks"), true)))))));
        dispatcher.register(Commands.literal("attack").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .executes(command(x -> c.attack(pos(x))))));
        dispatcher.register(Commands.literal("break").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .executes(command(x -> c.breakBlock(pos(x))))));
        dispatcher.register(Commands.literal("data").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .executes(command(x -> c.data(pos(x))))));
        dispatcher.register(Commands.literal("tick").then(Commands.argument("n", IntegerArgumentType.integer(1, 1_000_000))
                .executes(command(x -> c.tick(IntegerArgumentType.getInteger(x, "n"))))));
        dispatcher.register(Commands.literal("button").then(Commands.argument("id", IntegerArgumentType.integer(0, 1_000_000))
                .executes(command(x -> c.button(IntegerArgumentType.getInteger(x, "id"))))));
        dispatcher.register(Commands.literal("click").then(Commands.argument("slot", IntegerArgumentType.integer(0, 1_000_000))
                .executes(command(x -> c.click(IntegerArgumentType.getInteger(x, "slot"), null)))
                .then(Commands.argument("item", StringArgumentType.greedyString())
                        .executes(command(x -> c.click(IntegerArgumentType.getInteger(x, "slot"), StringArgumentType.getString(x, "item")))))));
        dispatcher.register(Commands.literal("screen").executes(command(x -> c.screen())));
        dispatcher.register(Commands.literal("hover").then(Commands.argument("slot", IntegerArgumentType.integer(0, 1_000_000))
                .executes(command(x -> c.hover(IntegerArgumentType.getInteger(x, "slot"))))));
        dispatcher.register(Commands.literal("config").executes(command(x -> c.config("clublights")))
                .then(Commands.argument("mod", StringArgumentType.word())
                        .executes(command(x -> c.config(StringArgumentType.getString(x, "mod"))))));
        dispatcher.register(Commands.literal("press").then(Commands.argument("label", StringArgumentType.greedyString())
                .executes(command(x -> c.press(StringArgumentType.getString(x, "label"))))));
        dispatcher.register(Commands.literal("type").then(Commands.argument("n", IntegerArgumentType.integer(1, 1_000))
                .then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(command(x -> c.type(IntegerArgumentType.getInteger(x, "n"), StringArgumentType.getString(x, "text")))))));
        dispatcher.register(Commands.literal("jei").executes(command(x -> say(game.recipeViewer.report()))));
        dispatcher.register(Commands.literal("test").executes(command(x -> game.gameTests().runAll(null)))
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(command(x -> game.gameTests().runAll(StringArgumentType.getString(x, "name"))))));
        dispatcher.register(Commands.literal("stop").executes(command(x -> {
            game.stop();
            say("Stopped; saved the world.");
        })));
    }

    private static com.mojang.brigadier.Command<CommandSourceStack> command(Action action) {
        return context -> {
            action.run(context);
            return 1;
        };
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return BlockPosArgument.getLoadedBlockPos(context, "pos");
    }

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(Component.literal(message)).create();
    }

    private static void say(String line) { System.out.println(line); }

    // use <pos> [<face>] [<item id>] [sneak]: the options come in any order.
    private void use(BlockPos pos, String options) throws CommandSyntaxException {
        Direction face = Direction.UP;
        Item item = null;
        boolean sneak = false;
        for (String option : options.trim().split("\\s+")) {
            if (option.isEmpty()) continue;
            if (option.equals("sneak")) sneak = true;
            else if (direction(option) != null) face = direction(option);
            else item = item(option);
        }
        // A held stack of the same item is kept, so its data (a tool's mode) carries over between uses.
        ItemStack held = player().getMainHandItem();
        if (item == null) held = ItemStack.EMPTY;
        else if (held.isEmpty() || held.getItem() != item) held = stack(item);
        player().setItemInHand(HAND, held);
        game.localPlayer.setItemInHand(HAND, held.copy());
        player().setShiftKeyDown(sneak);
        game.localPlayer.setShiftKeyDown(sneak);
        Vec3 at = new Vec3(pos.getX() + .5 + face.getStepX() * .5, pos.getY() + .5 + face.getStepY() * .5,
                pos.getZ() + .5 + face.getStepZ() * .5);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        reach(pos);
        Screen before = game.minecraft.screen();
        say("use " + pos.toShortString() + " " + face.name().toLowerCase(Locale.ROOT) + " with " + describe(held)
                + (sneak ? ", sneaking" : ""));
        String client = interact(game.localPlayer, game.minecraft.level, hit);
        say("  client: " + client);
        // The click reaches the server whatever the client's listeners did with it.
        say("  server: " + interact(player(), game.level, hit));
        say("  now holding " + describe(player().getMainHandItem()));
        if (game.minecraft.screen() != before) say("  screen: " + title(game.minecraft.screen()));
    }

    // A right click on a block as the game does it: the event, the block with the item, the block, the item on the block, the item.
    private String interact(Player player, Level level, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, HAND, hit));
        if (click.isCanceled()) return "cancelled by a listener (" + name(click.getCancellationResult()) + ")";
        // Only the main hand is tried here. When the main hand passes, the game repeats the whole
        // right click with the off hand.
        ItemStack stack = player.getMainHandItem();
        BlockState state = level.getBlockState(hit.getBlockPos());
        // Sneaking with something in hand leaves the block alone and goes to the item.
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            InteractionResult result = state.useItemOn(stack, level, player, HAND, hit);
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (!passed(result)) return "block " + name(result);
            } else if (!passed(result)) {
                return "block with item " + name(result);
            }
        }
        if (stack.isEmpty()) return "nothing happened";
        InteractionResult result = stack.useOn(new UseOnContext(player, HAND, hit));
        if (!passed(result)) return "item on block " + name(result);
        PlayerInteractEvent.RightClickItem use = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, HAND));
        if (use.isCanceled()) return "item use cancelled by a listener (" + name(use.getCancellationResult()) + ")";
        return "item " + name(useAimed(player, level, stack, hit.getLocation()));
    }

    // An item used in the air casts its ray from the eyes: the player looks at the clicked point while it is used
    // (its facing for placements stays as it was).
    private static InteractionResult useAimed(Player player, Level level, ItemStack stack, Vec3 at) {
        float yaw = player.getYRot(), pitch = player.getXRot();
        Vec3 d = at.subtract(player.getEyePosition());
        player.setYRot((float) -Math.toDegrees(Math.atan2(d.x, d.z)));
        player.setXRot((float) Math.toDegrees(Math.atan2(-d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        try {
            return stack.use(level, player, HAND);
        } finally {
            player.setYRot(yaw);
            player.setXRot(pitch);
        }
    }

    // interact <pos> [<item id>] [sneak]: right-click the entity nearest the centre of that block (within half a
    // block of it), on the client's copy and then on the server's.
    private void interact(BlockPos pos, String options) throws CommandSyntaxException {
        Item item = null;
        boolean sneak = false;
        for (String option : options.trim().split("\\s+")) {
            if (option.isEmpty()) continue;
            if (option.equals("sneak")) sneak = true;
            else item = item(option);
        }
        Vec3 at = Vec3.atCenterOf(pos);
        Entity target = nearest(game.level, at);
        if (target == null) throw error("No entity at " + pos.toShortString());
        ItemStack held = player().getMainHandItem();
        if (item == null) held = ItemStack.EMPTY;
        else if (held.isEmpty() || held.getItem() != item) held = new ItemStack(item);
        player().setItemInHand(HAND, held);
        game.localPlayer.setItemInHand(HAND, held.copy());
        player().setShiftKeyDown(sneak);
        game.localPlayer.setShiftKeyDown(sneak);
        reach(pos);
        Screen before = game.minecraft.screen();
        say("interact " + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()) + " at " + pos.toShortString() + " with " + describe(held)
                + (sneak ? ", sneaking" : ""));
        Entity copy = nearest(game.minecraft.level, at);
        String client = copy == null ? "no copy of the entity" : interact(game.localPlayer, copy);
        say("  client: " + client);
        if (client.startsWith("cancelled")) say("  server: not reached");
        else say("  server: " + interact(player(), target));
        if (game.minecraft.screen() != before) say("  screen: " + title(game.minecraft.screen()));
    }

    private String interact(Player player, Entity target) {
        PlayerInteractEvent.EntityInteract click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, HAND, target));
        if (click.isCanceled()) return "cancelled by a listener (" + name(click.getCancellationResult()) + ")";
        return "entity " + name(target.interact(player, HAND, target.getBoundingBox().getCenter().subtract(target.position())));
    }

    private static Entity nearest(Level level, Vec3 at) {
        Entity best = null;
        for (Entity e : level.getEntities(null, new AABB(at, at).inflate(0.5), e -> !(e instanceof Player)))
            if (best == null || e.getBoundingBox().getCenter().distanceToSqr(at) < best.getBoundingBox().getCenter().distanceToSqr(at)) best = e;
        return best;
    }

    // walk <north|south|east|west> <ticks> [sneak]: the player walks that way for so many ticks, as the client moves
    // it: blocks stop it (horizontalCollision when they do sideways), gravity pulls, and climbable blocks at its feet
    // hold its fall (isLadder). Each step runs one game tick, in which the player's tick events may change its motion.
    private void walk(String way, int ticks, boolean sneak) throws CommandSyntaxException {
        Direction d = direction(way);
        if (d == null || d.getAxis() == Direction.Axis.Y) throw error("Walk north, south, east or west");
        Player p = player();
        p.setShiftKeyDown(sneak);
        game.localPlayer.setShiftKeyDown(sneak);
        // The player moves at a fixed speed from the first tick, with no acceleration or ground
        // friction. Sneaking here only slows the walk, while in the game it also keeps the player
        // from walking off a block's edge.
        double speed = sneak ? 0.03 : 0.1;
        double top = p.getY();
        for (int i = 0; i < ticks; i++) {
            Vec3 v = p.getDeltaMovement();
            BlockPos feet = p.blockPosition();
            BlockState at = game.level.getBlockState(feet);
            // Climbing matches the game's 0.2 rise and 0.15 fall limit, but sneaking here does not
            // hold the player still on a climbable block as it does in the game; the player keeps
            // sliding down.
            if (at.getBlock().isLadder(at, game.level, feet, p)) v = new Vec3(v.x, p.horizontalCollision ? 0.2 : Math.max(v.y, -0.15), v.z);
            Vec3 wanted = new Vec3(d.getStepX() * speed, v.y, d.getStepZ() * speed);
            Vec3 moved = collide(p, wanted);
            p.horizontalCollision = moved.x != wanted.x || moved.z != wanted.z;
            p.setPos(p.position().add(moved));
            game.localPlayer.setPos(p.position());
            p.setDeltaMovement(moved.x, ((moved.y != wanted.y ? 0 : moved.y) - 0.08) * 0.98, moved.z);
            game.tick(1);
            top = Math.max(top, p.getY());
        }
        say(String.format(Locale.ROOT, "walked %s for %d ticks%s: now at %.2f %.2f %.2f (highest y %.2f)%s", way, ticks,
                sneak ? ", sneaking" : "", p.getX(), p.getY(), p.getZ(), top, p.horizontalCollision ? ", against a block" : ""));
    }

    // The movement the player's box can make through the blocks' collision boxes, axis by axis: y, then x, then z.
    private Vec3 collide(Player p, Vec3 v) {
        AABB box = p.getBoundingBox();
        List<AABB> blocks = new java.util.ArrayList<>();
        AABB reach = box.minmax(box.move(v.x, v.y, v.z));
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(reach.minX, reach.minY - 1, reach.minZ),
                BlockPos.containing(reach.maxX, reach.maxY, reach.maxZ)))
            for (AABB shape : game.level.getBlockState(pos).getCollisionShape(game.level, pos).toAabbs()) blocks.add(shape.move(pos));
        // The player never steps up here: any ledge in the way stops it. The game lifts a walking
        // player over ledges up to 0.6 blocks high, such as a slab.
        double dy = v.y, dx = v.x, dz = v.z;
        for (AABB b : blocks) if (overlaps(b.minX, b.maxX, box.minX, box.maxX) && overlaps(b.minZ, b.maxZ, box.minZ, box.maxZ))
            dy = clip(dy, b.minY, b.maxY, box.minY, box.maxY);
        box = box.move(0, dy, 0);
        for (AABB b : blocks) if (overlaps(b.minY, b.maxY, box.minY, box.maxY) && overlaps(b.minZ, b.maxZ, box.minZ, box.maxZ))
            dx = clip(dx, b.minX, b.maxX, box.minX, box.maxX);
        box = box.move(dx, 0, 0);
        for (AABB b : blocks) if (overlaps(b.minY, b.maxY, box.minY, box.maxY) && overlaps(b.minX, b.maxX, box.minX, box.maxX))
            dz = clip(dz, b.minZ, b.maxZ, box.minZ, box.maxZ);
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(double min1, double max1, double min2, double max2) { return min1 < max2 - 1e-7 && max1 > min2 + 1e-7; }

    // How far a box spanning min..max may move by delta before it meets a block spanning blockMin..blockMax.
    private static double clip(double delta, double blockMin, double blockMax, double min, double max) {
        if (delta > 0 && blockMin >= max - 1e-7) return Math.min(delta, blockMin - max);
        if (delta < 0 && blockMax <= min + 1e-7) return Math.max(delta, blockMax - min);
        return delta;
    }

    // A player walks up to what it clicks: out of reach, it steps to two blocks south of the block.
    private void reach(BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        if (player().getEyePosition().distanceTo(center) <= 4.5) return;
        Vec3 stand = new Vec3(center.x, pos.getY(), center.z + 2);
        player().setPos(stand);
        game.localPlayer.setPos(stand);
        say("  walked to " + BlockPos.containing(stand.x, stand.y, stand.z).toShortString());
    }

    private void attack(BlockPos pos) {
        reach(pos);
        say("attack " + pos.toShortString() + " with " + describe(player().getMainHandItem()));
        game.localPlayer.setItemInHand(HAND, player().getMainHandItem().copy());
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(game.localPlayer, pos,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) {
            say("  client: cancelled by a listener; server: not reached");
            return;
        }
        boolean cancelled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player(), pos,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
        say("  client: passed; server: " + (cancelled ? "cancelled by a listener" : "passed"));
    }

    private void breakBlock(BlockPos pos) {
        reach(pos);
        BlockState state = game.level.getBlockState(pos);
        String block = String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(game.level, pos, player())).isCanceled()) {
            say("break " + pos.toShortString() + ": cancelled by a listener, " + block + " stays");
            return;
        }
        // What lies on the ground nearby before the break, so only what the break left is printed.
        AABB around = new AABB(Vec3.atCenterOf(pos), Vec3.atCenterOf(pos)).inflate(16);
        List<ItemEntity> before = game.level.getEntitiesOfClass(ItemEntity.class, around);
        // The game lets every block a player breaks run playerWillDestroy, not only blocks with a
        // block entity.
        if (state.getBlock() instanceof BaseEntityBlock entityBlock) entityBlock.playerWillDestroy(game.level, pos, state, player());
        // destroyBlock drops the loot as if the block broke with no tool and no player. Drops that
        // depend on the tool or its enchantments, such as silk touch, differ from the game's. The
        // block also drops here where the game would first require the right tool.
        game.level.destroyBlock(pos, true);
        say("broke " + block + " at " + pos.toShortString());
        Map<String, Integer> dropped = new LinkedHashMap<>();
        for (ItemEntity drop : game.level.getEntitiesOfClass(ItemEntity.class, around))
            if (!before.contains(drop)) dropped.merge(String.valueOf(BuiltInRegistries.ITEM.getKey(drop.getItem().getItem())), drop.getItem().getCount(), Integer::sum);
        List<String> drops = dropped.entrySet().stream().map(e -> e.getValue() + " " + e.getKey()).toList();
        say("  dropped " + (drops.isEmpty() ? "nothing" : String.join(", ", drops)));
    }

    private void data(BlockPos pos) throws CommandSyntaxException {
        BlockEntity entity = game.level.getBlockEntity(pos);
        if (entity == null) throw error("No block entity at " + pos.toShortString());
        say(String.valueOf(entity.saveWithoutMetadata(game.level.registryAccess())));
    }

    private void tick(int n) {
        game.tick(n);
        say("Ran " + n + " tick" + (n == 1 ? "" : "s") + "; game time " + game.level.getGameTime());
        // What the client shows but nothing prints: its live particles, counted by kind.
        Map<String, Integer> particles = new TreeMap<>();
        for (Particle p : game.minecraft.particleEngine.particles()) particles.merge(type(p), 1, Integer::sum);
        if (!particles.isEmpty()) say("  client particles: " + particles.toString().replaceAll("[{}]", "").replace('=', ' '));
    }

    private void button(int id) throws CommandSyntaxException {
        AbstractContainerMenu menu = menu();
        boolean done = menu.clickMenuButton(player(), id);
        menu.broadcastChanges();
        say("button " + id + " on " + menu.getClass().getSimpleName() + ": " + (done ? "done" : "refused"));
    }

    private void click(int slot, String itemId) throws CommandSyntaxException {
        AbstractContainerMenu menu = menu();
        if (slot >= menu.slots.size()) throw error("The menu has " + menu.slots.size() + " slots");
        if (itemId != null) menu.setCarried(stack(item(itemId.trim())));
        menu.clicked(slot, 0, ContainerInput.PICKUP, player());
        menu.broadcastChanges();
        say("slot " + slot + ": " + describe(menu.slots.get(slot).getItem()) + "; cursor: " + describe(menu.getCarried()));
    }

    private void screen() throws CommandSyntaxException {
        Screen screen = openScreen();
        say(title(screen));
        int edit = 0;
        List<AbstractWidget> widgets = screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            String line = "  widget " + (i + 1) + ": " + type(w) + " \"" + label(w) + "\"";
            if (w instanceof EditBox box) line += " edit box " + ++edit + " = \"" + box.getValue() + "\"";
            if (!w.active) line += " (inactive)";
            say(line);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, -1, -1, 0f);
        for (String text : graphics.drawnText()) say("  text: " + text);
    }

    // The tooltip the open screen shows while the mouse rests on a slot of its menu.
    private void hover(int slot) throws CommandSyntaxException {
        if (!(openScreen() instanceof AbstractContainerScreen<?> screen)) throw error("The open screen has no slots");
        if (slot >= screen.menu.slots.size()) throw error("The menu has " + screen.menu.slots.size() + " slots");
        ItemStack stack = screen.menu.slots.get(slot).getItem();
        say("slot " + slot + ": " + describe(stack));
        if (stack.isEmpty()) return;
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, game.localPlayer, TooltipFlag.NORMAL)) say("  " + line.getString());
    }

    // The mods list's config button: opens the mod's configuration screen over the open one.
    private void config(String modId) throws CommandSyntaxException {
        ModContainer container = ModList.get().getModContainerById(modId).orElseThrow(() -> error("No mod " + modId));
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> error(modId + " has no configuration screen"));
        game.minecraft.gui.setScreen(factory.createScreen(container, game.minecraft.screen()));
        say("screen: " + title(game.minecraft.screen()));
    }

    private void press(String label) throws CommandSyntaxException {
        Screen screen = openScreen();
        for (AbstractWidget w : screen.widgets()) {
            if (w instanceof Button button && label(w).equalsIgnoreCase(label.trim())) {
                if (!button.active) throw error("Button \"" + label(w) + "\" is inactive");
                button.onPress();
                say("Pressed \"" + label(w) + "\"");
                if (game.minecraft.screen() != screen) say("  screen: " + title(game.minecraft.screen()));
                return;
            }
        }
        throw error("No button \"" + label.trim() + "\" on " + title(screen));
    }

    private void type(int n, String text) throws CommandSyntaxException {
        List<EditBox> boxes = openScreen().widgets().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        if (n > boxes.size()) throw error("The screen has " + boxes.size() + " edit boxes");
        boxes.get(n - 1).setValue(text);
        say("Typed \"" + text + "\" into edit box " + n);
    }

    private Player player() { return game.player; }

    private AbstractContainerMenu menu() throws CommandSyntaxException {
        if (player().containerMenu == null) throw error("No menu is open");
        return player().containerMenu;
    }

    private Screen openScreen() throws CommandSyntaxException {
        if (game.minecraft.screen() == null) throw error("No screen is open");
        return game.minecraft.screen();
    }

    private static Direction direction(String name) {
        for (Direction d : Direction.values()) if (d.name().equalsIgnoreCase(name)) return d;
        return null;
    }

    private static Item item(String id) throws CommandSyntaxException {
        try {
            return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElseThrow(() -> error("Unknown item " + id));
        } catch (IllegalArgumentException e) {
            throw error(e.getMessage());
        }
    }

    // An item as a creative player picks it: the stack its creative tab lists (a filled canister holds its fluid).
    private static ItemStack stack(Item item) {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) {
            for (ItemStack listed : tab.getDisplayItems()) if (listed.is(item)) return listed.copy();
        }
        return new ItemStack(item);
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private static boolean passed(InteractionResult result) {
        return result == null || result == InteractionResult.PASS;
    }

    private static String name(InteractionResult result) {
        if (result == InteractionResult.SUCCESS) return "SUCCESS";
        if (result == InteractionResult.FAIL) return "FAIL";
        if (result == InteractionResult.PASS) return "PASS";
        if (result == InteractionResult.TRY_WITH_EMPTY_HAND) return "TRY_WITH_EMPTY_HAND";
        return String.valueOf(result);
    }

    private static String title(Screen screen) {
        return screen == null ? "closed" : "\"" + screen.title.getString() + "\" (" + type(screen) + ")";
    }

    private static String type(Object o) {
        Class<?> c = o.getClass();
        while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
        return c.getSimpleName();
    }

    private static String label(AbstractWidget w) {
        return w.getMessage() == null ? "" : w.getMessage().getString();
    }
}
