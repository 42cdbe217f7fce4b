/*
 * A NeoForge mod that adds an operator command for handing out painting items whose variants come
 * from the mod's own namespace. The command either gives every such variant or the single one
 * named by its argument. In both cases the variant list is read from the server registry and
 * sorted. Each entry is turned into a painting item that carries its variant in entity data.
 */
package de.melvelio.nnnpaintings;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(NnnPaintings.MODID)
public final class NnnPaintings {

    public static final String MODID = "nnnpaintings";

    public NnnPaintings() {
        // Commands are registered on the game event bus, which fires a RegisterCommandsEvent each
        // time the dispatcher is rebuilt.
        NeoForge.EVENT_BUS.addListener(this::onCommands);
    }

    private void onCommands(RegisterCommandsEvent event) {
        // Permission level 2 limits the command to operators; without an argument it passes a null
        // name, which give treats as all variants.
        event.getDispatcher().register(Commands.literal("nnnbilder")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> give(ctx, null))
                .then(Commands.argument("bild", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                variants(ctx.getSource()).stream()
                                        .map(k -> k.location().getPath()),
                                builder))
                        .executes(ctx -> give(ctx, StringArgumentType.getString(ctx, "bild")))));
    }

    private static List<ResourceKey<PaintingVariant>> variants(CommandSourceStack source) {
        Registry<PaintingVariant> registry = source.registryAccess().registryOrThrow(Registries.PAINTING_VARIANT);
        // Only keys in this mod's namespace are kept, and sorting by path gives suggestions and
        // handouts a stable order.
        return registry.registryKeySet().stream()
                .filter(k -> k.location().getNamespace().equals(MODID))
                .sorted((a, b) -> a.location().getPath().compareTo(b.location().getPath()))
                .toList();
    }

    private static int give(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Paths are unique within one namespace, so a name such as "sonne" matches at most one
        // key, while a null name keeps all of them.
        List<ResourceKey<PaintingVariant>> keys = variants(ctx.getSource()).stream()
                .filter(k -> name == null || k.location().getPath().equals(name))
                .toList();
        if (keys.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Unbekanntes Bild: " + name));
            return 0;
        }
        for (ResourceKey<PaintingVariant> key : keys) {
            ItemStack stack = painting(key);
            // When add reports that the stack was not fully stored, the stack is dropped at the
            // player so it is never lost.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        int count = keys.size();
        // The false argument sends the message only to the command source and does not broadcast
        // it to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("[NNN] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(count == 1 ? "Bild erhalten." : count + " Bilder erhalten.")
                        .withStyle(ChatFormatting.GRAY)), false);
        return count;
    }

    private static ItemStack painting(ResourceKey<PaintingVariant> key) {
        CompoundTag tag = new CompoundTag();
        // The entity data needs the entity type id next to the variant so that placing the item
        // spawns a painting with that variant.
        tag.putString("id", "minecraft:painting");
        tag.putString("variant", key.location().toString());
        ItemStack stack = new ItemStack(Items.PAINTING);
        stack.set(DataComponents.ENTITY_DATA, CustomData.of(tag));
        return stack;
    }
}
